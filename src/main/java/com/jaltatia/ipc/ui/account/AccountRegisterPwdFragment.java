/*
 * Final registration step: checks the typed password with the app context's cloud sanity check,
 * sends the register request, and follows its progress through app events matched by request id.
 * Success opens the main screen, deferred to onResume if the fragment is paused. Codes -1, -2 and
 * -10 show an error and finish the host activity, and other codes only show an error. Each matched
 * event passes lastErrorCode to the host as its result code. onMyPause records a phase with the
 * time since onMyResume, and the event listener lives from onCreateView to onDestroy.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.util.HashMap;

public class AccountRegisterPwdFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AccountRegisterPwdFragment.class.getSimpleName();

    private View rootView;
    private TextView finishButton;
    private EditText focusEditText;
    private TPCommonEditTextCombine passwordInput;

    private String accountId;
    private String verifyCode;
    private String password;
    /**
     * Taken from the first matched event with a buffer, then kept; sent as the version value of
     * the phase record.
     */
    private String loginResult;
    /**
     * Together with navigateOnResume, lets a success event that arrives while paused open the main
     * screen on the next onResume instead.
     */
    private boolean paused;
    private boolean navigateOnResume;
    private long resumeTimeMillis;
    /**
     * 1 from initData until a matched event arrives; then 0 after success or progress, otherwise
     * the event's error value.
     */
    private int lastErrorCode;

    private IPCAppContext appContext;
    /**
     * Id from cloudReqRegister; events carrying any other id are ignored.
     */
    private int requestId;

    /**
     * Written by the validator and by submitPassword, read by the sanity check listener.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.debug(TAG, event.toString());
            // The app context is shared, so only events for the pending register request are
            // handled.
            if (requestId == event.id) {
                if (loginResult == null || loginResult.length() == 0) {
                    // Bytes are decoded with the platform default charset; later buffers are
                    // ignored once a non-empty one is stored.
                    loginResult = new String(event.buffer);
                }
                switch (event.param0) {
                    // 注册并登录成功
                    case 0:
                        // While paused, navigation is left to onResume, which checks
                        // navigateOnResume.
                        if (paused) {
                            navigateOnResume = true;
                        } else {
                            goToMain();
                        }
                        lastErrorCode = 0;
                        break;
                    // 正在获取设备列表
                    case 100:
                        showLoading(getString(R.string.loading_tips_account_getting_device_list));
                        lastErrorCode = 0;
                        break;
                    // 正在登录
                    case 101:
                        showLoading(getString(R.string.loading_tips_account_logining));
                        lastErrorCode = 0;
                        break;
                    // 失败后返回上一页
                    case -10:
                    // These failures end registration: the host finishes with RESULT_CANCELED,
                    // carrying the typed account and password.
                    case -2:
                    case -1:
                        lastErrorCode = event.param0;
                        dismissLoading();
                        showToast(appContext.getErrorMessage(event.param1));
                        finishWithResult();
                        break;
                    default:
                        // For other codes the recorded value comes from lparam, not param0, and
                        // the page stays open for another attempt.
                        lastErrorCode = (int)event.lparam;
                        dismissLoading();
                        showToast(appContext.getErrorMessage(event.param1));
                        break;
                }
                // The host's result code is overwritten on every matched event, so the last one
                // decides what the activity records on destroy.
                if (getRegisterActivity() != null) {
                    getRegisterActivity().setResultCode(lastErrorCode);
                }
            }
        }
    };

    private void initData() {
        lastErrorCode = 1;
        appContext = IpcApplication.instance.getAppContext();
        // Paired with unregisterEventListener in onDestroy.
        appContext.registerEventListener(appEventHandler);
        password = "";
        // getString with a default turns a missing or null value into an empty string, so
        // accountId is never null here.
        accountId = getArguments().getString("account_id", "");
        verifyCode = getArguments().getString("account_veri_code", "");
    }

    private void initView() {
        finishButton = (TextView) rootView.findViewById(R.id.account_register_pwd_finish_tv);
        focusEditText = (EditText) rootView.findViewById(R.id.resiger_pwd_focus_et);
        ClickBinder.bind(this, new View[]{finishButton,
                rootView.findViewById(R.id.account_register_pwd_layout),
                rootView.findViewById(R.id.account_register_pwd_step_tv),
                rootView.findViewById(R.id.account_register_pwd_scrollview)});
        // Stays disabled until the text listener sees non-empty input.
        finishButton.setEnabled(false);

        initPasswordInput();
    }

    @Override
    public void onClick(View v) {
        // Every bound view moves focus to the helper field and hides the keyboard; only the finish
        // button also submits.
        if (v.getId() == R.id.account_register_pwd_finish_tv) {
            focusEditText.requestFocus();
            AppUtils.hideSoftInput(getActivity(), passwordInput.getClearEditText());
            submitPassword();
        } else {
            focusEditText.requestFocus();
            AppUtils.hideSoftInput(getActivity(), passwordInput.getClearEditText());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_register_pwd, container, false);
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onMyPause() {
        super.onMyPause();
        if (getRegisterActivity() != null) {
            int pageId = getRegisterActivity().getRecordId();
            // Both ends come from the same calendar's epoch millis, so the time zone does not
            // change the difference.
            long duration = IpcUtils.getGmt8Calendar().getTimeInMillis() - resumeTimeMillis;
            int lastErrCode = lastErrorCode;
            String version = loginResult == null ? "" : loginResult;
            HashMap<String, String> attributes = new HashMap<>();
            DataRecordUtils.trackEventPhase(pageId, false, "RegisterSettingPassword",
                    duration, lastErrCode, version, attributes);
        }

    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        resumeTimeMillis = IpcUtils.getGmt8Calendar().getTimeInMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first onResume after a pause clears the flag and can open the main screen.
        if (paused) {
            paused = false;
            if (navigateOnResume) {
                goToMain();
            }
        }
    }

    private AccountRegisterActivity getRegisterActivity() {
        return (getActivity() instanceof AccountRegisterActivity) ? (AccountRegisterActivity) getActivity() : null;
    }

    private void initPasswordInput() {
        passwordInput = (TPCommonEditTextCombine) rootView.findViewById(R.id.account_register_pwd_et);
        passwordInput.getClearEditText().setHint(getString(R.string.common_enter_password));
        passwordInput.setLeftHintIcons(R.drawable.common_pwd_nor,
                R.drawable.common_pwd_act, R.drawable.common_pwd_err, R.drawable.device_add_password_show_off);
        passwordInput.clearError();
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                focusEditText.requestFocus();
                AppUtils.hideSoftInput(getActivity(), passwordInput.getClearEditText());
                // The keyboard action submits only when the field is non-empty, the same condition
                // that enables the button.
                if (finishButton.isEnabled()) {
                    submitPassword();
                }
            }
        });
        passwordInput.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Only codes -3 and -7 are shown while typing; other negative codes are shown when
                // the user submits.
                if (sanityResult.errorCode == -3
                        || sanityResult.errorCode == -7) {
                    passwordInput.showError(sanityResult.errorMsg, R.color.white);
                }
            }
        }, 2);
        passwordInput.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Each validation calls the cloud check in the register scene and updates the
                // strength view from its code.
                sanityResult= appContext.cloudSanityCheck(text, "cloudPassword", "register");
                Logger.debug(TAG, sanityResult.toString());
                passwordInput.setPasswordSecurityView(sanityResult.errorCode);
                return sanityResult;
            }
        });
        passwordInput.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                if (result != null){
                    // True only for codes -2 and -4; a null result or any other code returns
                    // false.
                    if (result.errorCode == -2
                            || result.errorCode == -4) {
                        return true;
                    }
                }

                return false;
            }
        });
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                finishButton.setEnabled(!passwordInput.getText().isEmpty());
            }
        });
        // Focus and keyboard come up as soon as the view is built.
        passwordInput.getClearEditText().requestFocus();
        AppUtils.showSoftInput(getActivity(), passwordInput.getClearEditText());
    }

    private void submitPassword() {
        password = passwordInput.getClearEditText().getText().toString();
        sanityResult = appContext.cloudSanityCheck(password, "cloudPassword", "register");
        // Any negative code stops here with its message; for example, a -3 result shows its
        // errorMsg and no request is sent.
        if (sanityResult.errorCode < 0) {
            passwordInput.showError(sanityResult.errorMsg, R.color.white);
            return;
        }
        passwordInput.clearError();
        // A negative id means no request was made and is looked up as an error message; otherwise
        // loading shows until events for this id arrive.
        requestId = appContext.cloudReqRegister(accountId, password, verifyCode);
        if (requestId < 0) {
            showToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading(getString(R.string.loading_tips_account_registering));
        }


    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("account_id", accountId);
        data.putExtra("account_pwd", password);
        getActivity().setResult(Activity.RESULT_CANCELED, data);
        getActivity().finish();
    }

    private void goToMain() {
        // Loading is dismissed before the host activity is replaced by the main screen.
        dismissLoading();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivityForResult(intent, 101);
        getActivity().finish();
    }

    /**
     * Keys match those read in initData; a null accountId or verifyCode is read back as an empty
     * string.
     */
    public static AccountRegisterPwdFragment newInstance(String accountId, String verifyCode) {
        Bundle args = new Bundle();
        args.putString("account_id", accountId);
        args.putString("account_veri_code", verifyCode);
        AccountRegisterPwdFragment fragment = new AccountRegisterPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
