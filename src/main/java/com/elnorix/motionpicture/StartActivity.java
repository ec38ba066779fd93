/*
 * Runs the app's home menu: four tappable entries, a banner ad, a reusable full-screen ad, a
 * horizontal strip of promoted apps, and a button that opens a web page in a custom tab. A menu
 * tap stores its choice in selectedOption and bounces the tapped icon. The shared animation's end
 * handler then acts on that choice, so each action runs only after the bounce finishes. Choices 1
 * and 2 need both storage permissions; when these are missing, a request goes out and
 * onRequestPermissionsResult resumes the same choice once both are granted. For those two choices,
 * a loaded full-screen ad is shown first and the target screen opens from its callbacks; otherwise
 * the screen opens at once.
 */
package com.elnorix.motionpicture;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class StartActivity extends AppCompatActivity {

    private RecyclerView adsRecycler;
    Animation bounceAnimation;
    /**
     * Created and first loaded in onCreate. The ad listeners reload it after each show, so a later
     * tap of choice 1 or 2 may find it ready again.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds the latest ad request. The listeners replace it with a request that lists two test
     * devices before reloading.
     */
    private AdRequest adRequest;
    // Menu entry that was tapped; handled once the bounce animation ends
    private int selectedOption;
    /**
     * Receives only the images and titles; the matching links stay in this activity for the
     * strip's tap handler.
     */
    private AppPromoAdapter adapter;

    /**
     * Tap targets for the four menu choices: start maps to 1, creations to 2, rate to 3 and share
     * to 4.
     */
    RelativeLayout startLayout, rateLayout, shareLayout, creationLayout;

    /**
     * themeImages, titles and playStoreLinks are parallel, and each holds 15 entries: entry i in
     * each array describes the same promoted app. A tap's position in the strip indexes straight
     * into playStoreLinks, so reordering one array without the others sends the tap to the wrong
     * listing.
     */
    private int[] themeImages = {R.drawable.adapp1,R.drawable.adapp3,R.drawable.adapp13,
            R.drawable.adapp15,R.drawable.adapp2,R.drawable.adapp6,
            R.drawable.adapp7,R.drawable.adapp8,R.drawable.adapp9,R.drawable.adapp10,R.drawable.adapp11,
            R.drawable.adapp14,R.drawable.adapp12,R.drawable.adapp5,R.drawable.adapp4};
    private String[] titles = {"Video Crop -Cut Video","PhotoVid - Photo Video Maker with Music",
            "Blur Video, Square Blur Video",
            "Video Color Effects - Video Filters","Video Converter All MP3, 3GP, MOV, AVI Convert",
            "Video Editor - Trim, Merge, Compress, Speed, Mute",
            "Video Crop - Video Cutter & Crop, Video Trimmer","Motion Picture - Photo Motion Animation","Photo Lab - Bokeh Effects",
            "Telugu Calender 2020","Audio Editor Cutter, Merger, Video - mp3, aac, wav",
            "Dispersion effect,Pixel Effect - Photo Editor","Mosaic Photo Collage Effect - Photo Editor",
            "Photo Compressor In KB and MB", "Photo motion - Moving Pictures"};
    private String[] playStoreLinks = {"https://play.google.com/store/apps/details?id=com.elnorix.cropvideo",
            "https://play.google.com/store/apps/details?id=com.elnorix.PhotoVid",
            "https://play.google.com/store/apps/details?id=in.techapps.blurvideo",
            "https://play.google.com/store/apps/details?id=in.techapps.videofilters",
            "https://play.google.com/store/apps/details?id=com.samplestudio.videoconvertorall",
            "https://play.google.com/store/apps/details?id=in.samplestudio.myeditor",
            "https://play.google.com/store/apps/details?id=com.samplestudio.cropeditor",
            "https://play.google.com/store/apps/details?id=in.samplestudio.MotionPicture",
            "https://play.google.com/store/apps/details?id=com.elnorix.newyearframes",
            "https://play.google.com/store/apps/details?id=in.samplestudio.TeluguCalender2020",
            "https://play.google.com/store/apps/details?id=in.samplestudio.audioEditor",
            "https://play.google.com/store/apps/details?id=in.techapps.pixeleffect",
            "https://play.google.com/store/apps/details?id=in.techapps.mosaiceffect",
            "https://play.google.com/store/apps/details?id=com.elnorix.compressinkb",
            "https://play.google.com/store/apps/details?id=com.elnorix.motionpicture"};

    /**
     * Looks only at the active network. It returns false both when there is none (null) and when
     * one exists but is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Asks for write and read storage together under request code 1, the only code
     * onRequestPermissionsResult handles. The user's answer arrives later in that callback, not as
     * a return value here.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(StartActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    /**
     * True only when both write and read storage are granted; a single grant is not enough for
     * choices 1 and 2.
     */
    public boolean hasStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission( getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission( getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return writePermission == PackageManager.PERMISSION_GRANTED &&
                readPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Initializes the ads library with the app id before the banner and the full-screen ad
        // below are loaded.
        MobileAds.initialize(this, getString(R.string.admob_id));

        creationLayout = findViewById(R.id.creationlay);
        startLayout = findViewById(R.id.startlay);
        shareLayout = findViewById(R.id.sharelay);
        rateLayout = findViewById(R.id.ratelay);

        TextView one = findViewById(R.id.one);
        TextView two = findViewById(R.id.two);
        TextView three = findViewById(R.id.three);
        TextView four = findViewById(R.id.four);

        AdView adView = findViewById(R.id.adView);

        // Visibility is decided once, from the connection state at startup. The load request below
        // is sent whether or not the banner is shown.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
        adView.loadAd(new AdRequest.Builder().build());

        // Starts loading the full-screen ad now, so it may be ready by the time a menu bounce
        // ends. isLoaded() is checked before every show, so an ad that is not ready never delays
        // navigation.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // A single Animation object shared by the four menu icons. Its end handler is where every
        // menu action actually runs.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the entry that was tapped last. For example, tapping share sets 4, so when
                // the bounce ends the share chooser opens.
                switch (selectedOption) {
                    case 1:
                        // Choice 1 opens CropActivity. Without both permissions it only sends the
                        // request; the screen opens later from onRequestPermissionsResult if the
                        // user grants both.
                        if (hasStoragePermissions()) {
                            if (interstitialAd.isLoaded()) {
                                // onAdFailedToLoad and onAdClosed() do the same thing: they build a fresh
                                // request, start loading it for the next tap, then open
                                // CropActivity. Either way the user reaches the screen.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }
                                });
                                // Only displays the ad; navigation happens in the listener
                                // callbacks above, not after this call returns.
                                interstitialAd.show();
                            } else {
                                // No ad is ready, so the screen opens straight away instead of
                                // waiting for one.
                                Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            // Nothing opens here; the flow continues in onRequestPermissionsResult
                            // with selectedOption still set.
                            requestStoragePermissions();
                        }
                        break;
                    case 2:
                        // Choice 2 follows the same permission and ad flow as choice 1, but its
                        // target is MyVideos.
                        if (hasStoragePermissions()) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }
                                });
                                interstitialAd.show();
                            } else {
                                Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                startActivity(intent);
                            }
                        } else {
                            requestStoragePermissions();
                        }
                        break;
                    case 3:
                        // A market: URI needs an installed app that handles that scheme. When none
                        // does, startActivity throws ActivityNotFoundException, which is caught so
                        // the user sees a toast instead of a crash.
                        Uri uri = Uri.parse("market://details?id=com.elnorix.motionpicture");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(uri);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(StartActivity.this, "Sorry Playstore link not found", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        // Shares plain text whose subject and body come from string resources. The
                        // chooser is titled with the activity's title and lets the user pick the
                        // receiving app.
                        String shareTitle = getString(R.string.share_title);
                        String shareText = getString(R.string.share_text_content);

                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, getTitle()));
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Each of the four menu listeners follows one pattern: record the choice, bounce its own
        // icon with the shared animation, and clear the animation from the other three icons.
        creationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before startAnimation, so the value is already in place when the end handler
                // reads it.
                selectedOption = 2;
                findViewById(R.id.ic_creations).startAnimation(bounceAnimation);

                // Stops any bounce still running on another icon from an earlier tap, so only the
                // tapped icon moves.
                findViewById(R.id.start_icon).clearAnimation();
                findViewById(R.id.rate_icon).clearAnimation();
                findViewById(R.id.share_icon).clearAnimation();
            }
        });

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 1;

                findViewById(R.id.start_icon).startAnimation(bounceAnimation);

                findViewById(R.id.ic_creations).clearAnimation();
                findViewById(R.id.rate_icon).clearAnimation();
                findViewById(R.id.share_icon).clearAnimation();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;

                findViewById(R.id.rate_icon).startAnimation(bounceAnimation);

                findViewById(R.id.start_icon).clearAnimation();
                findViewById(R.id.ic_creations).clearAnimation();
                findViewById(R.id.share_icon).clearAnimation();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 4;

                findViewById(R.id.share_icon).startAnimation(bounceAnimation);

                findViewById(R.id.start_icon).clearAnimation();
                findViewById(R.id.rate_icon).clearAnimation();
                findViewById(R.id.ic_creations).clearAnimation();
            }
        });


        adsRecycler = findViewById(R.id.adsrecycle);
        adapter = new AppPromoAdapter(getApplicationContext(), themeImages,titles);
        // Horizontal and not reversed, so item 0 sits at the leading edge of the strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        adsRecycler.setLayoutManager(layoutManager);
        adsRecycler.setItemAnimator(new DefaultItemAnimator());
        adsRecycler.setAdapter(adapter);
        // Taps are caught by a touch listener on the list rather than on each row. The reported
        // position is the item position and indexes playStoreLinks directly.
        adsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The catch covers both an out-of-range position and a link that no installed app
                // can open, and shows the same toast in either case.
                try {
                    Uri uri = Uri.parse(playStoreLinks[position]);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, "Sorry Playstore link not found", Toast.LENGTH_SHORT).show();
                }
            }
        }));

        findViewById(R.id.game_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads a fresh animation instead of reusing bounceAnimation. Reusing it would
                // fire the shared listener and rerun the menu action for the last selectedOption
                // when this bounce ended.
                Animation animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.btn_bounce);
                findViewById(R.id.game_lay).startAnimation(animation);


                // Unlike the menu entries, the page opens right away rather than after the bounce
                // ends. The toolbar takes the app's primary color, and setPackage limits the
                // intent to a single browser package.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(StartActivity.this, R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(StartActivity.this, Uri.parse("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID"));
            }
        });



    }

    /**
     * Receives the user's answer to requestStoragePermissions. grantResults follows the order of
     * the request, so index 0 is write storage and index 1 is read storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result means the request was cancelled before the user answered, so nothing
            // happens.
            if (grantResults.length > 0) {
                boolean writeStore = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStore = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // With both permissions granted, the choice that triggered the request resumes
                // without another tap. Only choices 1 and 2 appear here because only they ask for
                // permissions.
                if (writeStore&&readStore) {
                    switch (selectedOption) {
                        case 1:
                            // Same flow as in the bounce handler: show a ready ad and navigate
                            // from its callbacks, otherwise open CropActivity at once.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }
                                });
                                interstitialAd.show();
                            } else {
                                Intent intent = new Intent(StartActivity.this, CropActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            // Choice 2 again, this time ending in MyVideos.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        adRequest = new AdRequest.Builder()
                                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                                .addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7")
                                                .build();
                                        interstitialAd.loadAd(adRequest);
                                        Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }
                                });
                                interstitialAd.show();
                            } else {
                                Intent intent = new Intent(StartActivity.this, MyVideos.class);
                                startActivity(intent);
                            }
                            break;
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // If either permission is denied, the same request is issued again right away,
                    // unless the denial is permanent and the system would answer at once again.
                    ActivityCompat.requestPermissions(StartActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
    }
}
