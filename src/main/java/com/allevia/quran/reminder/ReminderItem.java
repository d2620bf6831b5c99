/*
 * Holds one reminder row as a Parcelable value, built from a cursor positioned on a reminders row,
 * from a Parcel, or empty. writeToParcel and the Parcel constructor must use the same field order:
 * id, type, title, content, time, frequency. The type travels as its string value and is turned
 * back into a ReminderType with fromValue.
 */
package com.allevia.quran.reminder;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ReminderType;

public class ReminderItem implements Parcelable  {

    public int id;
    public ReminderType type;
    public String title;
    public String content;
    public long time;
    public int frequency;

    /**
     * A single static formatter is shared by all instances; the doubled quote in the pattern
     * prints a literal apostrophe before the two-digit year.
     */
    public static final SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("HH:mm, MMM d ''yy", Locale.CANADA);
    }

    // Constructor for parcel
    public ReminderItem(Parcel in) {
        // Reads must follow the exact order used in writeToParcel, or fields pick up each other's
        // values.
        id =  in.readInt();
        type = ReminderType.fromValue(in.readString());
        title =  in.readString();
        content = in.readString();
        time = in.readLong();
        frequency = in.readInt();
    }

    public ReminderItem(Cursor cursor) {
         // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
         // cursor's projection must include all six columns.
         id =  cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
         type = ReminderType.fromValue(cursor.getString(cursor.getColumnIndexOrThrow("type")));
         content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
         title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
         time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
         frequency = cursor.getInt(cursor.getColumnIndexOrThrow("frequency"));
    }

    public ReminderItem() {
        // The id starts at -1; the other fields keep Java defaults: null type, title and content,
        // and zero time and frequency.
        id = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type.getValue());
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(frequency);
    }

    public static final Creator<ReminderItem> CREATOR = new Creator<ReminderItem>() {
        @Override
        public ReminderItem createFromParcel(Parcel in) {
            return new ReminderItem(in);
        }
        @Override
        public ReminderItem[] newArray(int size) {
            return new ReminderItem[size];
        }
    };


    public String getContent() {
        return content;
    }
    /**
     * The long is boxed and formatted as milliseconds since the epoch.
     */
    public String getFormattedTime() {return dateFormat.format(getTime());}
    public int getFrequency() {
        return frequency;
    }
    public int getId() {
        return id;
    }
    public long getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }
    public ReminderType getType() {
        return type;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
