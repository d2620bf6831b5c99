/*
 * Activity that creates or edits one reminder: its title, content, time, date and repeat
 * frequency. A three-row list opens time, date and repeat dialogs, and each dialog writes into the
 * shared calendar, the row maps and the reminder object. The menu's save action copies the text
 * fields into the reminder, writes it to the reminder content provider and schedules an
 * AlarmManager broadcast to AlarmReceiver from the stored row. The delete action asks for
 * confirmation, then cancels the alarm, removes the row and clears any notification with the same
 * id.
 */
package com.allevia.quran.reminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allevia.mtabarak.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ActivityHelper;
import unnamed.ReminderType;
import unnamed.ReminderContract;

public class CreateOrEditAlert extends AppCompatActivity {

    public EditText titleEdit;
    public EditText contentEdit;
    /**
     * 12-hour clock with an AM/PM marker: 14:05 shows as 02:05 followed by the locale's PM marker;
     * shared by onCreate and the time picker callback.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.CANADA);
    /**
     * Zero-padded day, month and two-digit year, separated by slashes.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.CANADA);
    public ContentResolver resolver;
    /**
     * These three maps are the same objects the adapter lists, so a dialog changes a row by
     * putting a new "content" value and calling notifyDataSetChanged; replacing a map with a new
     * one would not show.
     */
    public Map<String, String> timeRow;
    public Map<String, String> dateRow;
    public Map<String, String> repeatRow;

    public String hourlyLabel;
    public String noneLabel;
    /**
     * These English defaults are overwritten from string resources in onCreate.
     */
    public String dailyLabel = "Daily";
    public String weeklyLabel = "Weekly";
    public String monthlyLabel = "Monthly";
    public String yearlyLabel = "Yearly";
    public String repeatTitle;
    /**
     * A position in this array is the frequency saved with a reminder: 0 none, 1 hourly, 2 daily,
     * 3 weekly, 4 monthly, 5 yearly. Reordering it changes what already stored rows mean.
     */
    public String[] repeatOptions;

