/*
 * Carries one storage volume's state and passes it between components as a Parcelable. That state
 * covers name, read/write attribute, status and detect codes, free and total space, recording
 * durations and start time, and feature flags. Most getters return raw values; the duration and
 * start-time getters format seconds into text, and isReadOnly and isStorageInvalid derive answers
 * from the codes. The Parcel constructor and writeToParcel share one field order.
 */
package com.jaltatia.ipc.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DeviceStorageInfo implements Parcelable {
    /**
     * Several constants below reuse the numbers 0, 1 and 2; the methods here compare mStatus only
     * against STATUS_NORMAL, STATUS_FULL, STATUS_NONE, STATUS_OFFLINE and STATUS_MISS.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_READ_WRITE = 0;
    public static final int STATUS_UNFORMATTED = 1;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_INSUFFICIENT = 3;
    public static final int STATUS_FORMATTING = 4;
    public static final int STATUS_OFFLINE = 5;
    public static final int STATUS_ABNORMAL = 6;
    public static final int STATUS_READ_ONLY = 1; //only readable
    public static final int STATUE_HIBERNATION = 10;
    public static final int STATUS_WRITE_ONLY = 2;
    public static final int STATUS_MISS = 8;
    public static final int STATUS_DATA_ERROR = 9;
    public static final int STATUS_FULL = 7;
    public static final int STATUS_NONE = 0;

    /**
     * The TYPE_RW_ATTR values are what mRwAttrType holds; only TYPE_RW_ATTR_R is checked, in
     * isReadOnly.
     */
    public static final int TYPE_RW_ATTR_RW = 0;

    public static final int TYPE_RW_ATTR_W = 2;
    public static final int TYPE_RW_ATTR_R = 1;

    public static final int DISK_DETECT_STATUS_NORMAL = 0;
    public static final int DISK_DETECT_STATUS_DETECTING = 1;
    public static final int DISK_DETECT_STATUS_DILATANT = 2;
    public static final int DISK_DETECT_STATUS_DILATANT_SUSPECT = 3;
    public static final int DISK_DETECT_STATUS_LOW_SPEED = 4; // 读写速度过低
    public static final int DISK_DETECT_STATUS_FAILED = 5;
    public static final int DISK_DETECT_STATUS_CID_ILLEGAL = 6; //盘符非法
    public static final int DISK_DETECT_STATUS_BROKEN = 7;
    public static final int DISK_DETECT_STATUS_ABNORMAL = 8;

    public static final long SD_SPACE_INSUFFICIENT_THRESHOLD = 8;

    private String mDiskName;
    private int mRwAttrType;          //0:RW  1:R 2:W
    /**
     * STATUS_NONE = 0;
     * STATUS_UNFORMATTED = 1;
     * STATUS_NORMAL = 2;
     * STATUS_INSUFFICIENT = 3;
     * STATUS_FORMATTING = 4;
     * STATUS_OFFLINE = 5;
     * STATUS_ABNORMAL = 6;
     * STATUS_MISS = 8;
     * STATUS_DATA_ERROR = 9保存数据出错
     * STATUE_HIBERNATION = 10 休眠状态
     */
    private int mStatus;
    private long mFreeSpace;
    private long mTotalSpace;
    /**
     * DISK_DETECT_STATUS_NORMAL = 0;
     * DISK_DETECT_STATUS_DETECTING = 1;
     * DISK_DETECT_STATUS_DILATANT = 2;
     * DISK_DETECT_STATUS_DILATANT_SUSPECT = 3;
     * DISK_DETECT_STATUS_LOW_SPEED = 4;
     * DISK_DETECT_STATUS_FAILED = 5;
     * DISK_DETECT_STATUS_CID_ILLEGAL = 6;
     * DISK_DETECT_STATUS_BROKEN = 7;
     */
    private int mDetectStatus;

    private long mRecordDuration;        //s
    private long mRecordFreeDuration;       //s
    /**
     * Seconds since the epoch, with 0 meaning no start time, as getRecordStartTime shows.
     */
    private long mRecordStartTime;

    private boolean mLoopRecordStatus;

    private boolean mIsSupportMoreSDInfo;
    private boolean mIsSupportHardDiskManager;
    private boolean mIsLoop;
    private boolean mIsAlmostFull;
    private boolean mIsWriteProtect;

    /**
     * Stores every argument as given, with no range or consistency checks.
     */
    public DeviceStorageInfo(String diskName, int rwAttrType, int status, long freeSpace,
                             long totalSpace, int detectStatus, long recordDuration,
                             long recordFreeDuration, long recordStartTime,
                             boolean loopRecordStatus, boolean isSupportMoreSDInfo, boolean isSupportHardDiskManager,
                             boolean isLoop, boolean isAlmostFull, boolean isWriteProtect) {
        mDiskName = diskName;
        mRwAttrType = rwAttrType;
        mStatus = status;
        mFreeSpace = freeSpace;
        mTotalSpace = totalSpace;
        mDetectStatus = detectStatus;
        mRecordDuration = recordDuration;
        mRecordFreeDuration = recordFreeDuration;
        mRecordStartTime = recordStartTime;
        mLoopRecordStatus = loopRecordStatus;

        mIsSupportMoreSDInfo = isSupportMoreSDInfo;
        mIsSupportHardDiskManager = isSupportHardDiskManager;
        mIsLoop = isLoop;
        mIsAlmostFull = isAlmostFull;
        mIsWriteProtect = isWriteProtect;
    }

    /**
     * Converts seconds to a one-decimal string in the largest unit reaching at least one: days
     * once whole hours reach 24, else hours, else minutes. Tenths are truncated, not rounded:
     * 90000 s is 25 h, so days, 900000 / 86400 = 10 tenths, giving "1.0" plus the day unit; 5400 s
     * gives 54000 / 3600 = 15, "1.5" hours; 59 s gives 590 / 60 = 9, "0.9" minutes.
     */
    private String formatDurationTime(long durationTime) {
        // Needs IpcApplication.instance to be set before the first call, since the unit strings
        // come from resources.
        Context context = IpcApplication.instance;
        StringBuilder timeBuilder = new StringBuilder();
        // Uses the default locale, so the decimal separator may be a comma.
        Formatter formatter = new Formatter(timeBuilder, Locale.getDefault());
        long durationHours = durationTime / 3600;
        double showTimeDuration;
        String timeUnit;
        if (durationHours / 24 >= 1) {
            timeUnit = context.getString(R.string.setting_time_unit_day);
            // Whole tenths are counted in long arithmetic, so the kept fraction is exact.
            showTimeDuration = durationTime * 10 / (3600 * 24);
        } else if (durationHours >= 1) {
            timeUnit = context.getString(R.string.setting_time_unit_hour);
            showTimeDuration = durationTime * 10 / 3600;
        } else {
            timeUnit = context.getString(R.string.setting_time_unit_min);
            showTimeDuration = durationTime * 10 / 60;
        }
        // Turns the count of whole tenths back into a one-decimal value.
        showTimeDuration = Math.floor(showTimeDuration) / 10.0;
        String timeStr = formatter.format("%.1f", showTimeDuration).toString();
        return timeStr + timeUnit;
    }

    public int getDetectStatus() {
        return mDetectStatus;
    }

    public String getDiskName() {
        return mDiskName;
    }

    public long getFreeSpace() {
        return mFreeSpace;
    }

    public boolean getLoopRecordStatus() {
        return mLoopRecordStatus;
    }

    public String getRecordDurationTime() {
        return formatDurationTime(mRecordDuration);
    }

    public String getRecordFreeDurationTime() {
        return formatDurationTime(mRecordFreeDuration);
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds; 0 yields "-". The date is formatted as
     * year-month-day in the default locale and time zone.
     */
    public String getRecordStartTime() {
        if (mRecordStartTime == 0) {
            return "-";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return dateFormat.format(new Date(mRecordStartTime * 1000));
        }
    }

    public int getRwAttrType() {
        return mRwAttrType;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public boolean isAlmostFull() {
        return mIsAlmostFull;
    }

    public boolean isLoop() {
        return mIsLoop;
    }

    /**
     * True only when the status is normal or full and the attribute is read-only; any other status
     * gives false whatever the attribute.
     */
    public boolean isReadOnly() {
        return (mStatus == STATUS_NORMAL || mStatus == STATUS_FULL) && mRwAttrType == TYPE_RW_ATTR_R;
    }

    /**
     * Counts none, offline and missing as invalid; unformatted, formatting and abnormal states do
     * not count.
     */
    public boolean isStorageInvalid() {
        return mStatus == STATUS_NONE || mStatus == STATUS_OFFLINE || mStatus == STATUS_MISS;
    }

    public boolean isSupportHardDiskManager() {
        return mIsSupportHardDiskManager;
    }

    public boolean isSupportMoreSDInfo() {
        return mIsSupportMoreSDInfo;
    }

    public boolean isWriteProtect() {
        return mIsWriteProtect;
    }

    /**
     * Prints only name, attribute, status, space and detect status; record times and flags are
     * left out.
     */
    @Override
    public String toString() {
        return "DeviceStorageInfo{" +
                "mDiskName='" + mDiskName + '\'' +
                ", mRwAttrType=" + mRwAttrType +
                ", mStatus=" + mStatus +
                ", mFreeSpace='" + mFreeSpace + '\'' +
                ", mTotalSpace='" + mTotalSpace + '\'' +
                ", mDetectStatus=" + mDetectStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order; each boolean comes back true for any non-zero byte.
     */
    public DeviceStorageInfo(Parcel in) {
        this.mDiskName = in.readString();
        this.mRwAttrType = in.readInt();
        this.mStatus = in.readInt();
        this.mFreeSpace = in.readLong();
        this.mTotalSpace = in.readLong();
        this.mDetectStatus = in.readInt();
        this.mRecordDuration = in.readLong();
        this.mRecordFreeDuration = in.readLong();
        this.mRecordStartTime = in.readLong();
        this.mLoopRecordStatus = in.readByte() != 0;
        this.mIsSupportMoreSDInfo = in.readByte() != 0;
        this.mIsSupportHardDiskManager = in.readByte() != 0;
        this.mIsLoop = in.readByte() != 0;
        this.mIsAlmostFull = in.readByte() != 0;
        this.mIsWriteProtect = in.readByte() != 0;
    }


    public static final Parcelable.Creator<DeviceStorageInfo> CREATOR = new Parcelable.Creator<DeviceStorageInfo>() {
        @Override
        public DeviceStorageInfo createFromParcel(Parcel source) {
            return new DeviceStorageInfo(source);
        }

        @Override
        public DeviceStorageInfo[] newArray(int size) {
            return new DeviceStorageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDiskName);
        dest.writeInt(mRwAttrType);
        dest.writeInt(mStatus);
        dest.writeLong(mFreeSpace);
        dest.writeLong(mTotalSpace);
        dest.writeInt(mDetectStatus);
        dest.writeLong(mRecordDuration);
        dest.writeLong(mRecordFreeDuration);
        dest.writeLong(mRecordStartTime);
        // Booleans go as single bytes, 1 or 0, matching readByte() != 0 in the Parcel constructor.
        dest.writeByte((byte) (mLoopRecordStatus ? 1 : 0));
        dest.writeByte((byte) (mIsSupportMoreSDInfo ? 1 : 0));
        dest.writeByte((byte) (mIsSupportHardDiskManager ? 1 : 0));
        dest.writeByte((byte) (mIsLoop ? 1 : 0));
        dest.writeByte((byte) (mIsAlmostFull ? 1 : 0));
        dest.writeByte((byte) (mIsWriteProtect ? 1 : 0));
    }

}
