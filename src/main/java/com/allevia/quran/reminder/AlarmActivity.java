/*
 * Shows the reminder provider's alerts as a two-line list of title and formatted time, and sends a
 * tap or the add action to CreateOrEditAlert. onResume calls loadAlerts, which rebuilds both the
 * alerts list and the adapter rows from a fresh query, so the list held here and the rows on
 * screen line up by position.
 */
package com.allevia.quran.reminder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.mtabarak.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ReminderContract;

/**
 * Lists the alerts that ReminderContentProvider holds; a tap edits one, the add action makes one.
 */
public class AlarmActivity extends AppCompatActivity {
    public ListView alertList;
    public final List<ReminderItem> alerts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        alertList = findViewById(R.id.alarm_list);
        // The position indexes alerts directly, which holds because loadAlerts adds to alerts and
        // to rows in the same order; the chosen ReminderItem goes along as the data extra.
        alertList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, CreateOrEditAlert.class).putExtra("data", alerts.get(position))));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlerts();
    }

    /** Reads the alerts again, so the list is fresh whenever the screen comes back. */
    public final void loadAlerts() {
        // Clearing first keeps alerts from an earlier resume out of the list.
        alerts.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        // The sort order asks the provider for the alerts ordered by their time column.
        Cursor cursor = getContentResolver().query(ReminderContract.AlarmEntry.CONTENT_URI, null, null, null, "time");
        // A null cursor leaves both lists empty and still sets an empty adapter.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReminderItem alert = new ReminderItem(cursor);
                alerts.add(alert);
                Map<String, String> row = new HashMap<>();
                row.put("title", alert.getTitle());
                row.put("time", alert.getFormattedTime());
                rows.add(row);
            }
            cursor.close();
        }
        alertList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_alert) {
            startActivity(new Intent(this, CreateOrEditAlert.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
