/*
 * Hosts the workout page in a single WebView and connects it to Java through a WebAppInterface
 * that this activity owns and also serves as that interface's callback. The lifecycle drives the
 * interface's media player: onResume asks it to create the player, and onPause asks it to release
 * it. Workout events from the page arrive through the callback methods and all end in
 * keepScreenOn. Started and resumed set the window's keep-screen-on flag, while paused, ended and
 * completed clear it.
 */
package com.lorvanex.sevenminutes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Launcher screen. Shows the workout page in a WebView and, as the page's WebAppCallback, keeps the
 * screen on while a workout runs.
 */
public class MainActivity extends AppCompatActivity implements WebAppInterface.WebAppCallback {

    /**
     * Set in onCreate, which always runs before onResume, so it is never null when onResume or
     * onPause use it.
     */
    private WebAppInterface mWebAppInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // The activity is passed twice: once as the context and once as the callback that receives
        // the page's workout events.
        mWebAppInterface = new WebAppInterface(this, this);
        // The page calls into Java through the name "Android".
        webView.addJavascriptInterface(mWebAppInterface, "Android");
        // The interface is added before the page loads because a WebView exposes added interfaces
        // only to pages loaded afterwards; the page's scripts can then find "Android".
        webView.loadUrl("file:///android_asset/html/index.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebAppInterface.createMediaPlayer();
    }

    @Override
    protected void onPause() {
        // Release happens before super.onPause(), the reverse of onResume, where creation comes
        // after super.onResume().
        mWebAppInterface.releaseMediaPlayer();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reminder item is handled here; every other item, including the up button, falls
        // through to the superclass.
        if (item.getItemId() == R.id.menu_reminder) {
            startActivity(new Intent(this, ReminderActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // The page calls these on its own thread; the window is changed on the UI thread.

    @Override
    public void onWorkoutStarted() {
        keepScreenOn(true);
    }

    @Override
    public void onWorkoutEnded() {
        keepScreenOn(false);
    }

    @Override
    public void onWorkoutPaused() {
        keepScreenOn(false);
    }

    @Override
    public void onWorkoutResumed() {
        keepScreenOn(true);
    }

    @Override
    public void onWorkoutCompleted() {
        keepScreenOn(false);
    }

    /**
     * Adding or clearing the flag twice has no extra effect, so an end that follows a pause simply
     * clears it again.
     */
    private void keepScreenOn(final boolean on) {
        runOnUiThread(() -> {
            if (on) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
