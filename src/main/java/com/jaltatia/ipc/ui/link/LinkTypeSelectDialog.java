/*
 * Bottom-anchored dialog offering three link types (manual, timing, device) and a cancel button.
 * Tapping a type reports 0, 1 or 2 to the registered OnTypeSelectListener along with the dialog
 * itself, and leaves the dialog open, so dismissing it after a choice is up to the listener.
 * Cancel, a tap outside or the back key close it.
 */
package com.jaltatia.ipc.ui.link;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.tphome.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LinkTypeSelectDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = LinkTypeSelectDialog.class.getSimpleName();

    /**
     * Source-only marker with no members, used to tag the int type passed to the listener.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface LinkTypeDef {

    }

    private OnTypeSelectListener listener;

    private View layoutManual;
    private View layoutTiming;
    private View layoutDevice;
    private View tvCancel;

    public static LinkTypeSelectDialog newInstance() {
        return new LinkTypeSelectDialog();
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_link_type_select, container, false);
        layoutManual = view.findViewById(R.id.layout_type_manual);
        layoutTiming = view.findViewById(R.id.layout_type_timing);
        layoutDevice = view.findViewById(R.id.layout_type_device);
        tvCancel = view.findViewById(R.id.tv_cancel_dialog);
        layoutManual.setOnClickListener(this);
        layoutTiming.setOnClickListener(this);
        layoutDevice.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    /**
     * The ints sent are fixed by this switch: manual is 0, timing is 1 and device is 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_type_manual: {
                notifySelected(0, this);
                break;
            }
            case R.id.layout_type_timing: {
                notifySelected(1, this);
                break;
            }
            case R.id.layout_type_device: {
                notifySelected(2, this);
                break;
            }
            case R.id.tv_cancel_dialog: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Window settings are applied in onStart because the dialog window exists by then. They make
     * the dialog full width, wrap its height, pin it to the bottom with the share-pop animation,
     * and clear the decor padding and background so the layout reaches the screen edges.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.windowAnimations = R.style.SharePopDialogAnimation;

        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(null);
    }

    /**
     * With no listener set, a selection is silently ignored.
     */
    private void notifySelected(@LinkTypeDef int type, LinkTypeSelectDialog dialog) {
        if (listener != null) {
            listener.onTypeSelected(type, dialog);
        }
    }

    public void setOnTypeSelectListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(@LinkTypeDef int type, LinkTypeSelectDialog dialog);
    }
}
