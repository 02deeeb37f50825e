/*
 * Bridge whose @JavascriptInterface methods are called from the workout page's JavaScript. They
 * record whether a workout is running, forward workout events to a WebAppCallback, open sharing
 * and store pages, and drive one MediaPlayer that plays audio bundled under the app's html/audio
 * assets. The host must call createMediaPlayer before any audio method and releaseMediaPlayer when
 * it is done. The last loaded filename and the paused position outlive a release, so a new player
 * can resume where the old one paused.
 */
package com.lorvanex.sevenminutes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {

    /**
     * Implemented by the host so page events reach native code; each method runs once per matching
     * JavaScript call.
     */
    public interface WebAppCallback {
        void onWorkoutStarted();
        void onWorkoutEnded();
        void onWorkoutPaused();
        void onWorkoutResumed();
        void onWorkoutCompleted();
    }

    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.lorvanex.sevenminutes";
    public static final String SHARE_URL = "http://appstudio.example/app/7-minute-workout/";

    public static final String WEB_PREFS = "WebPrefs";
    public static final String WORKOUT_STARTED = "WorkoutStarted";

    private final Context mContext;
    private final WebAppCallback mCallback;

    /**
     * Null before createMediaPlayer and after releaseMediaPlayer; every audio method dereferences
     * it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Position in milliseconds saved by pauseAudio and reset to 0 by stopAudio; a value of 0 means
     * there is nothing to restore.
     */
    private int mPausedMediaTime;
    /**
     * Filename last loaded without error, or null after a failed load, which also turns off the
     * restore.
     */
    private String mCurrentMedia;

    WebAppInterface(Context context, WebAppCallback callback) {
        mContext = context;
        mCallback = callback;
        mCurrentMedia = null;
        mPausedMediaTime = 0;
    }

    public void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Restore the previous media and position, if any
        if (mPausedMediaTime > 0 && mCurrentMedia != null) {
            changeAudio(mCurrentMedia);
            seekAudio(mPausedMediaTime);
        }
    }

    public void releaseMediaPlayer() {
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    // Methods below are called from JavaScript

    @JavascriptInterface
    public void workoutStarted() {
        // Save play state to preferences
        SharedPreferences settings = mContext.getSharedPreferences(WEB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(WORKOUT_STARTED, true);
        // commit writes synchronously, so the flag is stored before the callback runs.
        editor.commit();

        mCallback.onWorkoutStarted();
    }

    @JavascriptInterface
    public void workoutEnded() {
        // Save play state to preferences
        SharedPreferences settings = mContext.getSharedPreferences(WEB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(WORKOUT_STARTED, false);
        editor.commit();

        mCallback.onWorkoutEnded();
    }

    @JavascriptInterface
    public void workoutPaused() {
        mCallback.onWorkoutPaused();
    }

    @JavascriptInterface
    public void workoutResumed() {
        mCallback.onWorkoutResumed();
    }

    @JavascriptInterface
    public void workoutCompleted() {
        mCallback.onWorkoutCompleted();
    }

    @JavascriptInterface
    public void facebookShare() {
        share("com.facebook.katana", "Facebook");
    }

    @JavascriptInterface
    public void twitterShare() {
        share("com.twitter.android", "Twitter");
    }

    @JavascriptInterface
    public void rateApp() {
        Uri webpage = Uri.parse(APP_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        // resolveActivity returns null when nothing can open the link; startActivity is then
        // skipped instead of throwing.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void removeAds() {
        Toast.makeText(mContext, "RemoveAds", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void changeAudio(String filename) {
        // reset returns the player to its idle state, which setDataSource requires even when a
        // clip was already loaded.
        mMediaPlayer.reset();

        // Fetch the audio resource with the given filename and set it for the media player
        try (AssetFileDescriptor afd = mContext.getAssets().openFd("html/audio/" + filename)) {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepare();

            mCurrentMedia = filename;
        } catch (Exception e) {
            mCurrentMedia = null;
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void playAudio() {
        mMediaPlayer.start();
    }

    @JavascriptInterface
    public void pauseAudio() {
        // Records the position before pausing, so createMediaPlayer can restore it after a
        // release.
        mPausedMediaTime = mMediaPlayer.getCurrentPosition();
        mMediaPlayer.pause();
    }

    @JavascriptInterface
    public void stopAudio() {
        mPausedMediaTime = 0;
        mMediaPlayer.stop();
    }

    @JavascriptInterface
    public void seekAudio(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    private void share(String application, String title) {
        // A null launch intent means the target package is not installed; a toast is shown instead
        // of sending.
        final Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(application);
        if (launchIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // setPackage limits ACTION_SEND to that one app instead of offering a chooser.
            shareIntent.setPackage(application);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I've just completed a 7-Minute Workout with this app, you should try it!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_URL);
            mContext.startActivity(shareIntent);
        } else {
            Toast.makeText(mContext, title + " not available", Toast.LENGTH_SHORT).show();
        }
    }
}