    /**
     * Holds the chosen moment; the time and date pickers each change only their own fields, so the
     * result combines both choices.
     */
    public Calendar calendar;
    public SimpleAdapter adapter;
    public String dateText;
    public String timeText;
    /**
     * Index into repeatOptions; the repeat dialog overwrites it on every tap, before OK is
     * pressed.
     */
    public int repeatIndex;
    /**
     * Time and frequency track the dialogs as they change; title and content are copied from the
     * text fields only when saving.
     */
    public ReminderItem reminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_or_edit_alert);

        resolver = getContentResolver();

        List<Map<String, String>> entries = new ArrayList<>();
        timeRow = new HashMap<>();
        dateRow = new HashMap<>();
        repeatRow = new HashMap<>();

        this.hourlyLabel = getString(R.string.Hourly);
        this.noneLabel = getString(R.string.None);
        this.dailyLabel = getString(R.string.Daily);
        this.weeklyLabel = getString(R.string.Weekly);
        this.monthlyLabel = getString(R.string.Monthly);
        this.yearlyLabel = getString(R.string.Yearly);
        this.repeatTitle = getString(R.string.repeat);

        repeatOptions = new String[]{noneLabel, hourlyLabel, dailyLabel, weeklyLabel, monthlyLabel, yearlyLabel};

        contentEdit = findViewById(R.id.alert_content);
        titleEdit = findViewById(R.id.alert_title);

        repeatIndex = 0;

        // A "data" extra puts the screen in edit mode and fills the form from it; without one, a
        // new item starts at the current moment with no repeat (index 0).
        reminder = getIntent().getParcelableExtra("data");
        calendar = Calendar.getInstance();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);


        // Must come after setSupportActionBar, or getSupportActionBar inside showUpButton has no
        // toolbar to return.
        showUpButton();

        if (reminder != null) {
            titleEdit.setText(reminder.getTitle());
            contentEdit.setText(reminder.getContent());
            calendar.setTimeInMillis(reminder.getTime());
            // The stored frequency must lie in 0 to 5, since it indexes repeatOptions when the
            // repeat row is filled below.
            repeatIndex = reminder.getFrequency();
            timeText = timeFormat.format(calendar.getTime());
            dateText = dateFormat.format(calendar.getTime());
        } else {
            reminder = new ReminderItem();
            Calendar now = Calendar.getInstance();
            timeText = timeFormat.format(now.getTime());
            dateText = dateFormat.format(now.getTime());
            calendar.setTimeInMillis(now.getTimeInMillis());
            reminder.setTime(now.getTimeInMillis());
            reminder.setFrequency(repeatIndex);
        }

        timeRow.put("header", "Time");
        timeRow.put("content", timeText);

        dateRow.put("header", "Date");
        dateRow.put("content", dateText);

        repeatRow.put("header", repeatTitle);
        repeatRow.put("content", repeatOptions[repeatIndex]);

        // The order of adding fixes the positions at 0 time, 1 date, 2 repeat, which the click
        // switch below depends on.
        entries.add(timeRow);
        entries.add(dateRow);
        entries.add(repeatRow);

        adapter = new SimpleAdapter(this, entries,
                android.R.layout.simple_list_item_2,
                new String[]{"header", "content"},
                new int[]{android.R.id.text1, android.R.id.text2});

        ListView settingsList = findViewById(R.id.alert_settings);
        settingsList.setAdapter(adapter);

        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        buildTimePickerDialog().show();
                        break;
                    case 1:
                        buildDatePickerDialog().show();
                        break;
                    case 2:
                        buildRepeatDialog().show();
                        break;
                }
            }
        });
    }

    /**
     * Opens a 12-hour clock preset to the calendar's hour and minute. Setting a time changes only
     * hour and minute, zeroes the seconds, and pushes the new instant to the time row and the
     * reminder, keeping the chosen date.
     */
    public final TimePickerDialog buildTimePickerDialog() {
        return new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);

                        timeText = timeFormat.format(calendar.getTime());
                        timeRow.put("content", timeText);
                        reminder.setTime(calendar.getTimeInMillis());
                        adapter.notifyDataSetChanged();
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
    }

    /**
     * Opens a date dialog preset from the calendar. Its month is zero-based like Calendar.MONTH,
     * so it passes through unchanged. Setting a date changes only year, month and day, keeping the
     * chosen time.
     */
    public final DatePickerDialog buildDatePickerDialog() {
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);

                        dateText = dateFormat.format(calendar.getTime());
                        dateRow.put("content", dateText);
                        reminder.setTime(calendar.getTimeInMillis());
                        adapter.notifyDataSetChanged();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Past days cannot be picked; the limit is one second before now. The time dialog has no
        // such limit, so a time earlier than now on today's date is still accepted.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        return dialog;
    }

    public final AlertDialog buildRepeatDialog() {
        // Captured when the dialog is built, so Cancel can undo taps that already overwrote
        // repeatIndex.
        final int previousIndex = repeatIndex;
        return new AlertDialog.Builder(this)
                .setTitle(R.string.repeat)
                .setSingleChoiceItems(repeatOptions, repeatIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                repeatIndex = which;
                            }
                        })
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK applies the last tapped index to both the visible row and the
                        // reminder.
                        repeatRow.put("content", repeatOptions[repeatIndex]);
                        reminder.setFrequency(repeatIndex);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repeatIndex = previousIndex;
                        reminder.setFrequency(repeatIndex);
                    }
                })
                .create();
    }

    // --- Alarm/Reminder logic ---

    public final void scheduleAlarm(int reminderId) {
        // Reads the time from the stored row, so the row must be inserted or updated before this
        // call.
        updateAlarm("create", reminderId);
    }

    /**
     * Looks up the reminder row by id and builds a broadcast to AlarmReceiver carrying its id,
     * title and content. "create" sets the alarm for the stored time, "delete" cancels it, deletes
     * the row and clears the notification with that id, and "cancel" only cancels the alarm. Any
     * other mode, or an id with no row, changes nothing.
     */
    public final void updateAlarm(String mode, int reminderId) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Uri itemUri = ContentUris.withAppendedId(ReminderContract.AlarmEntry.CONTENT_URI, reminderId);
        Cursor cursor = getContentResolver().query(itemUri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("_id", cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
                intent.putExtra("content", cursor.getString(cursor.getColumnIndexOrThrow("content")));
                PendingIntent alarmPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Using reminderId as the request code gives each reminder its own
                    // PendingIntent. A later cancel with the same id and target matches the alarm
                    // set earlier, because extras play no part in matching. FLAG_UPDATE_CURRENT
                    // puts the new extras into an existing one, and API 31 and up require a
                    // mutability flag.
                    alarmPendingIntent = PendingIntent.getBroadcast(this, reminderId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    alarmPendingIntent = PendingIntent.getBroadcast(this, reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Epoch milliseconds, as RTC_WAKEUP expects; the value comes from the calendar's
                // getTimeInMillis through the reminder.
                long alertTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                if (mode.equals("create")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // API 31+: the user can withdraw exact alarms, and an exact one then throws,
                        // so an inexact one is set instead.
                        if (alarmMgr.canScheduleExactAlarms()) {
                            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, alarmPendingIntent);
                        } else {
                            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, alarmPendingIntent);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // API 19 to 30
                        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alertTime, alarmPendingIntent);
                    } else {
                        // Below API 19
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, alertTime, alarmPendingIntent);
                    }
                } else if (mode.equals("delete")) {
                    alarmMgr.cancel(alarmPendingIntent);
                    NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The row is deleted only after the cursor values above were read to build the
                    // matching PendingIntent.
                    getContentResolver().delete(itemUri, null, null);
                    notificationMgr.cancel(reminderId);
                } else if (mode.equals("cancel")) {
                    alarmMgr.cancel(alarmPendingIntent);
                }
            }
            cursor.close();
        }
    }

    public final void saveReminder() {
        // An empty title blocks the save and keeps the editor open with a message; empty content
        // is allowed.
        if (!titleEdit.getText().toString().isEmpty()) {
            reminder.setTitle(titleEdit.getText().toString());
            reminder.setContent(contentEdit.getText().toString());
            persistReminder(reminder);
            closeEditor();
        } else {
            showToast(getString(R.string.empty_name));
        }
    }

    public final void persistReminder(ReminderItem reminder) {
        // An id above zero means an existing row. The old alarm is cancelled, the row is updated,
        // and only then is the alarm scheduled, so scheduleAlarm reads the new time and frequency.
        if (reminder.getId() > 0) {
            updateAlarm("cancel", reminder.getId());
            ContentValues valueUpdate = new ContentValues();
            valueUpdate.put("title", reminder.getTitle());
            valueUpdate.put("content", reminder.getContent());
            valueUpdate.put("time", reminder.getTime());
            valueUpdate.put("frequency", reminder.getFrequency());
            Uri currentUri = ContentUris.withAppendedId(ReminderContract.AlarmEntry.CONTENT_URI, reminder.getId());
            resolver.update(currentUri, valueUpdate, null, null);
            scheduleAlarm(reminder.getId());
        } else {
            ContentValues values = new ContentValues();
            values.put("type", ReminderType.ALERT.getValue());
            values.put("title", reminder.getTitle());
            values.put("content", reminder.getContent());
            values.put("time", reminder.getTime());
            values.put("frequency", reminder.getFrequency());
            Uri uri = resolver.insert(ReminderContract.AlarmEntry.CONTENT_URI, values);
            if (uri != null) {
                // The provider's returned URI ends in the new row id. If insert returns null, no
                // alarm is set, yet saveReminder still closes the editor.
                int reminderId = Integer.parseInt(uri.getLastPathSegment());
                scheduleAlarm(reminderId);
            }
        }
    }

    public final AlertDialog buildDeleteDialog(final ReminderItem reminder) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.delete_prompt)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteReminder(reminder);
                    }
                })
                .setNegativeButton(R.string.txtNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public final void deleteReminder(ReminderItem reminder) {
        if (reminder != null) {
            // An id of -1 closes the editor without touching the provider or AlarmManager.
            if (reminder.getId() == -1) {
                closeEditor();
            } else {
                updateAlarm("delete", reminder.getId());
                closeEditor();
            }
        } else {
            closeEditor();
        }
    }

    public final void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            // Failures while showing the message are ignored
        }
    }

    public final void closeEditor() {
        ActivityHelper.finish(this);
    }

    // Shows the up button in the toolbar set as action bar; onOptionsItemSelected handles it.
    public final void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving any edits.
        closeEditor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_or_edit_alert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_create_alert) {
            this.saveReminder();
        } else if (id == R.id.action_del_alert) {
            buildDeleteDialog(this.reminder).show();
        } else if (id == android.R.id.home) {
            closeEditor();
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }
}
