/*
 * Holds a category's integer id, an integer virtual device type and a name, each stored unchanged
 * as public fields.
 */
package com.jaltatia.ipc.entity;

public class IrRemoteCtlCategory {
    public int categoryId;
    public int virtualDevType;
    public String categoryName;

    public IrRemoteCtlCategory(int categoryId, int virtualDevType, String categoryName) {
        this.categoryId = categoryId;
        this.virtualDevType = virtualDevType;
        this.categoryName = categoryName;
    }
}
