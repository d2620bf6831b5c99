/*
 * Drives one reminder through the app the way a user would, inside Robolectric. The alert list's
 * add menu item opens the editor, and the editor saves a titled alert and finishes. The list,
 * paused while the editor was open and resumed afterwards, must then show exactly one row.
 * AlarmManager must hold one RTC_WAKEUP alarm, and handing that alarm's intent to AlarmReceiver
 * must post one notification. The expected time comes from the stored row, so the row's date text
 * and the alarm trigger are both checked against the same value.
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allevia.mtabarak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ReminderContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alert made on the add screen is listed, its alarm is set, and firing it notifies. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    @Test
    public void createdAlertIsListedScheduledAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AlarmActivity> list = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class)).setup();
        // The list must start with no rows; a leftover alert would throw off every later count.
        assertEquals(0, list.get().alertList.getAdapter().getCount());

        shadowOf(list.get()).clickMenuItem(R.id.action_add_alert);
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CreateOrEditAlert.class.getName(), add.getComponent().getClassName());
        // The add action passes no "data" extra; the editor is then used to create an alert.
        assertFalse(add.hasExtra("data"));

        list.pause();
        CreateOrEditAlert editor = Robolectric.buildActivity(CreateOrEditAlert.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.alert_title)).setText("Read Al-Mulk");
        ((EditText) editor.findViewById(R.id.alert_content)).setText("Before sleep");
        shadowOf(editor).clickMenuItem(R.id.action_create_alert);
        // Saving finishes the editor, so the finishing flag shows the create action went through.
        assertTrue(editor.isFinishing());

        list.resume();
        ListView rows = list.get().alertList;
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Read Al-Mulk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        long time = storedTime();
        // In the pattern, '' gives one literal apostrophe before the two-digit year; the row's
        // second line must match this pattern in Locale.CANADA exactly.
        assertEquals(new SimpleDateFormat("HH:mm, MMM d ''yy", Locale.CANADA).format(time),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        // getNextScheduledAlarm removes the alarm it returns, so null here means only one alarm
        // was set.
        assertNull(alarms.getNextScheduledAlarm());

        // The PendingIntent is unpacked to the intent AlarmManager would deliver, and the test
        // delivers it by calling onReceive itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Read Al-Mulk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Before sleep", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("alarm_admin_channel", n.getChannelId());
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Reads the time column of the first provider row, which is the alert just saved since it is
     * the only one; the test fails if the provider is empty.
     */
    private static long storedTime() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ReminderContract.AlarmEntry.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow("time"));
        }
    }
}
