/*
 * Checks NotificationsManager through the state it leaves behind: the preferences it reads, the
 * alarm recorded by Robolectric's AlarmManager, and the notification posted when that alarm fires.
 * The two static helpers are shared with ReminderActivityTest, so both tests check the same
 * schedule. Times are compared in the default time zone through Calendar, against the real clock
 * at assertion time.
 */
package com.lorvanex.sevenminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final NotificationsManager mManager = new NotificationsManager(mContext);

    /**
     * Returns null when no alarm is scheduled; ReminderActivityTest uses this to check a cancel.
     */
    static ScheduledAlarm scheduledAlarm() {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    /** The alarm repeats daily from the next hour:minute to come. */
    static void assertDailyAlarmAt(int hour, int minute) {
        ScheduledAlarm alarm = scheduledAlarm();
        // now is read after scheduling, so the trigger must fall after now and within one day of
        // it. For example, at 10:00 an hour of 0 must trigger at midnight tonight, 14 hours ahead,
        // not at the midnight already past.
        long now = System.currentTimeMillis();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, trigger.get(Calendar.MINUTE));
    }

    /**
     * commit() writes synchronously, so the manager reads the new hour and pm flag when it
     * schedules. The minute key is not written, and the checks below expect minute 0.
     */
    private void turnOnAt(int hour, boolean pm) {
        mContext.getSharedPreferences(NotificationsManager.NOTIFICATIONS_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(NotificationsManager.PREF_NOTIFICATION_HOUR, hour)
                .putBoolean(NotificationsManager.PREF_NOTIFICATION_PM, pm)
                .commit();
        mManager.turnNotificationsOn();
    }

    @Test
    public void storedPmHourMovesTo24HourAndAPastTimeMovesToTomorrow() {
        turnOnAt(3, true);
        // An hour of 3 with pm set becomes 3 + 12 = 15.
        assertDailyAlarmAt(15, 0);
        turnOnAt(12, true);
        // An hour of 12 with pm set stays 12 rather than becoming 24.
        assertDailyAlarmAt(12, 0);
        // Midnight has always passed today.
        turnOnAt(0, false);
        assertDailyAlarmAt(0, 0);
        assertTrue(mManager.isNotificationsOn());
    }

    @Test
    public void dailyAlarmPostsAReminderThatOpensTheApp() throws Exception {
        mManager.turnNotificationsOn();
        // Sending the alarm's PendingIntent delivers the broadcast, and idling the main looper
        // lets the receiver run.
        scheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
        // get(0) relies on this being the only notification posted in the test.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
