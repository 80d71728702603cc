package com.belsavik.date;

import java.util.Calendar;

/**
 * Miscellaneous date utility functions.
 */
public final class DateUtils {

    /**
     * Fields are packed as year since 2000 from bit 9, zero-based month in bits 5-8, day in bits
     * 0-4. The range checks only log to standard error.
     */
    public static final short packDate(final Calendar myDate) {
        if (myDate == null) {
            System.err.println("DateUtils.packDate() ERROR - Attempt to pack a null date!");
        }

        final int year = myDate.get(Calendar.YEAR) - 2000;

        if (year < 0 || year > 99) {
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid year: " + year + " ");
        }

        final int month = myDate.get(Calendar.MONTH);
        if (month < 0 || month > 11) {
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid month: " + month + " ");
        }

        final int day = myDate.get(Calendar.DATE);
        if (day < 0 || day > 31) {
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid day of the month: " + day + " ");
        }

        // E.g. 15 March 2024 gives year 24, month 2, day 15: (24<<9)|(2<<5)|15 = 12367.
        return (short) ((year << 9) | (month << 5) | day);
    }
}
