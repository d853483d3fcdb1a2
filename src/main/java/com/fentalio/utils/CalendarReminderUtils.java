/*
 * Adds, finds and deletes events in the Android calendar provider, and opens the system calendar
 * app through intents. To write an event, addCalendarEvent first gets a calendar id from
 * checkAndAddCalendarAccount, which returns the first writable calendar or inserts a local one and
 * queries again. It then skips the event if checkCalendarEvent finds an exact match, inserts the
 * event, reports the new id to an optional CalendarListener, and adds one alert reminder. The
 * other methods delete by id or by title, check whether an id exists, or list all events as JSON.
 * The class keeps no state besides constant strings. The provider calls need calendar read and
 * write permission.
 */
package com.fentalio.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.fentalio.dqt.callback.CalendarListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加日历的工具类
 */

public class CalendarReminderUtils {

    /**
     * These values are only written when this class creates its own calendar, under a local
     * account that no sync removes. checkCalendarAccount does not filter by them, so an existing
     * writable calendar from any account is reused.
     */
    private static String CALENDARS_NAME = "日程";
    /**
     * Also written as OWNER_ACCOUNT and sent as the ACCOUNT_NAME query parameter when
     * addCalendarAccount inserts its calendar.
     */
    private static String CALENDARS_ACCOUNT_NAME = "reminder@calendar.example";
    private static String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static String CALENDARS_DISPLAY_NAME = "日程账户";

