package com.jaltatia.ipc.common;

import android.content.Context;

/**
 * The room types, to change a room's icon.
 */
public class RoomIconListAdapter extends RoomIconAdapter {

    public RoomIconListAdapter(Context context) {
        super(context, roomTypes(context));
    }
}
