/*
 * Exercises the home screen, built with or without storage permissions granted. Each entry is
 * tapped and the main looper is advanced a second so the tap's animation ends and the started
 * intent can be read. Tests cover the banner and promo list, entries that need storage, and when a
 * storage denial is asked again or given up. They also cover the rate and share entries, a promo
 * row's store link and the games entry's browser tab. start and tapEntry are package-private so
 * other tests reach screens through the same taps.
 */
package com.elnorix.motionpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Write comes first and read second: answer reports results in this order, and the rationale
     * flag is set on index 1.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    static StartActivity start(boolean granted) {
        if (granted) {
            // Granted on the application's shadow before the activity is built, so the activity's
            // first check already sees them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps the entry and lets its bounce animation end; returns the activity it started. */
    static Intent tapEntry(StartActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric's paused main looper runs delayed work only when advanced, so the clock is
        // moved on a second here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerAndPromoRows() {
        StartActivity activity = start(false);
        assertNotNull(activity.findViewById(R.id.adView));
        RecyclerView promos = activity.findViewById(R.id.adsrecycle);
        assertEquals(15, promos.getAdapter().getItemCount());
        assertEquals("Video Crop -Cut Video", ((TextView) promos.getChildAt(0).findViewById(R.id.type)).getText());
    }

    @Test
    public void startAndCreationsOpenTheirScreensWithStorage() {
        StartActivity activity = start(true);
        // Both taps use one activity; each getNextStartedActivity call consumes an intent, so the
        // second read sees only the creations entry's intent.
        assertEquals(CropActivity.class.getName(), tapEntry(activity, R.id.startlay).getComponent().getClassName());
        assertEquals(MyVideos.class.getName(), tapEntry(activity, R.id.creationlay).getComponent().getClassName());
    }

    /** Answers the pending permission request as the system does. */
    private static Intent answer(StartActivity activity, Intent request, int write, int read) {
        // Builds the data a permission dialog returns: the names and a parallel int array of
        // results, write then read.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{write, read});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutStorageGrantResumesTheEntryAndOnlyAPermanentDenialStopsAsking() {
        StartActivity activity = start(false);
        // Without storage, the tap starts the permission request action, with request code 1,
        // instead of MyVideos.
        Intent request = tapEntry(activity, R.id.creationlay);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // Read is denied while the rationale flag is still true, so the screen asks again. Both
        // granted on the second answer then opens MyVideos, the entry first tapped.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        request = answer(activity, request, granted, denied);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(MyVideos.class.getName(), answer(activity, request, granted, granted).getComponent().getClassName());

        // A permanent denial comes back at once, so asking again would never end.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], false);
        // With the rationale flag false the denial is treated as permanent, and nothing more is
        // started.
        assertNull(answer(activity, tapEntry(activity, R.id.creationlay), granted, denied));
    }

    @Test
    public void rateOpensTheMarketLink() {
        Intent intent = tapEntry(start(false), R.id.ratelay);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.elnorix.motionpicture", intent.getDataString());

        // With no store app to open the link, the tap tells so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tapEntry(start(false), R.id.ratelay));
        assertEquals("Sorry Playstore link not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserWithTheShareText() {
        StartActivity activity = start(false);
        Intent chooser = tapEntry(activity, R.id.sharelay);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_text_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoRowTapOpensItsStoreLink() {
        StartActivity activity = start(false);
        RecyclerView promos = activity.findViewById(R.id.adsrecycle);
        // A point 10 px inside row 1's top-left corner, in the list's coordinates, so the down and
        // up land on the second promo row.
        float x = promos.getChildAt(1).getX() + 10, y = promos.getChildAt(1).getY() + 10;
        long now = SystemClock.uptimeMillis();
        promos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        promos.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.elnorix.PhotoVid",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gamesLaunchesACustomTabInChrome() {
        StartActivity activity = start(false);
        activity.findViewById(R.id.game_lay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is pinned to a browser package and carries the games URL as its data.
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID", intent.getDataString());
    }
}
