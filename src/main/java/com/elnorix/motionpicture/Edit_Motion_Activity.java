/*
 * Turns a still picture into an editable motion project: the user places motion and anchor points,
 * paints or erases a mask, previews the animation and then passes the project on to the resolution
 * screen. onCreate sets up views, ads and the shared MaskController, and after a 500 ms timer an
 * ImageLoadTask loads the picture from the intent URI into a new Project, which showProject wraps
 * in a MotionSequence. onTouch maps each touch into image coordinates and acts according to the
 * controller's mode, recording each finished stroke in HistoryManager and writing changes to the
 * project. refreshPreview re-renders the sequence after nearly every change, and MotionCallback
 * reacts to tool, tempo, preview and delete events coming from the controller. Touch handling and
 * rendering depend on project, sequence and projectLoaded, which showProject sets.
 */
package com.elnorix.motionpicture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elnorix.motionpicture.mask.AppSession;
import com.elnorix.motionpicture.mask.HistoryManager;
import com.elnorix.motionpicture.mask.ImageUtils;
import com.elnorix.motionpicture.mask.MaskController;
import com.elnorix.motionpicture.mask.MotionSequence;
import com.elnorix.motionpicture.model.MotionPoint;
import com.elnorix.motionpicture.model.Project;
import com.elnorix.motionpicture.model.ProjectManager;
import com.elnorix.motionpicture.zoomviewEditing.LupaView_Motion;
import com.elnorix.motionpicture.zoomviewEditing.ZoomView_Motion;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Becomes the zoom view's touch listener only inside ImageLoadTask, so no touches reach onTouch
 * before loading starts.
 */
public class Edit_Motion_Activity extends AppCompatActivity implements View.OnTouchListener {

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources are enabled for every screen created after that.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the latest frame from sequence.render; the brush and mask previews in MotionCallback
     * read its size, so refreshPreview must have run at least once before they fire.
     */
    private Bitmap renderedBitmap;
    private RelativeLayout rootLayout;
    private ImageView toolsImageView;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so a move with no accepted down is consumed
     * without touching currentPoint.
     */
    private boolean isTouching = false;
    /**
     * Gates onTouch and refreshPreview; it is false until showProject succeeds, and resetEditing
     * and loadImage clear it again.
     */
    private boolean projectLoaded = false;
    private HistoryManager historyManager;
    private MaskController motionController;
    private ZoomView_Motion zoomView;
    private LupaView_Motion loupeView;
    private RelativeLayout toolBarLayout;
    private ProgressDialog progressDialog;
    /**
     * Mutable copy of the mask taken on ACTION_DOWN in mask and erase modes, handed to the history
     * on ACTION_UP as the before-image of the stroke.
     */
    private Bitmap backupMaskBitmap;
    private Menu optionsMenu;
    /**
     * Caps the longer side of a decoded picture in loadImage; a 4000x3000 photo gets a target of
     * 1080.
     */
    public static int maxImageWidth = 1080;
    public static int maxImageHeight = 600;
    /**
     * The point placed or dragged by the current stroke; in select mode it stays at the down
     * position as the fixed corner of the selection rectangle.
     */
    private MotionPoint currentPoint;
    /**
     * Collects the points added by one sequence stroke so the up event can record the whole stroke
     * as a single history action.
     */
    private List<MotionPoint> selectedPoints = new CopyOnWriteArrayList<MotionPoint>();
    /**
     * Passed to every Project call that adds, updates, removes, reloads or saves data.
     */
    private ProjectManager projectManager = ProjectManager.getInstance(this);
    /**
     * Set only by showProject; every touch branch that adds points or saves a mask needs it.
     */
    private Project project;
    /**
     * Built from the project in showProject; refreshPreview renders it, and preview start and stop
     * drive it.
     */
    private MotionSequence sequence;

