package com.jaltatia.ipc.common;

import android.content.Context;

/**
 * All room icons, one per row.
 */
public class RoomIconListAdapter extends RoomIconAdapter {

    public RoomIconListAdapter(Context context) {
        super(context, defaultIcons(context));
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
