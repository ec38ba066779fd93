/*
 * Combines a fit-and-centre transform, rebuilt whenever the bitmap or view size changes, with a
 * user zoom matrix that pinch and one-finger drags edit while zoomAtivado is on. The scale
 * detector keeps the total zoom between 1 and MAX_ZOOM and passes each scale step to an optional
 * listener. One-finger moves pan only once the zoom is above 1. Touches still reach the normal
 * dispatch afterwards, and while zoom is on, onTouchEvent claims them so that the rest of the
 * gesture keeps arriving.
 */
package com.elnorix.motionpicture.zoomviewEditing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the rendered bitmap fitted in the view. Zoom and pan live in the image matrix, so a touch
 * maps back to the image through its inverse. Pinch zoom and pan work only while enabled.
 */
public class ZoomView_Motion extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private final Matrix zoomMatrix = new Matrix();
    /**
     * This is the total zoom over the fitted size, kept between 1 and MAX_ZOOM; zoomMatrix holds
     * the same scale plus any pan.
     */
    private float zoomScale = 1f;
    private boolean zoomAtivado;
    private float lastX, lastY;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private final ScaleGestureDetector scaleDetector;

    public ZoomView_Motion(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped first, then the step that reaches it is taken: at zoom 4,
                // a gesture factor of 1.5 would give 6, which is clamped to 5, so the applied step
                // is 1.25.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoomScale * detector.getScaleFactor())) / zoomScale;
                zoomScale *= factor;
                // Scaling about the focus point keeps the spot under the fingers in place.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                }
                return true;
            }
        });
    }

    public void setZoomAtivado(boolean zoomAtivado) {
        this.zoomAtivado = zoomAtivado;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void resetZoom() {
        zoomScale = 1f;
        zoomMatrix.reset();
        updateMatrix();
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /** Zoom gestures come first, before any touch listener takes the event. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomAtivado) {
            scaleDetector.onTouchEvent(event);
            // Pan happens only on single-finger moves outside a pinch and when zoomed in; lastX
            // and lastY are updated on every event, so the first move after a down does not jump.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress() && zoomScale > 1f) {
                zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                updateMatrix();
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while zoom is on keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return zoomAtivado || super.onTouchEvent(event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The picture fitted and centred in the view, then zoomed and panned. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        // With no drawable or no size yet, an identity matrix is set.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // Example: a 200x100 bitmap in a 400x400 view fits at scale 2, drawn 400x200 with a
            // 100 px top offset, and zoomMatrix is then applied in view coordinates.
            float fit = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
            matrix.postConcat(zoomMatrix);
        }
        setImageMatrix(matrix);
    }
}
