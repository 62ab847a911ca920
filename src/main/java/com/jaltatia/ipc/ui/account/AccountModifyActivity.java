/*
 * Changes a password in two steps on one input field: first the old password is checked, then a
 * new one is entered and submitted. In account mode the old password is compared with the saved
 * login history, and after the cloud accepts the change the app logs in again with the new
 * password. In device mode the old password is checked by an authentication request to the device,
 * and a successful change closes the screen. isOldPwdMode selects the step, refreshStepView
 * rebuilds the field and texts whenever it changes, and every request id is matched by
 * eventHandler against replies delivered through the app context.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

import java.util.List;

public class AccountModifyActivity extends BaseAccountActivity {

    private static final String TAG = AccountModifyActivity.class.getSimpleName();

    /**
     * Filled when the old password step is submitted and sent again with the modify request, so it
     * must survive the switch to the new password step.
     */
    private String oldPwd = "";
    private String newPwd = "";

    /**
     * Ids of the pending login, device authentication and password change requests. All start at
     * 0, and eventHandler checks them in the order modify, login, authenticate.
     */
    private int loginRequestId;
    private int authRequestId;
    private int modifyRequestId;

    /**
     * These hold the last results from the validator; they are written on each validation and read
     * by the sanity check listener.
     */
    private TPEditTextValidator.SanityCheckResult oldPwdResult;
    private TPEditTextValidator.SanityCheckResult newPwdResult;

    private TitleBar titleBar;
    private TextView stepText;
    private TextView tipText;
    private TextView submitButton;
    private TextView forgetText;
    private View forgetLayout;

    private TPCommonEditTextCombine pwdEditText;

    /**
     * True while the old password is being asked for. It defaults to true when the intent has no
     * flag and becomes false only after the old password is confirmed.
     */
    private boolean isOldPwdMode;
    private boolean isDevicePwd;
    /**
     * -1 when the intent has no device id, as with the account-only starter.
     */
    private long deviceId;
    private int listType;

    private String username;

    /**
     * Activity 生命周期*
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modify);
        initIntentData();
        initViews();
        // Registered after the views exist, because replies update pwdEditText and the loading
        // state.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // Missing extras fall back to the old password step first, account rather than device
        // mode, device id -1 and list type -1.
        isOldPwdMode = intent.getBooleanExtra("device_id_is_old_pwd", true);
        isDevicePwd = intent.getBooleanExtra("device_id_device_pwd", false);
        deviceId = intent.getLongExtra("extra_device_id", -1);
        listType = intent.getIntExtra("extra_list_type", -1);
        // The current cloud account's username, used for the history check and for the modify and
        // login requests.
        username = appContext.getUsername();
    }

    private void initPwdInput() {
        pwdEditText = (TPCommonEditTextCombine) findViewById(R.id.account_modify_pwd_et);
        pwdEditText.setLeftHintIcons(R.drawable.common_pwd_nor, R.drawable.common_pwd_act,
                R.drawable.common_pwd_err, R.drawable.device_add_password_show_off);

        pwdEditText.setHint(null, R.string.account_please_input_old_pwd);
        pwdEditText.getClearEditText().requestFocus();
        // The old password step uses the Next key to go to verification and hides real-time
        // errors; the new password step uses Done to submit.
        if (isOldPwdMode) {
            pwdEditText.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdEditText.setShowRealTimeErrorMsg(false);
        } else {
            pwdEditText.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        TextView textView = pwdEditText.getClearEditText();
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        // A disabled submit button means the field is empty, so the key only hides
                        // the keyboard.
                        if (submitButton.isEnabled()) {
                            verifyOldPassword();
                        } else {
                            AppUtils.hideKeyboard(AccountModifyActivity.this,
                                    pwdEditText.getClearEditText());
                        }
                        return true;
                    case EditorInfo.IME_ACTION_DONE:
                        if (submitButton.isEnabled()) {
                            // Done goes straight to the request, unlike the submit button in
                            // device mode, which asks for confirmation through showNewPwdDialog
                            // first.
                            requestModifyPassword();
                        } else {
                            AppUtils.hideKeyboard(AccountModifyActivity.this,
                                    pwdEditText.getClearEditText());
                        }

                        return true;
                }
                return false;
            }
        });

        pwdEditText.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                if (isOldPwdMode) {
                    // Reads the field stored by the validator rather than the result passed in. In
                    // the old step every negative code is shown; in the new step only codes -3 and
                    // -7 are.
                    if (oldPwdResult.errorCode < 0) {
                        pwdEditText.showError(oldPwdResult.errorMsg, R.color.white);
                    }
                } else {
                    if (newPwdResult.errorCode == -3 || newPwdResult.errorCode == -7) {
                        pwdEditText.showError(newPwdResult.errorMsg, R.color.white);
                    }
                }
            }
        }, 2);
        pwdEditText.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                // Results with code -2 or -4 are intercepted by the edit text; a null result never
                // is.
                return result != null && (result.errorCode == -2 || result.errorCode == -4);
            }
        });
        pwdEditText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                if (isOldPwdMode) {
                    // The cloud check runs on each validation, keyed by which password is being
                    // typed, and the result is kept for the sanity check listener above.
                    oldPwdResult = appContext.cloudSanityCheck(content,
                            "oldCloudPassword", "modifyCloudPassword");
                    Logger.log(TAG, oldPwdResult.toString());
                    return oldPwdResult;
                } else {
                    newPwdResult = appContext.cloudSanityCheck(content,
                            "newCloudPassword", "modifyCloudPassword");
                    Logger.log(TAG, newPwdResult.toString());
                    // The password security view is driven by the same error code the check
                    // returns.
                    pwdEditText.setPasswordSecurityView(newPwdResult.errorCode);
                    return newPwdResult;
                }
            }
        });
        pwdEditText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled exactly when the field holds at least one character, which
                // also decides what the keyboard action does.
                submitButton.setEnabled(!pwdEditText.getText().isEmpty());
            }
        });
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.account_modify_title_bar);

        stepText = (TextView) findViewById(R.id.account_modify_step_tv);
        tipText = (TextView) findViewById(R.id.account_modify_tip_tv);
        submitButton = (TextView) findViewById(R.id.account_modify_long_btn);

        forgetText = (TextView) findViewById(R.id.account_modify_forget_tv);
        forgetLayout = findViewById(R.id.account_modify_forget_layout);

        titleBar.setDividerVisible(View.INVISIBLE);
        // Taps on the surrounding layouts also reach onClick, which acts only on the ids it lists.
        ClickBinder.setOnClickListener(this,
                submitButton, forgetText,
                findViewById(R.id.account_modify_layout),
                findViewById(R.id.account_modify_scrollview),
                findViewById(R.id.account_modify_inner_layout));

        titleBar.setLeftBackIcon(this);
        // refreshStepView calls initPwdInput, which assigns pwdEditText, so it must run before the
        // next line reads the field.
        refreshStepView();
        submitButton.setEnabled(!pwdEditText.getText().isEmpty());
    }

    /**
     * 网络数据请求*
     */
    private void verifyOldPassword() {
        // Moving focus to the step text takes it off the password field before the keyboard is
        // hidden.
        stepText.setFocusable(true);
        stepText.requestFocusFromTouch();
        boolean verified = false;
        AppUtils.hideKeyboard(this, pwdEditText.getClearEditText());
        oldPwd = pwdEditText.getClearEditText().getText().toString();
        // The same cloud check as the validator; a negative code stops here with its message shown
        // under the field.
        TPEditTextValidator.SanityCheckResult result = appContext.cloudSanityCheck(oldPwd,
                "oldCloudPassword", "modifyCloudPassword");
        Logger.log(TAG, result.toString());
        if (result.errorCode < 0) {
            pwdEditText.showError(result.errorMsg, R.color.white);
            return;
        } else {
            pwdEditText.clearError();
        }
        if (!isDevicePwd) { // 验证账号原始密码
            // Account mode passes only if a saved history entry has this username and exactly this
            // password, so an empty history always ends in the incorrect old password error.
            List<UserBean> userBeanList = appContext.AppConfigGetCloudLoginHistory();
            for (UserBean userBean : userBeanList) {
                if (userBean.getUsername().equals(username)
                        && userBean.getPassword().equals(oldPwd)) {
                    verified = true;
                    break;
                }
            }
        } else { // 验证设备原始密码
            // Device mode is asynchronous: the default admin name string and the typed password go
            // to the device, and the outcome arrives in eventHandler under authRequestId. A
            // non-positive id is shown at once as an error message.
            authRequestId = appContext.devReqAuthenticate(deviceId, listType,
                    getString(R.string.default_admin), oldPwd);
            if (authRequestId > 0) {
                showLoading(null);
                return;
            } else {
                showToast(appContext.getErrorMessage(authRequestId));
                return;
            }
        }

        if (verified) {
            // The text is cleared and isOldPwdMode flipped before refreshStepView so it draws the
            // new password step. eventHandler repeats these steps after a successful device
            // authentication.
            pwdEditText.getClearEditText().setText("");
            isOldPwdMode = false;
            refreshStepView();
            pwdEditText.getClearEditText().requestFocus();
            pwdEditText.getClearEditText().setFocusable(true);
            pwdEditText.clearError();
            AppUtils.showKeyboard(this, pwdEditText.getClearEditText());
        } else {
            pwdEditText.showError(getString(R.string.account_old_pwd_incorrect), R.color.white);
        }
    }

    private void requestModifyPassword() {
        stepText.setFocusable(true);
        stepText.requestFocusFromTouch();
        AppUtils.hideKeyboard(this, pwdEditText.getClearEditText());
        newPwd = pwdEditText.getClearEditText().getText().toString();
        // The new password is checked again before sending, so a value the real-time check let
        // through cannot be submitted.
        TPEditTextValidator.SanityCheckResult result = appContext.cloudSanityCheck(newPwd,
                "newCloudPassword", "modifyCloudPassword");
        if (result.errorCode < 0) {
            pwdEditText.showError(result.errorMsg, R.color.white);
            return;
        } else {
            pwdEditText.clearError();
        }

        // oldPwd still holds the value captured in verifyOldPassword. A negative id is shown as an
        // error, and zero or more counts as sent.
        modifyRequestId = appContext.cloudReqModifyPassword(username, oldPwd, newPwd);
        if (modifyRequestId < 0) {
            showToast(appContext.getErrorMessage(modifyRequestId));
        } else {
            showLoading(getString(R.string.loading_tips_account_changing));
        }
    }

    private void requestLogin() {
        // The login is tried only when a network is available; otherwise a network error toast is
        // shown and the screen stays open.
        if (AppUtils.isNetworkAvailable(this)) {
            // Uses newPwd, since the cloud has just accepted the change.
            loginRequestId = appContext.cloudReqLogin(username, newPwd);
            if (loginRequestId < 0) {
                showToast(appContext.getErrorMessage(loginRequestId));
            } else {
                showLoading(getString(R.string.loading_tips_account_logining));
            }
        } else {
            showToast(getString(R.string.account_modify_network_error));
        }
    }

    /**
     * event handler*
     */
    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.log(TAG, event.toString());
            if (modifyRequestId == event.id) {
                dismissLoading();
                // In device mode success closes the screen, and the message for param1 is shown
                // whether or not the change succeeded.
                if (isDevicePwd) {
                    if (event.param0 == 0) {
                        finish();
                    }
                    showToast(appContext.getErrorMessage(event.param1));
                } else {
                    // In account mode 0 moves on to logging in with the new password, 102 only
                    // closes the loading dialog, and any other value shows the error for param1.
                    switch (event.param0) {
                        case 0:     // 修改密码请求成功
                            requestLogin();
                            break;
                        case 102:
                            break;
                        default:
                            showToast(appContext.getErrorMessage(event.param1));
                            break;

                    }
                }
            } else if (loginRequestId == event.id) {
                switch (event.param0) {
                    case 0:     // 登录成功
                        dismissLoading();
                        showToast(getString(R.string.loading_tips_account_login_success));
                        // Result 1 with devicelist_refresh true is what AccountMineActivity checks
                        // under request code 1003 to mark its device list for refresh.
                        Intent intent = new Intent();
                        intent.putExtra("devicelist_refresh", true);
                        setResult(1, intent);
                        finish();
                        break;
                    case 100:   // 正在获取设备列表
                        // 100 is an intermediate reply: loading stays open with a new message, and
                        // a later event with the same id finishes the login.
                        appContext.setCurrentNetworkType();
                        showLoading(getString(R.string.loading_tips_account_getting_device_list));
                        break;
                    default:    // 登录失败
                        dismissLoading();
                        // On a failed login the app-level login gets the username, the new
                        // password and code 204, and this screen closes.
                        IpcApplication.instance.loginWithAccount(username, newPwd, 204);
                        finish();
                        break;
                }
            } else if (authRequestId == event.id) {
                // Authentication reply for the device's old password; success repeats the switch
                // to the new password step made in verifyOldPassword.
                dismissLoading();
                if (event.param0 == 0) {
                    pwdEditText.getClearEditText().setText("");
                    isOldPwdMode = false;
                    refreshStepView();
                    pwdEditText.getClearEditText().requestFocus();
                    pwdEditText.getClearEditText().setFocusable(true);
                    pwdEditText.clearError();
                    AppUtils.showKeyboard(AccountModifyActivity.this,
                            pwdEditText.getClearEditText());
                } else if (event.param0 == -10 && event.lparam == -40401L) {
                    pwdEditText.showError(getString(R.string.account_old_pwd_incorrect), R.color.white);
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    /***************************interaction   Start  *************************************/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                exit();
                break;
            case R.id.account_modify_long_btn:
                // The submit button acts by step: verify the old password, confirm and send in
                // device mode, or send directly in account mode.
                if (isOldPwdMode) {
                    verifyOldPassword();
                } else if (isDevicePwd) {
                    showNewPwdDialog();
                } else {
                    requestModifyPassword();
                }
                break;
            case R.id.account_modify_forget_tv:
                gotoForgetPassword(username);
                break;
        }
    }

    private void exit() {
        finish();
    }

    private void refreshStepView() {
        // The input field is rebuilt on every step change, so the IME action, real-time error
        // display and validator keys follow isOldPwdMode.
        initPwdInput();
        if (isOldPwdMode) {
            // Long press is turned off in the old password step and turned back on for the new
            // one.
            pwdEditText.getClearEditText().setLongClickable(false);
            if (isDevicePwd) {
                stepText.setText(getString(R.string.setting_device_input_old_pwd));
            } else {
                stepText.setText(getString(R.string.account_input_old_pwd));
            }
            pwdEditText.getClearEditText().setHint(getString(R.string.account_please_input_old_pwd));
            forgetLayout.setVisibility(View.VISIBLE);
        } else {
            pwdEditText.getClearEditText().setLongClickable(true);
            if (isDevicePwd) {
                stepText.setText(getString(R.string.setting_device_input_new_pwd));
            } else {
                stepText.setText(getString(R.string.account_set_new_pwd));
            }
            forgetLayout.setVisibility(View.GONE);
            pwdEditText.getClearEditText().setText("");
            pwdEditText.getClearEditText().setHint(getString(R.string.account_please_input_new_pwd));
            tipText.setText(getString(R.string.account_set_pwd_tip));
            submitButton.setText(getString(R.string.account_finish));
        }
    }

    private void showNewPwdDialog() {
        // Confirms a new device password; button 2 sends the change and button 1 only closes the
        // dialog.
        TipsDialog.newInstance(getString(R.string.setting_device_input_new_pwd_dialog_content),
                null, false, false)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonText(2, getString(R.string.common_confirm))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        switch (which) {
                            case 1:
                                break;
                            case 2:
                                requestModifyPassword();
                                break;
                            default:
                                break;
                        }
                    }
                }).show(getFragmentManager(), TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Result 1 under request code 407 closes this screen as well.
        if (requestCode == 407 && result == 1) {
            finish();
        }
    }

    /***************************interaction   end  *************************************/
    public static void start(Activity activity, boolean isDevicePwd, long deviceId, int listType) {
        // Leaves device_id_is_old_pwd unset, so the screen starts at the old password step, and it
        // is started without waiting for a result.
        Intent intent = new Intent(activity, AccountModifyActivity.class);
        intent.putExtra("device_id_device_pwd", isDevicePwd);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_list_type", listType);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, boolean isDevicePwd, long deviceId, int listType,
            boolean isOldPwdMode) {
        Intent intent = new Intent(activity, AccountModifyActivity.class);
        // Passing false skips the old password step, and oldPwd then stays empty when the change
        // is sent.
        intent.putExtra("device_id_is_old_pwd", isOldPwdMode);
        intent.putExtra("device_id_device_pwd", isDevicePwd);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_list_type", listType);
        activity.startActivity(intent);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountModifyActivity.class);
        // No extras, so this opens account mode at the old password step; 1003 is the request code
        // AccountMineActivity listens for.
        activity.startActivityForResult(intent, 1003);
    }

    /**
     * 跳转到忘记密码界面*
     */
    public void gotoForgetPassword(String account_id) {
        Intent intent = new Intent(this, AccountForgetActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in this task and
        // closes the activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("account_id", account_id);
        startActivity(intent);
    }

    /**
     * 跳转到登录界面*
     */
    public void gotoLogin(String account_id, String account_pwd) {
        // to accountLogin activity
        Intent intent = new Intent(this, AccountLoginActivity.class);
        // Same flags as the forget-password jump; the account id and password go to the login
        // screen as extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("account_id", account_id);
        intent.putExtra("account_pwd", account_pwd);
        startActivity(intent);
    }
}
