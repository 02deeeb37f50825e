/*
 * Runs once for each delivered broadcast and keeps no state between them. It builds a
 * PendingIntent for MainActivity, wraps it in a notification titled with the app name and showing
 * the reminder text, and posts it through the system NotificationManager.
 */
package com.lorvanex.sevenminutes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives NotificationsManager's daily broadcast and posts the workout reminder, which opens
 * MainActivity when tapped.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 and an intent with no extras mean every broadcast maps to the same
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes rather than duplicates.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With auto-cancel set, the notification is removed once tapped, and the tap launches
        // contentIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, a new reminder replaces an earlier one that was never dismissed
        // instead of stacking beside it.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
