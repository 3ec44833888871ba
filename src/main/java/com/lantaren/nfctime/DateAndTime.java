/*
 * Holds one wall-clock minute as five plain ints, filled from the default Calendar on construction
 * and settable one by one. Each conversion builds a new GregorianCalendar from the fields, so
 * Dates, week numbers and formatted text all follow the default time zone and locale.
 */
package com.lantaren.nfctime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A point in time to the minute. A new one holds the current minute. Months count from 0, as in
 * Calendar.
 */
public class DateAndTime {

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    public DateAndTime() {
        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH);
        mDay = now.get(Calendar.DAY_OF_MONTH);
        mHour = now.get(Calendar.HOUR_OF_DAY);
        mMinute = now.get(Calendar.MINUTE);
    }

    public int getYear() { return mYear; }
    /**
     * No setter checks its range; GregorianCalendar is lenient by default, so day 32 of month 0
     * turns into day 1 of month 1 on conversion.
     */
    public void setYear(int year) { mYear = year; }
    public int getMonth() { return mMonth; }
    public void setMonth(int month) { mMonth = month; }
    public int getDay() { return mDay; }
    public void setDay(int day) { mDay = day; }
    public int getHour() { return mHour; }
    public void setHour(int hour) { mHour = hour; }
    public int getMinute() { return mMinute; }
    public void setMinute(int minute) { mMinute = minute; }

    private Calendar toCalendar() {
        // Seconds and milliseconds are zero, so equal fields give equal Dates and any difference
        // is whole minutes.
        return new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute, 0);
    }

    public Date toDate() {
        return toCalendar().getTime();
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern).format(toDate());
    }

    public String DateToString() {
        return format("yyyy-MM-dd HH:mm");
    }

    // e.g. "December 2026"
    public String toMonth() {
        return format("MMMM yyyy");
    }

    // e.g. "Week 51", with Calendar's week of year
    public String WeekOfYear(String label) {
        // The number follows the locale's first day of week; an empty label gives a leading space
        // before it.
        return label + " " + toCalendar().get(Calendar.WEEK_OF_YEAR);
    }

    // e.g. "Thursday 17.12.2026"
    public String toDay() {
        return format("EEEE dd.MM.yyyy");
    }

    public String toTime() {
        return format("HH:mm");
    }
}
