package com.alvoro.pixeleffect.pipeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/** Test photos and a started splash editor. */
final class TestPhotos {

    /** A solid red PNG file of the given size. */
    static File write(Context context, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("photo", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as MainActivity starts it, on a 300x400 photo. */
    static SplashPhotoEffect openEditor() throws IOException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = new Intent(main, SplashPhotoEffect.class).putExtra("photo", write(main, 300, 400).getPath());
        return Robolectric.buildActivity(SplashPhotoEffect.class, intent).setup().get();
    }
}
