package com.jaltatia.ipc.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * Room icons in a grid: all room icons, or the given ones (such as a home's rooms).
 */
public class RoomIconSelectAdapter extends RoomIconAdapter {
    private static final int SPAN_COUNT = 4;

    public RoomIconSelectAdapter(Context context) {
        super(context, defaultIcons(context));
    }

    public RoomIconSelectAdapter(Context context, ArrayList<IconInfoHolder.IconInfo> iconInfos) {
        super(context, iconInfos);
    }

    @Override
    public int getSpanCount() {
        return SPAN_COUNT;
    }
}
