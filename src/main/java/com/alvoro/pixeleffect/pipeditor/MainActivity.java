package com.alvoro.pixeleffect.pipeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Launcher screen: picks a photo from the system picker and hands it to the splash editor as a
 * file path. It also holds the interstitial ad that the editor asks about.
 */
public class MainActivity extends AppCompatActivity {

    static final int PICK_PHOTO = 1;
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main);
        interstitialAd = new InterstitialAd(this);
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // SplashPhotoEffect decodes a file path, so the picked content is copied into the cache.
        File photo = new File(getCacheDir(), "photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SplashPhotoEffect.class);
        intent.putExtra("photo", photo.getPath());
        startActivity(intent);
    }
}
