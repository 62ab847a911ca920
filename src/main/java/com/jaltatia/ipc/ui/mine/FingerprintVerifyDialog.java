/*
 * newInstance sets the dialog's layout. When the custom view is ready, the hint text view is kept
 * and the cancel button is wired to dismiss the dialog and notify the host activity. showRetryHint
 * can later swap the hint text, but does nothing before the view exists.
 */
package com.jaltatia.ipc.ui.mine;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.tphome.R;

/**
 * Asks for a fingerprint while the sensor listens; cancel reaches the activity that shows it
 * when it is an OnVerifyCancelListener.
 */
public class FingerprintVerifyDialog extends CommonDialogBuilder {

    /**
     * Implemented by the host activity; a host without it gets no cancel callback.
     */
    public interface OnVerifyCancelListener {
        void onCancel2();
    }

    /**
     * Null until onCustomViewReady runs.
     */
    private TextView mHintText;

    public static FingerprintVerifyDialog newInstance() {
        FingerprintVerifyDialog dialog = new FingerprintVerifyDialog();
        dialog.setLayoutId(R.layout.dialog_fingerprint_verify);
        return dialog;
    }

    @Override
    public void onCustomViewReady(DialogViewHolder holder, CommonDialog dialog) {
        mHintText = (TextView) holder.getView(R.id.fingerprint_verify_hint_tv);
        holder.setOnClickListener(R.id.fingerprint_verify_cancel_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed with state loss allowed, so a tap after the state was
                // saved does not throw; the host is told afterwards.
                dismissAllowingStateLoss();
                if (getActivity() instanceof OnVerifyCancelListener) {
                    ((OnVerifyCancelListener) getActivity()).onCancel2();
                }
            }
        });
    }

    public void showRetryHint() {
        // Calls made before the view is ready are ignored.
        if (mHintText != null) {
            mHintText.setText(R.string.fingerprint_verify_retry);
        }
    }
}
