package com.jaltatia.ipc.common;

import java.util.ArrayList;

/**
 * The icons a room icon list offers, in list order.
 */
public class IconInfoHolder {
    private final ArrayList<IconInfo> iconInfos;

    public IconInfoHolder(ArrayList<IconInfo> iconInfos) {
        this.iconInfos = iconInfos;
    }

    public int size() {
        return iconInfos.size();
    }

    public IconInfo get(int index) {
        return iconInfos.get(index);
    }

    /**
     * The position of the first icon of that room type, -1 when none has it.
     */
    public int indexOfIconType(int iconType) {
        for (int i = 0; i < iconInfos.size(); i++) {
            if (iconInfos.get(i).iconType == iconType) {
                return i;
            }
        }
        return -1;
    }

    public static class IconInfo {
        public String name;
        public int iconType;

        public IconInfo(String name, int iconType) {
            this.name = name;
            this.iconType = iconType;
        }
    }
}
