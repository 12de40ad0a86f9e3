/*
 * Robolectric tests of ImagePicker against a fake gallery app and a fake camera app registered
 * with the package manager. Each test starts the picker first, then either reads back the chooser
 * intent it launched or feeds a result through getImageFromResult. The camera test writes a
 * half-red, half-blue JPEG with a 270-degree EXIF orientation into the picker's temp file, then
 * checks both the decoded size and where each colour ended up. FileProvider's static cache is
 * cleared before every test so that its roots point at that test's folders.
 */
package com.lorraren.android.qbook.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode gives real drawing and real JPEG encoding and decoding, which the size and
 * pixel checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /**
     * Any fixed code works; the last test adds 1 to it to get a code the picker was not started
     * with.
     */
    private static final int REQUEST_CODE = 7;

    private Activity activity;

    @Before
    public void setUp() {
        // FileProvider keeps its roots for the process, and each test has its own cache folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A bare Activity is enough to start the picker and to record the intent it launches.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package manager resolves nothing by default, so one app is registered for
        // picking images and one for capture; chooserPackages expects exactly these two.
        addApp(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "org.example.gallery");
        addApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "org.example.camera");
    }

    @Test
    public void chooserOffersGalleryAndCameraUnlessCameraIsSkipped() {
        // With false, the chooser offers both apps; with true, the camera is left out.
        ImagePicker.startPicker(activity, "Pick", REQUEST_CODE, false);
        assertEquals(Arrays.asList("org.example.gallery", "org.example.camera"), chooserPackages());

        ImagePicker.startPicker(activity, "Pick", REQUEST_CODE, true);
        assertEquals(Arrays.asList("org.example.gallery"), chooserPackages());
    }

    @Test
    public void cameraShotIsSampledAndTurnedByItsExifOrientation() throws Exception {
        ImagePicker.startPicker(activity, "Pick", REQUEST_CODE, false);
        // Left half red, right half blue; 1700x900 samples by 2 to 850x450.
        Bitmap shot = Bitmap.createBitmap(1700, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 850, 900, red);
        // The test expects the picker to read this same temp file, named after the request code,
        // for the camera result.
        File file = TempImageFile.getTempFile(activity, String.valueOf(REQUEST_CODE));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation is added to the saved JPEG afterwards because Bitmap.compress writes no
        // EXIF orientation; the picker has to read it in order to turn the image.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();

        // The camera may return no data, or the URI it was handed as the result's data.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's main intent is the camera one, as chooserPackages shows it last; its
        // EXTRA_OUTPUT is the URI handed back here.
        Intent returned = new Intent().setData(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Both calls must decode to the same turned image, one carrying no data and one carrying
        // the output URI.
        assertTurned(ImagePicker.getImageFromResult(activity, REQUEST_CODE, Activity.RESULT_OK, null));
        assertTurned(ImagePicker.getImageFromResult(activity, REQUEST_CODE, Activity.RESULT_OK, returned));
    }

    private void assertTurned(Bitmap picked) {
        // Turning by 270 degrees swaps the 850x450 sample to 450 wide and 850 tall.
        assertEquals(450, picked.getWidth());
        assertEquals(850, picked.getHeight());
        // Turned 270 degrees clockwise, the left half ends at the bottom.
        int top = picked.getPixel(225, 100);
        // In the turned image the colour border is at y 425, so y 100 and y 750 lie well away from
        // it, where JPEG blurring at the edge cannot reach.
        int bottom = picked.getPixel(225, 750);
        // The loose bounds (over 200, under 50) allow for JPEG's lossy colour shifts.
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 50);
        assertTrue(Color.red(bottom) > 200 && Color.blue(bottom) < 50);
    }

    @Test
    public void resultForAnotherRequestCodeGivesNull() {
        ImagePicker.startPicker(activity, "Pick", REQUEST_CODE, false);
        // A result for a request code the picker did not start yields null, even with RESULT_OK.
        assertNull(ImagePicker.getImageFromResult(activity, REQUEST_CODE + 1, Activity.RESULT_OK, null));
    }

    /**
     * Makes packageName's activity a match for intent in the shadow package manager, so the
     * picker's queries for that intent find it.
     */
    private void addApp(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Takes the next started activity, which removes it from the record, so each call must follow
     * exactly one startPicker; it lists the packages of the initial intents first and of the main
     * EXTRA_INTENT last.
     */
    private List<String> chooserPackages() {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<String> packages = new ArrayList<>();
        for (Parcelable initial : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            packages.add(((Intent) initial).getPackage());
        }
        packages.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        return packages;
    }
}
