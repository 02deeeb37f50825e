/*
 * Screen where the user picks a daily reminder time and turns the reminder on or off. onCreate
 * fills a toggle and a time picker from the same preference file that NotificationsManager uses.
 * Choosing the save menu item writes the hour and minute, then asks NotificationsManager to
 * schedule or cancel the alarm, which also stores the on/off flag. Last, it navigates up to the
 * parent activity.
 */
package com.lorvanex.sevenminutes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.ToggleButton;

public class ReminderActivity extends AppCompatActivity {

    private ToggleButton mNotificationsToggle;
    private TimePicker mReminderTimePicker;

    private NotificationsManager mNotificationsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        // Shows the up arrow in the action bar; onOptionsItemSelected passes that item on to the
        // superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNotificationsToggle = findViewById(R.id.reminderToggleButton);
        mReminderTimePicker = findViewById(R.id.reminderTimePicker);

        // Manager that handles scheduled notifications
        mNotificationsManager = new NotificationsManager(getApplicationContext());

        // Retrieve previously saved settings and populate the views
        SharedPreferences prefs = getSharedPreferences(NotificationsManager.NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        // With nothing saved, the toggle starts checked even though no alarm has been scheduled
        // yet; it only takes effect when the user saves.
        boolean notificationsOn = prefs.getBoolean(NotificationsManager.PREF_NOTIFICATIONS_ON, true);    // Turn notifications on by default
        int hour = prefs.getInt(NotificationsManager.PREF_NOTIFICATION_HOUR, 7);                       // Default 7:00am
        int minute = prefs.getInt(NotificationsManager.PREF_NOTIFICATION_MINUTE, 0);                    // Default to 0 mins past the hour
        Log.d("7MinuteWorkout", "LOADING: hour = " + hour + ", minute = " + minute);

        mNotificationsToggle.setChecked(notificationsOn);
        // The stored hour is whatever the picker returned when it was saved, on its 0–23 scale, so
        // it loads back unchanged.
        mReminderTimePicker.setCurrentHour(hour);
        mReminderTimePicker.setCurrentMinute(minute);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reminder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving runs before navigating up, so the alarm is scheduled or cancelled before the
        // screen is left.
        if (item.getItemId() == R.id.menu_save) {
            savePreferences();
            supportNavigateUpTo(getSupportParentActivityIntent());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void savePreferences() {
        // Save the selected settings
        SharedPreferences prefs = getSharedPreferences(NotificationsManager.NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // The toggle state is not written here; turnNotificationsOn or turnNotificationsOff below
        // stores it as PREF_NOTIFICATIONS_ON.
        boolean isOn = mNotificationsToggle.isChecked();
        int hour = mReminderTimePicker.getCurrentHour();
        int minute = mReminderTimePicker.getCurrentMinute();
        Log.d("7MinuteWorkout", "SAVING: reminder on = " + isOn + ". hour = " + hour + ", minute = " + minute);

        prefsEditor.putInt(NotificationsManager.PREF_NOTIFICATION_HOUR, hour);
        prefsEditor.putInt(NotificationsManager.PREF_NOTIFICATION_MINUTE, minute);
        // Use commit here to make sure settings have finished saving before we schedule the notification
        prefsEditor.commit();

        // turnNotificationsOn reads the hour and minute just committed, so those two puts must
        // come first.
        if (isOn) {
            mNotificationsManager.turnNotificationsOn();
        } else {
            mNotificationsManager.turnNotificationsOff();
        }
    }
}
