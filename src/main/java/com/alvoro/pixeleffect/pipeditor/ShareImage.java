/*
 * Shows the bitmap left in the static shareBitmap, inserts it into the MediaStore images
 * collection as soon as the screen is created, and keeps the returned content URI string in
 * savedUri. The share button sends that URI through a system chooser.
 */
package com.alvoro.pixeleffect.pipeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows the image made by the save button, saves it to the device's pictures and shares it.
 */
public class ShareImage extends AppCompatActivity {

    /** Filled by SplashPhotoEffect before it starts this screen. */
    public static Bitmap shareBitmap;
    String savedUri;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.shareimage);
        ((ImageView) findViewById(R.id.shareimage)).setImageBitmap(shareBitmap);
        // insertImage returns the new item's URI as a string, or null when the insert fails; the
        // title carries the current time in milliseconds.
        savedUri = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "Splash " + System.currentTimeMillis(), null);
        Toast.makeText(this, savedUri != null ? "Image saved" : "Image could not be saved", Toast.LENGTH_SHORT).show();
        View share = findViewById(R.id.share);
        // Enabled only when the insert gave back a URI for the handler below to parse and send.
        share.setEnabled(savedUri != null);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedUri));
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        });
    }
}
