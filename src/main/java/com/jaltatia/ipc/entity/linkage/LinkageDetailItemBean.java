/*
 * Describes one device shown under a linkage: its ids, home and room names, display status and
 * switch state, plus the action and fail action tied to it. Instances come from the two factories
 * and are wrapped by AdaptiveDetailItem, which reads deviceId and deviceType.
 */
package com.jaltatia.ipc.entity.linkage;

import androidx.annotation.NonNull;

public class LinkageDetailItemBean implements Comparable<LinkageDetailItemBean> {
    public String uuid;//当前设备uuid
    public String deviceId;//当前设备id
    public String name;
    public String homeName;
    public String roomName;
    public String status; //显示的状态
    public int switchNum;
    public int[] switchStatus;
    @AdaptiveDetailItem.DeviceType
    public int deviceType = AdaptiveDetailItem.DEVICE_TYPE_DETAIL_LIGHT; //注意这里默认是灯
    public LinkageActionBean linkageAction;
    public LinkageActionBean failAction;

    public static LinkageDetailItemBean createEmptyLinkageDetailItemBean() {
        return new LinkageDetailItemBean();
    }

    /**
     * Sets only uuid, action and the two names; deviceId, name, status, switch fields and
     * failAction stay null or zero.
     */
    public static LinkageDetailItemBean createLinkageDetailItemBean(String uuid, LinkageActionBean action, String homeName, String roomName) {
        LinkageDetailItemBean bean = new LinkageDetailItemBean();
        bean.uuid = uuid;
        bean.linkageAction = action;
        bean.homeName = homeName;
        bean.roomName = roomName;
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to Object, so two beans are equal only when they are the same instance.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int compareTo(@NonNull LinkageDetailItemBean o) {
        return 0;
    }
}
