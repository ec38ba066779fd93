/*
 * Tests the motion preview and its frame builder. The first test drives the editor. Without a
 * motion point, preview only shows a hint toast. After an arrow stroke, preview shows changing
 * frames each frame interval, and a further tap leaves the last frame in place. The others build a
 * Project from a 200x100 test photo, add points through ProjectManager, create and prepare a
 * MotionSequence, and sample frames at fractions of its loop. An arrow's pixels should move, while
 * an anchor and masked pixels match the photo.
 */
package com.elnorix.motionpicture.mask;

import static com.elnorix.motionpicture.EditorSupport.idle;
import static com.elnorix.motionpicture.EditorSupport.open;
import static com.elnorix.motionpicture.EditorSupport.photo;
import static com.elnorix.motionpicture.EditorSupport.stroke;
import static com.elnorix.motionpicture.EditorSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnorix.motionpicture.Edit_Motion_Activity;
import com.elnorix.motionpicture.R;
import com.elnorix.motionpicture.model.MotionPoint;
import com.elnorix.motionpicture.model.Project;
import com.elnorix.motionpicture.model.ProjectManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MotionSequenceTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Reads the bitmap the editor's image view shows; the cast needs a BitmapDrawable to be set on
     * it.
     */
    private static Bitmap shown(Edit_Motion_Activity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void previewPlaysFramesUntilTappedAgain() throws Exception {
        Edit_Motion_Activity editor = open(photo(200, 100));
        shadowOf(editor).clickMenuItem(R.id.action_preview);
        assertEquals("Please select Motion Part with help of Sequence...", ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.action_preview);

        tool(editor, R.id.toolArrow);
        stroke(editor, 100, 50, 130, 50);
        shadowOf(editor).clickMenuItem(R.id.action_preview);
        // Three frame intervals let playback get under way; one more interval must then show
        // different pixels.
        idle(MotionSequence.FRAME_MS * 3);
        Bitmap first = shown(editor);
        idle(MotionSequence.FRAME_MS);
        assertFalse(first.sameAs(shown(editor)));

        shadowOf(editor).clickMenuItem(R.id.action_preview);
        // After the stop tap, the very same Bitmap object must stay shown for three more
        // intervals, checked by identity.
        Bitmap stopped = shown(editor);
        idle(MotionSequence.FRAME_MS * 3);
        assertSame(stopped, shown(editor));
    }

    private static Project project() throws Exception {
        Bitmap image = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(photo(200, 100)));
        Project project = new Project("p", image, null);
        // Registered with the manager before any point is added, the order ProjectTest also uses.
        project.register(ProjectManager.getInstance(RuntimeEnvironment.getApplication()));
        return project;
    }

    private static MotionSequence sequence(Project project, MotionPoint... points) {
        for (MotionPoint point : points) {
            project.addPoint(ProjectManager.getInstance(RuntimeEnvironment.getApplication()), point);
        }
        MotionSequence sequence = MotionSequence.create(project);
        // prepare runs before any hasMotion or frameAt call made by these tests.
        sequence.prepare();
        return sequence;
    }

    @Test
    public void pixelsMoveAlongTheArrow() throws Exception {
        // An arrow 40 px long, from (100,50) right to (140,50).
        MotionPoint arrow = new MotionPoint(100, 50, false);
        arrow.set(140, 50);
        Project project = project();
        MotionSequence sequence = sequence(project, arrow);
        assertTrue(sequence.hasMotion());
        // Just right of the red half's edge: blue in the photo, red once the red half moves right.
        int pixel = project.getImage().getPixel(105, 50);
        assertTrue(Color.blue(pixel) > Color.red(pixel));
        // Sampled at a quarter of the loop; only which colour channel dominates is asserted, not
        // how far the pixels moved.
        pixel = sequence.frameAt(0.25f).getPixel(105, 50);
        assertTrue(Color.red(pixel) > Color.blue(pixel));
    }

    @Test
    public void anchorAndFrozenMaskHoldStill() throws Exception {
        Project project = project();
        Bitmap mask = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Paints a 20x20 red block, x 20..39 and y 40..59, into the mask; (30,50) lies inside it.
        for (int x = 20; x < 40; x++) {
            for (int y = 40; y < 60; y++) {
                mask.setPixel(x, y, Color.RED);
            }
        }
        project.setMaskBitmap(mask);
        MotionPoint arrow = new MotionPoint(100, 50, false);
        arrow.set(60, 70);
        // The second point, at (160,30), passes true as its third argument, as the anchor does in
        // ProjectTest.
        MotionSequence sequence = sequence(project, arrow, new MotionPoint(160, 30, true));
        // Float steps give about five samples, near 0.1, 0.3, 0.5, 0.7 and 0.9. At each, the
        // anchor and masked pixels equal the photo's, while the arrow's start pixel differs.
        for (float t = 0.1f; t < 1f; t += 0.2f) {
            Bitmap frame = sequence.frameAt(t);
            assertEquals(project.getImage().getPixel(160, 30), frame.getPixel(160, 30));
            assertEquals(project.getImage().getPixel(30, 50), frame.getPixel(30, 50));
            assertNotEquals(project.getImage().getPixel(100, 50), frame.getPixel(100, 50));
        }
    }
}
