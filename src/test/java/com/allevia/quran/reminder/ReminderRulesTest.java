/*
 * Checks the reminder rules underneath the screens by writing rows straight into the content
 * provider. The helpers insert rows, read one column back as text and build calendar times.
 * runService runs AlarmService_ under Robolectric and drains all loopers so its background work
 * ends before anything is asserted. The tests cover the provider's collection, item and combined
 * URIs and the URIs it refuses. They also cover how AlarmReceiver moves an alert on by its
 * frequency, how the boot broadcast starts the service for future alerts only, and how the
 * service's CREATE, CANCEL and DELETE actions change alarms, notifications and rows.
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import unnamed.ReminderContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules behind the reminders: the provider's URIs, AlarmReceiver's next times, AlarmSetter after boot, AlarmService_. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {
    private static final long HOUR = 3_600_000L;
    private static final Uri ALERTS = ReminderContract.AlarmEntry.CONTENT_URI;
    /**
     * Notes have no URI constant in the contract here; their collection is the contract's base URI
     * with "note" appended.
     */
    private static final Uri NOTES = Uri.withAppendedPath(ReminderContract.CONTENT_URI, "note");
    /**
     * ALL spans alerts and notes together, as the combined listings in providerUris show.
     */
    private static final Uri ALL = ReminderContract.ReminderEntry.CONTENT_URI;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Inserts into the collection for the type and returns the new id. Only "note" goes to NOTES;
     * any other type goes to ALERTS. The assertion requires the returned URI to be that collection
     * plus one id segment; for example, base/5 with its last segment cut off gives base.
     */
    private int insert(String type, String title, long time, int frequency) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("title", title);
        v.put("time", time);
        v.put("frequency", frequency);
        Uri base = type.equals("note") ? NOTES : ALERTS;
        Uri row = cr.insert(base, v);
        assertEquals(base, Uri.parse(row.toString().substring(0, row.toString().lastIndexOf('/'))));
        return (int) ContentUris.parseId(row);
    }

    /**
     * Joins one column of every row under uri, sorted by title, with single spaces between values;
     * titles A and B give "A B", and no rows give "".
     */
    private String column(Uri uri, String name) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = cr.query(uri, null, null, null, "title")) {
            while (c.moveToNext()) out.append(' ').append(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return out.toString().trim();
    }

    /**
     * Builds local time at the given hour and 30 minutes, with seconds and millis zero because
     * clear() resets every field first; month is Calendar's zero-based constant.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 30);
        return c.getTimeInMillis();
    }

    /** Runs AlarmService_ with the intent as Android would, and waits for its worker thread. */
    private static void runService(Intent intent) {
        // startCommand delivers the intent to onStartCommand after create, as Android would.
        Robolectric.buildService(AlarmService_.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    }

    /**
     * Builds a service intent with the action and the row id under "_id".
     */
    private Intent service(String action, int id) {
        return new Intent(app, AlarmService_.class).setAction(action).putExtra("_id", id);
    }

    @Test
    public void providerUris() {
        int a = insert("alert", "A", 1, 0);
        int b = insert("alert", "B", 1, 0);
        int n = insert("note", "N", 1, 0);
        assertEquals("A B", column(ALERTS, "title"));
        assertEquals("N", column(NOTES, "title"));
        assertEquals("A B N", column(ALL, "title"));
        // Item URIs resolve under each collection, and under ALL for an id from either type.
        assertEquals("B", column(ContentUris.withAppendedId(ALERTS, b), "title"));
        assertEquals("N", column(ContentUris.withAppendedId(NOTES, n), "title"));
        assertEquals("A", column(ContentUris.withAppendedId(ALL, a), "title"));

        ContentValues v = new ContentValues();
        v.put("title", "A2");
        assertEquals(1, cr.update(ContentUris.withAppendedId(ALERTS, a), v, null, null));
        v.put("title", "N2");
        assertEquals(1, cr.update(ContentUris.withAppendedId(NOTES, n), v, null, null));
        // Updates made through either collection's item URI show up in the combined listing.
        assertEquals("A2 B N2", column(ALL, "title"));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(ALERTS, a), null, null));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(NOTES, n), null, null));
        assertEquals("B", column(ALL, "title"));
        // A collection URI deletes only its own type, as its query shows.
        insert("note", "N3", 1, 0);
        assertEquals(0, cr.delete(ALERTS, "title = ?", new String[]{"N3"}));
        assertEquals(1, cr.delete(NOTES, null, null));

        // An unknown path segment is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> cr.query(Uri.withAppendedPath(ReminderContract.CONTENT_URI, "other"), null, null, null, null));
        // ALL is read-only: insert, update and an item delete through it all throw, and the final
        // listing shows B survived.
        assertThrows(IllegalArgumentException.class, () -> cr.insert(ALL, v));
        assertThrows(IllegalArgumentException.class, () -> cr.update(ALL, v, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(ContentUris.withAppendedId(ALL, b), null, null));
        assertEquals("B", column(ALL, "title"));
    }

    /**
     * Frequencies 1..5 move the alert on and reschedule it; 0 leaves it alone. Also guards scheduleAlarm's
     * PendingIntent against the target-SDK-34 rule (Android throws without FLAG_IMMUTABLE or FLAG_MUTABLE;
     * Robolectric does not check, so the flag is asserted).
     */
    @Test
    public void receiverSetsNextTimeByFrequencyAndNotifies() {
        // The expected times are indexed by frequency. Frequency 0 keeps the start time; 1 adds an
        // hour, 2 a day, 3 a week, 4 a month and 5 a year, each keeping the :30 minutes. The start
        // is the last day of a 31-day month, so frequency 4 must land on the 28th of the shorter
        // month that follows.
        long start = at(2031, Calendar.JANUARY, 31, 9);
        long[] next = {start, at(2031, Calendar.JANUARY, 31, 10), at(2031, Calendar.FEBRUARY, 1, 9),
                at(2031, Calendar.FEBRUARY, 7, 9), at(2031, Calendar.FEBRUARY, 28, 9), at(2032, Calendar.JANUARY, 31, 9)};
        ShadowNotificationManager notes = shadowOf(nm);
        // Each round inserts a fresh alert, so the alarm and notification checks concern that id
        // alone.
        for (int frequency = 0; frequency <= 5; frequency++) {
            int id = insert("alert", "T" + frequency, start, frequency);
            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
                    .putExtra("_id", id).putExtra("title", "T").putExtra("content", "C"));
            // column returns the time as text, so the expected millis are compared as a string.
            assertEquals("frequency " + frequency, String.valueOf(next[frequency]),
                    column(ContentUris.withAppendedId(ALERTS, id), "time"));
            // The notification is looked up under the row id, so it must be posted with that id.
            Notification posted = notes.getNotification(id);
            assertNotNull(posted);
            assertEquals("alarm_admin_channel", posted.getChannelId());

            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            if (frequency == 0) {
                // Frequency 0 still notifies but schedules nothing.
                assertNull(alarm);
                continue;
            }
            assertEquals(next[frequency], alarm.triggerAtTime);
            assertTrue((shadowOf(alarm.operation).getFlags()
                    & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
            Intent again = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(id, again.getIntExtra("_id", -1));
            assertEquals("T" + frequency, again.getStringExtra("title"));
            // A second poll must return null: each firing schedules one alarm.
            assertNull(alarms.getNextScheduledAlarm());
        }
        // The alarm of a reminder deleted meanwhile posts nothing.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("_id", 999));
        // Six notifications, one for each frequency from 0 to 5; id 999 has no row, so it added
        // none.
        assertEquals(6, notes.size());
    }

    @Test
    public void bootRecreatesOnlyFutureAlerts() {
        // Times are taken from the real clock so that one alert lies ahead of now and one behind
        // it; the note lies ahead but is not an alert.
        long now = System.currentTimeMillis();
        int alert = insert("alert", "future", now + 5 * HOUR, 0);
        insert("alert", "past", now - HOUR, 0);
        insert("note", "note", now + 2 * HOUR, 0);

        // The boot broadcast is limited to the app's package, and idling the main looper delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // Exactly one service start is expected, with action CREATE and the future alert's id; the
        // past alert and the note start nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService_.class.getName(), started.getComponent().getClassName());
        assertEquals("CREATE", started.getAction());
        assertEquals(alert, started.getIntExtra("_id", -1));
        assertNull(shadowOf(app).getNextStartedService());

        // The broadcast only starts the service; the alarm exists only after the service has run.
        runService(started);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 5 * HOUR, alarm.triggerAtTime);
        assertEquals(alert, shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", -1));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void serviceCancelsAndDeletes() {
        // The row is an hour ahead, so CREATE has a future time to schedule.
        int id = insert("alert", "A", System.currentTimeMillis() + HOUR, 0);
        runService(service("CREATE", id));
        assertEquals(1, alarms.getScheduledAlarms().size());
        runService(service("CANCEL", id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        runService(service("CREATE", id));
        // id + 1 names no row, so this CREATE adds no alarm and the count stays at 1.
        runService(service("CREATE", id + 1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A notification is posted under the row id so that DELETE can be seen to cancel it.
        nm.notify(id, new Notification());
        runService(service("DELETE", id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());
        // DELETE also removes the row, so the combined listing is empty.
        assertEquals("", column(ALL, "title"));
    }
}
