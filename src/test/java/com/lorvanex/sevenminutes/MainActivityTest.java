/*
 * Drives MainActivity under Robolectric and reaches its WebAppInterface through the WebView's
 * registered JavaScript interface, so each test calls the same Java methods the page would. Setup
 * runs the activity through its full lifecycle, then finds the WebView as the content view's first
 * child and the interface under the name "Android". Results are read back from Robolectric's
 * shadows: started intents, toasts, window flags and shared preferences. The media player is
 * pulled out of the interface's private field by reflection.
 */
package com.lorvanex.sevenminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebAppInterface mPage;

    @Before
    public void startApp() {
        // Gives every data source a 1000 ms duration and a 0 ms preparation delay. This must be
        // set before setup(), because setup runs onResume, which creates the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // setContentView placed the WebView directly under android.R.id.content, so it is child 0.
        mWebView = (WebView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        // This is the object the activity registered, so calls on it reach the activity's
        // callbacks.
        mPage = (WebAppInterface) shadowOf(mWebView).getJavascriptInterface("Android");
    }

    @Test
    public void startLoadsThePageAndTheMenuOpensTheReminder() {
        assertEquals("file:///android_asset/html/index.html", shadowOf(mWebView).getLastLoadedUrl());
        assertTrue(mWebView.getSettings().getJavaScriptEnabled());
        assertNotNull(mPage);

        // The click goes through onOptionsItemSelected, as a real menu tap would.
        shadowOf(mActivity).clickMenuItem(R.id.menu_reminder);
        assertEquals(ReminderActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void workoutStateKeepsTheScreenOnWhileItRuns() {
        // runOnUiThread runs its work at once when called on the main thread, which is the test
        // thread here, so the window flags can be checked straight after each call.
        mPage.workoutStarted();
        assertTrue(workoutStarted());
        assertTrue(screenKeptOn());
        mPage.workoutPaused();
        assertFalse(screenKeptOn());
        mPage.workoutResumed();
        assertTrue(screenKeptOn());
        mPage.workoutEnded();
        // The stored started flag that workoutStarted() reads goes back to false only on the end
        // call.
        assertFalse(workoutStarted());
        assertFalse(screenKeptOn());
    }

    @Test
    public void pausedAudioComesBackAfterTheScreenPausesAndAMissingFileIsCaught() throws Exception {
        mPage.changeAudio("exercise.wav");
        mPage.playAudio();
        // Position 300 lies inside the 1000 ms duration given in startApp.
        mPage.seekAudio(300);
        // Runs anything posted to the main looper before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        mPage.pauseAudio();

        // Pausing and resuming makes the activity release and then recreate the player; the checks
        // show it comes back prepared at 300 rather than at 0.
        mController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // player() reads the field afresh each time, since onResume may have put a new player
        // there.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertEquals(300, shadowOf(player()).getCurrentPositionRaw());

        mPage.changeAudio("missing.wav");
        // IDLE after a missing file shows the failure was caught inside changeAudio rather than
        // thrown to the caller.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
    }

    @Test
    public void shareGoesToAnInstalledAppElseSaysItIsMissing() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity under the package the share intent targets, so the package
        // manager can resolve it.
        install("com.facebook.katana", launcher);

        mPage.facebookShare();
        Intent share = startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(WebAppInterface.SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        mPage.twitterShare();
        // No app is registered for this share, so nothing starts and a toast names the missing
        // app.
        assertNull(startedActivity());
        assertEquals("Twitter not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreOnlyWhenSomethingCanOpenIt() {
        // With nothing registered to handle https VIEW intents, rateApp starts no activity.
        mPage.rateApp();
        assertNull(startedActivity());

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        install("com.example.store", view);
        mPage.rateApp();
        assertEquals(Uri.parse(WebAppInterface.APP_URL), startedActivity().getData());
    }

    @Test
    public void removeAdsShowsItsToast() {
        mPage.removeAds();
        assertEquals("RemoveAds", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates a component named package + ".Main" and attaches the filter that intent resolution
     * matches against.
     */
    private void install(String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Each call consumes the oldest started intent not yet read; null means nothing has started
     * since the last call.
     */
    private Intent startedActivity() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private boolean workoutStarted() {
        return mActivity.getSharedPreferences(WebAppInterface.WEB_PREFS, Context.MODE_PRIVATE)
                .getBoolean(WebAppInterface.WORKOUT_STARTED, false);
    }

    private boolean screenKeptOn() {
        return (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * mMediaPlayer is private, so it is read by reflection; renaming that field makes this helper
     * throw NoSuchFieldException.
     */
    private MediaPlayer player() throws Exception {
        Field field = WebAppInterface.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(mPage);
    }
}
