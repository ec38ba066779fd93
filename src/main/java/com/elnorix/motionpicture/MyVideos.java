/*
 * Builds the list of finished videos from the public images folder, newest first, and opens the
 * sharing screen for a tapped row. videoPaths is filled once in onCreate, handed to the adapter
 * and read again by the tap handler, so a row position indexes both the same way.
 */
package com.elnorix.motionpicture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorix.motionpicture.mask.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** Lists the videos made, newest first; a tap opens one in the sharing screen. */
public class MyVideos extends AppCompatActivity {
    /**
     * Filled only in onCreate; its order is the displayed order, which the tap handler relies on
     * when it looks up a position.
     */
    private final ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        // listFiles returns null when the folder cannot be listed; the list then stays empty and
        // the screen shows no rows.
        File[] files = ImageUtils.getFolder(getString(R.string.images_folder)).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts by modification time, descending: a file changed
                    // at 2000 comes before one changed at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Only names ending in .mp4 are kept, so other files in the folder never appear.
                if (file.getName().endsWith(".mp4")) {
                    videoPaths.add(file.getPath());
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.videorecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VideoListAdapter(this, videoPaths));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyVideos.this, SharingActivity.class);
                intent.putExtra("path", videoPaths.get(position));
                startActivity(intent);
            }
        }));
    }
}
