/*
 * Resets a forgotten password through three cloud requests chained in one event handler. Send asks
 * for a code to be sent to the account, Finish checks the typed code, and a successful check's
 * event buffer becomes the token for the request that sets the new password. Each request's id is
 * kept in a field so the handler can tell its own events from others. A negative id returned when
 * a request is made is an error code, shown at once. The handler is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jaltatia.ipc.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

/**
 * Forgotten password: a code is sent to the account (extra account_id fills it in), the code is
 * checked, and the reset token it gives sets the new password.
 */
public class AccountForgetActivity extends BaseActivity {

    private EditText accountEt;
    private EditText codeEt;
    private EditText pwdEt;

    /**
     * -1 means no request of that kind has been made yet. A request refused at once also leaves
     * its negative error code here.
     */
    private int sendRequestId = -1;
    private int checkRequestId = -1;
    private int resetRequestId = -1;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // The handler receives every app event, so events that answer no request of this
            // screen are dropped here.
            if (event.id != sendRequestId && event.id != checkRequestId && event.id != resetRequestId) {
                return;
            }
            // For all three requests, a nonzero param0 means failure, and param1 holds the error
            // code that getErrorMessage turns into text.
            if (event.param0 != 0) {
                dismissLoading();
                showToast(appContext.getErrorMessage(event.param1));
            } else if (event.id == sendRequestId) {
                dismissLoading();
                showToast(getString(R.string.account_forget_code_sent));
            } else if (event.id == checkRequestId) {
                // The loading shown for the check stays up through the reset. The new password is
                // read now, when the check succeeds, so an edit made while waiting is what gets
                // set. The token is the event buffer's bytes decoded with the platform's default
                // charset.
                resetRequestId = appContext.cloudReqResetPassword(account(), pwdEt.getText().toString(), new String(event.buffer));
                // The loading is dismissed here only if the reset is refused at once; otherwise
                // the reset's own event ends it in the last branch.
                if (resetRequestId < 0) {
                    dismissLoading();
                    showToast(appContext.getErrorMessage(resetRequestId));
                }
            } else {
                // This branch is reached only for a successful event whose id is resetRequestId.
                dismissLoading();
                showToast(getString(R.string.account_forget_reset_success));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_forget);
        TitleBar titleBar = (TitleBar) findViewById(R.id.account_forget_title_bar);
        titleBar.setLeftBackIcon(this);
        titleBar.setCenterText(getString(R.string.account_login_forget));
        accountEt = (EditText) findViewById(R.id.account_forget_account_et);
        codeEt = (EditText) findViewById(R.id.account_forget_code_et);
        pwdEt = (EditText) findViewById(R.id.account_forget_pwd_et);
        // The caller may pass the account; without the extra the field starts empty.
        String accountId = getIntent().getStringExtra("account_id");
        accountEt.setText(accountId == null ? "" : accountId);
        findViewById(R.id.account_forget_send_tv).setOnClickListener(this);
        findViewById(R.id.account_forget_finish_tv).setOnClickListener(this);
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.account_forget_send_tv:
                // Only the account is validated before sending a code; the password is validated
                // on Finish.
                if (isValid(account(), "cloudUserName")) {
                    sendRequestId = request(appContext.cloudReqSendResetPasswordVerifyCode(account()),
                            R.string.loading_tips_account_sending_veri_code);
                }
                break;
            case R.id.account_forget_finish_tv:
                // The code itself is not checked locally, so an empty code goes to the cloud and
                // its error returns as an event.
                if (isValid(account(), "cloudUserName") && isValid(pwdEt.getText().toString(), "cloudPassword")) {
                    checkRequestId = request(appContext.cloudReqCheckResetPasswordVerifyCode(account(), codeEt.getText().toString()),
                            R.string.loading_tips_account_changing);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Trimmed so that spaces typed around the account are not sent with it.
     */
    private String account() {
        return accountEt.getText().toString().trim();
    }

    /**
     * The field name and the "reset" context select the rule. A negative errorCode fails and shows
     * its message; zero or more passes.
     */
    private boolean isValid(String value, String field) {
        TPEditTextValidator.SanityCheckResult check = appContext.cloudSanityCheck(value, field, "reset");
        if (check.errorCode < 0) {
            showToast(check.errorMsg);
        }
        return check.errorCode >= 0;
    }

    /**
     * A negative id is an error code, shown at once.
     */
    private int request(int requestId, int loadingTextId) {
        // For example, a request refused with -5 returns -5: a toast of that error shows and no
        // loading starts, and the caller stores -5 as the request id.
        if (requestId < 0) {
            showToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading(getString(loadingTextId));
        }
        return requestId;
    }
}
