/*
 * A screen that sets a project's clip duration and output resolution and exports it as an MP4
 * video, with banner, native and interstitial ads around it. onCreate reloads the project from
 * ProjectManager using the id of the Parcelable extra. It then seeds two SeekBars whose listeners
 * write duration and resolution into that shared project and save it when a drag ends. The save
 * button calls exportVideo, which builds a VideoExporter from the project's current values; when
 * the export finishes, its listener opens SharingActivity with the file path, after an
 * interstitial if one is loaded. A running exporter is handed across configuration changes and
 * reattached in onCreate.
 */
package com.elnorix.motionpicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.elnorix.motionpicture.model.Project;
import com.elnorix.motionpicture.model.ProjectManager;
import com.elnorix.motionpicture.mask.AppSession;
import com.elnorix.motionpicture.mask.ImageUtils;
import com.elnorix.motionpicture.mask.VideoExporter;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The inner listener classes are non-static, so they read and write project, durationFormat and
 * the views through the enclosing instance. The export callback reaches exporter and
 * interstitialAd through a cast activity reference instead.
 */
public class Set_Resolution_file_Activity extends AppCompatActivity {
    public Project project;
    /**
     * Initialised during construction, before onCreate runs.
     */
    public ProjectManager projectManager = ProjectManager.getInstance(this);
    /**
     * Intent extra key under which the caller puts a Parcelable Project; onCreate uses only its
     * id.
     */
    public static String PROJECT_EXTRA_KEY = "PROJETO";
    public static int MAX_RESOLUTION = 1080;
    public static int MIN_RESOLUTION = 600;
    /**
     * Integer midpoint of the range, (600 + 1080) / 2 = 840; onCreate compares the stored
     * resolution against it.
     */
    public static int MID_RESOLUTION = (Set_Resolution_file_Activity.MIN_RESOLUTION + Set_Resolution_file_Activity.MAX_RESOLUTION) / 2;
    private Button saveNoLogoButton;
    private Button saveButton;
    /**
     * Longest side of the project, capped at MAX_RESOLUTION and rounded up to even; the ideal-size
     * link moves the slider to it.
     */
    public float resolution;
    public TextView durationText;
    public SeekBar resolutionSeekBar;
    public TextView resolutionText;
    public VideoExporter exporter;
    public NumberFormat durationFormat;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    FrameLayout adPlaceholder;
    TextView adAttributionText;
    TextView adLoadingText;
    private SeekBar durationSeekBar;
    RelativeLayout halfAdLayout;

    public Set_Resolution_file_Activity() {

    }

    /**
     * Returns false when there is no active network at all, and also when one exists but is not
     * yet connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Only the no-logo button's enabled state changes. It must already be assigned from the
     * layout, which onCreate does in both resolution branches before calling this.
     */
    private void updateSaveButtons(boolean enabled) {
        saveNoLogoButton.setEnabled(enabled);

        AppCompatResources.getColorStateList(this, R.color.colorAccent);
        if (!enabled) {
            AppCompatResources.getColorStateList(this, R.color.colorPrimary);
        }
    }

    /**
     * temLogo goes to the exporter's logo setting; SaveClickListener passes false. Duration and
     * resolution come from the project, which the slider listeners update on every change, so
     * unsaved slider values are exported too.
     */
    public void exportVideo(boolean temLogo) {
        // Outside touches stop closing the screen while exporting; onError turns this back on.
        setFinishOnTouchOutside(false);
        this.exporter = new VideoExporter(this, this.project);
        this.exporter.setDuration(this.project.getDuration());
        this.exporter.setResolution(this.project.getResolution());
        this.exporter.setLogo(temLogo);

        Date data = Calendar.getInstance().getTime();
        // HH is the 24-hour clock, so a morning and an evening export get different names. Digits
        // are formatted in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm");
        // The output folder is looked up by the name held in the images_folder string resource.
        String path = ImageUtils.getFolder(getResources().getString(R.string.images_folder)).getPath();
        String nameProject = this.project.getName();
        // The project name is followed directly by the timestamp, with no separator, then ".mp4".
        File file = new File(path + "/" + nameProject + format.format(data) + ".mp4");
        exporter.setListener(new VideoExporter.ExportListener() {
            // A running exporter is reattached to the activity recreated after a rotation, so each
            // callback acts on the activity that it is attached to then.
            final VideoExporter task = exporter;
            Set_Resolution_file_Activity activity = Set_Resolution_file_Activity.this;

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onStart(int i) {

                if (temLogo) {
                    AppSession.getInstance();
                }
            }

            @Override
            public void onError(String string) {
                activity = (Set_Resolution_file_Activity) task.getActivity();
                // runOnUiThread puts the view and Toast work on the main thread, whichever thread
                // calls onError.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void run() {
                        // The failed exporter is let go, and the screen can be closed again.
                        activity.exporter = null;
                        activity.setFinishOnTouchOutside(true);
                        Toast.makeText(activity, R.string.export_fail, Toast.LENGTH_SHORT).show();
                    }
                });

                System.out.println("cgcghcgh      " + activity);
            }

