/*
 * Handles a tap on the contact dialog's text. For contact type 0 it opens the dialer with the
 * number through AccountLogoffActivity.dial; for type 1 it copies the address to the clipboard and
 * shows a toast. For every type it then dismisses the activity's shared contact dialog. The type,
 * the value and the activity all come from the ContactDialogBinder that created it.
 */
package com.jaltatia.ipc.ui.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.jaltatia.tphome.R;

class ContactClickListener implements View.OnClickListener {
    final ContactDialogBinder binder;

    ContactClickListener(ContactDialogBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        int contactType = this.binder.contactType;
        if (contactType == 0) {
            AccountLogoffActivity.dial(this.binder.activity, this.binder.contactValue);
        } else if (contactType == 1) {
            ((ClipboardManager) this.binder.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Label", this.binder.contactValue));
            AccountLogoffActivity accountLogoffActivity = this.binder.activity;
            accountLogoffActivity.showToast(accountLogoffActivity.getString(R.string.account_logoff_copy_email_toast));
        }
        this.binder.activity.mContactDialog.dismiss();
    }
}
