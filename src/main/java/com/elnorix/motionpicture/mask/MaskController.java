/*
 * Owns the editor's tool state and turns control events into MaskListener calls: tool buttons set
 * the mode and its highlight, the brush and speed bars report size and tempo, and the hover layer
 * stops the preview. The freeze mask, the select rectangle and the hover layer are static, so they
 * outlive a controller rebuilt for a new activity and reach code that holds only the class; reset
 * clears the mask and rectangle. The mask is created lazily at the size of the last bitmap passed
 * to drawOverlay, so drawOverlay must run before applyMask can paint.
 */
package com.elnorix.motionpicture.mask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import com.elnorix.motionpicture.R;
import com.elnorix.motionpicture.model.MotionPoint;

/**
 * The editor's tools: which tool is chosen (the mode), the freeze mask and its brush, the select
 * rectangle, the speed control and the preview switch. It binds to the tool controls of the
 * activity it is made for and reports to a {@link MaskListener}.
 */
public class MaskController {

    public interface MaskListener {
        void onPreviewStopped();

        void onMotionToolSelected();

        void onTempoChanged(int tempo);

        void onAnchorToolSelected();

        void onBrushSizePreview(int size, Bitmap brush);

        void onTempoPreview(int tempo);

        void onPreviewStarted();

        void onMaskToolSelected();

        void onZoomToolSelected();

        void onDeleteSelected();

        void onEraseToolSelected();

        void onMaskPreview(int size, Bitmap brush);

        void onSelectToolSelected();
    }

    /**
     * Each mode equals its tool's index in TOOL_IDS plus one; the constructor, selectTool and
     * showMode depend on that, so both lists must keep the same order.
     */
    public static final int MODE_MOTION = 1, MODE_ANCHOR = 2, MODE_ERASE = 3, MODE_SELECT = 4,
            MODE_SEQUENCE = 5, MODE_MASK = 6, MODE_ZOOM = 7;
    private static final int[] TOOL_IDS = {R.id.toolArrow, R.id.toolAnchor, R.id.toolErase,
            R.id.toolSelect, R.id.toolSequence, R.id.toolMask, R.id.toolZoom};
    /**
     * Brush size in pixels when the brush bar is at 0.
     */
    private static final int MIN_BRUSH = 10;
    private static final int POINT_SPACING = 40;

    private static MaskController instance;
    /**
     * Static so getMaskBitmap can serve callers without a controller, and kept when getInstance
     * builds a new one.
     */
    private static Bitmap maskBitmap;
    /**
     * Static for the same reason; MotionSequence reads it through getSelection to find selected
     * points.
     */
    private static RectF selection;
    /** Lies over the image while the preview plays; a click on it stops the preview. */
    public static View previewHoverLayout;

    private final Activity activity;
    private final SeekBar brushSeekBar;
    private final SeekBar speedSeekBar;
    private final View deleteButton;
    private MaskListener listener;
    /**
     * The sequence tool starts selected; showMode in the constructor highlights it.
     */
    private int mode = MODE_SEQUENCE;
    /**
     * True while the preview plays; it makes repeated activate or deactivate calls do nothing.
     */
    private boolean active;
    private boolean circleVisible;
    private boolean rectVisible;
    /**
     * Position and radius of the last brush stroke, kept so drawOverlay can outline it.
     */
    private float circleX, circleY, circleRadius;
    /**
     * Multiplies the select rectangle's 3-pixel stroke; set by showSelection.
     */
    private float selectionStroke = 1f;
    /**
     * Size of the last bitmap drawOverlay saw; applyMask creates the mask at this size.
     */
    private int width, height;

