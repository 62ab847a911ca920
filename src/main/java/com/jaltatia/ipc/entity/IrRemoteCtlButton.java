/*
 * Holds one button's name, type and IR code as three public strings assigned by the constructor.
 */
package com.jaltatia.ipc.entity;

public class IrRemoteCtlButton {
    public String buttonName;
    public String buttonType;
    public String irCode;

    public IrRemoteCtlButton(String buttonName, String buttonType, String irCode) {
        this.buttonName = buttonName;
        this.buttonType = buttonType;
        this.irCode = irCode;
    }
}
