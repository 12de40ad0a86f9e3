/*
 * Converts dp to pixels with the display density; for example, 10 dp at density 2.75 gives 27.5,
 * which rounds to 28.
 */
package com.welbebex.android.qbook.quiz;

import android.content.Context;

public class DimensionUtils {

	/**
	 * Pixels for the given dp at the screen's density, rounded.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
