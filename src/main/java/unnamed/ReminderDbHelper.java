/*
 * Creates the reminders table at version 1, where AUTOINCREMENT never reuses an id and type is the
 * only column that must be set. Any upgrade drops the table and builds it again, so every stored
 * reminder is lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database behind ReminderContentProvider: one table, "reminders".
 */
public class ReminderDbHelper extends SQLiteOpenHelper {

    public ReminderDbHelper(Context context) {
        super(context, "reminders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, "
                + "title TEXT, content TEXT, time INTEGER, frequency INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS reminders");
        onCreate(db);
    }
}
