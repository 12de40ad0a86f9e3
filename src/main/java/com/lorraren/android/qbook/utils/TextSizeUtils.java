/*
 * Scales a text size to the screen: a percentage of the screen width in dp becomes a size in sp,
 * read from the context's display metrics.
 */
package com.lorraren.android.qbook.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class TextSizeUtils {

  /**
   * A text size in sp, as a percentage of the screen width in dp: 5 on a 360 dp screen gives 18.
   */
  public static float scaleTextSize(Context context, float percent) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return percent * (metrics.widthPixels / metrics.density) / 100f;
  }
}
