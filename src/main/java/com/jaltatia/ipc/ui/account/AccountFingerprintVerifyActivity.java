/*
 * start opens this screen for a result, with the username as an extra, and onCreate shows it.
 * Every onResume starts a fingerprint check with a new CancellationSignal that onPause cancels, so
 * the sensor is listened to only while the screen is in front. The callback either finishes with
 * result 1, shows a retry hint or shows the error text. The password button and back both go
 * through loginWithPassword.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.os.CancellationSignal;

import lib.base.util.FingerprintVerifier;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.tphome.R;

/**
 * Fingerprint check before the automatic login of a saved account. A matching finger returns
 * result 1 to the caller (request 104), which then logs in; "log in with password" or back opens
 * the login screen with the account filled in (start code 104).
 */
public class AccountFingerprintVerifyActivity extends BaseActivity {

    private String accountId;
    private TextView hintTv;
    /**
     * Replaced on each onResume, because a signal cancelled in onPause stays cancelled.
     */
    private CancellationSignal cancellationSignal;

    public static void start(Activity activity, UserBean user) {
        Intent intent = new Intent(activity, AccountFingerprintVerifyActivity.class);
        intent.putExtra("account_id", user.getUsername());
        activity.startActivityForResult(intent, 104);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_fingerprint_verify);
        accountId = getIntent().getStringExtra("account_id");
        ((TextView) findViewById(R.id.account_fingerprint_account_tv)).setText(accountId);
        hintTv = (TextView) findViewById(R.id.account_fingerprint_hint_tv);
        findViewById(R.id.account_fingerprint_pwd_login_tv).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintVerifier.getInstance(this).authenticate(new FingerprintVerifier.VerifyCallback() {
            @Override
            public void onSucceeded() {
                // Result code 1 reaches the caller's onActivityResult for request 104 once finish
                // runs.
                setResult(1);
                finish();
            }

            @Override
            public void onFailed() {
                // A finger that does not match does not end the check; only the hint changes.
                hintTv.setText(R.string.account_fingerprint_retry);
            }

            @Override
            public void onError(int errorCode, String errStr) {
                // 5: cancelled, by onPause or by the user
                if (errorCode != 5) {
                    hintTv.setText(errStr);
                }
            }
        }, cancellationSignal);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancellationSignal.cancel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.account_fingerprint_pwd_login_tv) {
            loginWithPassword();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply close the screen; it leads to password
        // login instead.
        loginWithPassword();
    }

    private void loginWithPassword() {
        // The account is passed with an empty password and code 104.
        IpcApplication.instance.loginWithAccount(accountId, "", 104);
        finish();
    }
}
