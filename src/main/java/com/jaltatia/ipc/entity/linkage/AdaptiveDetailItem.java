/*
 * Wraps each LinkageDetailItemBean in an item keyed by its deviceId and tagged with its device
 * type, so a list of device details can be handed on as uniform entries. The static converters
 * build these items; the bean stays attached so its fields remain reachable through the item.
 */
package com.jaltatia.ipc.entity.linkage;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdaptiveDetailItem {

    public static final int  DEVICE_TYPE_DETAIL_LIGHT = 0;
    public static final int  DEVICE_TYPE_DETAIL_SWITCH = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    public final String itemId;
    public final int deviceType;
    /**
     * Set only by asLinkageDetailItem; an item made any other way keeps this null.
     */
    public LinkageDetailItemBean itemDetailBean;//may null

    private AdaptiveDetailItem(String itemId, @DeviceType int deviceType) {
        this.itemId = itemId;
        this.deviceType = deviceType;
    }

    /**
     * The item id comes from deviceId, not uuid, so a bean built by createLinkageDetailItemBean,
     * which sets no deviceId, yields a null itemId.
     */
    public static AdaptiveDetailItem asLinkageDetailItem(@NonNull LinkageDetailItemBean bean) {
        AdaptiveDetailItem detailItem = new AdaptiveDetailItem(bean.deviceId, bean.deviceType);
        detailItem.itemDetailBean = bean;
        return detailItem;
    }

    @NonNull
    public static List<AdaptiveDetailItem> convertToDetailItemList(List<LinkageDetailItemBean> lightList) {
        // Null and empty input both give the shared immutable empty list, so callers must not add
        // to the result in that case.
        if (lightList == null || lightList.isEmpty()) {
            return Collections.emptyList();
        }
        List<AdaptiveDetailItem> detailList = new ArrayList<>(lightList.size());
        // A null element makes asLinkageDetailItem throw NullPointerException on bean.deviceId.
        for (LinkageDetailItemBean bean : lightList) {
            detailList.add(asLinkageDetailItem(bean));
        }
        return detailList;
    }

}
