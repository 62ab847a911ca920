/*
 * Models one linkage rule for listing: ids, type, icon, name, device count, effect type, enabled
 * flag, summary and problem state, with optional condition (LinkageIfBean) and result
 * (LinkageThenBean) parts. AdaptiveItem wraps it using itemId and linkageType. compareTo puts
 * rules of type 0 ahead of all others.
 */
package com.jaltatia.ipc.entity.linkage;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import java.io.Serializable;

public class LinkageItemBean implements Serializable, Comparable<LinkageItemBean> {

    public String itemId;
    public long linkageId;
    public int linkageType;
    public int iconIndex;
    public String linkageName;
    public int deviceNum;
    public int effectType;
    /**
     * Defaults to true, so a bean built without the factory counts as enabled.
     */
    public boolean isEnabled = true;
    public String summary;
    public boolean hasProblem;
    public int expireReason;
    @Nullable
    public LinkageIfBean linkageIfBean;
    @Nullable
    public LinkageThenBean linkageThenBean;

    /**
     * linkageId arrives as int and widens to long; itemId, summary, hasProblem, expireReason and
     * both nested parts keep their defaults.
     */
    public static LinkageItemBean createLinkageItemBean(int linkageId, int linkageType, String linkageName, int deviceNum, int iconIndex, boolean isEnabled, int effectType) {
        LinkageItemBean bean = new LinkageItemBean();
        bean.linkageId = linkageId;
        bean.linkageType = linkageType;
        bean.iconIndex = iconIndex;
        bean.linkageName = linkageName;
        bean.deviceNum = deviceNum;
        bean.effectType = effectType;
        bean.isEnabled = isEnabled;
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // A null linkageIfBean or linkageThenBean is printed as "null" by string concatenation.
        return "LinkageItemBean:"
                + "\nlinkageId: " + linkageId
                + "\nlinkageType: " + linkageType
                + "\niconIndex: " + iconIndex
                + "\nlinkageName: " + linkageName
                + "\ndeviceNum: " + deviceNum
                + "\neffectType: " + effectType
                + "\ninEnabled: " + isEnabled
                + "\nlinkageIfBean: " + linkageIfBean
                + "\nlinkageThenBean: " + linkageThenBean;
    }

    @Override
    public int compareTo(@NonNull LinkageItemBean o) {
        // Type 0 sorts first and all other types compare equal: this type 0 against o type 3
        // returns -1, this type 3 against o type 0 returns 1, and types 3 and 5 return 0, keeping
        // their order under a stable sort.
        if (o.linkageType == 0 && linkageType == 0) {
            return 0;
        }
        if (o.linkageType == 0) {
            return 1;
        }
        if (linkageType == 0) {
            return -1;
        }
        return 0;
    }
}
