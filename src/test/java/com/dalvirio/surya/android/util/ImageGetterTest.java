/*
 * Drives ImageGetter through both of its image sources inside one Robolectric activity: a gallery
 * pick, whose result is copied into the app's files folder, and a camera capture, whose output
 * file is the one receiveImage later returns. The shadow activity records each started intent, so
 * the test reads back the request ImageGetter sent and then feeds a matching result into
 * receiveImage. It ends with the two results that must yield null.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ImageGetter with FileUtil. */
@RunWith(RobolectricTestRunner.class)
public class ImageGetterTest {

    @Test
    public void galleryImageIsCopiedAndCameraPathIsShared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageGetter.openGallery(activity);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(ImageGetter.REQUEST_CODE_GALLERY, gallery.requestCode);

        File picked = new File(activity.getCacheDir(), "picked.png");
        // A real PNG gives the copy actual bytes to compare; the relative path is resolved against
        // the working directory.
        Files.copy(new File("stubs/launchserver/files/ads/ad2.png").toPath(), picked.toPath());
        File copy = ImageGetter.receiveImage(activity, ImageGetter.REQUEST_CODE_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The copy always goes to the fixed name "temp" in the app's files folder, whatever the
        // picked file was called.
        assertEquals(activity.getFileStreamPath("temp"), copy);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));

        ImageGetter.openCamera(activity);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No result data is passed: for a camera result the file comes from the EXTRA_OUTPUT
        // location chosen when openCamera ran, which the next line checks.
        File photo = ImageGetter.receiveImage(activity, ImageGetter.REQUEST_CODE_TAKE_PICTURE, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The photo sits in a "temp" folder under the external files dir, and that folder has been
        // created.
        assertEquals(new File(activity.getExternalFilesDir(null), "temp"), photo.getParentFile());
        assertEquals(true, photo.getParentFile().isDirectory());

        // Request code 7 matches neither request, and a cancelled camera result is also rejected,
        // so each gives null.
        assertNull(ImageGetter.receiveImage(activity, 7, Activity.RESULT_OK, null));
        assertNull(ImageGetter.receiveImage(activity, ImageGetter.REQUEST_CODE_TAKE_PICTURE, Activity.RESULT_CANCELED, null));
    }
}
