package com.jaltatia.ipc.ui.account;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.core.IPCAppContext;

/**
 * Base of the account screens (login, register, modify password).
 */
public class BaseAccountActivity extends BaseActivity {

    /**
     * The account requests' app context: the same object as appContext.
     */
    protected IPCAppContext AccountCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountCache = appContext;
    }

    /**
     * Back from the app settings the permission dialog opened: the login is tried again.
     */
    @Override
    protected void onProceed() {
        super.onProceed();
        retryLogin();
    }

    protected void retryLogin() {
    }
}
