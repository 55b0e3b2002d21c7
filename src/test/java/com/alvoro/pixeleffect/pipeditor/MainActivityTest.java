/*
 * Robolectric test of the launcher flow: the pick button must start an image GET_CONTENT request,
 * a cancelled result must start nothing, and an OK result carrying a file URI must start
 * SplashPhotoEffect with a file path in the photo extra. The 30x20 PNG from TestPhotos.write is
 * decoded from that path, so its size shows the copied file holds the picked image.
 */
package com.alvoro.pixeleffect.pipeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedImageReachesTheEditorAsAFileAndCancelStartsNothing() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // onCreate fills the static interstitial field.
        assertNotNull(MainActivity.interstitialAd);
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.pick).performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with null data takes the early return, so no activity is queued.
        assertNull(shadow.getNextStartedActivity());

        File picked = TestPhotos.write(main, 30, 20);
        main.findViewById(R.id.pick).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(SplashPhotoEffect.class.getName(), editor.getComponent().getClassName());
        // The extra is a path into the cache, read back with decodeFile.
        Bitmap photo = BitmapFactory.decodeFile(editor.getStringExtra("photo"));
        assertEquals(30, photo.getWidth());
        assertEquals(20, photo.getHeight());
    }
}
