/*
 * Builds a chooser intent that offers every gallery app and, when allowed, every camera app, then
 * turns the activity result back into a downsampled, upright Bitmap. startPicker stores the
 * request code, camera flag and title in static fields before launching. getImageFromResult reads
 * that same request code to match the result and to find the temp file the camera was told to
 * write. Decoding goes through loadSampledBitmap and then ImageRotation.
 */
package com.lorraren.android.qbook.utils.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ImagePicker {

  private static final String TAG = "ImagePicker";

  /**
   * Decode limits and request code are shared by all calls. requestCode stays 234 until
   * startPicker overwrites it, so building the intent and handling the result must see the same
   * value.
   */
  private static int maxWidth = 400,
      maxHeight = 400,
      requestCode = 234;
  private static boolean skipCamera;
  private static String chooserTitle;

  /**
   * Adds one copy of the intent for each activity that can handle it, each pinned to its app with
   * setPackage so the chooser can list them separately. It appends to the list it was given and
   * returns that same list.
   */
  private static List<Intent> addAppIntents(Context context, List<Intent> list, Intent intent) {
    Log.i(TAG, "Adding intents of type: " + intent.getAction());
    for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
      String packageName = resolveInfo.activityInfo.packageName;
      Intent intentForApp = new Intent(intent);
      intentForApp.setPackage(packageName);
      list.add(intentForApp);

      Log.i(TAG, "App package: " + packageName);
    }
    return list;
  }

  /**
   * Checks only whether the manifest declares the permission, not whether it has been granted.
   * Returns false when nothing is declared or the package can't be looked up.
   */
  private static boolean hasPermission(Context context, String permission) {
    final PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
          PackageManager.GET_PERMISSIONS);

      final String[] requestedPermissions = packageInfo == null
          ? null
          : packageInfo.requestedPermissions;
      if (requestedPermissions == null) {
        return false;
      }
      if (requestedPermissions.length > 0) {
        return Arrays.asList(requestedPermissions).contains(permission);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Load partial image to avoid using much memory.
   */
  private static Bitmap loadSampledBitmap(Context context, Uri uri) {
    Bitmap bm = null;
    // First decode with inJustDecodeBounds=true to check dimensions
    try {
      // The same descriptor is decoded twice, first for bounds only and then for pixels. A
      // FileNotFoundException or IOException is logged and null is returned.
      AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

      // Calculate inSampleSize
      int sampleSizes[] = { 8, 4, 2, 1 };
      int sampleSize = 1;
      // Takes the largest factor that still leaves both sides at or above the limit, falling back
      // to 1. Example: for 3200x2400 with a 400x400 limit, 8 gives 400x300, which is too short, so
      // 4 is chosen and the result is about 800x600.
      for (int size : sampleSizes) {
        sampleSize = size;
        if (options.outWidth / size >= maxWidth && options.outHeight / size >= maxHeight)
          break;
      }

      // Decode bitmap with inSampleSize set
      final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
      decodeOptions.inSampleSize = sampleSize;
      bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, decodeOptions);

      if (bm != null)
        Log.i(TAG, "Loaded image with sample size " + decodeOptions.inSampleSize + "\t\tBitmap width: " + bm.getWidth() + "\theight: " + bm.getHeight());

      fileDescriptor.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bm;
  }

  public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
    Log.i(TAG, "getImageFromResult() called with: resultCode = [" + resultCode + "]");
    Bitmap bm = null;
    // Any other result code or request code returns null.
    if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.requestCode) {
      File imageFile = TempImageFile.getTempFile(context, String.valueOf(requestCode));
      // The camera writes to the file given in EXTRA_OUTPUT and often returns no data, so a
      // missing intent or URI, or one naming the temp file by path or by its provider URI, counts
      // as a camera shot.
      Uri tempFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
      boolean isCamera =
          imageReturnedIntent == null
              || imageReturnedIntent.getData() == null
              || imageReturnedIntent.getData().toString().contains(imageFile.toString())
              || imageReturnedIntent.getData().equals(tempFileUri);
      Uri selectedImage = isCamera
          ? tempFileUri
          : imageReturnedIntent.getData();

      Log.i(TAG, "selectedImage: " + selectedImage);

      Bitmap bitmap = loadSampledBitmap(context, selectedImage);
      // A null bitmap from a failed decode passes through rotateBitmap unchanged, so the method
      // then returns null.
      bm = ImageRotation.rotateBitmap(bitmap, ImageRotation.getRotation(context, selectedImage, isCamera));
    }
    return bm;
  }

  /**
   * Gets the intent to launch the image picker. Allows more control of how the image picker is
   * launched.
   *
   * @param context The context.
   * @param title The title for the chooser.
   * @return The intent to launch the image picker.
   */
  public static Intent buildPickerIntent(Context context, String title) {
    List<Intent> intents = new ArrayList<>();

    // Gallery intent
    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intents = addAppIntents(context, intents, galleryIntent);

    // Camera intent
    if (!skipCamera && (!hasPermission(context, Manifest.permission.CAMERA) || hasCameraPermission(context))) {
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // From Android N the output location is a FileProvider content URI under the ".provider"
      // authority; older versions get a plain file URI. Both point at the temp file that
      // getImageFromResult later reads.
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
          ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", TempImageFile.getTempFile(context, String.valueOf(requestCode)))
          : Uri.fromFile(TempImageFile.getTempFile(context, String.valueOf(requestCode))));

      takePictureIntent.putExtra("return-data", true);
      intents = addAppIntents(context, intents, takePictureIntent);
    }

    Intent chooserIntent = null;
    if (intents.size() > 0) {
      // The last collected intent becomes the chooser's main target, and the rest are passed as
      // initial intents. When no app matched at all, the method returns null.
      chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), title);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
    }
    return chooserIntent;
  }

  /** Tests if the app has permission to access the camera. */
  private static boolean hasCameraPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Starts an activity to get image.
   *
   * @param activity context
   */
  public static void startPicker(Activity activity, String title, int requestCode, boolean skipCamera) {
    // Stored statically so getImageFromResult can match the result's request code and find the
    // same temp file.
    ImagePicker.skipCamera = skipCamera;
    ImagePicker.requestCode = requestCode;

    ImagePicker.chooserTitle = title;
    // launchChooser reads the fields just assigned, so they must be set before this call.
    launchChooser(activity);
  }

  private static void launchChooser(Activity activity) {
    activity.startActivityForResult(buildPickerIntent(activity, ImagePicker.chooserTitle), ImagePicker.requestCode);
  }
}
