/*
 * Single screen for both creating a home and renaming one. Whether it creates or updates depends
 * on whether a home id extra was passed, while the rename title, save label and text listener
 * depend on a non-empty current name. startCreate launches it for result with request code 8;
 * after a successful add it returns result 1 with the entered name under "setting_deviceName". The
 * confirm tap validates the input through the appContext sanity check before submitting. The
 * asynchronous cloud reply arrives as an app event, matched against the stored add or update
 * request id.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerHomeRenameActivity extends BaseRenameActivity implements View.OnClickListener {

    private String homeId;
    private String homeName;

    public static void startEdit(Activity activity, String homeId, String homeName) {
        Intent intent = new Intent(activity, HomeManagerHomeRenameActivity.class);
        intent.putExtra("home_manager_home_id", homeId);
        intent.putExtra("home_manager_home_name", homeName);
        activity.startActivity(intent);
        // The bottom-in enter animation is paired with the bottom-out exit applied in finish.
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    public static void startCreate(Activity activity) {
        Intent intent = new Intent(activity, HomeManagerHomeRenameActivity.class);
        // No extras are added, so homeId and homeName read as null and the screen runs in create
        // mode.
        activity.startActivityForResult(intent, 8);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);

    }

    @Override
    protected void initAppContext() {
        super.initAppContext();
        // Registered here and unregistered in onDestroy, so replies to requests sent from this
        // screen are delivered while it exists.
        appContext.registerEventListener(appEventHandler);
        homeId = getIntent().getStringExtra("home_manager_home_id");
        homeName = getIntent().getStringExtra("home_manager_home_name");
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setLeftImage(0, null)
                .setLeftText(getResources().getString(R.string.common_cancel), this)
                .setRightText(getResources().getString(R.string.common_confirm), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_linkage_title_color));
        // Starts disabled when the field is empty; in rename mode the text listener below takes
        // over enabling.
        saveView.setEnabled(!TextUtils.isEmpty(editText.getText()));
        titleView.setText(getResources().getString(R.string.home_manager_create_home));

        editText.setLeftHintIcons(R.drawable.home_dark, R.drawable.home_blue_act, R.drawable.home_blue_act, 0);
        // Listeners are keyed by check state: state 3 is cleared, state 0 shows the normal
        // underline with the dark icon, and state 1 shows the focus underline with the blue icon,
        // both with the grey character tip.
        editText.setSanityCheckListener((TPCommonEditTextCombine.SanityCheckListener) null, 3);
        editText.setSanityCheckListener(sanityCheckResult -> {
            editText.getUnderHintTv().setText(R.string.home_manager_input_char_tip);
            editText.getUnderHintTv().setTextColor(getResources().getColor(R.color.black_60));
            editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(this, R.color.underline_edittext_underline_normal));
            editText.getLeftHintIv().setImageResource(R.drawable.home_dark);
        }, 0);
        editText.setSanityCheckListener(sanityCheckResult -> {
            editText.getUnderHintTv().setText(R.string.home_manager_input_char_tip);
            editText.getUnderHintTv().setTextColor(getResources().getColor(R.color.black_60));
            editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(this, R.color.underline_edittext_underline_focus));
            editText.getLeftHintIv().setImageResource(R.drawable.home_blue_act);
        }, 1);
        // The validator stores its result in checkResult, whose errorMsg is logged when the
        // confirm tap finds the input invalid.
        editText.setValidator((edittext, val) -> checkResult = appContext.sanityCheckSHManager(val, "homeGroupName", null,
                "addHomeGroup"));
        editText.getClearEditText().setHint(getResources().getString(R.string.home_manager_input_home_name));
        editText.getClearEditText().requestFocus();
        editText.getUnderHintTv().setVisibility(View.VISIBLE);
        editText.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        if (!TextUtils.isEmpty(homeName)) {
            titleView.setText(getString(R.string.home_manager_home_rename));
            titleBar.setRightText(getString(R.string.common_save), this);
            editText.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Save is enabled only for non-empty text that differs from the current name;
                    // for example, leaving "Home" unchanged keeps it disabled.
                    saveView.setEnabled(!TextUtils.isEmpty(editText.getText()) && !TextUtils.equals(homeName, editable));
                }
            });
            editText.setText(homeName);
            // Places the cursor after the prefilled name.
            editText.getClearEditText().setSelection(homeName.length());
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;
            case R.id.title_bar_right_tv:
                // Focus is cleared and the keyboard hidden before validation, so an invalid input
                // leaves the screen with the keyboard closed.
                editText.getClearEditText().clearFocus();
                AppUtils.hideSoftInput(this, v);
                if (!isInputValid()) {
                    Logger.error(LOG_TAG, "input is invalid, error msg: " + checkResult.errorMsg);
                    return;
                }
                // A null or empty homeId means create, otherwise update the existing home's name.
                submitHome(TextUtils.isEmpty(homeId));
                break;
        }
    }

    /**
     * Each request id is kept separately so a reply can be matched to the kind of request that
     * produced it.
     */
    private int addRequestId;
    private int updateRequestId;

    private void submitHome(boolean isCreate) {
        showLoading(getString(isCreate ? R.string.home_manager_creating : R.string.common_saving));
        if (isCreate) {
            addRequestId = appContext.cloudReqAddHome(editText.getText());
        } else {
            updateRequestId = appContext.cloudReqUpdateHomeName(homeId, editText.getText());
        }
    }

    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        if (event.id == addRequestId) {
            Logger.info(LOG_TAG, "event param0: " + event.param0);
            dismissLoading();
            // param0 of zero means success; on failure param1 selects the error text shown under
            // the field, and the screen stays open.
            if (event.param0 == 0) {
                showToast(getString(R.string.common_add_success));
                Intent intent = new Intent();
                // The browse screen reads this name for its follow-up dialog after result 1.
                intent.putExtra("setting_deviceName", editText.getText());
                setResult(1, intent);
                finish();
            } else {
                editText.showError(appContext.getErrorMessage(event.param1), R.color.white);
                Logger.error(LOG_TAG, "Invalid status: " + event.lparam);
            }
        } else if (event.id == updateRequestId) {
            dismissLoading();
            if (event.param0 == 0) {
                showToast(getString(R.string.common_save_success));
                finish();
            } else if (event.lparam == -83004L){
                LinkageDisplayUtils.showHomeDeletedDialog(this);
            } else {
                editText.showError(appContext.getErrorMessage(event.param1), R.color.white);
                Logger.error(LOG_TAG, "Invalid status: " + event.lparam);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            handleAppEvent(event);
        }
    };

    private static final String LOG_TAG = HomeManagerHomeRenameActivity.class.getSimpleName();
}
