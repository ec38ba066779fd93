package com.elnorix.motionpicture.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.elnorix.motionpicture.model.MotionPoint;
import com.elnorix.motionpicture.model.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a project into what the user sees: the photo with its motion arrows and anchors while
 * editing, and the moving picture while the preview plays. Every pixel moves with the blend of the
 * motions near it, weighted by inverse distance to their starts; anchors and the frozen mask hold
 * their pixels still. Two copies moved by t and t-1 of the motion, cross-faded by t, make the
 * loop seamless.
 */
public class MotionSequence {
    /** Time between two frames, in ms: 25 frames a second, for the preview and the video. */
    public static final int FRAME_MS = 40;
    private static final float TOUCH_REACH = 24f;

    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    private final Project project;
    private final List<MotionPoint> points;
    private MotionPoint previewPoint;
    private OnBitmapReadyListener listener;
    private int tempo = 5;
    private float zoom = 1f;
    private float[] flowX, flowY;
    private int[] source;
    private float phase;
    private Bitmap currentFrame;
    private Handler handler;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            phase = (phase + getPhaseStep()) % 1f;
            currentFrame = frameAt(phase);
            if (listener != null) {
                listener.onBitmapReady(currentFrame);
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private MotionSequence(Project project) {
        this.project = project;
        this.points = new CopyOnWriteArrayList<>(project.getPoints());
    }

    public static MotionSequence create(Project project) {
        return new MotionSequence(project);
    }

    public void addPoint(MotionPoint point) {
        points.add(point);
    }

    /** True when p lies within touch reach of a point already there. */
    public boolean hitsExistingPoint(MotionPoint p) {
        for (MotionPoint point : points) {
            if (point.distanceTo(p) <= TOUCH_REACH / zoom) {
                return true;
            }
        }
        return false;
    }

    public void setPreviewPoint(MotionPoint previewPoint) {
        this.previewPoint = previewPoint;
    }

    public void setOnBitmapReadyListener(OnBitmapReadyListener listener) {
        this.listener = listener;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    /** How far the loop goes in one frame: tempo 5 runs it in 40 frames. */
    public float getPhaseStep() {
        return tempo / 200f;
    }

    /** At least one motion point whose end differs from its start. */
    public boolean hasMotion() {
        for (MotionPoint point : points) {
            if (!point.isAnchor() && (point.getEndX() != point.getX() || point.getEndY() != point.getY())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelection() {
        return !getSelectedPoints().isEmpty();
    }

    /** The points inside the select tool's rectangle. */
    public List<MotionPoint> getSelectedPoints() {
        List<MotionPoint> selected = new ArrayList<>();
        RectF rect = MaskController.getSelection();
        if (rect != null) {
            for (MotionPoint point : points) {
                if (rect.contains(point.getX(), point.getY())) {
                    selected.add(point);
                }
            }
        }
        return selected;
    }

    public void removeSelectedPoints() {
        points.removeAll(getSelectedPoints());
    }

    /** Plays the motion: frames go to the listener on the UI thread until {@link #stop}. */
    public void start(Context context) {
        stop(context);
        prepare();
        handler = new Handler(Looper.getMainLooper());
        handler.post(nextFrame);
    }

    public void stop(Context context) {
        if (handler != null) {
            handler.removeCallbacks(nextFrame);
            handler = null;
        }
        currentFrame = null;
        phase = 0f;
    }

    /**
     * The editing view, or with withoutMarks the bare picture. While the preview plays it shows the
     * current frame; marks are drawn 1/zoom in size so they look the same at any zoom.
     */
    public Bitmap render(boolean withoutMarks, float zoom) {
        this.zoom = zoom;
        Bitmap base = currentFrame != null ? currentFrame : project.getImage();
        Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        if (withoutMarks) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3f / zoom);
        List<MotionPoint> selected = getSelectedPoints();
        for (MotionPoint point : points) {
            paint.setColor(selected.contains(point) ? Color.YELLOW : point.isAnchor() ? Color.RED : Color.GREEN);
            drawPoint(canvas, point, paint, zoom);
        }
        if (previewPoint != null) {
            paint.setColor(Color.argb(160, 255, 0, 0));
            drawPoint(canvas, previewPoint, paint, zoom);
        }
        return bitmap;
    }

    private static void drawPoint(Canvas canvas, MotionPoint point, Paint paint, float zoom) {
        float x = point.getX(), y = point.getY(), endX = point.getEndX(), endY = point.getEndY();
        canvas.drawCircle(x, y, 6f / zoom, paint);
        if (!point.isAnchor() && (endX != x || endY != y)) {
            double angle = Math.atan2(endY - y, endX - x);
            float head = 12f / zoom;
            canvas.drawLine(x, y, endX, endY, paint);
            canvas.drawLine(endX, endY, (float) (endX - head * Math.cos(angle - 0.5)), (float) (endY - head * Math.sin(angle - 0.5)), paint);
            canvas.drawLine(endX, endY, (float) (endX - head * Math.cos(angle + 0.5)), (float) (endY - head * Math.sin(angle + 0.5)), paint);
        }
    }

    /** Computes each pixel's motion from the points and the frozen mask. */
    public void prepare() {
        Bitmap image = project.getImage();
        int w = image.getWidth(), h = image.getHeight();
        source = new int[w * h];
        image.getPixels(source, 0, w, 0, 0, w, h);
        flowX = new float[w * h];
        flowY = new float[w * h];
        int[] mask = null;
        if (project.getMaskBitmap() != null) {
            mask = new int[w * h];
            Bitmap.createScaledBitmap(project.getMaskBitmap(), w, h, true).getPixels(mask, 0, w, 0, 0, w, h);
        }
        List<MotionPoint> all = new ArrayList<>(points);
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                float sumW = 0, sumX = 0, sumY = 0;
                for (MotionPoint point : all) {
                    float mx = point.isAnchor() ? 0 : point.getEndX() - point.getX();
                    float my = point.isAnchor() ? 0 : point.getEndY() - point.getY();
                    float dx = x - point.getX(), dy = y - point.getY();
                    float d2 = dx * dx + dy * dy;
                    if (d2 < 0.25f) {
                        sumW = 1;
                        sumX = mx;
                        sumY = my;
                        break;
                    }
                    sumW += 1 / d2;
                    sumX += mx / d2;
                    sumY += my / d2;
                }
                float hold = mask == null ? 1f : 1f - Color.alpha(mask[i]) / 255f;
                flowX[i] = sumW == 0 ? 0 : sumX / sumW * hold;
                flowY[i] = sumW == 0 ? 0 : sumY / sumW * hold;
            }
        }
    }

    /** The picture at point t (0 to 1) of the loop, without editing marks. Needs {@link #prepare}. */
    public Bitmap frameAt(float t) {
        Bitmap image = project.getImage();
        int w = image.getWidth(), h = image.getHeight();
        int[] out = new int[w * h];
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                int a = sample(x - t * flowX[i], y - t * flowY[i], w, h);
                int b = sample(x + (1 - t) * flowX[i], y + (1 - t) * flowY[i], w, h);
                out[i] = Color.argb(Color.alpha(a),
                        Math.round(Color.red(a) * (1 - t) + Color.red(b) * t),
                        Math.round(Color.green(a) * (1 - t) + Color.green(b) * t),
                        Math.round(Color.blue(a) * (1 - t) + Color.blue(b) * t));
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private int sample(float x, float y, int w, int h) {
        int sx = Math.max(0, Math.min(w - 1, Math.round(x)));
        int sy = Math.max(0, Math.min(h - 1, Math.round(y)));
        return source[sy * w + sx];
    }
}
