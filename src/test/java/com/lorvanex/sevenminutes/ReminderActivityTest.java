package com.lorvanex.sevenminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Test
    public void firstVisitShowsReminderOnAtSeven() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.reminderToggleButton);
        TimePicker picker = activity.findViewById(R.id.reminderTimePicker);

        assertTrue(toggle.isChecked());
        assertEquals(7, (int) picker.getCurrentHour());
        assertEquals(0, (int) picker.getCurrentMinute());
    }
}
