/*
 * Plays the video whose file path arrives in the "path" extra, and on the share button offers it
 * to other apps through a chooser. The path is read once and used both for playback and for the
 * shared content URI.
 */
package com.elnorix.motionpicture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/** Plays a finished video and shares it. */
public class SharingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        final String path = getIntent().getStringExtra("path");
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(path);
        videoView.start();
        findViewById(R.id.btShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file goes out as a content URI from the app's FileProvider, keyed by package
                // name plus ".fileprovider"; the read-permission flag below lets the receiving app
                // open it.
                Uri uri = FileProvider.getUriForFile(SharingActivity.this,
                        getPackageName() + ".fileprovider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share_video)));
            }
        });
    }
}
