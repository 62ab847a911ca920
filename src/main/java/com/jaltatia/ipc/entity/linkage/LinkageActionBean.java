/*
 * Holds one action of a linkage rule: target device ids, delay, timeout, trigger relation, an
 * error code and problem text, plus a list of per-attribute settings. Both classes implement
 * Serializable, and Java serialization of a filled instance also needs every element of
 * listAttribute to be serializable, which ActionAttribute is.
 */
package com.jaltatia.ipc.entity.linkage;

import java.io.Serializable;
import java.util.ArrayList;

public class LinkageActionBean implements Serializable {
    public long id;
    public String uuid;
    public String devId;
    public int iError;
    public int iDelay;
    public int iTimeout;
    public int triggerRelation;
    public String problem;
    public ArrayList<ActionAttribute> listAttribute;

    @Override
    public String toString() {
        // Builds multi-line text; listAttribute is rendered by ArrayList.toString, which calls
        // each ActionAttribute.toString in turn, and prints null if the list is unset.
        return "LinkageActionBean: [\n"
                + "id: " + id
                + "\n, devId: " + devId
                + "\n, uuid: " + uuid
                + "\n, iError: " + iError
                + "\n, listAttribute: " + listAttribute
                + "]";
    }

    /**
     * One resource/value pair of an action with its attribute id, action code, enabled flag and
     * own error code.
     */
    public static class ActionAttribute implements Serializable {
        public String resource;
        public String value;
        public int iAttrId;
        public int iAction;
        public boolean enable;
        public int iError;

        @Override
        public String toString() {
            return "ActionAttribute [\n"
                    + "resource: " + resource + ", \n"
                    + "value: " + value + ", \n"
                    + "iAttrId: " + iAttrId + ", \n"
                    + "iAction: " + iAction + ", \n"
                    + "enable: " + enable
                    + "]";
        }
    }
}
