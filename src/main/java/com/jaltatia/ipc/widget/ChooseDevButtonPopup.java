/*
 * Shows a bottom-anchored dialog with four button views and reports the chosen one through
 * OnButtonSelectListener. The constructor builds the CommonDialogBuilder. Its view listener
 * configures the title bar and routes the four button views and the cancel text to this object's
 * onClick. After show(), a button click passes the builder and an index read from the clicked
 * view's tag to the listener, while cancel dismisses the dialog.
 */
package com.jaltatia.ipc.widget;

import android.view.View;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

import base.common.util.Logger;

public class ChooseDevButtonPopup implements View.OnClickListener {

    private BaseActivity activity;
    private CommonDialogBuilder dialog;
    private ChooseDevButtonPopup.OnButtonSelectListener listener;

    public ChooseDevButtonPopup(final BaseActivity activity, OnButtonSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = CommonDialogBuilder.newInstance().setLayoutId(R.layout.popup_select_button).setViewListener(new DialogViewListener() {
            @Override
            public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                TitleBar titleBar = (TitleBar) holder.getView(R.id.titlebar_button);
                titleBar.getLeftIv().setVisibility(View.GONE);
                titleBar.setBackgroundResource(R.drawable.bg_titlebar_round);
                // Passing this as the click handler sends cancel clicks into onClick, where they
                // are matched by the id title_bar_left_tv.
                titleBar.setLeftText(ChooseDevButtonPopup.this.activity.getString(R.string.common_cancel), ChooseDevButtonPopup.this);
                titleBar.setCenterText2(ChooseDevButtonPopup.this.activity.getString(R.string.device_add_entrance_select_button_title));

                View buttonOneView = holder.getView(R.id.view_button_one);
                buttonOneView.setOnClickListener(ChooseDevButtonPopup.this);

                View buttonTwoView = holder.getView(R.id.view_button_two);
                buttonTwoView.setOnClickListener(ChooseDevButtonPopup.this);

                View buttonThreeView = holder.getView(R.id.view_button_three);
                buttonThreeView.setOnClickListener(ChooseDevButtonPopup.this);

                View buttonFourView = holder.getView(R.id.view_button_four);
                buttonFourView.setOnClickListener(ChooseDevButtonPopup.this);
            }
        });
    }


    public void show() {
        dialog.setDimAmount(0.3f).setShowBottom(true).show(activity.getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Picking a button leaves the dialog open; the listener receives the builder and must
        // dismiss it itself if needed.
        switch (v.getId()) {
            case R.id.view_button_one:
            case R.id.view_button_two:
            case R.id.view_button_three:
            case R.id.view_button_four: {
                // The index comes from the view's tag, not its id, so each button's tag must be a
                // String holding an integer; for example, tag "2" gives index 2. A null or
                // non-numeric tag throws NumberFormatException, and a non-String tag throws
                // ClassCastException.
                listener.onButtonSelected(dialog, Integer.parseInt((String) v.getTag()));
                break;
            }
            case R.id.title_bar_left_tv:{
                dialog.dismiss();
                break;
            }
            default:
                // Any other view that reaches this handler is only logged.
                Logger.log("ChooseDevButtonPopupWindow","onclick default");
                break;
        }
    }

    public interface OnButtonSelectListener{
        void onButtonSelected(CommonDialogBuilder dialog, int buttonIndex);
    }

    public CommonDialogBuilder getDialog() {
        return dialog;
    }
}
