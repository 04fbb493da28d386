package com.study.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that can draw with rounded corners and shade itself while pressed.
 */
public class RoundedImageView extends ImageView {
	// 圆角半径(dp)
	private static final float RADIUS_DP = 6;
	// 按下时的半透明遮罩
	private static final int SHADE_COLOR = 0x40000000;

	private boolean hasPressDownShade = false;
	private boolean roundBackground = false;
	private boolean showShade = false;
	private float radius;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setHasPressDownShade(boolean hasPressDownShade) {
		this.hasPressDownShade = hasPressDownShade;
	}

	/**
	 * true: the background (the one already set and any set later) and the image are drawn
	 * clipped to a rounded rectangle.
	 */
	public void setRoundBackground(boolean roundBackground) {
		this.roundBackground = roundBackground;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!roundBackground) {
			super.draw(canvas);
			return;
		}
		// The clip is set before View.draw paints the background, so every background drawable is
		// rounded without being wrapped.
		int save = canvas.save();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showShade) {
			canvas.drawColor(SHADE_COLOR);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hasPressDownShade) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				showShade = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				showShade = false;
				invalidate();
				break;
			}
		}
		// The click itself is left to ImageView.
		return super.onTouchEvent(event);
	}
}