    /**
     * Content URIs for the provider's calendars, events and reminders tables, given as strings and
     * parsed on each use. doesEventExist and openSystemCalender use
     * CalendarContract.Events.CONTENT_URI instead.
     */
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * 检查是否存在日历账户，存在则直接返回结果，不存在则新增日历账户
     *
     * @param context
     * @return
     */
    private static int checkAndAddCalendarAccount(Context context) {
        // Any id of 0 or more means a usable calendar already exists, and no insert is made.
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            // After a successful insert, the id is read again through checkCalendarAccount, not
            // taken from the insert result. So the returned id is the first row that the
            // access-level query gives.
            long addResult = addCalendarAccount(context);
            if (addResult >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查日程账户，不存在则返回-1，存在则返回id
     *
     * @param context
     * @return
     */
    private static int checkCalendarAccount(Context context) {
        // Only calendars that take new events are listed (a subscribed calendar is read-only), and
        // the first row's _ID is used.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        // A null cursor is treated the same as finding no calendar, and the caller then tries to
        // insert one.
        if (cursor == null) {
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {//存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                // Only the first matching row is used, even when several writable calendars exist.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 新增日历账户，返回新增的id
     * @param context
     * @return
     */
    private static long addCalendarAccount(Context context) {
        // The new calendar takes the device's current default time zone id.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access puts the new calendar at or above the contributor level that
        // checkCalendarAccount filters on, so the query after the insert can find it.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The calendars table takes inserts of new calendars only from a sync adapter. The
        // CALLER_IS_SYNCADAPTER flag and the matching account name and type parameters mark this
        // insert as one.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns -1 when the provider gives no URI back. Otherwise it returns the numeric id at
        // the end of the URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }


    /**
     * 打开手机自带的日历进行编辑
     * @param context
     * @param title
     * @param description
     * @param location
     * @param begin
     * @param end
     */
    public static void openSystemCalender(Context context,String title,String description,String location,long begin,long end){
        // Hands the details to the calendar app's insert screen and writes nothing itself. The
        // user confirms or edits the event there.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE,title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        // The location is sent only when CommonUtil.isNotNull accepts it.
        if (CommonUtil.isNotNull(location)){
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }
        // If no installed app handles ACTION_INSERT, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(intent);
    }


    /**
     * 增加日历事件
     *
     * @param context
     * @param title       提醒标题
     * @param description 提醒内容
     * @param location    地址
     * @param begin       日程的开始时间
     * @param end         日程的结束时间
     * @param minutes     提前提醒的时间(分钟单位)
     */
    public static void addCalendarEvent(Context context, String title, String description, String location,
                                        long begin, long end, int minutes) {
        // With a null listener, failures are only logged.
        addCalendarEvent(context, title, description, location, begin, end,
                minutes, null);
    }

    /**
     * Lets every failure path call back without checking for a null listener each time.
     */
    private static void onCalendarAddFailed(CalendarListener calendarListener) {
        if (calendarListener != null) {
            calendarListener.onCalendarAddFailed();
        }
    }

    /**
     * 增加日历事件
     *  @param context
     * @param title       提醒标题
     * @param description 提醒内容
     * @param location    地址
     * @param begin       日程的开始时间
     * @param end         日程的结束时间
     * @param minutes     提前提醒的时间(分钟单位)
     * @param calendarListener      日历添加成功监听
     */
    public static void addCalendarEvent(Context context, String title, String description, String location,
                                        long begin, long end, int minutes, CalendarListener calendarListener) {

        // Each early failure calls onCalendarAddFailed before returning.
        if (context == null) {
            LogUtil.e("addCalendarEvent error: context is null");
            onCalendarAddFailed(calendarListener);
            return;
        }

        // A negative id means no calendar was found and none could be added.
        int calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            LogUtil.e("addCalendarEvent error: 日历账户为空， calId is null");
            onCalendarAddFailed(calendarListener);
            return;
        }
        // Passes begin and end through a Calendar and reads them back as epoch milliseconds. These
        // are the values compared by checkCalendarEvent and stored as DTSTART and DTEND.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(begin);
        begin = mCalendar.getTime().getTime();
        mCalendar.setTimeInMillis(end);
        end = mCalendar.getTime().getTime();

        // An exact duplicate of title, description, begin and end ends the call. Neither success
        // nor failure is reported to the listener.
        boolean isExistedEvent = checkCalendarEvent(context, title, description, begin, end);
        if (isExistedEvent) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        // The location column is set only when CommonUtil.isNotNull accepts it. Title and
        // description are written as given.
        if (CommonUtil.isNotNull(location)){
            event.put(CalendarContract.Events.EVENT_LOCATION, location);
        }
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // Ties the event to the calendar found or created above.
        event.put(CalendarContract.Events.CALENDAR_ID, calId); //插入账户的ID
        event.put(CalendarContract.Events.DTSTART, begin);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); //这个是时区，必须有，

        //添加事件
        Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);

        // A failed event insert is only logged here. The listener is not told.
        if (newEvent == null) {
            LogUtil.e("addCalendarEvent error: newEvent is null");
            return;
        }
        // 事件提醒的设定
        long eventID = Long.parseLong(newEvent.getLastPathSegment());

        LogUtil.e("addCalendarEvent eventId = "+eventID);
        // Success is reported as soon as the event exists, before the reminder is added. The
        // listener therefore gets the id even if the reminder insert later fails.
        if (calendarListener != null) {
            calendarListener.onCalendarAddSuccess(eventID);
        }
        // Negative lead times are clamped. Example: minutes = -5 becomes 0, an alert at the
        // event's start.
        if (minutes < 0) {
            minutes = 0;
        }

        ContentValues values = new ContentValues();
        // ContentUris.parseId reads the same trailing id that was parsed into eventID above.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // 提前minutes分钟有提醒
        values.put(CalendarContract.Reminders.MINUTES, minutes);

        // Exactly one reminder is added, as an alert.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri newReminder = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        // A failed reminder insert returns quietly. The event stays in place.
        if (newReminder == null) {
            return;
        }
        LogUtil.e("reminder id = "+Long.parseLong(newReminder.getLastPathSegment()));

    }

    /**
     * 给定日历id，打开进入编辑
     *
     * @param context
     * @param eventID
     */
    public static void openCalendarEventAndEdit(Context context, long eventID) {
        // Builds events/<id> and opens it in the calendar app's edit screen. An unknown id is
        // passed on as it is.
        Uri eventUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventID);
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setData(eventUri);
        context.startActivity(intent);
    }

    /**
     * 给定日历id，删除日历
     *
     * @param context
     * @param eventID
     */
    public static void deleteCalendarEventById(Context context, long eventID) {
        Uri  deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventID);

        // The outcome is only logged. Callers get no result back.
        int rows = context.getContentResolver().delete(deleteUri, null, null);
        if (rows > 0) {
            LogUtil.i("deleteCalendarEventById", "日历事件删除成功：" + eventID);
        } else {
            LogUtil.i("deleteCalendarEventById", "日历事件删除失败：" + eventID);
        }
    }

    /**
     * 删除事件，根据对应的title
     *
     * @param context
     * @param title
     */
    public static void deleteCalendarEvent(Context context, String title) {
        // Silently does nothing without a context.
        if (context == null) {
            return;
        }
        // Reads every event from every calendar, not just the one this class uses.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,
                null, null, null);
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }
        try {
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String oldTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    // Deletes each event whose title equals the argument exactly, so several
                    // events can go in one call. A null or empty title matches nothing, yet every
                    // row is still read.
                    if (!TextUtils.isEmpty(title) && title.equals(oldTitle)) {
                        int eventID = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventID);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // A result of -1 stops the scan. Any other count, including 0, moves on to
                        // the next row.
                        if (rows == -1) {
                            return;
                        }
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

    }

