package com.fentalio.dqt.host;

import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;

/**
 * Installs the device's calendar provider (content://com.android.calendar) as a device would have
 * it, for the launcher and the tests.
 */
public final class CalendarHost {

    private CalendarHost() {
    }

    public static CalendarProvider install() {
        return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }
}
