/*
 * Fills in the contact dialog when AccountLogoffActivity shows it. For type 0 the text view gets
 * the phone message formatted with the number; for any other type it gets the fixed email message,
 * which does not include the address. The same text view gets a ContactClickListener, which reads
 * this binder's final fields to act on the value and dismiss the dialog.
 */
package com.jaltatia.ipc.ui.account;

import android.widget.TextView;

import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

class ContactDialogBinder implements DialogViewListener {
    final AccountLogoffActivity activity;
    final int contactType;
    final String contactValue;

    ContactDialogBinder(AccountLogoffActivity activity, int contactType, String contactValue) {
        this.activity = activity;
        this.contactType = contactType;
        this.contactValue = contactValue;
    }

    @Override
    public void convertView(DialogViewHolder holder, CommonDialog dialog) {
        ((TextView) holder.getView(R.id.dialogLogOffContactTv)).setText(this.contactType == 0 ? this.activity.getString(R.string.account_logoff_phone_dialog_content, new Object[]{this.contactValue}) : this.activity.getString(R.string.account_logoff_email_dialog_content));
        holder.setOnClickListener(R.id.dialogLogOffContactTv, new ContactClickListener(this));
    }
}
