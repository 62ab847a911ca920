/*
 * Checks that getWeekRange returns the start and end month and day of the week holding a date, for
 * two different first days of the week. Sunday 3 March 2024 closes a Monday-first week and opens a
 * Sunday-first one.
 */
package com.jaltatia.datepickerlibrary.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

public class DatePickerUtilsTest {

    @Test
    public void weekRangeHoldsTheDateWhateverDayTheWeekStarts() {
        // Sunday 2024-03-03, weeks from Monday: 2024-02-26 .. 2024-03-03.
        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.MARCH, 3);
        Map<String, Integer> week = DatePickerUtils.getWeekRange(sunday, Calendar.MONDAY);
        assertEquals(Calendar.FEBRUARY, (int) week.get(DatePickerUtils.START_WEEK_MONTH_KEY));
        assertEquals(26, (int) week.get(DatePickerUtils.START_WEEK_DAY_KEY));
        assertEquals(Calendar.MARCH, (int) week.get(DatePickerUtils.END_WEEK_MONTH_KEY));
        assertEquals(3, (int) week.get(DatePickerUtils.END_WEEK_DAY_KEY));

        // Weeks from Sunday: the same Sunday starts its week, ending on Saturday 2024-03-09.
        sunday.set(2024, Calendar.MARCH, 3);
        week = DatePickerUtils.getWeekRange(sunday, Calendar.SUNDAY);
        assertEquals(3, (int) week.get(DatePickerUtils.START_WEEK_DAY_KEY));
        assertEquals(9, (int) week.get(DatePickerUtils.END_WEEK_DAY_KEY));
    }
}
