/*
 * Walks every reminder row. For each ALERT reminder whose time is still in the future, it starts
 * AlarmService_ with "CREATE" and the row's id so the alarm is scheduled again. Past and non-ALERT
 * rows are skipped, and the cursor is closed in finally even if a row read throws.
 */
package com.allevia.quran.reminder;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

import unnamed.ReminderContract;
import unnamed.ReminderType;

public class AlarmSetter extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ReminderContract.ReminderEntry.CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.moveToFirst())
        {
            try
            {
                do
                {
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));

                    // The current time is read again for each row. Reminders already due are not
                    // scheduled, so they get no alarm and no next occurrence.
                    if (ReminderType.fromValue(type) == ReminderType.ALERT && time > Calendar.getInstance().getTimeInMillis())
                    {
                        Intent alarmIntent = new Intent(context, AlarmService_.class);
                        alarmIntent.setAction("CREATE");
                        // The service looks up the alarm row under this same id before scheduling.
                        alarmIntent.putExtra("_id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                        context.startService(alarmIntent);
                    }
                }
                while (cursor.moveToNext());
            }
            finally
            {
                cursor.close();
            }
        }
        else if (cursor != null)
        {
            cursor.close();
        }

    }
}
