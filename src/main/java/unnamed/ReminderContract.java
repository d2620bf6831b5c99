package unnamed;

import android.net.Uri;

/**
 * URIs of ReminderContentProvider (authority com.allevia.mtabarak.reminder).
 */
public final class ReminderContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.allevia.mtabarak.reminder");

    /** The alerts; with an id appended, one alert. */
    public static final class AlarmEntry {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ReminderContract.CONTENT_URI, "alert");
    }

    /** Every reminder, alerts included; with an id appended, one reminder. */
    public static final class ReminderEntry {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ReminderContract.CONTENT_URI, "all");
    }
}
