/*
 * Checks and requests the two calendar permissions, then queries and inserts rows of
 * CalendarContract.Events through the context's ContentResolver. Callers should check
 * haveCalendarReadWritePermissions first and, if it is false, call
 * requestCalendarReadWritePermission and wait for the answer, since the provider refuses reads and
 * writes without the permissions. Times are milliseconds since the epoch, which is how
 * CalendarContract stores DTSTART and DTEND.
 */
package com.normerix.app.user.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and writes events of the device calendar through CalendarContract.
 */
public class CalendarHelper {

    /**
     * Request code that comes back to the activity's onRequestPermissionsResult, so the activity
     * can tell this request from others.
     */
    public static final int CALENDAR_PERMISSION_REQUEST = 101;
    /**
     * New events go to the calendar whose row id is 1.
     */
    private static final long CALENDAR_ID = 1;

    public static boolean haveCalendarReadWritePermissions(Context context) {
        // True only when both permissions are granted; one alone is not enough, since this class
        // both reads and adds events.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCalendarReadWritePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSION_REQUEST);
    }

    /**
     * The titles of the events that start within [start, end].
     */
    public static List<String> readCalendarEvent(Context context, long start, long end) {
        List<String> titles = new ArrayList<>();
        // The bounds go in as selection arguments, and both ends are inclusive, so an event
        // starting exactly at end is counted.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE},
                CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTSTART + " <= ?",
                new String[]{String.valueOf(start), String.valueOf(end)}, null);
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is TITLE, the only column in the projection.
                titles.add(cursor.getString(0));
            }
            cursor.close();
        }
        return titles;
    }

    public static void addEvent(Context context, String title, String description, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        // The provider rejects an event without a time zone, so the device's current zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
