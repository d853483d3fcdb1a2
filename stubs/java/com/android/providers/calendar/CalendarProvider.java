/*
 * Keeps the calendars, events and reminders tables in SQLite and serves only the six table and row
 * URIs matched below; any other calendar URI, such as instances or attendees, which the platform
 * provider also serves, throws IllegalArgumentException here.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which is not part
 * of the app. It keeps the calendars, events and reminders tables in SQLite with the columns
 * CalendarReminderUtils reads and writes. As on a device, calendars can only be added by a sync
 * adapter, and deleting an event also deletes its reminders. Host code installs it under the
 * "com.android.calendar" authority.
 */
public class CalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int REMINDERS = 5;
    private static final int REMINDER_ID = 6;

    private static final String[] TABLES = {null, "calendars", "calendars", "events", "events", "reminders", "reminders"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders/#", REMINDER_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return code;
    }

    /** Adds "_id=?" for a row URI; the id goes in as an argument. */
    private static String idSelection(int code, String selection) {
        if (code % 2 == 1) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] idArgs(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 1) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        return helper.getReadableDatabase().query(TABLES[code], projection, idSelection(code, selection),
                idArgs(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code == CALENDARS && !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)) {
            throw new IllegalArgumentException("Only sync adapters may write to " + uri);
        }
        if (code % 2 == 0) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // An event missing calendar_id or eventTimezone fails its NOT NULL constraint, so insert
        // returns null here, while the platform provider checks event fields such as dtstart
        // itself and throws IllegalArgumentException when they are missing.
        long id = helper.getWritableDatabase().insert(TABLES[code], null, values);
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike insert and delete, update sends no change notification here, while the platform
        // provider notifies observers of the calendar authority after an update.
        int code = match(uri);
        return helper.getWritableDatabase().update(TABLES[code], values, idSelection(code, selection),
                idArgs(code, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = idSelection(code, selection);
        String[] args = idArgs(code, uri, selectionArgs);
        if (code == EVENTS || code == EVENT_ID) {
            String eventIds = "SELECT _id FROM events" + (where == null ? "" : " WHERE " + where);
            db.delete("reminders", Reminders.EVENT_ID + " IN (" + eventIds + ")", args);
        }
        int rows = db.delete(TABLES[code], where, args);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return (code % 2 == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code];
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "calendar.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calendars.NAME + " TEXT, " + Calendars.ACCOUNT_NAME + " TEXT, "
                    + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                    + Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_COLOR + " INTEGER, "
                    + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.SYNC_EVENTS + " INTEGER, "
                    + Calendars.CALENDAR_TIME_ZONE + " TEXT, " + Calendars.OWNER_ACCOUNT + " TEXT, "
                    + Calendars.CAN_ORGANIZER_RESPOND + " INTEGER)");
            db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, "
                    + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, "
                    + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                    + Events.HAS_ALARM + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT NOT NULL)");
            db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Reminders.EVENT_ID + " INTEGER NOT NULL, " + Reminders.MINUTES + " INTEGER, "
                    + Reminders.METHOD + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
