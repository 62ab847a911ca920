/*
 * Wraps each LinkageItemBean in an item whose id and type are copied from the bean's itemId and
 * linkageType, keeping the bean attached. convertToItemList maps a whole list in order.
 */
package com.jaltatia.ipc.entity.linkage;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdaptiveItem {

    public static final int ITEM_TYPE_EMPTY = -1;

    public final String itemId;
    public final int itemType;
    public LinkageItemBean itemBean;

    private AdaptiveItem(String itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }

    /**
     * itemType takes the bean's linkageType; later changes to the bean's fields do not update
     * itemId or itemType.
     */
    public static AdaptiveItem asLinkageItem(@NonNull LinkageItemBean bean) {
        AdaptiveItem adaptiveItem = new AdaptiveItem(bean.itemId, bean.linkageType);
        adaptiveItem.itemBean = bean;
        return adaptiveItem;
    }

    @NonNull
    public static List<AdaptiveItem> convertToItemList(List<LinkageItemBean> list) {
        // Returns the immutable empty list for null or empty input; otherwise a new mutable
        // ArrayList of the same size and order.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<AdaptiveItem> itemList = new ArrayList<>(list.size());
        for (LinkageItemBean bean : list) {
            itemList.add(asLinkageItem(bean));
        }
        return itemList;
    }
}
