/*
 * Lets the user name a linkage rule and then save it. onCreate reads a LinkageItemBean from the
 * launching intent, shortens the default name for new rules, and sets up an edit field whose
 * validator stores its result in sanityCheckResult. On save, onClick either renames an existing
 * rule or sends the whole rule through reqAddOrUpdateLinkage, and keeps the returned request id.
 * appEventHandler matches incoming events against that id. It then either finishes with RESULT_OK
 * or shows a dialog, field error or toast, chosen by the returned error id. start launches the
 * screen for a result with a slide-in animation, and finish reverses it.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageJNI;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

public class LinkSetNameActivity extends BaseActivity {

    /**
     * Byte ceiling for the default name that onCreate cuts. It is measured with String.getBytes,
     * which uses UTF-8 on Android.
     */
    public static final int MAX_NAME_BYTES = 32;
    public static final String TAG = LinkSetNameActivity.class.getSimpleName();
    private TextView tvPreviousStep;
    private TextView tvSaveName;
    private TPCommonEditTextCombine nameEditText;
    private SHAppContext shAppContext;
    private LinkageJNI linkageJni;
    /**
     * Last result from the validator set in setupNameEdit. It is null until the first validation,
     * and onClick refuses to save while its errorCode is negative.
     */
    private TPEditTextValidator.SanityCheckResult sanityCheckResult;

    /**
     * Id of the latest save request. Events with any other id are ignored, so after a forced
     * resend only the reply to that resend is handled.
     */
    private int requestId;
    private LinkageItemBean linkageItem;
    /**
     * Name received in the intent, before the device name is removed and the name is cut. It is
     * read only when building the conflict message for -83044.
     */
    private String originalName;
    /**
     * Registered with shAppContext in onCreate. It handles replies to both save paths in onClick
     * and to the forced resend from the conflict dialog.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // The handler receives every app event, so anything that does not answer the current
            // request returns before the loading indicator is dismissed.
            if (requestId != event.id) {
                return;
            }
            dismissLoading();
            Logger.debug(TAG, "mAddOrUpdateLinkageReqId result:" + event.toString());
            // A param0 of zero means success. In that case lparam is handed back to the caller as
            // the linkage id.
            int errorCode = event.param0;
            if (errorCode == 0) {
                showToast(getString(R.string.common_save_success));
                setResult(Activity.RESULT_OK, new Intent().putExtra("LINKAGE_ARGS_LINKAGE_ID", event.lparam));
                finish();
            } else {
                long errorId = event.lparam;
                // Each failure branches on lparam. Ids with no branch of their own fall through to
                // the toast at the end.
                if (errorId == -83021L) {
                    // The single button, tag 2, closes the dialog and opens main tab 1 with a
                    // refresh.
                    TipsDialog.newInstance(getString(R.string.linkage_max_num, 256),
                            getString(R.string.linkage_delete_useless), false, false)
                            .setButtonTextWithColor(2, getString(R.string.linkage_back_list), R.color.text_blue_dark)
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int tag, TipsDialog dialog) {
                                    dialog.dismiss();
                                    MainActivity.startMainTabRefresh(LinkSetNameActivity.this, 1, true);
                                }
                            })
                            .show(getFragmentManager(), TipsDialog.TAG);
                } else if (errorId == -83019L) {
                    // Same dialog layout as the branch above, but the button returns to tab 1
                    // without a refresh.
                    TipsDialog.newInstance(getString(R.string.linkage_detail_no_exist),
                            getString(R.string.linkage_detail_no_exist_reason), false, false)
                            .setButtonTextWithColor(2, getString(R.string.linkage_back), R.color.text_blue_dark)
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int tag, TipsDialog dialog) {
                                    dialog.dismiss();
                                    MainActivity.startMainTab(LinkSetNameActivity.this, 1);
                                }
                            })
                            .show(getFragmentManager(), TipsDialog.TAG);
                } else if (errorId == -83046L) {
                    // This error is shown inline on the name field rather than in a dialog, so the
                    // user can change the name in place.
                    nameEditText.showError(getString(R.string.common_name_exist_use_other_name), R.color.white);
                } else if (errorId == -83017L) {
                    TipsDialog.newInstance(getString(R.string.linkage_reedit_for_device_deleted), null, false, false)
                            .setButtonText(2, getString(R.string.common_reedit))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int tag, TipsDialog dialog) {
                                    dialog.dismiss();
                                    // The caller receives a device-deleted flag plus the native
                                    // linkage pointer, which it can use to reopen the rule for
                                    // editing.
                                    setResult(Activity.RESULT_OK, new Intent()
                                            .putExtra("LINKAGE_ARGS_LINKAGE_DEVICE_DELETED", true)
                                            .putExtra("LINKAGE_ARGS_LINKAGE_POINTER", linkageJni.getJniPointer()));
                                    finish();
                                }
                            })
                            .show(getFragmentManager(), TipsDialog.TAG);
                } else if (errorId == -83044L) {
                    // Reads the first action's resource id and device to word the conflict
                    // message. msg stays empty if no resource of that device has a matching id.
                    int resID = Integer.parseInt(linkageItem.linkageIfBean.listIFAction.get(0).resource);
                    SHDevBean devBean = shAppContext.getDeviceByUuid(linkageItem.linkageIfBean.listIFAction.get(0).uuid);

                    String msg = "";
                    for (SHDevResourceBean resBean : devBean.resList) {
                        if (resBean.id == resID) {
                            // A resType of 1 quotes the resource's own name. Any other type quotes
                            // originalName.
                            if (resBean.resType == 1) {
                                msg = String.format(getString(R.string.linkage_key_conflict_force_cover_single_click), resBean.name);
                            } else {
                                msg = String.format(getString(R.string.linkage_key_conflict_force_cover_trigger), originalName);
                            }
                        }
                    }

                    TipsDialog.newInstance(msg, null, false, false)
                            .setButtonTextWithColor(2, getString(R.string.linkage_dialog_button_cover), R.color.linkage_button_cover)
                            .setButtonText(1, getString(R.string.common_cancel))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int tag, TipsDialog dialog) {
                                    dialog.dismiss();
                                    // Only the button at tag 2 resends, passing true as the last
                                    // argument, and stores the new request id so its reply comes
                                    // back through this handler. The cancel button at tag 1 just
                                    // closes the dialog.
                                    if (tag == 2) {
                                        showLoading(getString(R.string.common_saving));
                                        requestId = shAppContext.reqAddOrUpdateLinkage(linkageItem, linkageJni.getJniPointer(), true);
                                    }
                                }
                            })
                            .show(getFragmentManager(), TipsDialog.TAG);
                } else if (errorId == -83024L) {
                    // Reloads linkageItem from the native pointer, then returns the exceed flag
                    // and the pointer to the caller.
                    linkageItem = shAppContext.getLinkageBeanByPointer(linkageJni.getJniPointer());
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("LINKAGE_ARGS_LINKAGE_EXCEED_LIMITED", true)
                            .putExtra("LINKAGE_ARGS_LINKAGE_POINTER", linkageJni.getJniPointer()));
                    finish();
                } else {
                    // An errorCode of -15 gets a network hint. Any other code is turned into a
                    // message from param1.
                    showToast(errorCode == -15 ? getString(R.string.linkage_save_fail_check_network) : shAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    @Override
    public void finish() {
        // Applies the bottom-out exit animation to every close path, including the finish calls in
        // the event handler.
        super.finish();
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_previous_step) {
            AppUtils.hideSoftInput(this, v);
            finish();
        } else if (id == R.id.tv_save_name) {
            // Focus is cleared and the keyboard hidden before the stored validator result is
            // checked. A null result, meaning no validation has run yet, does not block saving.
            nameEditText.getClearEditText().clearFocus();
            AppUtils.hideSoftInput(this, v);
            if ((sanityCheckResult != null) && (sanityCheckResult.errorCode < 0)) {
                Logger.error(TAG, "input is invalid, error msg: " + sanityCheckResult.errorMsg);
                return;
            }
            showLoading(getString(R.string.common_saving));
            // The typed name is written into linkageItem before either request. A later forced
            // resend after -83044 sends this same item, so it carries the new name too.
            linkageItem.linkageName = nameEditText.getText();
            // A positive linkageId means the rule already exists, so only its name is updated.
            // Otherwise the full rule is sent with the force flag set to false.
            if (linkageItem.linkageId > 0) {
                requestId = shAppContext.reqUpdateLinkageName(linkageItem.linkageId, nameEditText.getText());
            } else {
                requestId = shAppContext.reqAddOrUpdateLinkage(linkageItem, linkageJni.getJniPointer(), false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_set_name);
        shAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // Registering here is what lets replies to requestId reach appEventHandler while this
        // screen is open.
        shAppContext.registerEventListener(appEventHandler);
        linkageJni = new LinkageJNI();
        tvPreviousStep = (TextView) findViewById(R.id.tv_previous_step);
        tvPreviousStep.setOnClickListener(this);
        tvSaveName = (TextView) findViewById(R.id.tv_save_name);
        tvSaveName.setOnClickListener(this);
        nameEditText = (TPCommonEditTextCombine) findViewById(R.id.tpedit_name);
        // The launching intent must carry this extra, as start does, because the next line reads
        // linkageId from it without a null check.
        linkageItem = (LinkageItemBean) getIntent().getSerializableExtra("LINKAGE_ARGS_LINKAGE_ITEM_BEAN");
        // Only new rules, with a linkageId of zero or less, get their default name adjusted.
        // Existing rules keep their name, and the back button reads Cancel instead.
        if (linkageItem.linkageId <= 0) {
            originalName = linkageItem.linkageName;
            // For ifType 2, the first action's device name is removed from the default name when
            // that device is found.
            if (linkageItem.linkageIfBean.ifType == 2) {
                SHDevBean devBean = shAppContext.getDeviceByUuid(linkageItem.linkageIfBean.listIFAction.get(0).uuid);
                if (devBean != null) {
                    linkageItem.linkageName = linkageItem.linkageName.replace(devBean.name, "");
                }
            }
            // Cut the default name so that it fits in MAX_NAME_BYTES bytes
            for (int i = 0; i < linkageItem.linkageName.length(); i++) {
                // Each step measures a prefix one character longer. The first prefix over 32 bytes
                // cuts the name just before that character. For example, 12 three-byte characters
                // give 33 bytes at the 11th prefix, leaving 10 characters (30 bytes).
                if (linkageItem.linkageName.substring(0, i + 1).getBytes().length > MAX_NAME_BYTES){
                    linkageItem.linkageName = linkageItem.linkageName.substring(0, i);
                    break;
                }
            }
        } else {
            tvPreviousStep.setText(R.string.common_cancel);
        }
        setupNameEdit(nameEditText);
        nameEditText.setText(linkageItem.linkageName);
        // Places the cursor after the prefilled name so the user can append or delete from the
        // end.
        nameEditText.getClearEditText().setSelection(nameEditText.getText().length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * Sets up the name field. The save button is enabled only while the text is non-empty, every
     * validation result is stored in sanityCheckResult, and keyboard actions trigger save when it
     * is enabled.
     */
    private void setupNameEdit(final TPCommonEditTextCombine nameEdit) {
        nameEdit.setupDefaultStyle();
        nameEdit.getClearEditText().requestFocus();
        nameEdit.getClearEditText().setHint(R.string.linkage_input_name_hint);
        nameEdit.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (tvSaveName.isEnabled())
                        onClick(tvSaveName);
                    else
                        AppUtils.hideSoftInput(LinkSetNameActivity.this, nameEdit.getClearEditText());
                    return true;
                }
                return false;
            }
        });
        nameEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables save. The keyboard action listener then only hides the
                // keyboard instead of saving.
                tvSaveName.setEnabled(!TextUtils.isEmpty(nameEdit.getText()));
            }
        });
        nameEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Shows the message stored in sanityCheckResult under the field in alert colors,
                // and colors the underline the same way. The trailing 2 is passed to
                // TPCommonEditTextCombine as given.
                if (sanityCheckResult != null) {
                    nameEdit.getUnderHintTv().setVisibility(View.VISIBLE);
                    nameEdit.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(LinkSetNameActivity.this, R.color.white));
                    nameEdit.getUnderHintTv().setTextColor(ContextCompat.getColor(LinkSetNameActivity.this, R.color.account_edittext_alert));
                    nameEdit.getUnderHintTv().setText(sanityCheckResult.errorMsg);
                    nameEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(LinkSetNameActivity.this, R.color.underline_edittext_underline_alert));
                }
            }
        }, 2);
        nameEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText text, String input) {
                // Checks the input against the rules for the linkageName field of
                // addOrUpdateLinkageV2, and keeps the result for onClick to consult.
                sanityCheckResult = shAppContext.sanityCheckSHManager(input, "linkageName", null, "addOrUpdateLinkageV2");
                return sanityCheckResult;
            }
        });
        nameEdit.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next or Done saves when save is enabled and otherwise only hides the keyboard.
                // Returning true consumes the action, so the keyboard takes no further step.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (tvSaveName.isEnabled())
                        onClick(tvSaveName);
                    else
                        AppUtils.hideSoftInput(LinkSetNameActivity.this, v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the screen for a result. The caller gets RESULT_OK with the extras set in the event
     * handler. The previous-step button finishes without setting a result, so the caller sees
     * Android's default canceled result.
     */
    public static void start(Activity activity, LinkageItemBean linkageItemBean, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LinkSetNameActivity.class)
                .putExtra("LINKAGE_ARGS_LINKAGE_ITEM_BEAN", linkageItemBean), requestCode);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }
}
