/*
 * Exercises the alert editor against the reminder content provider, the alarm manager shadow and
 * the notification manager. Rows are inserted directly through
 * ReminderContract.AlarmEntry.CONTENT_URI and opened the way AlarmActivity opens them, with a
 * started intent carrying a "data" extra. They are then edited through the time, date and repeat
 * dialogs and saved or deleted from the menu. Each test checks the provider rows, the scheduled
 * alarms and the intents they carry, and, for delete, the notification posted under the alert's
 * row id. Alarms are fired by calling AlarmReceiver.onReceive with the saved intent rather than by
 * advancing the clock.
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.allevia.mtabarak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import unnamed.ReminderContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CreateOrEditAlert: an empty title is refused, an opened alert is updated in place, delete removes it with its alarm and notification. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrEditAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * clear() drops the current seconds and milliseconds, so the value is exact to the minute in
     * the default time zone; months are zero-based, hence the Calendar constants.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * The row id is the last path segment of the inserted row's URI, narrowed to int as it is
     * later read from the "_id" extra.
     */
    private int insertAlert(String title, long time) {
        ContentValues v = new ContentValues();
        v.put("type", "alert");
        v.put("title", title);
        v.put("content", "old text");
        v.put("time", time);
        v.put("frequency", 0);
        return (int) ContentUris.parseId(app.getContentResolver().insert(ReminderContract.AlarmEntry.CONTENT_URI, v));
    }

    /** Taps the first alert in AlarmActivity and opens the editor with the intent it sends. */
    private CreateOrEditAlert openFirstFromList() {
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // In the delete test, position 0 must be the "Doomed" row, because the editor opened here
        // is the one whose delete is confirmed.
        shadowOf(list.alertList).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The "data" extra marks an existing alert to edit; newEditor sends none and so stands for
        // a new alert.
        assertTrue(edit.hasExtra("data"));
        return Robolectric.buildActivity(CreateOrEditAlert.class, edit).setup().get();
    }

    private Cursor alerts() {
        return app.getContentResolver().query(ReminderContract.AlarmEntry.CONTENT_URI, null, null, null, null);
    }

    /** The editor as the add action opens it. */
    private CreateOrEditAlert newEditor() {
        return Robolectric.buildActivity(CreateOrEditAlert.class, new Intent(app, CreateOrEditAlert.class)).setup().get();
    }

    private static Dialog clickSetting(CreateOrEditAlert editor, int row) {
        // Rows of the settings list as used here: 0 opens the time dialog, 1 the date dialog and 2
        // the repeat dialog.
        shadowOf((ListView) editor.findViewById(R.id.alert_settings)).performItemClick(row);
        return ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons report their click through the main looper. */
    private static void press(Button button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyTitleIsRefused() {
        CreateOrEditAlert editor = newEditor();
        ((EditText) editor.findViewById(R.id.alert_content)).setText("text only");
        // Only the content is filled in, so the title stays empty.
        shadowOf(editor).clickMenuItem(R.id.action_create_alert);

        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        // The editor stays open so the title can still be entered, and neither a row nor an alarm
        // is written.
        assertFalse(editor.isFinishing());
        try (Cursor c = alerts()) {
            assertEquals(0, c.getCount());
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void editingUpdatesTheAlertAndReschedulesIt() {
        int id = insertAlert("Old title", at(2039, Calendar.JANUARY, 2, 3, 4));
        CreateOrEditAlert editor = openFirstFromList();
        EditText title = editor.findViewById(R.id.alert_title);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");

        TimePickerDialog time = (TimePickerDialog) clickSetting(editor, 0);
        // Hour and minute in 24-hour form.
        time.updateTime(7, 45);
        press(time.getButton(DialogInterface.BUTTON_POSITIVE));
        DatePickerDialog date = (DatePickerDialog) clickSetting(editor, 1);
        date.updateDate(2040, Calendar.JUNE, 10);
        press(date.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog repeat = (AlertDialog) clickSetting(editor, 2);
        // Repeat choice 3 is shown as Weekly and is stored as frequency 3.
        shadowOf(repeat.getListView()).performItemClick(3);
        press(repeat.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.Weekly), ((Map<?, ?>) editor.adapter.getItem(2)).get("content"));
        // The date row reads day/month/two-digit year, so 10 June 2040 shows as "10/06/40".
        assertEquals("10/06/40", ((Map<?, ?>) editor.adapter.getItem(1)).get("content"));

        // Saving updates the opened row instead of inserting a new one, so the count stays 1 and
        // the _id is unchanged.
        shadowOf(editor).clickMenuItem(R.id.action_create_alert);
        assertTrue(editor.isFinishing());
        long expected = at(2040, Calendar.JUNE, 10, 7, 45);
        try (Cursor c = alerts()) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getInt(c.getColumnIndexOrThrow("_id")));
            assertEquals("New title", c.getString(c.getColumnIndexOrThrow("title")));
            assertEquals(expected, c.getLong(c.getColumnIndexOrThrow("time")));
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("frequency")));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(expected, alarm.triggerAtTime);
        // Exactly one alarm is pending, set at the new date combined with the new time.
        assertNull(alarms.getNextScheduledAlarm());
        // The alarm carries the edited title, which its notification shows (not the one of the old PendingIntent).
        assertEquals("New title", shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheAlertItsAlarmAndNotification() {
        int doomed = insertAlert("Doomed", at(2039, Calendar.JANUARY, 2, 3, 4));
        int keep = insertAlert("Kept", at(2039, Calendar.FEBRUARY, 2, 3, 4));
        CreateOrEditAlert editor = openFirstFromList();
        // Rows inserted directly have no alarms, so both are scheduled by id through the editor.
        editor.scheduleAlarm(doomed);
        editor.scheduleAlarm(keep);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Only the doomed alert's alarm is fired, so only it has a posted notification before
            // the delete.
            if (fired.getIntExtra("_id", -1) == doomed) new AlarmReceiver().onReceive(app, fired);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(doomed));
        shadowOf(editor).clickMenuItem(R.id.action_del_alert);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Delete first asks for confirmation; nothing is removed and the editor stays open until
        // the positive button is pressed.
        assertFalse(editor.isFinishing());
        press(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(editor.isFinishing());
        try (Cursor c = alerts()) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(keep, c.getInt(c.getColumnIndexOrThrow("_id")));
        }
        assertNull(shadowOf(nm).getNotification(doomed));
        // The kept alert's alarm survives and still fires a notification with its own title.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent left = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(keep, left.getIntExtra("_id", -1));
        new AlarmReceiver().onReceive(app, left);
        assertEquals("Kept", shadowOf(nm).getNotification(keep).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Deleting an alert that was never saved just closes the editor.
        CreateOrEditAlert fresh = newEditor();
        // A never-saved alert has no row, alarm or notification to remove, so the count stays at
        // the one kept row.
        shadowOf(fresh).clickMenuItem(R.id.action_del_alert);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(fresh.isFinishing());
        try (Cursor c = alerts()) {
            assertEquals(1, c.getCount());
        }
    }
}