    /**
     * 检查日历中是否已存在相同的事件
     *
     * @param context
     * @param title
     * @param description
     * @param begin
     * @param end
     * @return true 存在，false则不存在
     */
    public static boolean checkCalendarEvent(Context context, String title, String description,
                                             long begin, long end) {
        // Reports "not found" when there is no context or the query gives no cursor.
        if (context == null) {
            return false;
        }
        // Every event in every calendar is compared, not just the one this class uses.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,
                null, null, null);
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return false;
        }
        try {
            if (eventCursor.getCount() > 0) {
                // moveToNext from the start position visits the first row, so each event is
                // checked.
                while (eventCursor.moveToNext()) {
                    String oldTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String oldDescription = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    String beginStr = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    String endStr = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND));

                    // An empty DTSTART or DTEND is read as 0, so it matches only a begin or end of
                    // exactly 0.
                    long oldBeginDate = CommonUtil.isNotNull(beginStr) ? Long.parseLong(beginStr) : 0;
                    long oldEndDate = CommonUtil.isNotNull(endStr) ? Long.parseLong(endStr) : 0;
                    // All four fields must match. A null title or description never matches.
                    // Example: title "A", description "B", begin 1000, end 2000 matches only a row
                    // with those same four values.
                    if (title != null && title.equals(oldTitle)
                            && description != null && description.equals(oldDescription)
                            && begin == oldBeginDate
                            && end == oldEndDate) {
                        return true;
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return false;
    }

    /**
     * 校验日历事件是否存在，存在返回true，不存在返回false
     *
     * @param context
     * @param eventID
     * @return
     */
    public static boolean doesEventExist(Context context, long eventID) {
        // Unlike the other lookups, this has no null check on context.
        ContentResolver contentResolver = context.getContentResolver();
        // Filters on the _ID column alone. The projection's other columns are fetched but never
        // read.
        Cursor cursor = contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                new String[]{
                        CalendarContract.Events._ID,
                        CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND,
                        CalendarContract.Events.CALENDAR_ID},
                CalendarContract.Events._ID + "=?",
                new String[]{String.valueOf(eventID)},
                null);
        try {
            // True when at least one row has the id, false for no rows or a null cursor.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 查询所有 日历 事件  返回事件jsonArray
     * @param context
     * @return
     */
    private static JSONArray getCalendarEvent(Context context) {
        // Each event becomes one JSON object with its title, description, location and formatted
        // start and end times.
        JSONArray jsonArray = new JSONArray();
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null, null, null, null);
        // Reads every event in the provider, from all calendars.
        while (eventCursor.moveToNext()) {
            JSONObject eventJson = new JSONObject();
            //事件的标题，描述，地点，开始结束时间
            String title = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
            String description = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            String location = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            String start = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
            String end = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND));

            // DTSTART and DTEND are parsed as epoch milliseconds before they are formatted.
            long startValue = Long.parseLong(start);
            long endValue = Long.parseLong(end);

            String startDate = timeStamp2Date(startValue);
            String endDate = timeStamp2Date(endValue);

            // One try covers all five puts, so a JSONException drops the fields after it. The
            // object is still added to the array.
            try {
                eventJson.put("eventTitle", title);
                eventJson.put("description", description);
                eventJson.put("location", location);
                eventJson.put("startTime", startDate);
                eventJson.put("endTime", endDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(eventJson);
        }
        return jsonArray;
    }

    /**
     * 将毫秒时间戳转换为可读时间
     */
    private static String timeStamp2Date(long timeStamp) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads. The output uses the device's default time zone, for example 0 gives "1970-01-01
        // 00:00:00" when that zone is UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp));
    }

}