    /**
     * Handles down, move and up of the first pointer while a project is loaded and the preview is
     * not playing, returning true for those; any other case returns false so the event is not
     * consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (projectLoaded ) {
            zoomView.getDrawable().getBounds();
            // Editing is blocked while the controller is active, that is while the preview
            // animation plays.
            if (!motionController.isActive()) {
                int pointerIndex = event.getActionIndex();
                // map the touch point into image coordinates
                float[] points = {event.getX(pointerIndex), event.getY(pointerIndex)};
                // The inverse image matrix turns view pixels into bitmap pixels, then the scroll
                // offset is added; at zoom 2 with no pan or scroll a touch at (200, 100) becomes
                // (100, 50).
                Matrix matrix = new Matrix();
                zoomView.getImageMatrix().invert(matrix);
                matrix.postTranslate(zoomView.getScrollX(), zoomView.getScrollY());
                matrix.mapPoints(points);
                float x = points[0];
                float y = points[1];
                System.out.println("eeeeeeee.....  " + x + " " + y);
                // A fresh point at the finger's position for this event; it serves as the anchor
                // preview, as the moving corner of a selection, and as the reference for the
                // sequence spacing check.
                MotionPoint motionPoint = new MotionPoint(x, y, true);
                Paint marcaPaintEdit = new Paint(Paint.ANTI_ALIAS_FLAG);
                marcaPaintEdit.setStyle(Paint.Style.FILL);
                marcaPaintEdit.setFilterBitmap(true);
                marcaPaintEdit.setColor(Color.RED);
                marcaPaintEdit.setMaskFilter(this.motionController.getBlurFilter(this.zoomView.getZoomScale()));
                // getAction() keeps the pointer index bits, so the checks below (ACTION_DOWN,
                // ACTION_MOVE, ACTION_UP) match only the first finger. Extra-finger down and up
                // events fall through to the final return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.isTouching = true;
                    // Carries the true flag by default; motion and sequence modes replace it with
                    // a false-flagged point, while select mode keeps this one as its rectangle
                    // start.
                    currentPoint = new MotionPoint(x, y, true);
                    System.out.println("rfgtf..........." + motionController.getMode());
                    switch (motionController.getMode()) {
                        case MaskController.MODE_MOTION:
                            currentPoint = new MotionPoint(x, y, false);
                            // When the sequence reports a hit on an existing point, nothing is
                            // added and currentPoint is never registered, which is why the up
                            // handler checks project.getPoints().contains before updating.
                            if (!sequence.hitsExistingPoint(currentPoint)) {
                                project.addPoint(projectManager, currentPoint);
                                sequence.addPoint(currentPoint);
                            }
                            break;

                        case MaskController.MODE_ANCHOR:
                            // An anchor is only previewed while the finger is down; it is added to
                            // project and sequence on ACTION_UP at the release position.
                            adjustLoupePosition(x, y);
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            this.loupeView.setVisibility(View.VISIBLE);
                            sequence.setPreviewPoint(motionPoint);
                            break;

                        case MaskController.MODE_ERASE:

                            adjustLoupePosition(x, y);
                            motionController.setCircleVisible(true);
                            // The snapshot is copied instead of kept by reference, so the history
                            // entry made on ACTION_UP receives its own bitmap of the mask as it
                            // was before the stroke.
                            backupMaskBitmap = MaskController.getMaskBitmap();
                            if (backupMaskBitmap != null) {
                                backupMaskBitmap = backupMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            motionController.eraseMask(x, y, zoomView.getZoomScale());
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            this.loupeView.setVisibility(View.VISIBLE);
                            break;

                        case MaskController.MODE_SELECT:
                            // Pressing down in select mode removes the previous selection before a
                            // new rectangle is dragged from currentPoint.
                            motionController.hideSelection();
                            break;

                        case MaskController.MODE_SEQUENCE:
                            currentPoint = new MotionPoint(x, y, false);
                            // The list is replaced rather than cleared because the previous
                            // one was passed to historyManager on the last up. Clearing it
                            // would also empty any list kept from that call. Every stroke gets
                            // its own, also one that starts on an existing point.
                            selectedPoints = new CopyOnWriteArrayList<>();
                            if (!sequence.hitsExistingPoint(currentPoint)) {
                                project.addPoint(projectManager, currentPoint);
                                sequence.addPoint(currentPoint);
                                selectedPoints.add(currentPoint);
                            }
                            break;

                        case MaskController.MODE_MASK:

                            adjustLoupePosition(x, y);
                            motionController.setCircleVisible(true);
                            backupMaskBitmap = MaskController.getMaskBitmap();
                            if (backupMaskBitmap != null) {
                                backupMaskBitmap = backupMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            motionController.applyMask(x, y, zoomView.getZoomScale());
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            this.loupeView.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                    // Rendered again for every mode, so modes without their own refresh, such as
                    // motion and select, also show the change from the down event.
                    refreshPreview();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move whose down was not accepted (for example one that came while no
                    // project was loaded) is swallowed, so the handlers below never run with a
                    // stale currentPoint.
                    if (!isTouching) {
                        return true;
                    }
                    switch (motionController.getMode()) {
                        case MaskController.MODE_MOTION:
                            // The dragged point only moves in memory here; the project is written
                            // once, on ACTION_UP.
                            currentPoint.set(x, y);
                            break;
                        case MaskController.MODE_ANCHOR:
                            // The loupe position check gets raw view coordinates, while its center
                            // gets the mapped image coordinates.
                            adjustLoupePosition(event.getX(), event.getY());
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            sequence.setPreviewPoint(motionPoint);
                            break;
                        case MaskController.MODE_ERASE:
                            adjustLoupePosition(event.getX(), event.getY());

                            motionController.eraseMask(x, y, zoomView.getZoomScale());
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            break;
                        case MaskController.MODE_SELECT:
                            System.out.println("yyyyyyyyyy...... 00  "+sequence.hasSelection());
                            // The rectangle spans the down position and the current finger; the
                            // last argument is the inverse zoom, e.g. 0.5 at zoom 2.
                            motionController.showSelection(currentPoint, motionPoint, 1.0f / zoomView.getZoomScale());
                            // The delete button follows whatever the sequence reports as selected
                            // after each drag step.
                            if(sequence.hasSelection()){
                                motionController.setDeleteButtonVisible(true);
                            }else{
                                motionController.setDeleteButtonVisible(false);
                            }
                            break;
                        case MaskController.MODE_SEQUENCE:
                            currentPoint.set(x, y);
                            // start a new path point once the finger has moved far enough
                            if (currentPoint.distanceTo(motionPoint) >= (motionController.getPointSpacing() / zoomView.getZoomScale())) {
                                // The point being dragged is stored at its final position before a
                                // new point is started, unless it is a start on an existing point
                                // that was never added. The new point then follows the finger.
                                if (project.getPoints().contains(currentPoint))
                                    project.updatePoint(projectManager, currentPoint);
                                // Each new path point goes into the project, the sequence and the
                                // stroke list, so the up handler can record the whole stroke in
                                // one history entry.
                                currentPoint = new MotionPoint(x, y, false);
                                project.addPoint(projectManager, currentPoint);
                                sequence.addPoint(currentPoint);
                                selectedPoints.add(currentPoint);
                            }
                            break;
                        case MaskController.MODE_MASK:
                            adjustLoupePosition(event.getX(), event.getY());

                            motionController.applyMask(x, y, zoomView.getZoomScale());
                            refreshPreview();
                            this.loupeView.setCenter(x, y);
                            break;

                        default:
                            break;
                    }
                    refreshPreview();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                    // The loupe is hidden on every release, whatever the mode.
                    this.loupeView.setVisibility(View.INVISIBLE);

                    switch (motionController.getMode()) {
                        case MaskController.MODE_MOTION:
                            // The point's final position is written to the project before the
                            // history entry is made. A touch on an existing point added none.
                            currentPoint.set(x, y);
                            if (project.getPoints().contains(currentPoint)) {
                                project.updatePoint(projectManager, currentPoint);
                                historyManager.addPointAction(currentPoint, true);
                            }
                            break;
                        case MaskController.MODE_ANCHOR:
                            // The anchor is committed at the release position from this event and
                            // recorded in history before the preview point is cleared.
                            project.addPoint(projectManager, motionPoint);
                            sequence.addPoint(motionPoint);
                            historyManager.addPointAction(motionPoint, true);
                            sequence.setPreviewPoint(null);
                            break;

                        case MaskController.MODE_SEQUENCE:
                            currentPoint.set(x, y);
                            // A stroke that starts on an existing point and adds none records none.
                            if (project.getPoints().contains(currentPoint)) {
                                project.updatePoint(projectManager, currentPoint);
                                historyManager.addPointsAction(selectedPoints, true);
                            }
                            break;

                        case MaskController.MODE_ERASE: {
                            motionController.setCircleVisible(false);
                            // The finished mask is stored in the project at project scale and
                            // saved, then the history gets the before and after bitmaps; erase
                            // passes true and mask passes false as the last argument.
                            Bitmap maskBitmap = MaskController.getMaskBitmap();
                            saveBitmapToProject(maskBitmap);
                            historyManager.addMaskAction(backupMaskBitmap, maskBitmap, true);
                            break;
                        }

                        case MaskController.MODE_MASK: {
                            motionController.setCircleVisible(false);
                            Bitmap maskBitmap = MaskController.getMaskBitmap();
                            saveBitmapToProject(maskBitmap);
                            // An exception from the history call is ignored in mask mode, so the
                            // painted stroke stays applied and saved either way.
                            try {
                                historyManager.addMaskAction(backupMaskBitmap, maskBitmap, false);
                            } catch (Exception e) {
                            }
                            break;
                        }

                        case MaskController.MODE_SELECT:
                            // The rectangle is updated once more to the release position and then
                            // hidden, while the selection itself stays for the delete action.
                            motionController.showSelection(currentPoint, motionPoint, 1.0f / zoomView.getZoomScale());
                            motionController.setRectVisible(false);
                            break;

                        default:
                            break;
                    }
                    refreshPreview();
                    return true;
                }
            }
        }
        // Reached when no project is loaded, while the preview plays, or for any action other than
        // the first pointer's down, move or up.
        return false;
    }

    /**
     * The margin is a third of the loupe width on both axes; with a 300 px loupe in a 1080 px
     * view, the right-hand check matches x > 1080 - 400 = 680 and the top check matches y below
     * the view's top plus 400. In either corner the loupe's current layout params are applied
     * again.
     */
    public void adjustLoupePosition(float x, float y) {
        int displacementX = loupeView.getWidth() / 3;
        int displacementY = loupeView.getWidth() / 3;
        if ((x > zoomView.getWidth() - (loupeView.getWidth() + displacementX)) && (y < zoomView.getY() + loupeView.getHeight() + displacementY)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loupeView.getLayoutParams();
            loupeView.setLayoutParams(params);
        }
        if ((x < loupeView.getWidth() + displacementX) && (y < zoomView.getY() + loupeView.getHeight() + displacementY)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loupeView.getLayoutParams();
            loupeView.setLayoutParams(params);
        }
    }

