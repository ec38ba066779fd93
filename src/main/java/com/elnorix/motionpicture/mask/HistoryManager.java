/*
 * Records editor actions in order in one shared list, each entry an Object array whose layout
 * depends on the action kind. Every method is synchronized, and all callers share the single
 * lazily created instance.
 */
package com.elnorix.motionpicture.mask;

import android.graphics.Bitmap;

import com.elnorix.motionpicture.model.MotionPoint;

import java.util.ArrayList;
import java.util.List;

/** Keeps the editor's history entries, in order, until cleared. */
public class HistoryManager {
    private static HistoryManager instance;
    private final List<Object[]> entries = new ArrayList<>();

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized void addPointAction(MotionPoint point, boolean added) {
        // Point entries hold two elements {point or list, added}; mask entries below hold three
        // {before, after, erased}.
        entries.add(new Object[]{point, added});
    }

    public synchronized void addPointsAction(List<MotionPoint> points, boolean added) {
        entries.add(new Object[]{points, added});
    }

    public synchronized void addMaskAction(Bitmap before, Bitmap after, boolean erased) {
        entries.add(new Object[]{before, after, erased});
    }
}
