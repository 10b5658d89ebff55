/*
 * Checks the date helpers that parse and format text like "29.02.2024 09:05", add days, compare
 * days, and trim times to midnight. It also checks how ConnectionManager picks a region server
 * from the default time zone. The last test overwrites two pieces of shared global state: the
 * first three entries of Config.REMOTE_SERVERS and the JVM default time zone. Its finally block
 * restores both, so later tests see the original values.
 */
package com.pelrero.websales.app.core.utils;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.Config;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest extends AppTestBase {

    @Test
    public void textDatesRoundTripInBothFormats() {
        // 29 February 2024 exists only because 2024 is a leap year; hour 9 and minute 5 also check
        // the zero padding in "09:05".
        Date moment = DateUtils.set(DateUtils.getDate(2024, Calendar.FEBRUARY, 29), 9, 5);
        assertEquals("29.02.2024 09:05", DateUtils.toDateTimeString(moment));
        assertEquals(moment, DateUtils.parse(DateUtils.toDateTimeString(moment)));
        // The date-only string drops the time, so parsing it back must equal the moment trimmed to
        // midnight, not the moment itself.
        assertEquals(DateUtils.trimTime(moment), DateUtils.parse(DateUtils.toDateString(moment)));
        assertEquals(moment, DateUtils.getDate("29.02.2024 09:05"));
        assertNull(DateUtils.parse(null));
        // Text that cannot be parsed yields null rather than throwing, the same as a null
        // argument.
        assertNull(DateUtils.parse("завтра"));
    }

    @Test
    public void dayRulesTheScreensRestOn() {
        Date late = DateUtils.set(DateUtils.getDate(2024, Calendar.DECEMBER, 30), 23, 59);
        // Three days after 30 December 23:59 crosses the year end, giving 2 January 2025 at 23:59.
        Date later = DateUtils.addDays(late, 3);
        assertEquals(3, DateUtils.diffDates(late, later));
        // diffDates counts whole days whichever argument comes first.
        assertEquals(3, DateUtils.diffDates(later, late));
        assertEquals(2025, DateUtils.getYear(later));
        assertEquals(Calendar.JANUARY, DateUtils.getMonth(later));
        assertEquals(2, DateUtils.getDay(later));
        Date midnight = DateUtils.trimTime(late);
        assertEquals(DateUtils.getDate(2024, Calendar.DECEMBER, 30), midnight);
        assertEquals(0, DateUtils.getHours(midnight) + DateUtils.getMinutes(midnight));
        // setDay keeps month and year, so day 1 of the same December, trimmed, is 1 December at
        // midnight.
        assertEquals(DateUtils.getDate(2024, Calendar.DECEMBER, 1), DateUtils.trimTime(DateUtils.setDay(late, 1)));
    }

    @Test
    public void timeZonePicksTheRegionServer() {
        TimeZone zone = TimeZone.getDefault();
        // Cloned before overwriting so the finally block can copy the original first three entries
        // back.
        String[] servers = Config.REMOTE_SERVERS.clone();
        String[] regions = {"msk:80", "ekb:80", "dv:80"};
        System.arraycopy(regions, 0, Config.REMOTE_SERVERS, 0, 3);
        try {
            // Each pair is a zone id and the server expected for it; UTC and a western-hemisphere
            // zone expect the third server, like Vladivostok.
            String[][] cases = {{"Europe/Moscow", "msk:80"}, {"Europe/Samara", "msk:80"}, {"Asia/Yekaterinburg", "ekb:80"},
                    {"Asia/Krasnoyarsk", "ekb:80"}, {"Asia/Vladivostok", "dv:80"}, {"UTC", "dv:80"}, {"America/Bogota", "dv:80"}};
            for (String[] c : cases) {
                TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
                // The zone id is the assertion message, so a failure names its case.
                assertEquals(c[0], c[1], ConnectionManager.getServer());
            }
        } finally {
            TimeZone.setDefault(zone);
            System.arraycopy(servers, 0, Config.REMOTE_SERVERS, 0, 3);
        }
    }
}
