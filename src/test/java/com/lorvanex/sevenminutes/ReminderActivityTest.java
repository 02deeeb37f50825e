/*
 * Opens ReminderActivity and works its toggle, time picker and menu as a user would, then checks
 * what reached storage and AlarmManager. Stored values live in NotificationsManager's preference
 * file, and alarms are checked with NotificationsManagerTest's helpers. Each test starts from
 * empty preferences, because Robolectric resets app state between tests.
 */
package com.lorvanex.sevenminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private ReminderActivity mActivity;
    private ToggleButton mToggle;
    private TimePicker mPicker;
    private SharedPreferences mPrefs;

    @Before
    public void openReminder() {
        mActivity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        mToggle = mActivity.findViewById(R.id.reminderToggleButton);
        mPicker = mActivity.findViewById(R.id.reminderTimePicker);
        mPrefs = mActivity.getSharedPreferences(NotificationsManager.NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void firstVisitShowsReminderOnAtSevenAndUpStoresNothing() {
        // With empty preferences the screen shows its defaults: reminder on, at 7:00.
        assertTrue(mToggle.isChecked());
        assertEquals(7, (int) mPicker.getCurrentHour());
        assertEquals(0, (int) mPicker.getCurrentMinute());

        mPicker.setCurrentHour(18);
        // Up leaves without saving, so the 18 set above is dropped and neither a key nor an alarm
        // exists.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mPrefs.getAll().isEmpty());
        assertNull(NotificationsManagerTest.scheduledAlarm());
    }

    @Test
    public void saveStoresTheTimeSchedulesOrCancelsTheAlarmAndGoesUp() {
        mPicker.setCurrentHour(18);
        mPicker.setCurrentMinute(30);
        // Save stores 18 and 30 and schedules the daily alarm for 18:30.
        shadowOf(mActivity).clickMenuItem(R.id.menu_save);

        assertEquals(18, mPrefs.getInt(NotificationsManager.PREF_NOTIFICATION_HOUR, 0));
        assertEquals(30, mPrefs.getInt(NotificationsManager.PREF_NOTIFICATION_MINUTE, 0));
        NotificationsManagerTest.assertDailyAlarmAt(18, 30);
        // The flag is checked with a default of false, so true here means it was really stored.
        assertTrue(mPrefs.getBoolean(NotificationsManager.PREF_NOTIFICATIONS_ON, false));
        // Robolectric records no navigateUpTo: the check is on the intent that Save goes up to.
        assertEquals(MainActivity.class.getName(),
                mActivity.getSupportParentActivityIntent().getComponent().getClassName());

        // Unchecking and saving again cancels the 18:30 alarm. Reading the flag with a default of
        // true shows that false was really stored.
        mToggle.setChecked(false);
        shadowOf(mActivity).clickMenuItem(R.id.menu_save);
        assertNull(NotificationsManagerTest.scheduledAlarm());
        assertFalse(mPrefs.getBoolean(NotificationsManager.PREF_NOTIFICATIONS_ON, true));
    }
}
