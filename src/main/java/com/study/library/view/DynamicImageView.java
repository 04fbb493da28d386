/*
 * Measures an image view from the height it is offered, giving it the width that keeps the
 * drawable's aspect ratio and then capping that width to what the parent has left between this
 * view's horizontal margins. With no drawable the normal ImageView measurement applies.
 */
package com.study.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.study.library.tools.ToolUtil;

/**
 * 一个帮你保持宽高比例的ImageView，不管ImageView原始尺寸多大，都不会被拉伸。
 *
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Width follows the intrinsic ratio, rounded up: a 300 px height with a 400x200
            // drawable gives ceil(300*400/200)=600.
            int width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            // Margins default to 12dp each and are replaced by the real layout-param margins when
            // the params are LinearLayout, RelativeLayout or FrameLayout ones.
            int rightMargin = ToolUtil.dp2px(getContext(), 12);
            int leftMargin = ToolUtil.dp2px(getContext(), 12);
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                rightMargin = ((LinearLayout.LayoutParams) getLayoutParams()).rightMargin;
                leftMargin = ((LinearLayout.LayoutParams) getLayoutParams()).leftMargin;
            } else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                rightMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).rightMargin;
                leftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
            } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                rightMargin = ((FrameLayout.LayoutParams) getLayoutParams()).rightMargin;
                leftMargin = ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;

            }
            if (getParent() != null) {
                int maxWidth = ((ViewGroup) getParent()).getWidth() - rightMargin - leftMargin;
                // A parent that has not been laid out yet reports width 0, so the cap falls back
                // to the screen width less both margins and another 12dp on each side.
                if (maxWidth <= 0) {
                    maxWidth = ToolUtil.getScreenWidth(getContext()) - rightMargin
                            - leftMargin
                            - ToolUtil.dp2px(getContext(), 12) * 2;
                }

                if (width > maxWidth) {
                    width = maxWidth;
                }
            }

            // Only the width is capped; the height stays as taken from the spec.
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
