/*
 * Groups devices under a category code and maps that code to a group name read from the
 * application's string resources. The constructor sets the code; the device list is assigned
 * directly and may stay null.
 */
package com.jaltatia.ipc.entity;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryBean implements Serializable {
    public String category;
    public ArrayList<DeviceBean> deviceList;

    public CategoryBean(String category) {
        this.category = category;
    }

    /**
     * Matches the code case-insensitively, so "smarthome.sensor" gives the sensor name, and any
     * other code gives the unknown-group name. A null category throws NullPointerException at the
     * first comparison.
     */
    public String getCategoryName() {
        if (category.equalsIgnoreCase("SMARTHOME.PANELSWITCH")) {
            return IpcApplication.instance.getString(R.string.sh_category_group_name_switch);
        }
        if (category.equalsIgnoreCase("SMARTHOME.LIGHTCONTROL")) {
            return IpcApplication.instance.getString(R.string.sh_category_group_name_controller);
        }
        if (category.equalsIgnoreCase("SMARTHOME.SENSOR")) {
            return IpcApplication.instance.getString(R.string.sh_category_group_name_sensor);
        }
        if (category.equalsIgnoreCase("SMARTHOME.GATEWAY")) {
            return IpcApplication.instance.getString(R.string.sh_category_group_name_gateway);
        }
        if (category.equalsIgnoreCase("SMARTHOME.ADAPTOR")) {
            return IpcApplication.instance.getString(R.string.sh_category_group_name_adapter);
        }
        return IpcApplication.instance.getString(R.string.sh_category_group_name_unknown);
    }

    /**
     * Returns false both when no list was assigned and when the list is empty.
     */
    public boolean hasDevice() {
        return deviceList != null && deviceList.size() != 0;
    }
}
