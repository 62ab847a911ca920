/*
 * Describes one resource of a device: its type, its input or output direction, an enable flag and
 * a list of attributes. SHDevBean looks resources up by id, and getAttrById finds an attribute
 * within one resource.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SHDevResourceBean implements Serializable {
    public int id;
    public String name;
    public int iconType;
    public int resType;
    public int ioType;  //输入输出类型，0：输入，1：输出
    public boolean enable;
    public ArrayList<SHDevAttrBean> attrList;

    /**
     * Returns the first attribute with that id, or null; attrList must be non-null.
     */
    public SHDevAttrBean getAttrById(int attrId) {
        for (SHDevAttrBean attr : attrList) {
            if (attrId == attr.attrId) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Any ioType other than 0 counts as not input.
     */
    public boolean isInput() {
        return ioType == 0;
    }

    @Override
    public String toString() {
        return "SHDevResourceBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconType='" + iconType + '\'' +
                ", resType='" + resType + '\'' +
                ", ioType='" + ioType + '\'' +
                ", enable='" + enable + '\'' +
                ", attrList='" + attrList + '\'' +
                '}';
    }
}
