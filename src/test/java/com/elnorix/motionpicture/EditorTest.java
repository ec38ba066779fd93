/*
 * Robolectric tests that drive the motion editor through EditorSupport. They cover opening it from
 * the start screen through the crop picker, drawing sequences, arrows and anchors, painting and
 * erasing the mask, selecting and deleting points, pinch zoom, the speed control and saving. Most
 * tests open the editor on a new 200x100 photo and check results through stored(), which reads
 * project 1 back from the database with its mask and points. That way each assertion sees what was
 * saved, not just the state of the views.
 */
package com.elnorix.motionpicture;

import static com.elnorix.motionpicture.EditorSupport.open;
import static com.elnorix.motionpicture.EditorSupport.photo;
import static com.elnorix.motionpicture.EditorSupport.slide;
import static com.elnorix.motionpicture.EditorSupport.stored;
import static com.elnorix.motionpicture.EditorSupport.stroke;
import static com.elnorix.motionpicture.EditorSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.elnorix.motionpicture.mask.MaskController;
import com.elnorix.motionpicture.model.MotionPoint;
import com.elnorix.motionpicture.model.Project;
import com.elnorix.motionpicture.zoomviewEditing.ZoomView_Motion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @After
    public void tearDown() {
        // Glide.tearDown drops Glide's shared instance, so the next test starts without it.
        Glide.tearDown();
    }

    @Test
    public void startEntryPickedPhotoOpensTheEditor() throws Exception {
        // The crop screen should ask for any image through GET_CONTENT, then start the editor on
        // the picked photo and finish itself.
        Intent crop = StartActivityTest.tapEntry(StartActivityTest.start(true), R.id.startlay);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, crop).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(200, 100)));
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(controller.get().isFinishing());

        Edit_Motion_Activity editor = open(edit.getData());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toolBar).getVisibility());
        // The drawable's width matches the photo's 200 px, so the editor shows the picked image at
        // full size.
        assertEquals(200, ((ZoomView_Motion) editor.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void cancelledPickFinishesWithoutEditor() {
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        // A cancelled pick must start nothing and close the crop screen.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sequenceDragStoresAPath() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        // A drag with the default tool through four points along y = 50 must leave at least three
        // stored points.
        stroke(editor, 20, 50, 60, 50, 100, 50, 140, 50);
        assertTrue(stored().getPoints().size() >= 3);
    }

    @Test
    public void arrowStoresOnePointMovedToTheLift() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        tool(editor, R.id.toolArrow);
        // In a three-point arrow stroke, the start stays at the down point (50, 50) and the end is
        // the lift point (90, 60), not the middle one.
        stroke(editor, 50, 50, 70, 55, 90, 60);
        MotionPoint point = stored().getPoints().get(0);
        assertEquals(1, stored().getPoints().size());
        assertEquals(50f, point.getX(), 0.5f);
        assertEquals(90f, point.getEndX(), 0.5f);
        assertEquals(60f, point.getEndY(), 0.5f);
    }

    @Test
    public void anchorTapStoresOneAnchor() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        tool(editor, R.id.toolAnchor);
        // Down and up at the same spot counts as a tap.
        stroke(editor, 30, 30, 30, 30);
        assertEquals(1, stored().getPoints().size());
        assertTrue(stored().getPoints().get(0).isAnchor());
    }

    @Test
    public void paintingSetsAndErasingClearsTheMask() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        tool(editor, R.id.toolMask);
        // Painting across (100..110, 50) must set alpha in both the live mask and the stored PNG;
        // erasing the same stroke must bring both back to 0.
        stroke(editor, 100, 50, 110, 50);
        assertTrue(Color.alpha(MaskController.getMaskBitmap().getPixel(105, 50)) > 0);
        assertTrue(Color.alpha(stored().getMaskBitmap().getPixel(105, 50)) > 0);

        tool(editor, R.id.toolErase);
        stroke(editor, 100, 50, 110, 50);
        assertEquals(0, Color.alpha(MaskController.getMaskBitmap().getPixel(105, 50)));
        assertEquals(0, Color.alpha(stored().getMaskBitmap().getPixel(105, 50)));
    }

    @Test
    public void selectionShowsDeleteAndDeleteRemovesThePoints() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        tool(editor, R.id.toolAnchor);
        stroke(editor, 30, 30, 30, 30);
        // The anchors sit at (30, 30) and (150, 30); the selection drag from (10, 10) to (60, 60)
        // encloses only the first, so after delete only the one at x 150 remains.
        stroke(editor, 150, 30, 150, 30);
        tool(editor, R.id.toolSelect);
        stroke(editor, 10, 10, 60, 60, 60, 60);
        View delete = editor.findViewById(R.id.btDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(1, stored().getPoints().size());
        assertEquals(150f, stored().getPoints().get(0).getX(), 0.5f);
    }

    @Test
    public void pinchWithTheZoomToolZoomsIn() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        tool(editor, R.id.toolZoom);
        ZoomView_Motion view = editor.findViewById(R.id.imageView);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        // The first event is a one-pointer down, the second adds pointer 1 and the rest are moves;
        // the span grows by 40 px per step, from 240 at the second event to 560 at the last.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int step = 0; step < 10; step++) {
            float half = 100 + step * 20;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - half;
            at[1].x = cx + half;
            at[0].y = at[1].y = cy;
            int action = step < 2 ? actions[step] : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A spread of 560/240, about 2.3, should take the zoom well past 1.5 while staying under
        // the cap of 5.
        assertTrue(view.getZoomScale() > 1.5f);
    }

    @Test
    public void speedControlSavesTheTempo() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        // The test expects seek bar progress 7 to be stored as tempo 8.
        slide(editor, R.id.seekSpeed, 7);
        assertEquals(8, stored().getTempo());
    }

    @Test
    public void saveNeedsMotionThenOpensTheResolutionScreen() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        editor.findViewById(R.id.btsave).performClick();
        // With no motion yet, save shows this toast and the editor stays open.
        assertEquals("Please select Motion Part with help of Sequence...", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        tool(editor, R.id.toolArrow);
        stroke(editor, 50, 50, 90, 60);
        editor.findViewById(R.id.btsave).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Set_Resolution_file_Activity.class.getName(), next.getComponent().getClassName());
        // After one arrow, save opens the resolution screen, with the project parcelled under
        // PROJECT_EXTRA_KEY and id 1.
        Project project = next.getParcelableExtra(Set_Resolution_file_Activity.PROJECT_EXTRA_KEY);
        assertEquals(1, project.getId());
    }
}
