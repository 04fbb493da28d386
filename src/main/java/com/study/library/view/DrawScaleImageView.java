package com.study.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.polites.android.GestureImageView;

/**
 * Scribble overlay on a GestureImageView: strokes go into an offscreen bitmap the size of the
 * view, clipped to the area where the image is letterboxed, and can be merged into the image.
 */
public class DrawScaleImageView extends GestureImageView {
	private Bitmap mBitmap;
	public Canvas canvas;
	public Paint p;
	private float x, y;
	private Context mContext;

	private boolean hasDrawing = false;

	private Rect mRect = new Rect();

	public DrawScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public DrawScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		isDrawing = false;
		p = new Paint(Paint.DITHER_FLAG);
		p.setAntiAlias(true);
		p.setColor(Color.RED);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(4);

		// put draw logic in OnTouchListener
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isDrawing) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (canvas != null) {
							// Joins the previous touch point to this one, so a drag becomes a
							// continuous line rather than dots.
							canvas.drawLine(x, y, event.getX(), event.getY(), p);
						}
						invalidate();
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getX();
						y = event.getY();

						if (canvas != null) {
							canvas.drawPoint(x, y, p);
						}

						invalidate();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {

					}
					// Updated on every event while drawing, so the next MOVE segment starts where
					// this one ended.
					x = event.getX();
					y = event.getY();
					hasDrawing = true;
					// Rewriting the action to CANCEL keeps any later handling of this event from
					// scrolling or zooming the image mid-stroke.
					event.setAction(MotionEvent.ACTION_CANCEL);  //  to avoid scroll during drawing
				}
				// Returning false still lets the superclass touch handling run, which is why the
				// action is rewritten above.
				return false;
			}
		});

	}

	/**
	 * is this view can draw on
	 * 
	 * @param isDrawing
	 */
	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}
	
	/**
	 * is this view state is drawing
	 * @return
	 */
	public boolean isDrawing(){
		return this.isDrawing;
	}

	public Bitmap saveDrawingBitmap() {
		Bitmap tBitmap = null;

		// only when something was scribbled
		if (hasDrawing) {
			hasDrawing = false;

			if (mBitmap != null) {
				// Crops the view-sized overlay to mRect, the letterboxed image area, so overlay
				// pixels line up with the image once stretched onto it.
				mBitmap = Bitmap.createBitmap(mBitmap, mRect.left, mRect.top, mRect.right - mRect.left,
						mRect.bottom - mRect.top, null, false);

				// The cropped overlay is scaled onto a mutable copy of the displayed bitmap; the
				// copy becomes the new image.
				Bitmap bitmap = drawBitmapOnCanvas(mBitmap);

				if (bitmap != null) {
					setImageBitmap(bitmap);
					tBitmap = bitmap;
				}
			}

			// Releases the overlay so the next drawing session starts from an empty canvas.
			imageRestore();
		}
		isDrawing = false;
		return tBitmap;
	}

	// draw scribble on bitmap
	private Bitmap drawBitmapOnCanvas(Bitmap maskBitmap) {
		// Assumes the drawable is a BitmapDrawable; any other drawable type throws
		// ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap); // image
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		// Stretches the mask to the full image size; e.g. a 300x400 mask on a 600x800 image is
		// scaled by 2 in each direction.
		Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(maskBitmap, src, dst, paint);
		return bitmap;
	}

	public void setPaintColor(int color) {
		p.setColor(color);
	}

	public void imageRestore() {
		// Does nothing unless the overlay was created in onDraw.
		if (canvas != null && mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			invalidate();
			hasDrawing = false;
		}
	}

	/**
	 * can this view draw on? if true, this view can draw on
	 */
	private boolean isDrawing;

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		if (isDrawing) {

			// 如果是第一次调用onDraw画布分配内存空间
			if (mBitmap == null) {

				if(getDrawable()==null) return ;
				Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

				if (bitmap == null)
					return ;

				int bmHeight = bitmap.getHeight();
				int bmWidth = bitmap.getWidth(); // origin
				int viewHeight = getHeight();
				int viewWidth = getWidth(); // drawing area
				int h1;
				int w1;

				// Fits the image inside the view: one taller than the view (by aspect) fills the
				// view height, otherwise the width. E.g. a 600x800 image in a 480x640 view gives
				// h1=640, w1=600*640/800=480.
				if (bmWidth * viewHeight < bmHeight * viewWidth) {
					h1 = getHeight();
					w1 = bmWidth * h1 / bmHeight;
				} else {
					w1 = getWidth();
					h1 = bmHeight * w1 / bmWidth;
				}
				mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

				canvas = new Canvas();
				canvas.setBitmap(mBitmap);

				if (bmWidth * viewHeight < bmHeight * viewWidth) {
					// Centres the image rect horizontally; the other branch centres it
					// vertically.
					mRect.set((viewWidth - w1) / 2, 0, (viewWidth - w1) / 2 + w1, h1);
				} else {
					mRect.set(0, (viewHeight - h1) / 2, w1, (viewHeight - h1) / 2 + h1);
				}

				// Clipping limits strokes to the image area so letterbox margins stay blank.
				canvas.clipRect(mRect);

			}

			c.drawBitmap(mBitmap, 0, 0, null);
			
		}
	}
}
