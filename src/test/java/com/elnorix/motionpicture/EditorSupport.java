package com.elnorix.motionpicture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.elnorix.motionpicture.model.Project;
import com.elnorix.motionpicture.model.ProjectManager;
import com.elnorix.motionpicture.zoomviewEditing.ZoomView_Motion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Opens the editor on a photo made here and drives it with touches on the zoom view. */
public final class EditorSupport {
    private EditorSupport() {
    }

    /** A photo with a left half red and a right half blue, saved as PNG. */
    public static Uri photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.rgb(200 + y % 50, 0, x % 40) : Color.rgb(0, x % 40, 200 + y % 50));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor with the photo loaded; background tasks run at once. */
    public static Edit_Motion_Activity open(Uri photo) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Edit_Motion_Activity editor = Robolectric.buildActivity(Edit_Motion_Activity.class,
                Edit_Motion_Activity.createIntent(host, photo)).setup().get();
        idle(600);
        return editor;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The editor's project as stored. */
    public static Project stored() {
        Project project = ProjectManager.getInstance(RuntimeEnvironment.getApplication()).getProject(1);
        project.load(RuntimeEnvironment.getApplication(), ProjectManager.getInstance(RuntimeEnvironment.getApplication()));
        return project;
    }

    public static void tool(Activity editor, int id) {
        editor.findViewById(id).performClick();
    }

    /** A one-finger stroke through the given image points: down at the first, up at the last. */
    public static void stroke(Activity editor, float... imagePoints) {
        ZoomView_Motion view = editor.findViewById(R.id.imageView);
        float[] p = imagePoints.clone();
        view.getImageMatrix().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < p.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, p[i], p[i + 1], 0));
        }
    }

    /** Moves a seek bar as a finger does and lifts. */
    public static void slide(Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }
}
