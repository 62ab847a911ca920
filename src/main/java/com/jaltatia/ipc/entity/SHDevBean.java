/*
 * Extends DeviceBean with smart-home device state: identity, online status, firmware upgrade info,
 * switch channels and a list of resources. The resource helpers scan resList in order and need it
 * to be non-null. getResPosByResId builds on getResTypeById to number a resource among others of
 * the same type. Equality stays the inherited uuid comparison.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SHDevBean extends DeviceBean implements Serializable {

    public String deviceId;
    public String name;
    public int type;
    public int status;
    public int fwNewNotify;
    public String releaseLog;
    public String newVersion;
    public String firmwareVersion;
    public int deviceLevel;
    public String qrCode;
    public int switchNum;
    public int[] switchStatus;
    public int[] switchIcons;
    public String[] switchName;
    public int[] switchResId;
    public ArrayList<SHDevResourceBean> resList;
    public boolean ledStatus;
    public int onBoarding;
    public int manageProtocol;
    public String electricalApplianceName;
    public boolean[] wirelessSwitchEnable;
    public String[] buttonNames;
    public int[] buttonIcons;


    public SHDevBean(String uuid) {
        super(uuid);
    }

    /**
     * Only a status of exactly 1 counts as online.
     */
    public boolean isOnline() {
        return status == 1;
    }

    /**
     * Tests the 0x4 bit of onBoarding, so 4 or 6 give true while 1 or 3 give false.
     */
    public boolean isZigBeeDevice() {
        return (onBoarding & 0x4) > 0;
    }

    /**
     * Any nonzero manageProtocol counts, including negative values.
     */
    public boolean isGatewayDevice() {
        return manageProtocol != 0;
    }

    /**
     * Needs both a flag of 1 and a differing version: with the flag at 1, "1.0" against "1.1"
     * gives true and equal strings give false. It throws if the flag is 1 and firmwareVersion is
     * null.
     */
    public boolean needUpgrade() {
        return fwNewNotify == 1 && !firmwareVersion.equals(newVersion);
    }

    public String getNewFirmwareVersion() {
        return newVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getReleaseLog() {
        return releaseLog;
    }

    /**
     * Returns the first resource with the id, or null.
     */
    public SHDevResourceBean getResById(int resId) {
        SHDevResourceBean res = null;
        for (SHDevResourceBean resBean : resList) {
            if (resBean.id == resId) {
                res = resBean;
                break;
            }
        }
        return res;
    }

    public int getResCountOfType(int resType) {
        int count = 0;
        for (SHDevResourceBean resBean : resList) {
            if (resBean.resType == resType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gives the zero-based position among resources of the same type. E.g. with types [1,2,1] and
     * ids [10,20,30], id 30 has type 1, and the counter is 0 at id 10 and 1 at id 30, so the
     * result is 1. An id that no resource has always returns -1.
     */
    public int getResPosByResId(int resId) {
        int posInSameType = -1;
        int type = getResTypeById(resId);
        for (SHDevResourceBean resBean : resList) {
            if (resBean.resType == type) {
                posInSameType++;
                if (resBean.id == resId) {
                    return posInSameType;
                }
            }
        }
        return -1;
    }

    /**
     * A result of -1 means that no resource has the id.
     */
    public int getResTypeById(int resId) {
        for (SHDevResourceBean resBean : resList) {
            if (resBean.id == resId) {
                return resBean.resType;
            }
        }
        return -1;
    }

    /**
     * Returns an empty string, not null, when no resource matches.
     */
    public String getResName(int resId) {
        for (SHDevResourceBean resBean : resList) {
            if (resBean.id == resId) {
                return resBean.name;
            }
        }
        return "";
    }

    /**
     * Leaves out the firmware, switch name, LED, wireless-switch and button fields.
     */
    @Override
    public String toString() {
        return "SHDevBean{" +
                "uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", deviceLevel='" + deviceLevel + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", switchNum='" + switchNum + '\'' +
                ", switchStatus='" + Arrays.toString(switchStatus) + '\'' +
                ", switchIcons='" + Arrays.toString(switchIcons) + '\'' +
                ", switchResId='" + Arrays.toString(switchResId) + '\'' +
                ", resList='" + resList + '\'' +
                ", onBoarding='" + onBoarding + '\'' +
                ", manageProtocol='" + manageProtocol + '\'' +
                ", electricalApplianceName='" + electricalApplianceName + '\'' +
                '}';
    }
}
