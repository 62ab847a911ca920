/*
 * Describes one attribute of a device resource. It holds identity and type codes, an integer range
 * with its unit, an enumeration of allowed values with their labels, and the current value as both
 * a number and text. Instances are found through SHDevResourceBean.getAttrById.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;
import java.util.Arrays;

public class SHDevAttrBean implements Serializable {
    public int attrId;
    public int attrType;
    public int valueType;
    public int access;
    public long linkageId;

    public int intMax;              // 数值最大值
    public int intMin;              // 数值最小值
    public String intUnit;          // 数值单位

    /**
     * enumCount is stored apart from the two array lengths and is not checked against them here.
     */
    public int enumCount;           // 枚举数量
    public int[] enumValue;         // 枚举值
    public String[] enumValueStr;   // 枚举字符串

    public int curValue;
    public String curValueStr;

    /**
     * Arrays.toString prints a null array as null; linkageId is left out of the output.
     */
    @Override
    public String toString() {
        return "SHDevAttrBean{" +
                "attrId='" + attrId + '\'' +
                ", attrType='" + attrType + '\'' +
                ", valueType='" + valueType + '\'' +
                ", access='" + access + '\'' +
                ", intMax='" + intMax + '\'' +
                ", intMin='" + intMin + '\'' +
                ", intUnit='" + intUnit + '\'' +
                ", enumCount='" + enumCount + '\'' +
                ", enumValue='" + Arrays.toString(enumValue) + '\'' +
                ", enumValueStr='" + Arrays.toString(enumValueStr) + '\'' +
                ", curValue='" + curValue + '\'' +
                ", curValueStr='" + curValueStr + '\'' +
                '}';
    }
}
