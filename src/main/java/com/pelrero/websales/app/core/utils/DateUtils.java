package com.pelrero.websales.app.core.utils;

import org.joda.time.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Text dates are "dd.MM.yyyy", date-times "dd.MM.yyyy HH:mm"; numeric times are
 * epoch milliseconds. Months are 0-based, as in Calendar and the pickers.
 */
public final class DateUtils {

    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm";
    private static final String DATE_TIME_COMMA_FORMAT = "dd.MM.yyyy, HH:mm";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * The moment the epoch milliseconds stand for; the same long always gives the same date.
     */
    public static Date getUTCDate(long time) {
        return new Date(time);
    }

    /**
     * Midnight of the given day; month is 0-based.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    public static Date getDate(String date) {
        return parse(date);
    }

    /**
     * Takes a date-time or a date; null for null or text in neither form.
     */
    public static Date parse(String date) {
        if (date == null) return null;
        try {
            return format(DATE_TIME_FORMAT).parse(date);
        } catch (ParseException e) {
        }
        try {
            return format(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDateString(Date date) {
        return format(DATE_FORMAT).format(date);
    }

    public static String toDateString(DateTime date) {
        return toDateString(date.toDate());
    }

    public static String toDateTimeString(Date date) {
        return format(DATE_TIME_FORMAT).format(date);
    }

    public static String toDateTimeStringWithComma(Date date) {
        return format(DATE_TIME_COMMA_FORMAT).format(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date setDay(Date date, int day) {
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    /**
     * Midnight of the same day.
     */
    public static Date trimTime(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Another day, same time of day; month is 0-based.
     */
    public static Date set(Date date, int year, int month, int day) {
        Calendar c = calendar(date);
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * Same day, another time of day.
     */
    public static Date set(Date date, int hour, int minute) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHours(Date date) {
        return calendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(Date date) {
        return calendar(date).get(Calendar.MINUTE);
    }

    /**
     * Whole days between the two dates, whichever comes first.
     */
    public static int diffDates(Date date1, Date date2) {
        TimeZone tz = TimeZone.getDefault();
        long local1 = date1.getTime() + tz.getOffset(date1.getTime());
        long local2 = date2.getTime() + tz.getOffset(date2.getTime());
        return (int) (Math.abs(local1 - local2) / DAY_MS);
    }

    /**
     * The device's offset from UTC now, in whole hours.
     */
    public static int getOffsetInHours() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
