package com.jaltatia.ipc.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * The icons a new room is named from: the room types, or the given rooms.
 */
public class RoomIconSelectAdapter extends RoomIconAdapter {

    public RoomIconSelectAdapter(Context context) {
        super(context, roomTypes(context));
    }

    public RoomIconSelectAdapter(Context context, ArrayList<IconInfoHolder.IconInfo> iconInfos) {
        super(context, iconInfos);
    }
}
