/*
 * Full-width dialog that shows an image in a GestureImageView with rotate and close controls, and
 * keeps the screen on while visible. Each show overload calls super.show first, which runs
 * onCreate on first display and creates the views. It then loads a bitmap, a cached preview
 * followed by a network image, or a resource. mBitmap tracks the image the rotate buttons work on,
 * and dismiss clears the keep-screen-on flag.
 */
package com.study.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.polites.android.GestureImageView;
import com.study.library.R;
import com.study.library.tools.EditImageUtil;
import com.pelbeza.commons.androidquery.AndQuery;

public class ScaleImageDialog extends Dialog {
	private Context mContext;
	private ProgressBar mProgressBar;
	private View mContentView;
	private GestureImageView scaleImageView;
	private AndQuery aq;
	private Bitmap mBitmap;

	public ScaleImageDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scale_image);

		mContentView = findViewById(R.layout.dialog_scale_image);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		scaleImageView = (GestureImageView) findViewById(R.id.scale_img);

		// The URL overload sets mBitmap before super.show, so the cached preview appears as soon
		// as the views exist.
		if (mBitmap != null) {
			scaleImageView.setImageBitmap(mBitmap);
		}

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 优先使用当前显示的图片
				Bitmap tBitmap = ((BitmapDrawable) scaleImageView.getDrawable()).getBitmap();
				if (tBitmap != null) {
					mBitmap = tBitmap;
				}
				Bitmap bitmap = EditImageUtil.getInstance().rotateLeft(mBitmap);
				if (bitmap != null) {
					scaleImageView.setImageBitmap(bitmap);
					mBitmap = bitmap;
				}
			}
		});

		findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 优先使用当前显示的图片
				Bitmap tBitmap = ((BitmapDrawable) scaleImageView.getDrawable()).getBitmap();
				if (tBitmap != null) {
					mBitmap = tBitmap;
				}
				Bitmap bitmap = EditImageUtil.getInstance().rotateRight(mBitmap);
				if (bitmap != null) {
					scaleImageView.setImageBitmap(bitmap);
					mBitmap = bitmap;
				}
			}
		});

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});

		scaleImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	public void show(Bitmap bitmap) {
		super.show();
		// super.show must come first so scaleImageView exists before the bitmap is set on it.
		mBitmap = bitmap;
		scaleImageView.setImageBitmap(mBitmap);
		acquireWakeLock();
	}

	public void show(String smallUrl, String bigUrl, AndQuery aq) {
		this.aq = aq;
		// If the small image is not cached, nothing is shown. Otherwise the big image loads over
		// the preview while the progress bar runs.
		mBitmap = aq.getCachedImage(smallUrl);
		if (mBitmap != null) {
			super.show();
			aq.id(scaleImageView).progress(mProgressBar).image(bigUrl, false, true, 0, 0, mBitmap, 0);
			acquireWakeLock();
		}
	}

	public void show(int drawableId) {
		super.show();
		scaleImageView.setImageResource(drawableId);
		// mBitmap is taken from the resource drawable so the rotate buttons have a source bitmap.
		mBitmap = ((BitmapDrawable) scaleImageView.getDrawable()).getBitmap();
		acquireWakeLock();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		releaseWakeLock();
	}

	private void acquireWakeLock() {
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
