package com.jaltatia.datepickerlibrary.date;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.l;

public abstract class AbstractDayMessageHandler implements Parcelable {
    @Override
    public int describeContents() {
        // Writes nothing. Subclass state is not kept when parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @l
    protected abstract int getMinIndex();

    @l
    protected abstract int getMaxIndex();

    protected abstract int getDayIndex(int vesselDay, int index, int week);
}
