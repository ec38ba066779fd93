/*
 * Checks the creations screen. Each test writes tiny one-frame MP4s into the app's images folder
 * with chosen modification times. It then reaches the screen through the start screen's creations
 * entry with storage granted and reads its list. One test checks newest-first order and that a tap
 * on the top row starts the sharing screen with that file's path. Others check an empty folder,
 * and that sharing sends the video as a content URI.
 */
package com.elnorix.motionpicture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnorix.motionpicture.mask.ImageUtils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Glide decodes the video thumbnails on its own threads; the first native NIO buffer use must
     * come from the test thread, or Robolectric's native runtime fails to find java.nio classes.
     */
    @Before
    public void setUp() {
        // A 1x1 ARGB_8888 bitmap holds exactly 4 bytes, so a 4-byte buffer takes the whole copy.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @After
    public void tearDown() {
        // Glide's singleton would otherwise carry its threads and caches into the next test's
        // fresh application.
        Glide.tearDown();
    }

    /**
     * Encodes one 16x16 RGB frame at 25 frames per second, then sets the modification time in
     * milliseconds so each test controls the list order.
     */
    private static File video(String name, long modified) throws Exception {
        File file = new File(ImageUtils.getFolder(RuntimeEnvironment.getApplication().getString(R.string.images_folder)), name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        encoder.encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB));
        encoder.finish();
        file.setLastModified(modified);
        return file;
    }

    private static RecyclerView list() {
        // Taps through the start screen with storage granted, so MyVideos gets the intent the app
        // itself builds.
        Intent intent = StartActivityTest.tapEntry(StartActivityTest.start(true), R.id.creationlay);
        return Robolectric.buildActivity(MyVideos.class, intent).setup().get().findViewById(R.id.videorecycle);
    }

    /**
     * Reads the name label of the row at that child index; only rows already laid out exist as
     * children.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.vname)).getText().toString();
    }

    @Test
    public void creationsListNewestFirstAndATapOpensSharing() throws Exception {
        // The second file gets the larger time, 2e9 ms against 1e9 ms, so newest-first puts
        // new.mp4 at row 0.
        video("old.mp4", 1_000_000_000L);
        File newer = video("new.mp4", 2_000_000_000L);
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new.mp4", name(list, 0));
        assertEquals("old.mp4", name(list, 1));

        long now = SystemClock.uptimeMillis();
        // A down and an up at (10,10) 50 ms apart make a tap on the first row, which is new.mp4.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The list's context is the MyVideos activity, whose shadow records the intent the tap
        // started.
        Intent sharing = shadowOf((MyVideos) list.getContext()).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        assertEquals(newer.getPath(), sharing.getStringExtra("path"));
    }

    @Test
    public void noVideosGiveAnEmptyList() {
        // No files were written, so the folder is empty and the adapter has no rows.
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheVideoAsAContentUri() throws Exception {
        File video = video("clip.mp4", 1_000_000_000L);
        // Opens the sharing screen directly, carrying the path extra in the form MyVideos passes
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class).putExtra("path", video.getPath());
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        activity.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content-scheme URI whose last segment is the file name, not a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("clip.mp4", uri.getLastPathSegment());
    }
}
