package com.elnorix.motionpicture.zoomviewEditing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** The loupe: the rendered image magnified around a point, clipped round. */
public class LupaView_Motion extends View {
    private Bitmap image;
    private float scale = 1f;
    private float centerX, centerY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public LupaView_Motion(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);
    }

    /** The loupe magnifies the image twice as much as the zoom view (it gets a quarter of that zoom). */
    public void setImage(Bitmap image, float scale) {
        this.image = image;
        this.scale = Math.max(1f, scale * 8f);
        invalidate();
    }

    /** The point of the image, in image coordinates, shown at the loupe's centre. */
    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawColor(Color.BLACK);
        if (image != null) {
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(scale, scale);
            canvas.translate(-centerX, -centerY);
            canvas.drawBitmap(image, 0, 0, null);
        }
        canvas.restore();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 2f, borderPaint);
    }
}
