/*
 * Base for main tab fragments; it caches the logged-in username on each resume and notifies
 * subclasses when it changes.
 */
package com.jaltatia.ipc.ui.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.core.IPCAppContext;

public abstract class MainActivityFragment extends BaseFragment {

    protected IPCAppContext mIPCAppContext;

    private String mCurrentUserName = "";
    private boolean mFirstLaunch = true;

    protected abstract void onLoginStatusChanged();

    /**
     * Reads the username cached at the last resume, not a fresh login query.
     */
    protected boolean isLogin() {
        return !TextUtils.isEmpty(mCurrentUserName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIPCAppContext = IpcApplication.instance.getAppContext();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        String pastUserName = mCurrentUserName;
        mCurrentUserName = mIPCAppContext.appIsLogin() ? mIPCAppContext.getUsername() : "";
        // The first resume and any username change, including login or logout, call
        // onLoginStatusChanged. Otherwise a set setting_need_refresh argument triggers one refresh
        // and is cleared, so it fires only once.
        if (mFirstLaunch || !pastUserName.equals(mCurrentUserName)) {
            mFirstLaunch = false;
            onLoginStatusChanged();
        } else {
            if (getArguments() != null && getArguments().getBoolean("setting_need_refresh", false)) {
                getArguments().putBoolean("setting_need_refresh", false);
                onTriggerRefresh();
            }
        }
    }

    protected void onTriggerRefresh() {
    }
}
