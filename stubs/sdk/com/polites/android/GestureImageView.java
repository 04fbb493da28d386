/* Stands in for com.polites.android.GestureImageView (an ImageView with pinch zoom and drag, served by no registry). */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image, zooms with two fingers and drags within the image's bounds.
 * A set OnTouchListener sees each event first (View.dispatchTouchEvent); an event it rewrote to
 * ACTION_CANCEL ends or skips the gesture here, and every event is consumed. A single tap that was
 * neither a drag nor a pinch performs the click.
 */
public class GestureImageView extends ImageView {
	private static final float MAX_ZOOM = 5f;

	// Zoom over the fit, and offset of the image centre from the view centre in pixels. Not
	// initialised in field declarations: ImageView's constructor may already set an image.
	private float mZoom;
	private float mPanX;
	private float mPanY;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mPanX -= distanceX;
				mPanY -= distanceY;
				updateMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
				// Keeps the image point under the fingers' focus where it is.
				float ratio = zoom / mZoom;
				float fx = detector.getFocusX() - getWidth() / 2f;
				float fy = detector.getFocusY() - getHeight() / 2f;
				mPanX = fx - (fx - mPanX) * ratio;
				mPanY = fy - (fy - mPanY) * ratio;
				mZoom = zoom;
				updateMatrix();
				return true;
			}
		});
		initImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// setImageBitmap comes through here too.
		super.setImageDrawable(drawable);
		initImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initImage();
	}

	/**
	 * Back to the initial fit, unzoomed and centred: a portrait image fills the view's height,
	 * any other its width (the fit DrawScaleImageView's drawing overlay assumes). Does nothing
	 * visible before layout or without an image.
	 */
	public void initImage() {
		mZoom = 1f;
		mPanX = 0;
		mPanY = 0;
		updateMatrix();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A cancelled event (drawing mode rewrites every event) ends any gesture in both detectors.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale = (width < height ? (float) viewHeight / height : (float) viewWidth / width) * mZoom;
		// The image can be dragged only as far as it overflows the view.
		float maxX = Math.max(0, (width * scale - viewWidth) / 2);
		float maxY = Math.max(0, (height * scale - viewHeight) / 2);
		mPanX = Math.max(-maxX, Math.min(maxX, mPanX));
		mPanY = Math.max(-maxY, Math.min(maxY, mPanY));

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - width * scale) / 2 + mPanX, (viewHeight - height * scale) / 2 + mPanY);
		setImageMatrix(matrix);
	}
}
