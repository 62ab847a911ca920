/*
 * Describes the condition part of a linkage rule: a type and repeat type, a date and hour/minute,
 * the days in listIfDay, how multiple conditions relate, and a list of device conditions. Each
 * IFAction names a device by uuid and devId, a resource and attribute id, timing values, a
 * comparison code statusOp and up to two values. Both classes are Serializable along with their
 * list contents.
 */
package com.jaltatia.ipc.entity.linkage;

import java.io.Serializable;
import java.util.ArrayList;

public class LinkageIfBean implements Serializable {
    public int ifType;
    public int ifRepeatType;
    public String iDate;
    public int iHour;
    public int iMinute;
    public int ifRelation;
    public ArrayList<IFAction> listIFAction;
    public ArrayList<Integer> listIfDay;

    @Override
    public String toString() {
        // Prints only the type, relation, time and day list; listIfDay appears through
        // ArrayList.toString, for example "[1, 3]".
        return "LinkageIfBean [ifType: " + ifType
                + "; ifRelation: " + ifRelation
                + "; iHour: " + iHour
                + "; iMinute: " + iMinute
                + "; listIfDay: " + listIfDay
                + "]";
    }

    public static class IFAction implements Serializable {
        public long id;
        public String uuid;
        public String devId;
        public String resource;
        public int iAttrId;
        public int iTimeout;
        public int iDelay;
        public int triggerRelation;
        /**
         * New conditions start with statusOp 2 and an empty value1, while value2 stays null until
         * set.
         */
        public int statusOp = 2;
        public String value1 = "";
        public String value2;
        public String problem;

        @Override
        public String toString() {
            // Prints every field of the condition on one line separated by semicolons.
            return "LinkageIFAction [id: " + id
                    + "; uuid: " + uuid
                    + "; devId: " + devId
                    + "; resource: " + resource
                    + "; iAttrId: " + iAttrId
                    + "; iTimeout: " + iTimeout
                    + "; iDelay: " + iDelay
                    + "; triggerRelation: " + triggerRelation
                    + "; statusOp: " + statusOp
                    + "; value1: " + value1
                    + "; value2: " + value2
                    + "; problem: " + problem
                    + "]";
        }
    }
}
