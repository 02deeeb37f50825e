/*
 * Schedules and cancels a daily repeating alarm that broadcasts a display-notification intent, and
 * records in shared preferences whether that alarm is on. turnNotificationsOn reads the saved
 * hour, minute and PM flag, converts them to the next matching wall-clock time and registers the
 * alarm. turnNotificationsOff cancels that alarm. Both methods build the same action, category and
 * request code, so the PendingIntent they get refers to the same alarm, and either call replaces
 * what the other set.
 */
package com.lorvanex.sevenminutes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class NotificationsManager {

    /**
     * Context used for preferences, the alarm service and the broadcast; ReminderActivity passes
     * the application context here.
     */
    private final Context mContext;

    /**
     * Preference file name shared with ReminderActivity, which reads and writes the same keys
     * directly.
     */
    static final String NOTIFICATIONS_PREFS = "NOTIFICATIONS_PREFS";

    static final String PREF_NOTIFICATIONS_ON = "PREF_NOTIFICATIONS_ON";
    static final String PREF_NOTIFICATION_HOUR = "PREF_NOTIFICATION_HOUR";
    static final String PREF_NOTIFICATION_MINUTE = "PREF_NOTIFICATION_MINUTE";
    static final String PREF_NOTIFICATION_PM = "PREF_NOTIFICATION_PM";

    /**
     * Together with the intent's action and category, this identifies the PendingIntent, so a
     * cancel here matches the alarm scheduled earlier.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 100;

    public NotificationsManager(Context context) {
        mContext = context;
    }

    public boolean isNotificationsOn() {
        // Check preferences to see if notifications are on or off
        SharedPreferences prefs = mContext.getSharedPreferences(NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been saved, for example before either turn
        // method has run.
        return prefs.getBoolean(PREF_NOTIFICATIONS_ON, false);
    }

    public void turnNotificationsOn(){
        Log.d("7MinuteWorkout", "Turning ON notifications");

        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent broadcast = PendingIntent.getBroadcast(mContext, NOTIFICATION_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any alarm already registered for this PendingIntent, so rescheduling leaves a
        // single daily alarm.
        alarmManager.cancel(broadcast);

        Calendar cal = Calendar.getInstance();
        SharedPreferences prefs = mContext.getSharedPreferences(NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);

        // Execute at 7:00 am by default
        int hour = prefs.getInt(PREF_NOTIFICATION_HOUR, 7);
        // Execute at 0 minutes past the hour, by default
        int minute = prefs.getInt(PREF_NOTIFICATION_MINUTE, 0);
        // Check if pm
        boolean isPM = prefs.getBoolean(PREF_NOTIFICATION_PM, false);

        // Converts a 12-hour reading to the 0–23 scale that Calendar.HOUR_OF_DAY expects: 7 with
        // PM becomes 19, while 12 with PM stays 12 for noon.
        if (isPM && hour != 12) {
            hour = hour + 12;
        }

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);

        Calendar now = Calendar.getInstance();

        // Example: at 08:30 a 07:00 target is already behind now, so it moves to 07:00 tomorrow;
        // at 06:00 it stays today.
        if (cal.getTimeInMillis() < now.getTimeInMillis()) {
            // Time has already passed, set notification for same time tomorrow
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Calendar.MONTH is zero-based, so January is logged as 0.
        Log.d("7MinuteWorkout", "Setting notification for: " + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
        // RTC_WAKEUP fires at wall-clock time and wakes the device; the alarm then repeats every
        // INTERVAL_DAY from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);

        // Save notificationsOn to preferences
        prefs.edit().putBoolean(PREF_NOTIFICATIONS_ON, true).apply();
    }

    public void turnNotificationsOff(){
        Log.d("7MinuteWorkout", "Turning OFF notifications");

        // Cancel the scheduled notification
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent broadcast = PendingIntent.getBroadcast(mContext, NOTIFICATION_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(broadcast);

        SharedPreferences prefs = mContext.getSharedPreferences(NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        // Save notificationsOn to preferences
        prefs.edit().putBoolean(PREF_NOTIFICATIONS_ON, false).apply();
    }
}
