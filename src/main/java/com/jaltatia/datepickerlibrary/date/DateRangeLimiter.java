package com.jaltatia.datepickerlibrary.date;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * Parcelable, so a limiter can be parcelled along with the picker. Months follow Calendar and are
 * zero-based, so January is 0 in isDateValid.
 */
public interface DateRangeLimiter extends Parcelable {
    /**
     * @return Earliest valid date
     */
    @NonNull
    Calendar getMinDate();

    /**
     * @return Latest valid date
     */
    @NonNull
    Calendar getMaxDate();
    /**
     * @return the minimum selectable year
     */
    int getMinYear();

    /**
     * @return the maximum selectable year
     */
    int getMaxYear();

    /**
     * Clamps the input into valid bounds
     * @param date date to clamp
     */
    @NonNull
    Calendar clamp(@NonNull Calendar date);

    /**
     * Checks if a date is valid to choose
     * @param year See {@link java.util.Calendar}
     * @param month See {@link java.util.Calendar}
     * @param day See {@link java.util.Calendar}
     * @return True if date is a valid combination
     */
    boolean isDateValid(int year, int month, int day);
}
