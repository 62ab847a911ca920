/*
 * Runs the first registration step: the user enters a phone number or email, ticks the agreement
 * checkbox, and presses register. Input is checked locally with appContext.cloudSanityCheck, and
 * then an account-status request is sent. Replies come back asynchronously through eventHandler
 * and are matched by request id. A status reply of 0 leads to a confirmation dialog that requests
 * a verification code. A verify reply with param0 equal to 0 notifies switchListener and moves the
 * host AccountRegisterActivity to tab 1. Time from onMyResume to onMyPause is reported with the
 * last result code and response text.
 */
package com.jaltatia.ipc.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.util.HashMap;

public class AccountRegisterAccountFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String logTag = AccountRegisterAccountFragment.class.getSimpleName();

    private View rootView;

    private TextView titleText;
    private TextView registerButton;
    private View switchLayout;
    private ImageView switchIcon;
    private TextView switchText;
    private TextView agreementText;
    private TPCommonEditTextCombine accountInput;

    /**
     * True for phone entry and false for email; it drives the title, hints, icons, input type and
     * the account type reported to the activity.
     */
    private boolean isPhoneMode;
    /**
     * Last result stored by the validator; the sanity-check listener registered under key 2 reads
     * this field.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;
    private String errorMessage;
    private String responseText;

    private String accountId;
    /**
     * errorCode from the latest validator run; register compares it with the mode, and
     * showVerifyCodeDialog uses 1 or 2 to choose the dialog text.
     */
    private int errorCodeType;
    /**
     * Cleared by showInputError and set by clearInputError; while false, showVerifyCodeDialog
     * returns without showing anything.
     */
    private boolean inputValid = true;
    /**
     * Mirrors the checkbox so the text-change listener can compute the register button state
     * without holding the CheckBox.
     */
    private boolean checkboxChecked;
    private AccountTypeSwitchListener switchListener;

    private long resumeTime;

    /**
     * Ids returned by the appContext cloud requests; a negative value means the request was not
     * issued, and eventHandler uses the ids to route replies.
     */
    private int verifyRequestId;
    private int statusRequestId;
    private IPCAppContext appContext;

    private static final int MAX_LENGTH = 64;

    /**
     * Registered in initData and unregistered in onDestroy; events whose id matches neither
     * request are ignored.
     */
    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if(statusRequestId == event.id){
                if(getRegisterActivity() != null){
                    // lparam becomes the result code that onMyPause reports.
                    getRegisterActivity().setResultCode(event.lparam);
                }
                Logger.debug(logTag, event.toString());
                // For a status reply, param1 of 1 or 2 means the account is already registered, 0
                // continues to the verification dialog, and any other value is shown as an error
                // message.
                switch(event.param1){
                    case 1:
                    case 2:
                        showToast(getString(R.string.loading_tips_account_registered));
                        break;
                    case 0:
                        showVerifyCodeDialog();
                        break;
                    default:
                        showToast(appContext.getErrorMessage(event.param1));
                        break;
                }
            }else if(verifyRequestId == event.id){
                if(getRegisterActivity() != null){
                    getRegisterActivity().setResultCode(event.lparam);
                }
                // The reply buffer is decoded with the platform default charset and kept for the
                // pause report.
                responseText = new String(event.buffer);
                // Dismisses the loading indicator that the dialog's confirm button shows after a
                // verify request is sent.
                dismissLoading();
                Logger.debug(logTag, event.toString());
                // param0 of 0 means the code was sent; the listener then receives the accountId,
                // and the host is switched to tab 1.
                if(event.param0 == 0){
                    if(switchListener != null){
                        switchListener.onAccountTypeChanged(accountId);
                    }
                    ((AccountRegisterActivity)getActivity()).switchTab(1);
                } else{
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    public interface AccountTypeSwitchListener{
        void onAccountTypeChanged(String accountId);
    }

    /**
     * Must run before initView, because initAccountInput reads accountId and isPhoneMode and
     * registers the validator that uses appContext.
     */
    private void initData() {
        errorMessage = "";
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);

        isPhoneMode = true;
        // getArguments must be non-null, which both factory methods ensure; without the key,
        // accountId is "" and no prefill happens.
        accountId = getArguments().getString("account_id", "");
    }

    private void initView() {
        titleText = (TextView) rootView.findViewById(R.id.account_register_account_title_tv);

        registerButton = (TextView) rootView.findViewById(R.id.account_register_register_tv);
        agreementText = (TextView) rootView.findViewById(R.id.account_register_agreement_tv);
        switchLayout = rootView.findViewById(R.id.account_register_switch_layout);
        switchIcon = (ImageView) rootView.findViewById(R.id.account_register_switch_iv);
        switchText = (TextView) rootView.findViewById(R.id.account_register_switch_tv);

        initAccountInput();

        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.account_register_checkbox);
        // Sends clicks on these views to onClick; the layout and scroll view ids reach only the
        // default branch.
        ClickBinder.bind(this, registerButton, switchLayout, checkBox, agreementText,
                rootView.findViewById(R.id.account_register_account_layout),
                rootView.findViewById(R.id.account_register_account_scrollview));

        checkBox.setChecked(false);
        checkboxChecked = false;
        checkBox.setOnCheckedChangeListener(this);
        // The button starts disabled because the checkbox starts unchecked; it is enabled only
        // when the box is checked and the text is non-empty.
        registerButton.setEnabled(checkBox.isChecked() && !accountInput.getText().isEmpty());

        // Also shows the soft keyboard on the account field.
        updateInputMode();
    }

    /**
     * Supplies an empty bundle so initData's getArguments call is non-null and accountId becomes
     * "".
     */
    public static AccountRegisterAccountFragment newInstance(){
        Bundle bundle = new Bundle();
        AccountRegisterAccountFragment fragment = new AccountRegisterAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.account_register_checkbox:
                // Text changes recompute the same condition from checkboxChecked, so both paths
                // must agree.
                registerButton.setEnabled(isChecked && !accountInput.getText().isEmpty());
                checkboxChecked = isChecked;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.account_register_register_tv:
                register();
                break;
            case R.id.account_register_switch_layout:
                toggleLoginMode();
                break;
            case R.id.account_register_agreement_tv:
                openAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be inflated before initView, which looks up every view from it.
        rootView = inflater.inflate(R.layout.fragment_account_register_account, container, false);
        super.onCreate(savedInstanceState);
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the handler is not called after the fragment
        // is destroyed.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onMyPause() {
        super.onMyPause();
        if(getRegisterActivity() != null){
            int recordId = getRegisterActivity().getRecordId();
            // usedTime is the elapsed milliseconds since onMyResume: resumed at 10000 and paused
            // at 25000 gives 15000.
            long cur = IpcUtils.getGmt8Calendar().getTimeInMillis();
            long usedTime = cur - resumeTime;
            // The result code is cast from long to int; msg is "" until a verify reply has
            // arrived.
            int code = (int) getRegisterActivity().getResultCode();
            String msg = responseText == null ? "" : responseText;
            DataRecordUtils.trackEventPhase(recordId, false, "RegisterAccountInfo", usedTime, code, msg, new HashMap<>());
        }
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        resumeTime = IpcUtils.getGmt8Calendar().getTimeInMillis();
    }

    /**
     * Returns null when hosted by another activity, and callers then skip the activity updates.
     */
    private AccountRegisterActivity getRegisterActivity(){
        return getActivity() instanceof AccountRegisterActivity ? (AccountRegisterActivity)getActivity() : null;
    }



    private void initAccountInput() {
        accountInput = (TPCommonEditTextCombine) rootView.findViewById(R.id.account_register_account_et);
        // Sets the normal, active and error icons from the mode at creation time; later mode
        // changes set icons directly in updateInputMode, showInputError and clearInputError.
        accountInput.setLeftHintIcons(isPhoneMode ? R.drawable.common_phone_nor : R.drawable.common_msg_nor,
                isPhoneMode ? R.drawable.common_phone_act : R.drawable.common_msg_act,
                isPhoneMode ? R.drawable.common_phone_err : R.drawable.common_msg_err, 0);
        // The IME next action acts as submit: it hides the keyboard, calls register only if the
        // button is enabled, and returns true to consume the action.
        accountInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    AppUtils.hideSoftInput(getActivity(), accountInput.getClearEditText());
                    if (registerButton.isEnabled()) {
                        register();
                    }
                    return true;
                }
                return false;
            }
        });
        // Under key 2, the listener shows or clears the error using the sanityResult field set by
        // the validator.
        accountInput.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                if (sanityResult.errorCode < 0) {
                    showInputError(sanityResult.errorMsg);
                } else {
                    clearInputError();
                }
            }
        }, 2);
        // Under key 1, the listener resets the field to its focused look: it hides the hint,
        // applies the focus underline colour and shows the active icon for the current mode.
        accountInput.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                accountInput.getUnderHintTv().setVisibility(View.GONE);
                accountInput.getUnderLine().setBackgroundColor(getResources().getColor(R.color.underline_edittext_underline_focus));
                accountInput.getLeftHintIv().setImageResource(isPhoneMode ? R.drawable.common_phone_act : R.drawable.common_msg_act);
            }
        }, 1);
        // The validator stores the result, errorCodeType and, for negative codes, errorMessage; it
        // checks with the "cloudUserName" and "register" arguments, the same ones register uses.
        accountInput.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                sanityResult = appContext.cloudSanityCheck(content, "cloudUserName", "register");
                Logger.debug(logTag, sanityResult.toString());
                errorCodeType = sanityResult.errorCode;
                if (sanityResult.errorCode < 0) {
                    errorMessage = sanityResult.errorMsg;
                }
                return sanityResult;
            }
        });


        accountInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                registerButton.setEnabled(checkboxChecked && !accountInput.getText().isEmpty());
            }
        });
        // Prefills an account passed through newInstanceWithAccount and puts the cursor at its
        // end.
        if(!accountId.equals("")){
            accountInput.getClearEditText().setText(accountId);
            accountInput.getClearEditText().setSelection(accountId.length());
        }

    }

    private void openAgreement(){
        AccountAgreementActivity.start(getActivity());
    }

    private void register(){
        // Moving focus to the button takes it off the input field before validation runs.
        registerButton.setFocusable(true);
        registerButton.requestFocusFromTouch();
        AppUtils.hideSoftInput(getActivity(), accountInput.getClearEditText());
        accountId = accountInput.getText();
        // A fresh check on the current text; a negative error code shows the message and stops.
        TPEditTextValidator.SanityCheckResult result = appContext.cloudSanityCheck(accountId
                , "cloudUserName", "register");
        if (result.errorCode < 0) {
            showInputError(result.errorMsg);
            return;
        } else {
            clearInputError();
        }
        errorMessage = "";
        // errorCodeType comes from the validator's last run, not from result; a code of 1 in phone
        // mode or 2 in email mode yields a mode-specific error and stops.
        if (isPhoneMode && errorCodeType == 1) {
            errorMessage = getString(R.string.account_please_input_right_phone);
        }
        if (!isPhoneMode && errorCodeType == 2) {
            errorMessage = getString(R.string.account_please_input_right_email);
        }
        if(!errorMessage.equals("")){
            showInputError(errorMessage);
            errorMessage = "";
            return;
        }
        clearInputError();
        // On success, the reply arrives later in eventHandler; a negative id is logged, and the
        // dialog is tried directly.
        statusRequestId = appContext.cloudReqGetAccountStatus(accountId);
        if(statusRequestId < 0){
            Logger.error(logTag, appContext.getErrorMessage(statusRequestId));
            showVerifyCodeDialog();
        }
    }

    private void toggleLoginMode(){
        // Flips the mode, refocuses the field so the icon picks the active state, then refreshes
        // the UI and tells the host the "phone" or "email" type.
        isPhoneMode = !isPhoneMode;
        accountInput.getClearEditText().requestFocus();
        updateInputMode();
        if(getRegisterActivity() != null){
            getRegisterActivity().setAccountType(isPhoneMode ? "phone" : "email");
        }
    }

    private void showVerifyCodeDialog(){
        if(!inputValid){
            return;
        }
        String msg;
        // The message is head, space, accountId, space and tail; errorCodeType 1 selects the email
        // head and 2 the phone head, and anything else shows an error with no dialog.
        switch(errorCodeType){
            case 1:
                msg = getString(R.string.account_send_vericode2email_dialog_head) + " " + accountId + " " +
                        getString(R.string.account_send_vericode_dialog_tail);
                break;
            case 2:
                msg = getString(R.string.account_send_vericode2phone_dialog_head) + " " + accountId + " " +
                        getString(R.string.account_send_vericode_dialog_tail);
                break;
            default:
                showInputError(getString(R.string.account_please_input_right_id));
                return;
        }
        final TipsDialog tipsDialog = TipsDialog.newInstance(msg, null, true, true);
        tipsDialog.setButtonText(1, getString(R.string.common_cancel));
        tipsDialog.setButtonText(2, getString(R.string.common_confirm));
        tipsDialog.setButtonClickListener(new TipsDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int buttonId, TipsDialog dialog) {
                // Button 2 confirms; a negative request id shows an error, and otherwise a loading
                // indicator runs until eventHandler gets the reply. The host's verify-code count
                // is incremented in both cases.
                tipsDialog.dismiss();
                switch (buttonId) {
                    case 2:
                        verifyRequestId = appContext.cloudReqSendRegisterVerifyCode(accountId);
                        if (verifyRequestId < 0) {
                            showInputError(appContext.getErrorMessage(verifyRequestId));
                        }else{
                            showLoading(getString(R.string.loading_tips_account_sending_veri_code));
                        }
                        if(getRegisterActivity() != null){
                            getRegisterActivity().setVerifyCodeCount(getRegisterActivity().getVerifyCodeCount() + 1);
                        }
                        break;
                    case 1:
                    default:
                        break;
                }

            }
        });
        tipsDialog.show(getFragmentManager(), logTag);
    }

    private void showInputError(String msg){
        // Blocks showVerifyCodeDialog until clearInputError runs.
        inputValid = false;
        accountInput.showError(msg, R.color.white);
        if(isPhoneMode){
            accountInput.getLeftHintIv().setImageResource(R.drawable.common_phone_err);
        }else {
            accountInput.getLeftHintIv().setImageResource(R.drawable.common_msg_err);
        }
    }

    private void clearInputError(){
        // Restores the normal underline colour and mode icon and hides the error hint.
        inputValid = true;
        accountInput.getUnderHintTv().setVisibility(View.GONE);
        accountInput.getUnderLine().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_normal));
        if(isPhoneMode){
            accountInput.getLeftHintIv().setImageResource(R.drawable.common_phone_nor);
        }else{
            accountInput.getLeftHintIv().setImageResource(R.drawable.common_msg_nor);
        }
    }

    /**
     * The switch icon and text show the other mode, the one a tap would switch to; the input type
     * is a phone keypad in phone mode and plain text otherwise.
     */
    private void updateInputMode(){
        if(isPhoneMode){
            titleText.setText(getString(R.string.account_mobile_register_id));
            switchIcon.setImageResource(R.drawable.common_msg_nor);
            switchText.setText(getString(R.string.account_email_register));

            accountInput.getClearEditText().setHint(getString(R.string.mine_tool_pwd_reset_register_tel_et_hint));



            accountInput.getLeftHintIv().setImageResource(accountInput.getClearEditText().hasFocus() ? R.drawable.common_phone_act : R.drawable.common_phone_nor);
        }else{
            titleText.setText(getString(R.string.account_email_register_id));
            switchIcon.setImageResource(R.drawable.common_phone_nor);
            switchText.setText(getString(R.string.account_mobile_register));

            accountInput.getClearEditText().setHint(getString(R.string.account_email_register_edittext_hint));
            accountInput.getLeftHintIv().setImageResource(accountInput.getClearEditText().hasFocus() ? R.drawable.common_msg_act : R.drawable.common_msg_nor);
        }
        accountInput.setInputType(isPhoneMode ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        AppUtils.showSoftInput(getActivity(), accountInput.getClearEditText());
    }

    /**
     * Like newInstance, but prefills the account field with accountId.
     */
    public static AccountRegisterAccountFragment newInstanceWithAccount(String accountId){
        Bundle bundle = new Bundle();
        bundle.putString("account_id", accountId);
        AccountRegisterAccountFragment fragment = new AccountRegisterAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener receives accountId after a verify reply with param0 equal to 0.
     */
    public void setSwitchListener(AccountTypeSwitchListener switchListener) {
        this.switchListener = switchListener;
    }
}
