/*
 * Pairs an integer brand id with a brand name in public mutable fields.
 */
package com.jaltatia.ipc.entity;

public class IrRemoteCtlBrand {
    public int brandId;
    public String brandName;

    public IrRemoteCtlBrand(int brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }
}