            @Override
            public void onFinished(final File file) {
                activity = (Set_Resolution_file_Activity) task.getActivity();
                // Cleared before navigating so a later configuration change does not retain a
                // finished exporter.
                activity.exporter = null;
                // When interstitialAd.isLoaded() is true, navigation to SharingActivity is left to the
                // callbacks passed to d(). The return keeps the direct path below from starting it
                // a second time. Every path passes the exported file's path with "show" set to
                // false and then finishes this activity.
                if (activity.interstitialAd.isLoaded()) {
                    activity.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            // The Intent is built from the application context but started from
                            // the activity, which then finishes so that Back does not return here.
                            Intent intent = new Intent(activity.getApplicationContext(), SharingActivity.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            intent.putExtra("show", false);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // If the ad fails, a new request with two test device entries reloads
                            // the interstitial, and navigation proceeds whether or not that reload
                            // succeeds.
                            AdRequest.Builder builder = new AdRequest.Builder();
                            builder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
                            builder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
                            activity.adRequest = builder.build();
                            activity.interstitialAd.loadAd(activity.adRequest);

                            Intent intent = new Intent(activity.getApplicationContext(), SharingActivity.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            intent.putExtra("show", false);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });
                    // The listener is set before show() so that closing this ad is what triggers
                    // navigation.
                    activity.interstitialAd.show();
                    return;
                }
                Intent intent = new Intent(activity.getApplicationContext(), SharingActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("show", false);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // Decoded with default options and passed to execute together with the output path and
        // this activity.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lupa_mask, null);
        this.exporter.execute(file.getPath(), bitmap, this);
    }

    /** Hands a running exporter on to the activity recreated after a configuration change. */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Null when no export was started or after onError/onFinished cleared it, so the next
        // onCreate then finds nothing to reattach.
        return exporter;
    }

