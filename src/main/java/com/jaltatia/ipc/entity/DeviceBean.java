/*
 * Identifies a device by its uuid, and two beans are equal when their uuids match.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    public String uuid;

    public DeviceBean(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Compares against the other bean's uuid, so subclasses such as SHDevBean also match on uuid
     * alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceBean) {
            return ((DeviceBean) obj).uuid.equals(uuid);
        }
        return false;
    }
}
