package com.elnorix.motionpicture.model;

/**
 * A point placed on the photo, in image coordinates. Its start is where it was placed; its end
 * is where the motion goes (dragged by the finger). An anchor holds the picture still.
 */
public class MotionPoint {
    private long id = -1;
    private final float x;
    private final float y;
    private float endX;
    private float endY;
    private final boolean anchor;

    public MotionPoint(float x, float y, boolean anchor) {
        this(x, y, x, y, anchor);
    }

    MotionPoint(float x, float y, float endX, float endY, boolean anchor) {
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
        this.anchor = anchor;
    }

    /** Moves the end of the motion; the start stays. */
    public void set(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    /** Distance between the starts of the two points. */
    public float distanceTo(MotionPoint other) {
        return (float) Math.hypot(x - other.x, y - other.y);
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public boolean isAnchor() {
        return anchor;
    }
}
