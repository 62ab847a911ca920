/*
 * Toggle option of the switch dialog: it calls setActionAttribute with action 1 and value 0,
 * updating the attribute found for this resource or appending one when the shared index is -1,
 * then closes the dialog.
 */
package com.jaltatia.ipc.ui.link;

import android.view.View;

import com.jaltatia.ipc.entity.SHDevBean;

class SwitchToggleClickListener implements View.OnClickListener {
    final SwitchStatusDialogCallback owner;
    final SHDevBean device;
    final int[] attributeIndex;

    SwitchToggleClickListener(SwitchStatusDialogCallback owner, SHDevBean device, int[] attributeIndex) {
        this.owner = owner;
        this.device = device;
        this.attributeIndex = attributeIndex;
    }

    @Override
    public void onClick(View v) {
        owner.activity.setActionAttribute(device, owner.resourceId, owner.position, attributeIndex[0], 1, 0);
        owner.builder.dismiss();
    }
}
