/*
 * Handles alarm broadcasts for reminders. scheduleAlarm loads the alarm row for an id and
 * schedules a broadcast back to this receiver, carrying the id, title and content as extras.
 * onReceive reads the reminder row. For a repeating reminder it moves the time forward one step,
 * writes it to the alarm row and reschedules. It then posts a high-priority notification that
 * opens AlarmActivity. On O and later, each delivery deletes every notification channel and
 * recreates "alarm_admin_channel".
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.allevia.mtabarak.R;

import java.util.Calendar;
import java.util.List;

import unnamed.ReminderContract;

public class AlarmReceiver extends WakefulBroadcastReceiver
{

    // Schedules the alarm of the given reminder when the action is "create".
    public final void scheduleAlarm(String action, int _id, Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If there is no row for the id, nothing is scheduled and the cursor is only closed.
        Uri uri = ContentUris.withAppendedId(ReminderContract.AlarmEntry.CONTENT_URI, _id);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);

        if (c != null && c.moveToFirst())
        {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // The extras are copied from the row when the alarm is scheduled, and onReceive reads
            // them back for the notification text.
            intent.putExtra("_id", c.getInt(c.getColumnIndexOrThrow("_id")));
            intent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
            intent.putExtra("content", c.getString(c.getColumnIndexOrThrow("content")));

            // The reminder id is the request code, so each reminder has its own pending broadcast.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one. AlarmService_ builds the
            // same intent, so its cancel matches this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, _id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            long alarmTime = c.getLong(c.getColumnIndexOrThrow("time"));

            // Any action other than "create" schedules nothing; the row is read and the cursor
            // closed.
            if (action.equals("create"))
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
            c.close();
        }
        else if (c != null)
        {
            c.close();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The id is -1 when the extra is absent.
        int _id = intent.getIntExtra("_id", -1);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        if (context == null)
        {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null)
        {
            return;
        }

        // The reminder is read from the reminder table, while rescheduling writes to the alarm
        // table under the same id.
        Uri uri = ContentUris.withAppendedId(ReminderContract.ReminderEntry.CONTENT_URI, _id);
        Cursor c = cr.query(uri, null, null, null, null);
        if (c != null && c.moveToFirst())
        {
            int frequency = c.getInt(c.getColumnIndexOrThrow("frequency"));

            Calendar calendar = Calendar.getInstance();
            // The next time is counted from the stored time, not from now. Example: a monthly
            // reminder stored for 31 January moves to the last day of February, because Calendar
            // clamps the day of month.
            calendar.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("time")));
            c.close();

            // Frequency 0 or below is one-off and is not rescheduled. Values 1 to 5 add an hour,
            // day, week, month or year. A value above 5 adds nothing, yet the unchanged time is
            // still written and rescheduled.
            if (frequency > 0)
            {
                if (frequency == 1)
                    calendar.add(Calendar.HOUR, 1);
                else if (frequency == 2)
                    calendar.add(Calendar.DATE, 1);
                else if (frequency == 3)
                    calendar.add(Calendar.DATE, 7);
                else if (frequency == 4)
                    calendar.add(Calendar.MONTH, 1);
                else if (frequency == 5)
                    calendar.add(Calendar.YEAR, 1);

                ContentValues values = new ContentValues();
                values.put("time", calendar.getTimeInMillis());

                // Creating new alarm for the future
                uri = ContentUris.withAppendedId(ReminderContract.AlarmEntry.CONTENT_URI, _id);
                // The update must come before scheduleAlarm, which reads the new time back from
                // this same alarm row.
                context.getContentResolver().update(uri, values, null, null);
                scheduleAlarm("create", _id, context);
            }

            Intent alarmListIntent = new Intent(context, AlarmActivity.class);
            alarmListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Android S and later require a mutability flag; older versions use a one-shot intent.
            // Request code 0 is shared, so every notification opens the same activity intent.
            PendingIntent pendingIntent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ?
                    PendingIntent.getActivity(context, 0, alarmListIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, 0, alarmListIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(content);

            // An android.resource URI that points to the tone1 raw resource by its numeric id.
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + R.raw.tone1);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "alarm_admin_channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(0)
                    .setStyle(bigTextStyle).setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); // Vibration on Notification

            // Before O the sound is set per notification; from O on it comes from the channel
            // created below.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)// pre OREO
                mBuilder.setSound(soundUri);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//OREO
            {
                // Delete all existing notification channels
                if (mNotificationManager != null)
                {
                    List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
                    for (int ii = 0;
                            (notificationChannels != null) && ii < notificationChannels.size();
                            ii++)
                    {
                        try
                        {
                            mNotificationManager.deleteNotificationChannel(notificationChannels.get(ii).getId());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                NotificationChannel mChannel = new NotificationChannel
                        (
                                "alarm_admin_channel",
                                "Quran",
                                NotificationManager.IMPORTANCE_HIGH
                        );
                mChannel.setLightColor(Color.GRAY);
                mChannel.enableLights(true);
                mChannel.setSound
                        (
                                soundUri,
                                new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .build()
                        );

                if (mNotificationManager != null)
                {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
            // The reminder id is the notification id, so a later alarm for the same reminder
            // replaces its notification, and AlarmService_ cancels it by the same id.
            mNotificationManager.notify(_id, mBuilder.build());
        }
        else if (c != null)
        {
            c.close();
        }
    }
}
