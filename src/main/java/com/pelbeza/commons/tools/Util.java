/*
 * Converts dp to whole pixels using the display density, rounded to the nearest integer.
 */
package com.pelbeza.commons.tools;

import android.content.Context;

public class Util {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
