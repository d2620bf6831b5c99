/*
 * A worker-thread service that handles "CREATE", "CANCEL" and "DELETE" intents for a reminder id.
 * It loads the alarm row and rebuilds the pending broadcast that AlarmReceiver uses, with the same
 * target and the id as request code. With it, CREATE schedules the alarm and CANCEL or DELETE
 * cancel the matching one. DELETE also removes the row and its notification. Actions outside the
 * filter are ignored.
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import unnamed.ReminderContract;

public class AlarmService_ extends IntentService
{

    public IntentFilter actionFilter;

    public AlarmService_()
    {
        super("AlarmService");
        // Used only by matchAction to accept these three action strings.
        actionFilter = new IntentFilter();
        actionFilter.addAction("CREATE");
        actionFilter.addAction("CANCEL");
        actionFilter.addAction("DELETE");
    }

    public final void handleAction(String action, int _id)
    {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Uri uri = ContentUris.withAppendedId(ReminderContract.AlarmEntry.CONTENT_URI, _id);
        Cursor c = getContentResolver().query(uri, null, null, null, null);

        // With no row, nothing happens, so a DELETE for a missing row cancels no alarm.
        if (c != null && c.moveToFirst())
        {
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("_id", c.getInt(c.getColumnIndexOrThrow("_id")));
            intent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
            intent.putExtra("content", c.getString(c.getColumnIndexOrThrow("content")));

            // The extras play no part in matching a pending intent, so cancel finds the alarm that
            // scheduleAlarm or an earlier CREATE set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, _id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            long alarmTime = c.getLong(c.getColumnIndexOrThrow("time"));

            if ("CREATE".equals(action))
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
                {
                    // Exact alarms withdrawn by the user make setExact throw, so an inexact one is set.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
                else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
                else
                {
                    am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
            }
            else if ("DELETE".equals(action))
            {
                am.cancel(pendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The row is deleted after the values have been read and the alarm cancelled; the
                // notification is then cancelled by the same id.
                getContentResolver().delete(uri, null, null);
                mNotificationManager.cancel(_id);
            }
            else if ("CANCEL".equals(action))
            {
                am.cancel(pendingIntent);
            }

            c.close();
        }
        else if (c != null)
        {
            c.close();
        }
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();
        // The id defaults to 0 when the extra is absent.
        int _id = intent.getIntExtra("_id", 0);

        if (actionFilter.matchAction(action))
        {
            handleAction(action, _id);
        }

    }
}
