/*
 * Not-set option of the switch dialog: it calls setActionAttribute with action -1, which removes
 * the attribute found for this resource, then closes the dialog. The index is read from the shared
 * array at click time.
 */
package com.jaltatia.ipc.ui.link;

import android.view.View;

import com.jaltatia.ipc.entity.SHDevBean;

class SwitchNoSetClickListener implements View.OnClickListener {
    final SwitchStatusDialogCallback owner;
    final SHDevBean device;
    final int[] attributeIndex;

    SwitchNoSetClickListener(SwitchStatusDialogCallback owner, SHDevBean device, int[] attributeIndex) {
        this.owner = owner;
        this.device = device;
        this.attributeIndex = attributeIndex;
    }

    @Override
    public void onClick(View v) {
        owner.activity.setActionAttribute(device, owner.resourceId, owner.position, attributeIndex[0], -1, 0);
        owner.builder.dismiss();
    }
}
