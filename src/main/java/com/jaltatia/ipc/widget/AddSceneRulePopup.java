/*
 * Shows a bottom-anchored dialog for picking one of three scene rule types, and reports the choice
 * through OnRuleTypeSelectListener. The constructor builds the CommonDialogBuilder. Its view
 * listener sets up the title bar and routes the three rule rows and the cancel text to this
 * object's onClick. After show(), onClick either hands the builder and a type code to the
 * listener, or dismisses the dialog on cancel.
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

public class AddSceneRulePopup implements View.OnClickListener {

    private BaseActivity activity;
    private CommonDialogBuilder dialog;
    private OnRuleTypeSelectListener listener;

    public AddSceneRulePopup(final BaseActivity activity, OnRuleTypeSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        // View setup is deferred to the view listener, which receives a holder for the inflated
        // layout, so the constructor itself looks up no views.
        dialog = CommonDialogBuilder.newInstance().setLayoutId(R.layout.dialog_add_scene_rule).setViewListener(new DialogViewListener() {
            @Override
            public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                TitleBar titleBar = (TitleBar) holder.getView(R.id.titlebar_add_scene_rule);
                titleBar.getLeftIv().setVisibility(View.GONE);
                titleBar.setBackgroundResource(R.drawable.bg_titlebar_round);
                // Passing this as the click handler sends cancel clicks into onClick, where they
                // are matched by the id title_bar_left_tv.
                titleBar.setLeftText(AddSceneRulePopup.this.activity.getString(R.string.common_cancel), AddSceneRulePopup.this);
                titleBar.setCenterText2(AddSceneRulePopup.this.activity.getString(R.string.work_mode_add_rule));

                holder.getView(R.id.layout_timing).setOnClickListener(AddSceneRulePopup.this);
                holder.getView(R.id.layout_cycle).setOnClickListener(AddSceneRulePopup.this);
                holder.getView(R.id.layout_countdown).setOnClickListener(AddSceneRulePopup.this);
            }
        });
    }

    public void show() {
        dialog.setDimAmount(0.3f).setShowBottom(true).show(activity.getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Choosing a rule does not dismiss the dialog. The builder is passed along so the listener
        // decides whether to close it; only cancel dismisses here.
        switch (v.getId()) {
            case R.id.layout_timing: {
                // Type codes follow the row: timing is 1, cycle is 2, countdown is 3.
                listener.onRuleTypeSelected(dialog, 1);
                break;
            }
            case R.id.layout_cycle: {
                listener.onRuleTypeSelected(dialog, 2);
                break;
            }
            case R.id.layout_countdown: {
                listener.onRuleTypeSelected(dialog, 3);
                break;
            }
            case R.id.title_bar_left_tv:{
                dialog.dismiss();
                break;
            }
            default:
                break;
        }
    }

    public interface OnRuleTypeSelectListener{
        void onRuleTypeSelected(CommonDialogBuilder dialog, int type);
    }

    public CommonDialogBuilder getDialog() {
        return dialog;
    }
}
