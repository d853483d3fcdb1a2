/*
 * Drives the page's calendar methods and CalendarReminderUtils, then reads the provider's
 * Calendars, Events and Reminders tables back to check what was written. Each test starts from
 * setup that calls CalendarHost.install, grants calendar read and write permissions, and only then
 * starts the page. Results are checked both as return strings and, for methods that take a
 * callback name, as the last JavaScript the page produced.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.fentalio.dqt.host.CalendarHost;
import com.fentalio.utils.CalendarReminderUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The page's calendar calls and CalendarReminderUtils against the device's calendar. */
public class CalendarTest extends DevicePageTestBase {

    @Before
    public void device() {
        CalendarHost.install();
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        start();
    }

    /**
     * Reads every column of every row at a URI into ContentValues, and try-with-resources closes
     * the cursor.
     */
    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                list.add(row);
            }
        }
        return list;
    }

    /**
     * Fails the test unless exactly one event exists, then returns that event's id.
     */
    private long onlyEventId() {
        List<ContentValues> events = rows(Events.CONTENT_URI);
        assertEquals(1, events.size());
        return events.get(0).getAsLong(Events._ID);
    }

    @Test
    public void addCalendarEventAddsEventWithReminderOnceAndRejectsBadNumbers() {
        // the device lists a subscribed, read-only calendar first
        ContentValues holidays = new ContentValues();
        holidays.put(Calendars.NAME, "节假日");
        holidays.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_READ);
        // Inserting into Calendars needs the sync-adapter query flag; the read-only calendar is
        // put first so the test shows that the page skips it.
        app.getContentResolver().insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build(), holidays);

        assertEquals("success", page.addCalendarEvent("取货提醒", "订单 A1", "一号店", "1700000000000", "1700003600000", "15"));
        // A second identical call must add neither a second event nor a second reminder.
        assertEquals("success", page.addCalendarEvent("取货提醒", "订单 A1", "一号店", "1700000000000", "1700003600000", "15"));

        List<ContentValues> calendars = rows(Calendars.CONTENT_URI);
        // Two calendars means the page created one local calendar of its own and wrote there
        // instead of into the read-only one.
        assertEquals(2, calendars.size());
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, calendars.get(1).getAsString(Calendars.ACCOUNT_TYPE));
        ContentValues event = rows(Events.CONTENT_URI).get(0);
        assertEquals(1, rows(Events.CONTENT_URI).size());
        assertEquals(calendars.get(1).getAsLong(Calendars._ID), event.getAsLong(Events.CALENDAR_ID));
        assertEquals("一号店", event.getAsString(Events.EVENT_LOCATION));
        List<ContentValues> reminders = rows(Reminders.CONTENT_URI);
        assertEquals(1, reminders.size());
        assertEquals(event.getAsLong(Events._ID), reminders.get(0).getAsLong(Reminders.EVENT_ID));
        assertEquals(15, (int) reminders.get(0).getAsInteger(Reminders.MINUTES));
        // The 15 passed as the last argument becomes a 15-minute alert reminder.
        assertEquals(Reminders.METHOD_ALERT, (int) reminders.get(0).getAsInteger(Reminders.METHOD));

        // A non-numeric start time is rejected without writing anything.
        assertEquals("failed", page.addCalendarEvent("取货提醒", "订单 A2", "", "明天", "1700003600000", "15"));
        assertEquals(1, rows(Events.CONTENT_URI).size());
    }

    @Test
    public void addCalendarEventExCallsBackWithIdReplacesOldEventAndCheckAndDeleteFollow() {
        // The last argument names an event to replace: null on the first call, and the first
        // event's id on the second call.
        page.addCalendarEventEx("外卖取货提醒", "订单 B7", null, "1700000000000", "1700000600000", "5", "onCal", "B7", null);
        long first = onlyEventId();
        // Success is reported by calling the named function with the passed tag and the new event
        // id.
        assertEquals("javascript:onCal(\"B7\",\"" + first + "\")", lastJs());

        page.addCalendarEventEx("外卖取货提醒", "订单 B7", null, "1700001000000", "1700001600000", "5", "onCal", "B7", String.valueOf(first));
        long second = onlyEventId();
        // Replacing deletes the old event and inserts a new one, so the id changes while the count
        // stays at one.
        assertNotEquals(first, second);
        assertEquals("javascript:onCal(\"B7\",\"" + second + "\")", lastJs());

        // checkCalendarEvent answers "1" or "0" for whether an event id exists.
        assertEquals("0", page.checkCalendarEvent(String.valueOf(first), "onCheck"));
        assertEquals("1", page.checkCalendarEvent(String.valueOf(second), "onCheck"));
        assertEquals("javascript:onCheck(\"1\")", lastJs());
        assertEquals("success", page.deleteCalendarEvent(String.valueOf(second), "onDel"));
        // Delete callbacks take a different form: the bare function name with a quoted result.
        assertEquals("onDel('success')", lastJs());
        assertEquals("0", page.checkCalendarEvent(String.valueOf(second), "onCheck"));
        // An id that is not a number fails to delete.
        assertEquals("failed", page.deleteCalendarEvent("B7", "onDel"));
        assertEquals("onDel('failed')", lastJs());
    }

    @Test
    public void openSystemCalenderOpensTheSystemEditor() {
        // Succeeds by starting an insert intent for the events table, prefilled with the event's
        // fields.
        assertEquals("success", page.openSystemCalender("到店提醒", "会员 C3", "二号店", "1700000000000", "1700003600000", "onOpen", "C3"));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(Events.CONTENT_URI, intent.getData());
        assertEquals("到店提醒", intent.getStringExtra(Events.TITLE));
        assertEquals("二号店", intent.getStringExtra(Events.EVENT_LOCATION));
        assertEquals(1700000000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void reminderUtilsCheckDeleteByTitleAndOpenForEdit() {
        CalendarReminderUtils.addCalendarEvent(activity, "盘点", "周一", null, 1000L, 2000L, 0);
        CalendarReminderUtils.addCalendarEvent(activity, "盘点", "周二", null, 3000L, 4000L, 0);
        CalendarReminderUtils.addCalendarEvent(activity, "例会", "周一", null, 1000L, 2000L, 0);
        // A match needs title, description, start and end to agree, so one millisecond off on the
        // end, or a null description, fails.
        assertTrue(CalendarReminderUtils.checkCalendarEvent(activity, "盘点", "周二", 3000L, 4000L));
        assertFalse(CalendarReminderUtils.checkCalendarEvent(activity, "盘点", "周二", 3000L, 4001L));
        assertFalse(CalendarReminderUtils.checkCalendarEvent(activity, "盘点", null, 1000L, 2000L));

        // Deleting by title removes both matching events and leaves the other.
        CalendarReminderUtils.deleteCalendarEvent(activity, "盘点");
        List<ContentValues> left = rows(Events.CONTENT_URI);
        assertEquals(1, left.size());
        assertEquals("例会", left.get(0).getAsString(Events.TITLE));

        long id = left.get(0).getAsLong(Events._ID);
        CalendarReminderUtils.openCalendarEventAndEdit(activity, id);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        // The edit intent targets the event's id appended to the calendar provider's events URI.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), id), intent.getData());
    }
}
