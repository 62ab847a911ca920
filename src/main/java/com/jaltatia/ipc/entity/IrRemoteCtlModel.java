/*
 * Describes a model by id, name, button count and list of buttons.
 */
package com.jaltatia.ipc.entity;

import java.util.ArrayList;

public class IrRemoteCtlModel {
    public int modelId;
    public String modelName;
    public int buttonNum;
    public ArrayList<IrRemoteCtlButton> buttonList;

    public IrRemoteCtlModel(int modelId, String modelName, int buttonNum, ArrayList<IrRemoteCtlButton> buttonButtonList) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.buttonNum = buttonNum;
        // Stores the caller's list itself, not a copy; buttonNum is never checked against its
        // size.
        this.buttonList = buttonButtonList;
    }
}
