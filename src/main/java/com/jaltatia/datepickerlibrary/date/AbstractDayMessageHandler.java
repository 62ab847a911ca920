/*
 * Base for Parcelable day handlers with an empty parcel form: writeToParcel writes nothing and
 * describeContents reports no special contents. Subclasses supply a minimum, a maximum and a
 * per-day index.
 */
package com.jaltatia.datepickerlibrary.date;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

public abstract class AbstractDayMessageHandler implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @ColorInt
    protected abstract int getMinIndex();

    @ColorInt
    protected abstract int getMaxIndex();

    /**
     * Subclasses map a day value, an index and a week to an index.
     */
    protected abstract int getDayIndex(int vesselDay, int index, int week);
}
