/*
 * Maps a request code to a fixed file in the app's external cache directory.
 */
package com.lorraren.android.qbook.utils.image;

import android.content.Context;

import java.io.File;

public final class TempImageFile {

  public static File getTempFile(Context context, String requestCode) {
    return new File(context.getExternalCacheDir(), "i_prefix_" + requestCode);
  }

}