    private MaskController(Activity activity) {
        this.activity = activity;
        for (int i = 0; i < TOOL_IDS.length; i++) {
            // Copied into a final local so each listener keeps its own mode: the third button
            // gives MODE_ERASE.
            final int toolMode = i + 1;
            activity.findViewById(TOOL_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTool(toolMode);
                }
            });
        }
        brushSeekBar = activity.findViewById(R.id.seekBrush);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    // While dragging the listener gets the new size and a fresh brush bitmap; at
                    // release it gets null in place of the bitmap.
                    listener.onBrushSizePreview(getBrushSize(), brushBitmap());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onBrushSizePreview(getBrushSize(), null);
                }
            }
        });
        speedSeekBar = activity.findViewById(R.id.seekSpeed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    // Tempo is only previewed while dragging; onTempoChanged fires once, at
                    // release.
                    listener.onTempoPreview(getTempo());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onTempoChanged(getTempo());
                }
            }
        });
        deleteButton = activity.findViewById(R.id.btDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteSelected();
                }
            }
        });
        // Stays hidden until setDeleteButtonVisible shows it for a selection.
        deleteButton.setVisibility(View.GONE);
        previewHoverLayout = activity.findViewById(R.id.previewHover);
        previewHoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivate();
            }
        });
        previewHoverLayout.setVisibility(View.GONE);
        // Highlights the default mode before any tool is tapped.
        showMode();
        // The controls wait for a project: the editor enables them once one shows.
        setEnabledState(false);
    }

    /** The controller bound to this activity's tool controls; a new activity gets a new one. */
    public static synchronized MaskController getInstance(Activity activity) {
        // A different activity has different views, so the controller is rebuilt to bind them; the
        // static mask and selection carry over.
        if (instance == null || instance.activity != activity) {
            instance = new MaskController(activity);
        }
        return instance;
    }

    public void setListener(MaskListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    private void selectTool(int toolMode) {
        // Mode and highlight change even with no listener set; only the callbacks are skipped.
        mode = toolMode;
        showMode();
        if (listener == null) {
            return;
        }
        switch (toolMode) {
            case MODE_MOTION:
            // Motion and sequence share one callback; getMode tells them apart.
            case MODE_SEQUENCE:
                listener.onMotionToolSelected();
                break;
            case MODE_ANCHOR:
                listener.onAnchorToolSelected();
                break;
            case MODE_ERASE:
                listener.onEraseToolSelected();
                // The brush tools also send the current brush so it can be shown at once.
                listener.onMaskPreview(getBrushSize(), brushBitmap());
                break;
            case MODE_SELECT:
                listener.onSelectToolSelected();
                break;
            case MODE_MASK:
                listener.onMaskToolSelected();
                listener.onMaskPreview(getBrushSize(), brushBitmap());
                break;
            case MODE_ZOOM:
                listener.onZoomToolSelected();
                break;
        }
    }

    private void showMode() {
        for (int i = 0; i < TOOL_IDS.length; i++) {
            activity.findViewById(TOOL_IDS[i]).setSelected(i + 1 == mode);
        }
    }

    /**
     * Covers the tool buttons and both bars only; the delete button and hover layer keep their
     * state.
     */
    public void setEnabledState(boolean enabled) {
        for (int id : TOOL_IDS) {
            activity.findViewById(id).setEnabled(enabled);
        }
        brushSeekBar.setEnabled(enabled);
        speedSeekBar.setEnabled(enabled);
    }

    /** Clears mask, selection and preview for a new project. */
    public void reset() {
        // Runs first so a playing preview stops and the listener hears onPreviewStopped.
        deactivate();
        maskBitmap = null;
        circleVisible = false;
        hideSelection();
    }

    // ---- preview ----

    public boolean isActive() {
        return active;
    }

    public void activate() {
        if (active) {
            return;
        }
        active = true;
        previewHoverLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPreviewStarted();
        }
    }

    public void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        previewHoverLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onPreviewStopped();
        }
    }

    // ---- speed ----

    public int getTempo() {
        // Progress starts at 0, so tempo starts at 1: progress 4 gives tempo 5, and setTempo
        // subtracts the same 1.
        return speedSeekBar.getProgress() + 1;
    }

    public void setTempo(int tempo) {
        speedSeekBar.setProgress(tempo - 1);
    }

    /** The finger travel, in screen pixels, between two points of a motion path. */
    public float getPointSpacing() {
        return POINT_SPACING;
    }

    // ---- mask ----

    public static Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public static void setMaskBitmap(Bitmap bitmap) {
        // The copy is a mutable ARGB_8888 bitmap, which Canvas drawing in paint needs, and later
        // strokes leave the caller's bitmap unchanged; null clears the mask.
        maskBitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static int getOverlayAlpha() {
        // Out of 255, so the mask shows at about 47 percent opacity.
        return 120;
    }

    public int getBrushSize() {
        // Progress 30 gives a 40-pixel brush.
        return MIN_BRUSH + brushSeekBar.getProgress();
    }

    public BlurMaskFilter getBlurFilter(float zoom) {
        // Blur grows with brush size and shrinks with zoom, never below 1: a 40-pixel brush gives
        // 5 at zoom 1 and 2.5 at zoom 2.
        return new BlurMaskFilter(Math.max(1f, getBrushSize() / 8f / zoom), BlurMaskFilter.Blur.NORMAL);
    }

    /** The brush as it paints: a soft round dot of the brush size. */
    private Bitmap brushBitmap() {
        int size = getBrushSize();
        // Twice the brush size per side leaves room for the blur around a dot of radius size/2: a
        // 40-pixel brush gives an 80 by 80 bitmap with a radius-20 dot at its centre.
        Bitmap brush = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        new Canvas(brush).drawCircle(size, size, size / 2f, brushPaint(1f));
        return brush;
    }

    private Paint brushPaint(float zoom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setMaskFilter(getBlurFilter(zoom));
        return paint;
    }

    private void paint(float x, float y, float zoom, Paint paint) {
        circleX = x;
        circleY = y;
        // Half the brush size over zoom: a 40-pixel brush at zoom 2 paints radius 10 in image
        // pixels. Position and radius are stored for drawOverlay's outline.
        circleRadius = getBrushSize() / zoom / 2f;
        new Canvas(maskBitmap).drawCircle(x, y, circleRadius, paint);
    }

    /** Paints the freeze mask with a round brush, its size divided by the zoom. */
    public void applyMask(float x, float y, float zoom) {
        if (maskBitmap == null) {
            // Without an earlier drawOverlay the size is unknown and the stroke is dropped.
            if (width <= 0 || height <= 0) {
                return;
            }
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        paint(x, y, zoom, brushPaint(zoom));
    }

    /** Clears the freeze mask the same way {@link #applyMask} paints it. */
    public void eraseMask(float x, float y, float zoom) {
        if (maskBitmap == null) {
            // Nothing to erase before a mask exists.
            return;
        }
        Paint paint = brushPaint(zoom);
        // CLEAR turns the soft dot's pixels transparent instead of painting them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint(x, y, zoom, paint);
    }

    public void setCircleVisible(boolean visible) {
        circleVisible = visible;
    }

    /** Draws the mask, the brush circle and the select rectangle onto the rendered bitmap. */
    public void drawOverlay(Bitmap bitmap, float zoom) {
        // Recorded so applyMask can create the mask at the rendered size.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        if (maskBitmap != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(getOverlayAlpha());
            // The mask is stretched over the whole bitmap, so a mask of another size still lines
            // up.
            canvas.drawBitmap(maskBitmap, null, new RectF(0, 0, width, height), paint);
        }
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.WHITE);
        if (circleVisible) {
            // 2/zoom keeps the outline the same thin width on screen at any zoom.
            stroke.setStrokeWidth(2f / zoom);
            canvas.drawCircle(circleX, circleY, circleRadius, stroke);
        }
        if (selection != null && rectVisible) {
            // The colour is changed after the circle is drawn, so the circle stays white and only
            // the rectangle is yellow.
            stroke.setStrokeWidth(3f * selectionStroke);
            stroke.setColor(Color.YELLOW);
            canvas.drawRect(selection, stroke);
        }
    }

    // ---- selection ----

    /** Shows the rectangle between the two points; the sequence selects the points inside it. */
    public void showSelection(MotionPoint start, MotionPoint end, float strokeScale) {
        // Min and max order the corners so a drag in any direction gives a valid rectangle: start
        // (50,80) and end (20,30) give left 20, top 30, right 50, bottom 80.
        selection = new RectF(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()),
                Math.max(start.getX(), end.getX()), Math.max(start.getY(), end.getY()));
        selectionStroke = strokeScale;
        rectVisible = true;
    }

    /** The select rectangle, in image coordinates, or null when nothing is selected. */
    public static RectF getSelection() {
        return selection;
    }

    public void hideSelection() {
        // Clearing the rectangle also hides the delete button, which acts only on a selection.
        selection = null;
        setDeleteButtonVisible(false);
    }

    public void setRectVisible(boolean visible) {
        rectVisible = visible;
    }

    public void setDeleteButtonVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
