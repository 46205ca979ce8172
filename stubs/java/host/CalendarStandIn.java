// Stand-in for the device's calendar provider (the device is Robolectric here): calendars (one
// local calendar), events and their reminders as SQLite tables in memory, with the CalendarContract
// columns the app writes. Register it with Robolectric.setupContentProvider(CalendarStandIn.class,
// CalendarContract.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO calendars (name) VALUES (?)", new Object[] {"Local"});
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " duration TEXT, rrule TEXT, eventTimezone TEXT, hasAlarm INTEGER, uid2445 TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        // As on the device, deleting an event deletes its reminders.
        db.execSQL("CREATE TRIGGER events_reminders AFTER DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; END");
        return true;
    }

    /** The table is the URI's first path segment (calendars, events, reminders). */
    private static String table(Uri uri) {
        // An appended row id is ignored, so the selection alone picks rows; the device's calendar
        // provider limits such calls to that row.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
