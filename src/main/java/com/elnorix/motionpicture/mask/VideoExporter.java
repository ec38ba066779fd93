/*
 * Encodes a project's looping motion into a video file on a background thread, while a progress
 * dialog and an optional listener follow along. onPreExecute marks the task running, opens a
 * dialog sized to the frame count and reports the start. doInBackground sizes the frames, asks a
 * MotionSequence for each one, stamps the logo in the bottom-right corner when asked, converts the
 * pixels into the encoder's RGB plane and publishes progress after each frame. onPostExecute
 * clears the flag, dismisses the dialog and reports a finished file. Duration, resolution, logo
 * and listener must be set before execute, since the frame count and size are read from them.
 */
package com.elnorix.motionpicture.mask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.elnorix.motionpicture.model.Project;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;

/**
 * Renders a project's animation into an H.264 MP4 file in the background. Executed with the output
 * path, the logo bitmap and the activity.
 */
public class VideoExporter extends AsyncTask<Object, Integer, File> {

    /**
     * onStart, onProgress and onFinished come from the main-thread hooks, but onError is called
     * inside doInBackground, so it runs on the worker thread.
     */
    public interface ExportListener {
        void onStart(int frames);

        void onProgress(int frame);

        void onError(String message);

        void onFinished(File file);
    }

    private Activity activity;
    private final Project project;
    private int duration;
    private int resolution;
    private boolean logo;
    private ExportListener listener;
    private ProgressDialog progressDialog;
    /**
     * Volatile because isRunning may be read from another thread; it is set true in onPreExecute
     * and false on finish or on an encoding error.
     */
    private volatile boolean running;

    public VideoExporter(Activity activity, Project project) {
        this.activity = activity;
        this.project = project;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setLogo(boolean logo) {
        this.logo = logo;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Only dialogs built later by showProgress use the new activity; a dialog already showing
     * stays with the one it was built on.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Whole frames in the duration, at least one: with FRAME_MS at, say, 40, a duration of 6000 ms
     * gives 150 frames, and a duration of 0 gives 1.
     */
    public int getFrameCount() {
        return Math.max(1, duration / MotionSequence.FRAME_MS);
    }

    /**
     * A new dialog is built on each call, and its maximum comes from the frame count, so
     * setDuration must be called first.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(getFrameCount());
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showProgress();
        if (listener != null) {
            listener.onStart(getFrameCount());
        }
    }

    @Override
    protected File doInBackground(Object... params) {
        // params[0] is the output path and params[1] is the logo bitmap, which may be null.
        File file = new File((String) params[0]);
        Bitmap logoBitmap = (Bitmap) params[1];
        try {
            // The long side is the chosen resolution; both sides even, as H.264 needs.
            float ratio = Math.min(project.getWidth(), project.getHeight()) / (float) Math.max(project.getWidth(), project.getHeight());
            // Example: resolution 841 and a 200x100 project give a long side of 840, a ratio of
            // 0.5 and a short side of round(840*0.5/2)*2 = 420, so the frames are 840x420.
            int longSide = resolution / 2 * 2;
            int shortSide = Math.round(longSide * ratio / 2f) * 2;
            int width = project.getWidth() >= project.getHeight() ? longSide : shortSide;
            int height = project.getWidth() >= project.getHeight() ? shortSide : longSide;

            MotionSequence sequence = MotionSequence.create(project);
            // The tempo is set before prepare, so whatever prepare works out already sees it.
            sequence.setTempo(project.getTempo());
            sequence.prepare();
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1000 / MotionSequence.FRAME_MS);
            // The picture, the pixel array and the plane are made once and reused for every frame;
            // data is the picture's own plane, so writing into it changes what encodeNativeFrame
            // sends.
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            int[] pixels = new int[width * height];
            byte[] data = picture.getPlaneData(0);
            for (int frame = 0; frame < getFrameCount(); frame++) {
                // % 1f wraps the phase into [0, 1), so frames past one cycle repeat the motion;
                // each frame is scaled to the export size.
                Bitmap bitmap = Bitmap.createScaledBitmap(sequence.frameAt(frame * sequence.getPhaseStep() % 1f), width, height, true);
                if (logo && logoBitmap != null) {
                    // The bitmap is copied as mutable ARGB_8888 so a Canvas can draw on it; the
                    // logo is placed so that its bottom-right corner meets the frame's.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    new Canvas(bitmap).drawBitmap(logoBitmap, width - logoBitmap.getWidth(), height - logoBitmap.getHeight(), null);
                }
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; i++) {
                    // Plane bytes are interleaved R, G, B, each shifted from 0..255 to -128..127;
                    // for example, a red of 200 is stored as 72.
                    data[i * 3] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
                    data[i * 3 + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
                    data[i * 3 + 2] = (byte) ((pixels[i] & 0xff) - 128);
                }
                encoder.encodeNativeFrame(picture);
                // Progress counts from 1, so the last value published equals getFrameCount.
                publishProgress(frame + 1);
            }
            encoder.finish();
            return file;
        } catch (Exception e) {
            // On any failure the partial file is removed, and the listener gets the message, which
            // is "null" when there is none; returning null makes onPostExecute skip onFinished.
            file.delete();
            running = false;
            if (listener != null) {
                listener.onError(String.valueOf(e.getMessage()));
            }
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // This runs after a success and after a failure, so the dialog is always dismissed here.
        running = false;
        hideProgress();
        if (file != null && listener != null) {
            listener.onFinished(file);
        }
    }
}
