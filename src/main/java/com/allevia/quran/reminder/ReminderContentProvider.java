/*
 * Serves a single SQLite table, "reminders", through six URI patterns: note and alert collections
 * filtered by the type column, single rows selected by _id, and an "all" collection with no
 * filter. The dbHelper built in onCreate is shared by every operation, so each CRUD call depends
 * on onCreate having run first. Query cursors watch the contract's URI for changes, while insert,
 * update and delete notify on the URI of the request. Only note and alert URIs accept writes;
 * "all" URIs are read-only here, and unmatched paths throw IllegalArgumentException.
 */
package com.allevia.quran.reminder;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.ReminderContract;
import unnamed.ReminderDbHelper;

public class ReminderContentProvider extends ContentProvider {

    /**
     * Codes come in collection/item pairs: 1/2 note, 3/4 alert, 5/6 all; "#" matches only a
     * numeric segment, so item codes always end in digits.
     */
    public static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "note", 1);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "note/#", 2);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "alert", 3);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "alert/#", 4);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "all", 5);
        uriMatcher.addURI("com.allevia.mtabarak.reminder", "all/#", 6);
    }

    public ReminderDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ReminderDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Item codes 2, 4 and 6 filter on _id alone with no type condition, so note/7 and alert/7
        // both select row 7 whatever its type.
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("reminders");
                queryBuilder.appendWhere("type = 'note'");
                break;
            case 2:
                queryBuilder.setTables("reminders");
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case 3:
                queryBuilder.setTables("reminders");
                queryBuilder.appendWhere("type = 'alert'");
                break;
            case 4:
                queryBuilder.setTables("reminders");
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case 5:
                queryBuilder.setTables("reminders");
                break;
            case 6:
                queryBuilder.setTables("reminders");
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // The caller's selection is ANDed with the clause set by appendWhere; grouping and having
        // are not used.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Every cursor watches the contract's URI rather than the request URI, whichever pattern
        // produced it.
        cursor.setNotificationUri(getContext().getContentResolver(), ReminderContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // Collections map to "dir" types and single rows to "item" types; an unmatched URI returns
        // null here, while query throws for the same input.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/com.allevia.mtabarak.reminder/note";
            case 2:
                return "vnd.android.cursor.item/com.allevia.mtabarak.reminder/note";
            case 3:
                return "vnd.android.cursor.dir/com.allevia.mtabarak.reminder/alert";
            case 4:
                return "vnd.android.cursor.item/com.allevia.mtabarak.reminder/alert";
            case 5:
                return "vnd.android.cursor.dir/com.allevia.mtabarak.reminder/all";
            case 6:
                return "vnd.android.cursor.item/com.allevia.mtabarak.reminder/all";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The context and resolver checks run before the URI check, so without a context even an
        // unsupported URI returns null instead of throwing.
        Context context = getContext();
        if(context == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        if(contentResolver == null) return null;

        if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 3) {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        // Both branches run the same steps: the URI picks no column value, and the stored type
        // comes only from the caller's values.
        if (uriMatcher.match(uri) == 1) {
            // SQLiteDatabase.insert returns -1 when the insert fails, and that value is still
            // appended to the returned URI.
            id = db.insert("reminders", null, values);
            contentResolver.notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        } else {
            id = db.insert("reminders", null, values);
            contentResolver.notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated;

        // Only codes 1 to 4 are accepted here; "all" URIs fall through to the exception.
        switch (uriMatcher.match(uri)) {
            case 1:
                // concatenateWhere joins the two clauses with AND, each in parentheses, and
                // appendSelectionArgs adds "note" after the caller's args to fill the trailing
                // "?". Example: selection "title = ?" with args ["x"] becomes "(title = ?) AND
                // (type = ?)" with ["x", "note"].
                rowsUpdated = db.update("reminders", values, DatabaseUtils.concatenateWhere(selection, "type = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{"note"}));
                break;
            case 2:
                // The id is written into the clause itself, so selectionArgs passes through
                // unchanged and binds only the caller's placeholders.
                String updateWhereClause = "_id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    updateWhereClause += " AND " + selection;
                }
                rowsUpdated = db.update("reminders", values, updateWhereClause, selectionArgs);
                break;
            case 3:
                rowsUpdated = db.update("reminders", values, DatabaseUtils.concatenateWhere(selection, "type = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{"alert"}));
                break;
            case 4:
                String updateAlertWhereClause = "_id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    updateAlertWhereClause += " AND " + selection;
                }
                rowsUpdated = db.update("reminders", values, updateAlertWhereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified only when at least one row changed; if the context or resolver is
        // missing, the method returns 0 even though rows were updated.
        if (rowsUpdated > 0) {
            Context context = getContext();
            if(context == null) return 0;

            ContentResolver contentResolver = context.getContentResolver();
            if(contentResolver == null) return 0;

            contentResolver.notifyChange(uri, null);
        }

        return rowsUpdated;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsDeleted;

        // As in insert, a missing context or resolver returns 0 before the URI is matched, so an
        // unsupported URI does not throw in that case.
        Context context = getContext();
        if(context == null) return 0;

        ContentResolver contentResolver = context.getContentResolver();
        if(contentResolver == null) return 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                rowsDeleted = db.delete("reminders", DatabaseUtils.concatenateWhere(selection, "type = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{"note"}));
                break;
            case 2:
                String deleteWhereClause = "_id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    deleteWhereClause += " AND " + selection;
                }
                rowsDeleted = db.delete("reminders", deleteWhereClause, selectionArgs);
                break;
            case 3:
                rowsDeleted = db.delete("reminders", DatabaseUtils.concatenateWhere(selection, "type = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{"alert"}));
                break;
            case 4:
                String deleteAlertWhereClause = "_id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    deleteAlertWhereClause += " AND " + selection;
                }
                rowsDeleted = db.delete("reminders", deleteAlertWhereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Unlike update, observers are notified even when no rows were deleted.
        contentResolver.notifyChange(uri, null);

        return rowsDeleted;
    }
}