    /**
     * The sequence is stopped and the controller deactivated only when a sequence exists, which it
     * does not on the first load; the controller then stays disabled until showProject enables it.
     */
    public void resetEditing() {
        if(sequence != null) {
            sequence.stop(this);
            motionController.deactivate();
        }
        projectLoaded = false;
        motionController.reset();
        motionController.setEnabledState(false);
        zoomView.resetZoom();
    }

    /**
     * Renders the sequence at the current zoom, passes the frame to the controller's drawOverlay
     * and shows it; the loupe is fed only in the three modes that show it, at a quarter of the
     * zoom, e.g. 0.5 at zoom 2.
     */
    public void refreshPreview() {
        if (projectLoaded) {
            renderedBitmap = sequence.render(false, zoomView.getZoomScale());
            motionController.drawOverlay(renderedBitmap, zoomView.getZoomScale());
            if ((motionController.getMode() == MaskController.MODE_ERASE) || (motionController.getMode() == MaskController.MODE_MASK) || (motionController.getMode() == MaskController.MODE_ANCHOR)) {
                this.loupeView.setImage(renderedBitmap, zoomView.getZoomScale() / 4.0f);
            }
            zoomView.setImageBitmap(renderedBitmap);
            zoomView.invalidate();

        }
    }

    /**
     * Renders again on each pinch step, because render and drawOverlay both take the zoom scale.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        Edit_Motion_Activity activity;

        ScaleListener(Edit_Motion_Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            activity.refreshPreview();
            return super.onScale(scaleGestureDetector);
        }
    }

    /**
     * Scales the editing-size mask by the project's scale before storing it, the reverse of the
     * 1/scale used in showProject; a 540x300 mask at scale 2 is stored as 1080x600. The save
     * itself runs in a ProjectSaveTask, and a null mask is skipped.
     */
    public void saveBitmapToProject(Bitmap bitmap) {
        if (bitmap != null) {
            project.setMaskBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * project.getScale()), Math.round(bitmap.getHeight() * project.getScale()), true));
            new ProjectSaveTask(this).execute();
        }
    }

    /**
     * The background step only deactivates the controller and posts the real work to the UI
     * thread, so decoding and project creation run on the main thread while the progress dialog is
     * showing.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            motionController.deactivate();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoomView.resetZoom();
                    historyManager.clear();
                    // Reads the picture URI that createIntent placed in the intent's data.
                    loadImage(getIntent().getData());
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    zoomView.setScaleListener(new ScaleListener(Edit_Motion_Activity.this));
                    zoomView.setOnTouchListener(Edit_Motion_Activity.this);
                    boolean motionControllerMode;
                    motionControllerMode = false;
                    // Zooming by gesture is enabled only in the controller's zoom mode.
                    if (motionController.getMode() == MaskController.MODE_ZOOM) {
                        motionControllerMode = true;
                    }
                    zoomView.setZoomAtivado(motionControllerMode);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute reaches the UI thread after the runnable posted in doInBackground, so
            // the dialog is dismissed once loading has run.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds to pick a sample size, the second
     * decodes the pixels, rotates them when needed, saves the image and turns it into a registered
     * project. A failure in the second pass is reported with "===" and one in the first pass with
     * "==e2==", both as a toast and in the log.
     */
    public void loadImage(Uri uri) {
        projectLoaded = false;
        historyManager.clear();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int tamMax = options.outWidth;
            // The longer side wins and a square picture uses its height; 3000x4000 gives 4000,
            // which the next check caps to 1080.
            if (options.outWidth <= options.outHeight) {
                tamMax = options.outHeight;
            }
            if(tamMax> maxImageWidth){
                tamMax = maxImageWidth;
            }
            // The same bound is passed for width and height, so the sample size depends on the
            // longer side.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, tamMax, tamMax);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            // With inScaled off the decoded size does not depend on screen density.
            options.inScaled = false;
            try {
                InputStream imageStream = getContentResolver().openInputStream(uri);
                Bitmap bmpReal = BitmapFactory.decodeStream(imageStream, null, options);
                // The name is the resource prefix plus a random integer from 0 to 999999.
                String projectName = getResources().getString(R.string.project_name)+"_"+(int) (Math.random()*1000000);
                int degrees = ImageUtils.getRotationDegrees(uri, this);
                imageStream.close();
                // A rotation is applied only for a positive angle; createBitmap with the rotate
                // matrix swaps width and height for 90 or 270 degrees.
                if (degrees > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degrees);
                    bmpReal = Bitmap.createBitmap(bmpReal, 0, 0, bmpReal.getWidth(), bmpReal.getHeight(), matrix, true);
                }

                // The project keeps a mutable ARGB_8888 copy of the decoded bitmap together with
                // the result of ImageUtils.saveImage.
                Project project = new Project(projectName,bmpReal.copy(Bitmap.Config.ARGB_8888, true),ImageUtils.saveImage(this,bmpReal,projectName));
                // The project receives the capped target size, not the decoded size; with
                // inSampleSize 4 a 4000 px side decodes to 1000 while maxSize is 1080.
                project.setMaxSize(tamMax);
                project.register(projectManager);
                showProject(project);

            } catch (Exception e) {
                Toast.makeText(this,this.getResources().getText(R.string.load_image_fail)+"===" + e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("editAct", this.getResources().getText(R.string.load_image_fail)+"===" + e.getMessage());
            }
        } catch (Exception e) {
            Toast.makeText(this, this.getResources().getText(R.string.load_image_fail) + "==e2==" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("editAct", this.getResources().getText(R.string.load_image_fail) + "==e2==" + e.getMessage());
        }
        
    }

    /**
     * Calls resetEditing first, so any running sequence stops and editing stays disabled if the
     * project cannot be shown. A project with no image whose loadImage fails is deleted and the
     * method returns early.
     */
    public void showProject(Project paramProject) {
        resetEditing();
        if (paramProject.getImage() == null && !paramProject.loadImage(this, projectManager)) {
            paramProject.delete(projectManager);
            return;
        }
        toolsImageView.setClickable(false);
        project = paramProject;
        projectLoaded = true;
        motionController.setEnabledState(true);
        if (paramProject.getMaskBitmap() != null) {
            // The stored mask is scaled by 1/scale back to editing size; at scale 2 a 1080x600
            // mask becomes 540x300.
            motionController.setMaskBitmap(Bitmap.createScaledBitmap(paramProject.getMaskBitmap(),
                    Math.round(paramProject.getMaskBitmap().getWidth() * (1.0f / paramProject.getScale())), Math.round(paramProject.getMaskBitmap().getHeight() * (1.0f / paramProject.getScale())), true));
        }
        toolBarLayout.setVisibility(View.VISIBLE);
        toolsImageView.setVisibility(View.VISIBLE);

        sequence = MotionSequence.create(project);
        // Frames delivered by the sequence go straight to the zoom view, with no overlay drawn on
        // them.
        sequence.setOnBitmapReadyListener(new MotionSequence.OnBitmapReadyListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                zoomView.setImageBitmap(bitmap);
            }
            
        });

        refreshPreview();

    }

    /**
     * The caller passes the picture's URI as the intent data, which ImageLoadTask reads when
     * loading.
     */
    public static Intent createIntent(Activity paramActivity, Uri paramUri) {
        Intent intent = new Intent(paramActivity, Edit_Motion_Activity.class);
        intent.setData(paramUri);
        return intent;
    }

    /**
     * Never reassigned in this class, so onPause always stops the preview.
     */
    private boolean pauseStopsMotion = true;

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    /**
     * Builds the screen in order: views, history and controller singletons with this activity's
     * callback, progress dialog, save button, ads and the ad cooldown timer. The image load itself
     * starts from a 500 ms CountDownTimer whose ticks do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        AppSession.init(this);
        rootLayout = (RelativeLayout) findViewById(R.id.layoutPrincipal);
        zoomView = (ZoomView_Motion) findViewById(R.id.imageView);
        toolsImageView = (ImageView) findViewById(R.id.imageDetalhesTools);
        toolsImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        projectLoaded = false;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

        toolBarLayout = (RelativeLayout) findViewById(R.id.toolBar);
        toolBarLayout.setVisibility(View.INVISIBLE);
        toolsImageView.setVisibility(View.INVISIBLE);

        loupeView = (LupaView_Motion) findViewById(R.id.imageZoom);
        loupeView.setVisibility(View.INVISIBLE);

        zoomView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        historyManager = HistoryManager.getInstance();
        // The controller is shared, so its listener is replaced with a callback bound to this
        // instance.
        motionController = MaskController.getInstance(this);
        motionController.setListener(new MotionCallback(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait.......");
        progressDialog.setCancelable(false);

        findViewById(R.id.btsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An interstitial is shown only when one is loaded and the cooldown allows it;
                // otherwise the app goes straight to the resolution screen.
                if (interstitialAd.isLoaded() && canShowAd) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            AdRequest.Builder localBuilder = new AdRequest.Builder();
                            localBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
                            localBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
                            // The assignment inside the call also stores the new request in the
                            // static field.
                            interstitialAd.loadAd(adRequest = localBuilder.build());
                            // Closing the ad restarts the 60 second cooldown and blocks further
                            // ads until it finishes.
                            adTimer.start();
                            canShowAd = false;
                            goToResolution();
                        }

                        @Override
                        public void onAdFailedToLoad(int paramInt) {
                            AdRequest.Builder localBuilder = new AdRequest.Builder();
                            localBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
                            localBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
                            interstitialAd.loadAd(adRequest = localBuilder.build());
                            goToResolution();
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });
                    interstitialAd.show();
                    return;
                }
                goToResolution();
            }
        });

        TextView oneText = (TextView) findViewById(R.id.one);
        TextView twoText = (TextView) findViewById(R.id.two);
        TextView threeText = (TextView) findViewById(R.id.three);
        TextView fourText = (TextView) findViewById(R.id.four);
        TextView fiveText = (TextView) findViewById(R.id.five);
        TextView sevenText = (TextView) findViewById(R.id.seven);
        TextView eightText = (TextView) findViewById(R.id.eight);
        TextView one1Text = (TextView) findViewById(R.id.one1);
        TextView two1Text = (TextView) findViewById(R.id.two1);
        TextView three1Text = (TextView) findViewById(R.id.three1);
        TextView four1Text = (TextView) findViewById(R.id.four1);
        TextView five1Text = (TextView) findViewById(R.id.five1);
        TextView six1Text = (TextView) findViewById(R.id.six1);
        TextView seven1Text = (TextView) findViewById(R.id.seven1);
        TextView eight1Text = (TextView) findViewById(R.id.eight1);
        TextView nineText = (TextView) findViewById(R.id.nine);
        TextView tenText =  (TextView) findViewById(R.id.ten);

        AdView adView= (AdView) findViewById(R.id.adView);
        // The banner is hidden without an active network, but the load request is made either way.
        adView.setVisibility(this.isNetworkConnected() ? View.VISIBLE : View.GONE);
        AdRequest.Builder localBuilder= new AdRequest.Builder();
        localBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        adView.loadAd(localBuilder.build());

        // The static interstitial is replaced each time the activity is created.
        interstitialAd =new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        progressDialog.show();
        new CountDownTimer(500, 100) {
            @Override
            public void onTick(long paramAnonymousLong) {
            }

            @Override
            public void onFinish() {
                new ImageLoadTask().execute();
            }
        }.start();
        // interstitial ads may be shown again once this timer finishes
        adTimer = new CountDownTimer(60000, 50) {
            @Override
            public void onFinish() {
                canShowAd = true;
            }

            @Override
            public void onTick(long paramAnonymousLong) {
                System.out.println("vvvvvvvvvvhhhhhh    " + paramAnonymousLong);
            }
        };
        adTimer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // Kept so MotionCallback can swap the preview item's icon between play and pause.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_preview) {
            // The same item starts the preview and stops it while it plays.
            if (motionController.isActive()) {
                motionController.deactivate();
            } else if (projectLoaded) {
                motionController.activate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the next line treats as disconnected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }


    @Override
    public void onLowMemory() {
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        if (pauseStopsMotion)
            this.motionController.deactivate();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The static timer would otherwise tick on and keep this destroyed activity referenced.
        adTimer.cancel();
        adTimer = null;
        super.onDestroy();
    }

    /**
     * Saves the project off the UI thread; each mask save starts a new task.
     */
    class ProjectSaveTask extends AsyncTask {
        Edit_Motion_Activity activity;

        ProjectSaveTask(Edit_Motion_Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object doInBackground(Object[] paramArrayOfObject) {
            activity.project.save(activity.projectManager);
            return null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
    }

    /**
     * Static ad state is shared by all instances of this screen; canShowAd starts true, so the
     * first save can show an ad.
     */
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static CountDownTimer adTimer;
    public static boolean canShowAd = true;

    /**
     * Receives controller events: every tool change except zoom turns gesture zoom off and
     * re-renders, and the preview, tempo and delete events update the sequence and project.
     */
    class MotionCallback implements MaskController.MaskListener {
        Edit_Motion_Activity activity;

        MotionCallback(Edit_Motion_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreviewStopped() {
            // Gesture zoom comes back after the preview only when the zoom tool is selected; the
            // menu icon returns to play.
            if (activity.motionController.getMode() == MaskController.MODE_ZOOM)
                activity.zoomView.setZoomAtivado(true);

            if (activity.sequence != null)
                activity.sequence.stop(activity);

            if (activity.optionsMenu != null)
                activity.optionsMenu.findItem(R.id.action_preview).setIcon(ImageUtils.getTintedDrawable(activity, R.drawable.play_w, Color.WHITE));
            activity.refreshPreview();
        }

        @Override
        public void onMotionToolSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        /**
         * A final tempo is applied to both sequence and project and saved on the calling thread,
         * while onTempoPreview only changes the sequence.
         */
        @Override
        public void onTempoChanged(int tempo) {
            activity.sequence.setTempo(tempo);
            activity.project.setTempo(tempo);
            activity.project.save(activity.projectManager);
        }

        @Override
        public void onAnchorToolSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onBrushSizePreview(int paramInt, Bitmap paramBitmap) {
            if (paramBitmap != null) {
                Bitmap scratBitmap = Bitmap.createBitmap(activity.renderedBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scratBitmap);
                canvas.drawColor(Color.argb(MaskController.getOverlayAlpha(), 0, 0, 0));
                int scratX = scratBitmap.getWidth() / 2 - paramBitmap.getWidth() / 2;
                int scratY = scratBitmap.getHeight() / 2;
                canvas.drawBitmap(paramBitmap, scratX, scratY, null);
                activity.toolsImageView.setImageBitmap(scratBitmap);
                new Handler().postDelayed(new ClearPreviewRunnable(), 1000);
                return;
            }
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        class ClearPreviewRunnable implements Runnable {
            @Override
            public void run() {
                activity.toolsImageView.setImageBitmap(null);
            }
        }

        @Override
        public void onTempoPreview(int tempo) {
            activity.sequence.setTempo(tempo);
        }

        @Override
        public void onPreviewStarted() {
            // Starting the preview resets zoom, reloads the project from the manager and copies
            // its tempo into controller and sequence; without motion a hint is shown but playback
            // still starts.
            activity.zoomView.resetZoom();
            if (activity.motionController.getMode() == MaskController.MODE_ZOOM) {
                activity.zoomView.setZoomAtivado(false);
            }
            activity.project.reload(activity.projectManager);
            activity.motionController.setTempo(activity.project.getTempo());

            activity.sequence.setTempo(activity.project.getTempo());
            if (!activity.sequence.hasMotion())
                Toast.makeText(activity, "Please select Motion Part with help of Sequence...", Toast.LENGTH_SHORT).show();
            activity.sequence.start(activity);

            if (activity.optionsMenu != null)
                activity.optionsMenu.findItem(R.id.action_preview).setIcon(ImageUtils.getTintedDrawable(activity, R.drawable.pause_w, Color.WHITE));
        }

        @Override
        public void onMaskToolSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onZoomToolSelected() {
            activity.zoomView.setZoomAtivado(true);
            activity.refreshPreview();
        }

        @Override
        public void onDeleteSelected() {
            List<MotionPoint> selectedPoints = activity.sequence.getSelectedPoints();
            if(selectedPoints != null && !selectedPoints.isEmpty()){
                activity.project.removePoints(activity.projectManager, selectedPoints);
                activity.sequence.removeSelectedPoints();
                activity.historyManager.addPointsAction(selectedPoints,false);
            }
            activity.motionController.setDeleteButtonVisible(false);
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onEraseToolSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onMaskPreview(int paramInt, Bitmap paramBitmap) {
            if (paramBitmap != null) {
                Bitmap scratBitmap = Bitmap.createBitmap(activity.renderedBitmap.getWidth(), activity.renderedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scratBitmap);
                float scratX = scratBitmap.getWidth() / 2.0f - paramBitmap.getWidth() / 2.0f;
                float scratY = scratBitmap.getHeight() / 2.0f - paramBitmap.getHeight() / 2.0f;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                paint.setAlpha(MaskController.getOverlayAlpha());
                canvas.drawBitmap(paramBitmap, scratX, scratY, paint);
                activity.toolsImageView.setImageBitmap(scratBitmap);
                new Handler().postDelayed(new ClearOverlayRunnable(), 1000);
            }
        }

        @Override
        public void onSelectToolSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        class ClearOverlayRunnable implements Runnable {
            @Override
            public void run() {
                activity.toolsImageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Needs the sequence built by showProject. It hides the selection, stops the preview, resets
     * zoom and clicks the controller's static preview layout; then, without motion, it shows a
     * hint and stays, otherwise it starts the resolution screen with the project as an extra and
     * finishes this one.
     */
    private void goToResolution() {
        motionController.hideSelection();
        motionController.deactivate();
        zoomView.resetZoom();
        MaskController.previewHoverLayout.performClick();

        if (!sequence.hasMotion()) {
            Toast.makeText(this, "Please select Motion Part with help of Sequence...", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this, Set_Resolution_file_Activity.class);
            intent.putExtra(Set_Resolution_file_Activity.PROJECT_EXTRA_KEY, project);
            startActivity(intent);
            finish();
        }
    }


}
