/*
 * Runs registration as three fragment steps (account entry, code verification, password) that
 * share one container, with mode holding the current step. switchTab hides the account step when
 * leaving it, so its input survives. It removes the verify and password steps, so they are created
 * again each time they are entered. onAccountTypeChanged and setVerifyCode store the values the
 * fragments report, and fragments created later receive them. A tracking event starts in onCreate
 * and is closed in onDestroy with resultCode and the verify code count.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import base.common.util.Logger;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class AccountRegisterActivity extends BaseAccountActivity implements AccountRegisterAccountFragment.AccountTypeSwitchListener, AccountRegisterVerifyFragment.VerifyCodeListener {

    private static final String TAG = AccountRegisterActivity.class.getSimpleName();

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegisterStep {

    }

    public static final int MODE_ACCOUNT = 0;
    public static final int MODE_VERIFY = 1;
    public static final int MODE_PASSWORD = 2;
    private static final int MAX_VERIFY_ATTEMPTS = 3;
    /**
     * Starting value of mode, so the first switchTab(MODE_ACCOUNT) is not treated as a repeat, and
     * getFragmentTag gives null for the previous step, so nothing is hidden or removed.
     */
    private static final int MODE_NONE = -1;
    public static final long VERIFY_TIMEOUT_SECONDS = 60L;
    // 当前界面
    private @RegisterStep
    int mode;
    // 页面活动的结果代码
    private long resultCode;

    private Context context;
    private TitleBar titleBar;
    private String accountType;
    private String verifyCode;
    private String password;
    private String accountId;
    private int verifyCodeCount;
    /**
     * Id from beginTrackEvent; sendRecord ends the event only while it is positive and then zeroes
     * it, so the event is closed at most once.
     */
    private int recordId;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, AccountRegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordId = DataRecordUtils.beginTrackEvent("Kernel.Register", "");
        initFields();
        setContentView(R.layout.activity_account_register);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, String> fattributes = new HashMap<>();
        fattributes.put("accountType", accountType);
        fattributes.put("verifyCodeCount", String.valueOf(verifyCodeCount));
        // resultCode is narrowed to int here: 0 from initFields, 1 after back from the account
        // step, or whatever setResultCode stored last.
        sendRecord((int)resultCode, fattributes);
    }

    private void initFields() {
        resultCode = 0L;
        verifyCodeCount = 0;
        accountType = "phone";
        verifyCode  = "";
        password = "";
        mode = MODE_NONE;
        context = this;
        // launch() adds no extras, so this is null when started that way.
        accountId = getIntent().getStringExtra("account_id");
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.account_register_title_bar);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a configuration change the manager restores fragments but mode starts at MODE_NONE
        // again, so the verify and password steps are dropped and the flow restarts at the account
        // step, which switchTab finds and shows.
        for (int step = MODE_VERIFY; step <= MODE_PASSWORD; step++) {
            Fragment restored = fm.findFragmentByTag(getFragmentTag(step));
            if (restored != null) {
                ft.remove(restored);
            }
        }
        ft.commit();
        // a restored account step tells the typed account to this new activity
        Fragment restoredAccount = fm.findFragmentByTag(getFragmentTag(MODE_ACCOUNT));
        if (restoredAccount != null) {
            ((AccountRegisterAccountFragment) restoredAccount).setSwitchListener(this);
        }
        switchTab(MODE_ACCOUNT);
        // 返回按钮
        titleBar.setLeftBackIcon(this);
        titleBar.setDividerVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            handleBack();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back from verify or password returns to the account step, which removes the later fragment;
     * back before any step is active just finishes.
     */
    private void handleBack() {
        switch (mode) {
            case MODE_ACCOUNT:
                resultCode = 1L;
                exit();
                break;
            case MODE_VERIFY:
            case MODE_PASSWORD:
                switchTab(MODE_ACCOUNT);
                break;
            default:
                exit();
                break;
        }
    }

    // 结束注册
    private void exit() {
        finish();
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getVerifyCodeCount() {
        return verifyCodeCount;
    }

    public void setVerifyCodeCount(int verifyCodeCount) {
        this.verifyCodeCount = verifyCodeCount;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public int getRecordId() {
        return recordId;
    }

    public void switchTab(@RegisterStep int tab) {
        String fragmentTag = getFragmentTag(tab);
        // 无效切换
        if (tab < 0 || TextUtils.isEmpty(fragmentTag)) {
            Logger.error(TAG, "Invalid set active tab " + tab + " , current mode is " + mode);
            return;
        }
        // 重复切换
        if (mode == tab) {
            return;
        }
        // 复用目的Fragment
        @RegisterStep int temp = mode;
        mode = tab;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            Fragment fragmentToAdd = createFragment(mode);
            ft.add(R.id.account_register_entrance_layout, fragmentToAdd, fragmentTag);
        } else {
            ft.show(fragment);
        }
        // 去除源Fragment
        fragmentTag = getFragmentTag(temp);
        if (!TextUtils.isEmpty(fragmentTag)) {
            fragment = fm.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                // Example: account → verify → back removes verify and shows the hidden account
                // fragment; entering verify again creates a new one with the current accountId.
                if (temp != MODE_ACCOUNT) {
                    ft.remove(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
        }
        ft.commit();
    }

    @Nullable
    private Fragment createFragment(int itemId) {
        switch (itemId) {
            case MODE_ACCOUNT:
                AccountRegisterAccountFragment accountFragment = AccountRegisterAccountFragment.newInstanceWithAccount(accountId);
                accountFragment.setSwitchListener(this);
                return accountFragment;
            case MODE_VERIFY:
                AccountRegisterVerifyFragment verifyFragment = AccountRegisterVerifyFragment.newInstance(accountId);
                verifyFragment.setVerifyCodeListener(this);
                return verifyFragment;
            case MODE_PASSWORD:
                // The password step gets the code setVerifyCode stored before this switch, or the
                // empty string from initFields.
                return AccountRegisterPwdFragment.newInstance(accountId, verifyCode);
        }
        return null;
    }

    @Nullable
    private String getFragmentTag(int itemId) {
        switch (itemId) {
            case MODE_ACCOUNT:
                return AccountRegisterAccountFragment.logTag;
            case MODE_PASSWORD:
                return AccountRegisterPwdFragment.TAG;
            case MODE_VERIFY:
                return AccountRegisterVerifyFragment.TAG;
        }
        return null;
    }

    /**
     * 设置返回的验证码
     *
     * @param verifyCode
     */
    @Override
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private void sendRecord(int code, Map<String, String> attributes) {
        if (recordId > 0) {
            // The lock is the class-wide TAG string, so endTrackEvent calls from different
            // instances of this activity run one at a time.
            synchronized (TAG) {
                DataRecordUtils.endTrackEvent(recordId, code, attributes);
            }
            recordId = 0;
        }

    }

    @Override
    public void onAccountTypeChanged(String accountNumber) {
        // Verify and password fragments created after this call receive the new account.
        this.accountId = accountNumber;
    }
}
