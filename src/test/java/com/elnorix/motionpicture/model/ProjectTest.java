/*
 * Covers Project's stored life cycle and ImageUtils' size helpers. The main test registers a
 * project, adds, moves and removes points, and sets a mask and export settings. It then saves,
 * reads the project back by id through ProjectManager, and deletes it. Others check inSampleSize,
 * EXIF rotation, the scale cap and that parcelling keeps the id.
 */
package com.elnorix.motionpicture.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;

import androidx.exifinterface.media.ExifInterface;

import com.elnorix.motionpicture.mask.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves the blank bitmap through ImageUtils so the project has an image reference, then sets
     * the size cap.
     */
    private Project project(int width, int height, int maxSize) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Project project = new Project("p", image, ImageUtils.saveImage(context, image, "p"));
        project.setMaxSize(maxSize);
        return project;
    }

    @Test
    public void projectIsStoredAndReadBack() throws Exception {
        ProjectManager pm = ProjectManager.getInstance(context);
        Project project = project(200, 100, 100);
        project.register(pm);
        MotionPoint motion = new MotionPoint(10, 20, false);
        MotionPoint anchor = new MotionPoint(30, 40, true);
        project.addPoint(pm, motion);
        project.addPoint(pm, anchor);
        // The end is moved after the point was added, so updatePoint must store the new end 50,60
        // while the start x stays 10.
        motion.set(50, 60);
        project.updatePoint(pm, motion);
        // Removing the anchor leaves exactly one point.
        project.removePoints(pm, Collections.singletonList(anchor));
        // The 100x50 mask is half the 200x100 photo, and the read-back mask keeps its width of
        // 100.
        project.setMaskBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        project.setTempo(7);
        project.setDuration(7500);
        project.setResolution(960);
        project.save(pm);

        Project stored = pm.getProject(project.getId());
        // load is called before any size, mask or point getter is read on the stored copy.
        stored.load(context, pm);
        assertEquals(200, stored.getWidth());
        assertEquals(100, stored.getMaskBitmap().getWidth());
        assertEquals(1, stored.getPoints().size());
        MotionPoint point = stored.getPoints().get(0);
        assertEquals(10f, point.getX(), 0f);
        assertEquals(50f, point.getEndX(), 0f);
        assertEquals(60f, point.getEndY(), 0f);
        assertEquals(7, stored.getTempo());
        assertEquals(7500, stored.getDuration());
        assertEquals(960, stored.getResolution());

        stored.delete(pm);
        // Once deleted, looking up the same id returns null.
        assertEquals(null, pm.getProject(project.getId()));
    }

    @Test
    public void sampleSizeKeepsBothSidesAboveTheCap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 against 1080: halving once gives 2000x1500, both sides still above 1080.
        // Halving again would give 1000x750, below it, so the answer is 2.
        assertEquals(2, ImageUtils.calculateInSampleSize(options, 1080, 1080));
    }

    @Test
    public void rotationComesFromExifOrientation() throws Exception {
        File jpeg = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A freshly compressed JPEG has no orientation tag and gives 0; writing ROTATE_90 into its
        // EXIF then gives 90.
        assertEquals(0, ImageUtils.getRotationDegrees(Uri.fromFile(jpeg), context));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtils.getRotationDegrees(Uri.fromFile(jpeg), context));
    }

    @Test
    public void scaleShrinksOnlyPhotosOverTheCap() throws Exception {
        // 2000x1000 with cap 1080 gives 1080 / 2000 = 0.54; 800x600 at cap 800 is not over the
        // cap, so it stays 1.
        assertEquals(0.54f, project(2000, 1000, 1080).getScale(), 1e-6f);
        assertEquals(1f, project(800, 600, 800).getScale(), 0f);
    }

    @Test
    public void parcelKeepsTheId() throws Exception {
        Project project = project(20, 10, 20);
        project.register(ProjectManager.getInstance(context));
        Parcel parcel = Parcel.obtain();
        project.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(project.getId(), Project.CREATOR.createFromParcel(parcel).getId());
        // A positive id shows register assigned one, so the equality above compares a real id.
        assertTrue(project.getId() > 0);
    }
}
