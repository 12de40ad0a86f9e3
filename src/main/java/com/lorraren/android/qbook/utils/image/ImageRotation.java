package com.lorraren.android.qbook.utils.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;

public final class ImageRotation {

    private static final String TAG = "ImageRotation";

    /**
     * A true isCamera reads EXIF through the content resolver; otherwise the media store's
     * orientation column is queried.
     */
    public static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getExifRotation(context, imageUri);
        } else {
            rotation = getMediaStoreRotation(context, imageUri);
        }
        Log.i(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Reads the rotation from the image's EXIF data.
     *
     * @param context Application context.
     * @param uri Image URI.
     * @return The rotation angle.
     */
    private static int getExifRotation(Context context, Uri uri) {
        // Stays at 0 degrees when the EXIF data can't be read
        int rotate = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            context.getContentResolver().notifyChange(uri, null);
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    rotate = 0;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns the ORIENTATION column in degrees, or 0 when there is no row or the query fails.
     */
    private static int getMediaStoreRotation(Context context, Uri image) {
        int rotation = 0;
        String[] columns = new String[]{MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(image, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing column gives index -1, and the exception that follows is caught,
                // leaving 0.
                rotation = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception e) {
            // A failed query leaves the rotation as it was
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotation;
    }

    /**
     * Rotates a <code>src</code> {@link Bitmap} by specific rotation.
     *
     * @param src Original image.
     * @param rotation Rotate angle.
     * @return If rotation == 0 then origin image, rotated otherwise.
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotation) {
        // A null source or zero angle returns the same instance; otherwise a new bitmap is made
        // and the source is left untouched.
        if (src != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // Проконтролировать желательно size - что бы не выскочило за границы: ExceptionBitmap too large to be uploaded into a texture
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                    matrix, true);
        }
        return src;
    }
}