    private void initEmpty() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Maps progress on an 8000-step slider to a duration in milliseconds, inverted so that moving
     * right shortens the clip.
     */
    class DurationSeekListener implements SeekBar.OnSeekBarChangeListener {
        DurationSeekListener(Set_Resolution_file_Activity resolutionActivity) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBarDuracao, int i, boolean z) {
            Set_Resolution_file_Activity activity = Set_Resolution_file_Activity.this;
            // With max 8000 this reduces to 10000 - i. Progress 0 gives 10000 ms, progress 4000
            // gives 6000 ms, and progress 8000 gives 2000 ms.
            activity.project.setDuration(10000 - Math.round((((float) i) / ((float) seekBarDuracao.getMax())) * 8000.0f));
            // durationFormat keeps at most one fraction digit in the default locale; 6500 ms shows
            // as 6.5 followed by the seconds string, and 2000 ms shows as 2.
            Set_Resolution_file_Activity.this.durationText.setText(activity.durationFormat.format((double) (((float) activity.project.getDuration()) / 1000.0f)) + " " + activity.getResources().getString(R.string.seconds));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBarDuracao) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBarDuracao) {
            Set_Resolution_file_Activity activity = Set_Resolution_file_Activity.this;
            // Saved only when a drag ends, so setProgress calls from onCreate change the project
            // in memory without saving it.
            activity.project.save(activity.projectManager);
        }
    }

    /**
     * Turns slider progress into the longer output side, shows both sides in the project's aspect
     * ratio, and stores the longer side as the project resolution.
     */
    class ResolutionSeekListener implements SeekBar.OnSeekBarChangeListener {
        ResolutionSeekListener(Set_Resolution_file_Activity resolutionActivity) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            int mid_resol;
            // With max 480 this reduces to 600 + i, so the range is 600 to 1080.
            mid_resol = MIN_RESOLUTION + Math.round((((float) i) / ((float) seekBar.getMax())) * ((float) (Set_Resolution_file_Activity.MAX_RESOLUTION - MIN_RESOLUTION)));
            // Odd values are rounded up, so 601 becomes 602. The endpoints 600 and 1080 are
            // already even, so the result never passes 1080.
            if (mid_resol % 2 != 0) {
                mid_resol++;
            }
            // Landscape: the slider value is the width. For a 1920x1080 project at 1080 the height
            // is round(1080 × 0.5625) = round(607.5) = 608, shown as "1080x608".
            if (project.getWidth() > project.getHeight()) {
                resolutionText.setText("" + mid_resol + "x" + (Math.round(((float) mid_resol) * (((float) project.getHeight()) / ((float) project.getWidth())))));
                System.out.println("cvsdjvjdvcds    1111111111     " + mid_resol + "-----------" + Math.round(((float) mid_resol) * (((float) project.getHeight()) / ((float) project.getWidth()))));
            } else {
                // Portrait or square: the slider value is the height. A 1080x1920 project at 1080
                // shows "608 x 1080"; this branch puts spaces around the x.
                resolutionText.setText("" + (Math.round((((float) project.getWidth()) / ((float) project.getHeight())) * ((float) mid_resol))) + " x " + mid_resol);
                System.out.println("cvsdjvjdvcds    222222222222     " + (Math.round((((float) project.getWidth()) / ((float) project.getHeight())) * ((float) mid_resol))) + "-----------" + mid_resol);
            }
            project.setResolution(mid_resol);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBarResolucao) {
            // As with duration, the project is saved only when the user lifts their finger.
            project.save(projectManager);
        }
    }

    class IdealSizeClickListener implements View.OnClickListener {
        IdealSizeClickListener(Set_Resolution_file_Activity resolutionActivity) {

        }

        @Override
        public void onClick(View view) {
            // Progress is resolution − 600. A 1920x1080 project gives resolution 1080 and progress
            // 480. A project whose longest side is under 600 gives negative progress, which
            // SeekBar clamps to 0, meaning 600.
            resolutionSeekBar.setProgress(((int) resolution) - MIN_RESOLUTION);
        }
    }

    class SaveClickListener implements View.OnClickListener {
        final Set_Resolution_file_Activity activity;

        SaveClickListener(Set_Resolution_file_Activity resolutionActivity) {
            activity = resolutionActivity;
        }

        @Override
        public void onClick(View view) {
            // Always exports without the logo flag.
            activity.exportVideo(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int id;
        int id2;
        int id3;
        super.onCreate(savedInstanceState);
        setTitle("Motion In Picture");
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_resolution);
        initEmpty();
        TextView txStatusPropaganda = (TextView) findViewById(R.id.txStatusPropaganda);
        // The session is created here if absent, before the export callback calls
        // AppSession.getInstance().
        if (AppSession.getInstance() == null) {
            AppSession.init(this);
        }
        getResources().getDisplayMetrics();
        // The Parcelable copy supplies only the id. The project is then fetched from
        // ProjectManager and loaded, so edits go to the managed instance.
        this.project = (Project) getIntent().getParcelableExtra(PROJECT_EXTRA_KEY);
        System.out.println("cgcgc  111111    " + project);
        this.project = this.projectManager.getProject(this.project.getId());
        System.out.println("cgcgc  2222    " + project);
        this.project.load(this, this.projectManager);
        this.durationSeekBar = (SeekBar) findViewById(R.id.seekTempoSave);
        // Matches the 8000 span used in DurationSeekListener's formula.
        this.durationSeekBar.setMax(8000);
        this.durationText = (TextView) findViewById(R.id.two1);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The banner takes no space while offline.
        if (!isNetworkConnected()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
        // The banner request is sent even when the view is GONE.
        AdRequest.Builder adRequestSave = new AdRequest.Builder();
        adRequestSave.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        mAdView.loadAd(adRequestSave.build());
        // Loaded now so that onFinished can check isLoaded() once the export completes.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener is attached before setProgress so that the seeding below runs through it
        // and updates project and text.
        this.durationSeekBar.setOnSeekBarChangeListener(new DurationSeekListener(this));
        this.durationFormat = NumberFormat.getInstance();
        this.durationFormat.setMaximumFractionDigits(1);
        int i = this.project.getDuration();
        // Durations under 6000 ms are raised to 6000 ms, which the listener then writes into the
        // project. For example, 4000 becomes 6000, so progress is 4000.
        if (i < 6000) {
            i = 6000;
        }
        // Step through other values so the listener also fires for the final one
        this.durationSeekBar.setProgress(1);
        this.durationSeekBar.setProgress(2);
        // Progress is 10000 - i. A stored duration of 7500 gives 2500. A duration above 10000
        // gives negative progress, which SeekBar clamps to 0, so the project becomes 10000 ms.
        this.durationSeekBar.setProgress(10000 - i);
        this.resolutionSeekBar = (SeekBar) findViewById(R.id.seekResolucaoSave);
        // Slider span 1080 − 600 = 480, which ResolutionSeekListener maps back onto 600 to 1080.
        this.resolutionSeekBar.setMax(MAX_RESOLUTION - MIN_RESOLUTION);
        this.resolutionText = (TextView) findViewById(R.id.one1);
        this.resolutionSeekBar.setOnSeekBarChangeListener(new ResolutionSeekListener(this));
        // Example: 1280x720 gives max 1280, capped to 1080 and kept even. 721x500 gives 721, which
        // is rounded up to 722.
        this.resolution = project.getHeight();
        this.resolution = Math.max(resolution, project.getWidth());
        this.resolution = Math.min(resolution, MAX_RESOLUTION);
        if (resolution % 2 != 0) {
            resolution++;
        }
        i = project.getResolution();
        Log.e("d v", "" + i);
        System.out.println("rfedede........" + i + " " + MID_RESOLUTION);
        Log.e("f13142p v", "" + i);
        // Both branches seed the slider and wire the save button. Only stored resolutions above
        // 840 also make the ideal-size text clickable.
        if (i > MID_RESOLUTION) {
            Log.e("if v", i + "--" + MID_RESOLUTION);
            this.resolutionSeekBar.setProgress(1);
            this.resolutionSeekBar.setProgress(2);
            // A stored 720 gives progress 120, which the listener turns back into 720. A value
            // under 600 clamps to progress 0 and is rewritten as 600.
            this.resolutionSeekBar.setProgress(i - MIN_RESOLUTION);
            findViewById(R.id.txTamanhoIdeal).setOnClickListener(new IdealSizeClickListener(this));
            this.saveNoLogoButton = (Button) findViewById(R.id.btSalvarSemLogo);
            this.saveButton = (Button) findViewById(R.id.btSalvar);
            this.saveButton.setOnClickListener(new SaveClickListener(this));
        } else {

            Log.e("else v", i + "--" + MID_RESOLUTION);
            this.resolutionSeekBar.setProgress(1);
            this.resolutionSeekBar.setProgress(2);
            this.resolutionSeekBar.setProgress(i - MIN_RESOLUTION);
            this.saveNoLogoButton = (Button) findViewById(R.id.btSalvarSemLogo);
            this.saveButton = (Button) findViewById(R.id.btSalvar);
            this.saveButton.setOnClickListener(new SaveClickListener(this));
        }
        // By default a touch outside the window closes the screen; a running exporter found below
        // turns this off.
        setFinishOnTouchOutside(true);
        // If getLastCustomNonConfigurationInstance() yields a VideoExporter, it is reattached to this activity. While it is still
        // running, its progress is shown again and outside touches no longer finish the activity.
        VideoExporter anterior = (VideoExporter) getLastCustomNonConfigurationInstance();
        if (anterior != null) {
            System.out.println("rfwsed............");
            exporter = anterior;
            exporter.attach(this);
            if (exporter.isRunning()) {
                setFinishOnTouchOutside(false);
                exporter.showProgress();
            }
        }
        // Runs after both branches have assigned saveNoLogoButton, which this call dereferences.
        updateSaveButtons(false);
        TextView one = (TextView) findViewById(R.id.one);
        TextView two = (TextView) findViewById(R.id.two);
        TextView three = (TextView) findViewById(R.id.three);
        TextView four = (TextView) findViewById(R.id.four);
        TextView five = (TextView) findViewById(R.id.five);
        TextView one1 = (TextView) findViewById(R.id.one1);
        TextView two1 = (TextView) findViewById(R.id.two1);
        TextView onetv = (TextView) findViewById(R.id.onetv);
        adAttributionText = (TextView) findViewById(R.id.adattrid);
        adLoadingText = (TextView) findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // Requests one native ad in either install or content format; whichever loads fills
        // adPlaceholder.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(unifiedNativeAd, adView);
                // Clearing first keeps at most one native ad view in the placeholder if several
                // loads arrive.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAd(unifiedNativeAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });
        // Load failures are ignored, leaving the placeholder and loading text as they are.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }
        });
        AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // This check also accepts a connecting network, so the loading text can show while
        // isNetworkConnected(), used below, still reports false and hides half_ad.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            id = View.VISIBLE;
            adLoadingText.setVisibility(id);
        } else {
            id2 = View.GONE;
            adLoadingText.setVisibility(id2);
            adPlaceholder.setVisibility(id2);
        }
        halfAdLayout = (RelativeLayout) findViewById(R.id.half_ad);
        if (!isNetworkConnected()) {
            id3 = View.GONE;
            halfAdLayout.setVisibility(id3);
        }
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, then binds the ad and
     * swaps the loading text for the attribution label.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        int id;
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is used; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the price's space in the layout, so the other views
            // do not move.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Bound only after the asset views are registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
        id = View.VISIBLE;
        adAttributionText.setVisibility(id);
        id = View.GONE;
        adLoadingText.setVisibility(id);
    }

    /**
     * Same order as populateAppInstallAd, with logo and advertiser views in place of icon, price
     * and stars.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        int id;
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo is hidden but keeps its space, as with the price and stars.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
        id = View.VISIBLE;
        adAttributionText.setVisibility(id);
        id = View.GONE;
        adLoadingText.setVisibility(id);
    }
}
