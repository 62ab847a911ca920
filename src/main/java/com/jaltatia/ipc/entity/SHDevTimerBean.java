/*
 * Models a timer rule for one device resource attribute, made of a list of timed actions. equals
 * compares every field except name. It compares the action lists element by element through
 * SHDevTimerAction.equals, which treats numerically equal time parts as the same. clone copies
 * each action, so edits to the clone's actions do not reach the original. compareTo orders rules
 * by ruleType, and findTimerActionByActionValue picks an action by its index and value.
 */
package com.jaltatia.ipc.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SHDevTimerBean implements Serializable, Comparable<SHDevTimerBean> {
    public String name;
    public boolean enable;
    public String devUuid;
    public int devResource;
    public int devAttrId;
    public int ruleUseType;
    public int sceneType;
    public boolean sceneEnable;
    public int ruleType;
    public int loopCount;
    public int actionNum;
    public ArrayList<SHDevTimerAction> devTimerActionList;

    /**
     * Sets sceneType to -1 while every other field keeps its Java default. So a bean built here is
     * not equal to one built by the full constructor with sceneType 0.
     */
    public SHDevTimerBean() {
        sceneType = -1;
    }

    /**
     * Stores the list reference as given; clone passes a freshly built list here.
     */
    public SHDevTimerBean(String name, boolean enable, String devUuid, int devResource, int devAttrId, int ruleUseType, int sceneType, boolean sceneEnable, int ruleType, int loopCount, int actionNum, ArrayList<SHDevTimerAction> devTimerActionList) {
        this.name = name;
        this.enable = enable;
        this.devUuid = devUuid;
        this.devResource = devResource;
        this.devAttrId = devAttrId;
        this.ruleUseType = ruleUseType;
        this.sceneType = sceneType;
        this.sceneEnable = sceneEnable;
        this.ruleType = ruleType;
        this.loopCount = loopCount;
        this.actionNum = actionNum;
        this.devTimerActionList = devTimerActionList;
    }

    /**
     * Name is ignored, so two timers that differ only in name are equal. devUuid and
     * devTimerActionList must be non-null on this bean or it throws. ArrayList.equals compares
     * actions pairwise in order, so the same actions in a different order are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SHDevTimerBean) {
            SHDevTimerBean other = (SHDevTimerBean) obj;
            return enable == other.enable
                    && devUuid.equals(other.devUuid)
                    && devResource == other.devResource
                    && devAttrId == other.devAttrId
                    && ruleUseType == other.ruleUseType
                    && sceneType == other.sceneType
                    && sceneEnable == other.sceneEnable
                    && ruleType == other.ruleType
                    && loopCount == other.loopCount
                    && actionNum == other.actionNum
                    && devTimerActionList.equals(other.devTimerActionList);
        }
        return false;
    }

    /**
     * Returns null at once when the list is missing or ruleValue is null or empty. Otherwise it
     * returns the first action whose action index and exact value both match. E.g. with actions
     * (0,"on") and (1,"on"), asking for 1 and "on" returns the second action.
     */
    public SHDevTimerAction findTimerActionByActionValue(int actionIndex, String ruleValue) {
        if (devTimerActionList == null || TextUtils.isEmpty(ruleValue)) {
            return null;
        }
        for (SHDevTimerAction devTimerAction : devTimerActionList) {
            if (devTimerAction.action == actionIndex) {
                if (ruleValue.equals(devTimerAction.value)) {
                    return devTimerAction;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SHDevTimerBean{" +
                "name='" + name + '\'' +
                ", enable=" + enable +
                ", devUuid='" + devUuid + '\'' +
                ", devResource=" + devResource +
                ", devAttrId=" + devAttrId +
                ", ruleUseType=" + ruleUseType +
                ", sceneType=" + sceneType +
                ", sceneEnable=" + sceneEnable +
                ", ruleType=" + ruleType +
                ", loopCount=" + loopCount +
                ", actionNum=" + actionNum +
                ", devTimerActionList=" + devTimerActionList +
                '}';
    }

    @Override
    public SHDevTimerBean clone() {
        // A null list stays null in the clone rather than becoming an empty list.
        ArrayList<SHDevTimerAction> timerActionList = null;
        if (devTimerActionList != null) {
            timerActionList = new ArrayList<>();
            for (SHDevTimerAction timerAction : devTimerActionList) {
                SHDevTimerAction action = timerAction.clone();
                timerActionList.add(action);
            }
        }
        // The string fields are shared with the original, which is enough because String is
        // immutable.
        SHDevTimerBean cloneBean = new SHDevTimerBean(name, enable, devUuid, devResource, devAttrId, ruleUseType, sceneType, sceneEnable, ruleType, loopCount, actionNum, timerActionList);
        return cloneBean;
    }

    /**
     * Sorts ascending by ruleType: 2 against 5 gives -3, so the timer with rule type 2 comes
     * first.
     */
    @Override
    public int compareTo(SHDevTimerBean other) {
        return ruleType - other.ruleType;
    }

    /**
     * One scheduled step: an action index, the value to apply, and the date and time parts as
     * strings. As text "08" and "8" differ, and equals reconciles that only for hour, minute and
     * second.
     */
    public static class SHDevTimerAction implements Serializable {
        public int action;
        public String value;
        public String year;
        public String month;
        public String monthDay;
        public String weekDay;
        public String hour;
        public String minute;
        public String second;

        /**
         * Leaves every field at its default: action 0 and all strings null.
         */
        public SHDevTimerAction() {
        }

        public SHDevTimerAction(int action, String value, String year, String month, String monthDay, String weekDay, String hour, String minute, String second) {
            this.action = action;
            this.value = value;
            this.year = year;
            this.month = month;
            this.monthDay = monthDay;
            this.weekDay = weekDay;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        /**
         * value, year, month, monthDay and weekDay compare as text through TextUtils.equals, which
         * treats two nulls as equal. When hour, minute or second differ as text, the check falls
         * back to parsing both, but only if both are non-empty. So "08" against "8" gives 8 == 8
         * and matches, while null against "0" does not. A non-numeric part such as "ab" against
         * "12" throws NumberFormatException.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof SHDevTimerAction) {
                SHDevTimerAction other = (SHDevTimerAction) o;
                // time parts are also equal when their numeric values match, e.g. "08" and "8"
                return this.action == other.action
                        && TextUtils.equals(this.value, other.value)
                        && TextUtils.equals(this.year, other.year)
                        && TextUtils.equals(this.month, other.month)
                        && TextUtils.equals(this.monthDay, other.monthDay)
                        && TextUtils.equals(this.weekDay, other.weekDay)
                        && (TextUtils.equals(this.hour, other.hour) || (!TextUtils.isEmpty(this.hour) && !TextUtils.isEmpty(other.hour)) && (Integer.parseInt(this.hour) == Integer.parseInt(other.hour)))
                        && (TextUtils.equals(this.minute, other.minute) || (!TextUtils.isEmpty(this.minute) && !TextUtils.isEmpty(other.minute)) && (Integer.parseInt(this.minute) == Integer.parseInt(other.minute)))
                        && (TextUtils.equals(this.second, other.second) || (!TextUtils.isEmpty(this.second) && !TextUtils.isEmpty(other.second)) && (Integer.parseInt(this.second) == Integer.parseInt(other.second)))
                        ;
            }
            return false;
        }

        /**
         * Copies every field into a new action, sharing the string references.
         */
        @Override
        public SHDevTimerAction clone() {
            return new SHDevTimerAction(action, value, year, month, monthDay, weekDay, hour, minute, second);
        }

        @Override
        public String toString() {
            // Unlike the date and time parts, value is printed without quotes.
            return "SHDevTimerAction{" +
                    "action=" + action +
                    ", value=" + value +
                    ", year='" + year + '\'' +
                    ", month='" + month + '\'' +
                    ", monthDay='" + monthDay + '\'' +
                    ", weekDay='" + weekDay + '\'' +
                    ", hour='" + hour + '\'' +
                    ", minute='" + minute + '\'' +
                    ", second='" + second + '\'' +
                    '}';
        }
    }
}
