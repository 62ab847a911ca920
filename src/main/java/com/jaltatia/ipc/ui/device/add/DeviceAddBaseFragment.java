/*
 * Base fragment for add-flow pages. When the view is created it sets up the status bar through
 * ImmersionBar. On each resume it updates the host's status bar view, clears the host's complete
 * listener and starts the page timer. Subclasses pick the behaviour through three boolean hooks
 * and getStatusBarVisibility, and supply initView and initData.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

import java.util.HashMap;

public abstract class DeviceAddBaseFragment extends BaseFragment {

    protected DeviceBean deviceBean;
    protected ImmersionBar immersionBar;

    protected IPCAppContext appContext;
    protected int dataRecordId;
    protected int pageType;
    protected long pageStartTime = 0;
    protected String dataRecordPage;

    protected boolean shouldShowStatusBarView() {
        return false;
    }

    protected boolean needsStatusBarSetup() {
        return true;
    }

    protected boolean isKeyboardAdjustEnabled() {
        return false;
    }

    /**
     * Records only when result is 0, with the time since pageStartTime, then clears it so the next
     * onMyResume starts timing again.
     */
    protected void recordEvent(String phaseName, int errorCode, int result) {
        if (result == 0) {
            DataRecordUtils.trackEventPhase(dataRecordId, true, dataRecordPage, System.currentTimeMillis() - pageStartTime, errorCode, phaseName, new HashMap<>());
            pageStartTime = 0L;
        }
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(getActivity());
        immersionBar.reset()
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.4f)
                .flymeOSStatusBarFontColor(R.color.black);
        // Without keyboard adjustment the bar fits system windows. With it, ImmersionBar handles
        // the keyboard with SOFT_INPUT_ADJUST_RESIZE.
        if (!isKeyboardAdjustEnabled()) {
            immersionBar.keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
        }
    }

    protected void initImmersionBarWithFullScreen() {
        immersionBar = ImmersionBar.with(getActivity());
        // Binds the bar to the device_add_status_bar view, and goes full screen when
        // AppUtils.shouldUseFullScreen() is true.
        immersionBar.reset()
                .statusBarColor(R.color.white)
                .statusBarView(R.id.device_add_status_bar)
                .statusBarDarkFont(true, 0.4f)
                .flymeOSStatusBarFontColor(R.color.black);
        if (AppUtils.shouldUseFullScreen()) {
            immersionBar.fullScreen(true);
        }
        if (!isKeyboardAdjustEnabled()) {
            immersionBar.keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
        } else {
            immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
        }
    }

    protected void updateStatusBarView() {
        // Casts the host to DeviceAddEntranceActivity, so only pages hosted there may enable
        // shouldShowStatusBarView. Below KitKat the view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ((DeviceAddEntranceActivity) (getActivity())).getStatusBarView().setVisibility(View.GONE);
        } else {
            ((DeviceAddEntranceActivity) (getActivity())).getStatusBarView().setVisibility(getStatusBarVisibility());
        }
    }

    protected int getStatusBarVisibility() {
        return View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // immersionBar is only created when needsStatusBarSetup() returned true.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onMyResume() {
        if (shouldShowStatusBarView()) {
            updateStatusBarView();
        }
        ((DeviceAddBaseActivity) getActivity()).setCompleteListener(null);
        if (pageStartTime == 0L) {
            pageStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks the full-screen setup for pages that show the status bar view, and the plain setup
        // otherwise.
        if (needsStatusBarSetup()) {
            if (shouldShowStatusBarView()) {
                initImmersionBarWithFullScreen();
            } else {
                initImmersionBar();
            }
        }
    }

    protected void onFragmentReady() {

    }


    public abstract void initView(View parent);

    public abstract void initData();
}
