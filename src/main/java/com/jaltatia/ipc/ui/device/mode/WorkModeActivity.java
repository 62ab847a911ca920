/*
 * Lets the user pick and save a work mode for one device switch's timer rules. It reads the device
 * UUID from the launch intent and takes the first switch resource and that resource's first
 * attribute. It creates one fragment per mode constant in the same order as the constants, so a
 * mode number is also a list index and a fragment tag. Timer rules already cached in the app
 * context set the starting mode, and then the list is requested again. Get, delete and add
 * responses all arrive through the registered event handler, and a successful save closes the
 * activity.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.LoadingDialog;
import com.jaltatia.ipc.app.SHApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.widget.WorkModeScenePopup;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class WorkModeActivity extends BaseActivity {

    private static final String TAG = WorkModeActivity.class.getSimpleName();
    /* 普通模式 */
    public static final int MODE_DEFAULT    = 0;

    /* 自定义模式 */
    public static final int MODE_CUSTOM     = 1;

    /* 热水器模式 */
    public static final int MODE_GEYSER     = 2;

    /* 鱼缸模式 */
    public static final int MODE_FISHTANK   = 3;

    /* 充电保护模式 */
    public static final int MODE_CHARGER    = 4;

    /* 灭蚊灯模式 */
    public static final int MODE_MOSQUITO   = 5;

    private TitleBar titleBar;
    private TextView modeNameView, tipView;
    private ImageView arrowView;
    private int[] sceneIcons;
    private String[] sceneNames;
    private SHAppContext shAppContext;
    private String deviceUuid;
    /**
     * Resource and attribute ids of the switch that every fragment and timer request targets. Both
     * stay 0 when the device, its switch resource or an attribute is not found.
     */
    private int resourceId, attrId;
    /**
     * Ids returned by the latest get, add and delete requests. The event handler compares incoming
     * event ids with them to tell the responses apart.
     */
    private int reqGetTimerRequestId, addRequestId, deleteRequestId;
    /**
     * Latest cached timer rules for the device, reloaded by syncModeFromTimers. applyMode and
     * isAllRulesDisabled read it.
     */
    protected ArrayList<SHDevTimerBean> timerList;
    private View topLayout;

    /**
     * Indexed by the MODE_ constants: position 0 is the default mode and 5 the mosquito mode. The
     * order of the adds in initData must match them.
     */
    private List<ModeBaseFragment> fragments = new ArrayList<>();
    /**
     * Mode now shown. onClick uses it to choose which fragment's rules to save and to keep the
     * scene popup closed in the default mode.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode);

        // Makes the status bar transparent with dark text, fitted to the top layout view.
        immersionBar.reset().titleBar(R.id.view_top_layout)
         .statusBarColor(R.color.transparent)
         .statusBarDarkFont(true, 0.4f)
         .init();
        
        // Views must exist first, because initData ends in syncModeFromTimers, whose applyMode
        // touches titleBar, arrowView and tipView.
        initViews();
        initData();
    }

    private void initData() {
        sceneNames = getResources().getStringArray(R.array.work_mode_scenes_names);
        // Icon ids come from a typed array, where getResourceId yields 0 for an entry that is not
        // a resource. The array is recycled once it has been copied.
        TypedArray iconArray = getResources().obtainTypedArray(R.array.work_mode_scenes_icon);
        sceneIcons = new int[iconArray.length()];
        for (int i = 0; i < iconArray.length(); i++) {
            sceneIcons[i] = iconArray.getResourceId(i, 0);
        }
        iconArray.recycle();
        shAppContext = (SHAppContext) appContext;
        shAppContext.registerEventListener(appEventHandler);
        deviceUuid = getIntent().getStringExtra("device_uuid");
        SHDevBean shDevBean = shAppContext.getDeviceByUuid(deviceUuid);
        // Only the first switch resource is used, and only the first attribute of it; for example,
        // switchResId {12, 13} gives resourceId 12.
        if (shDevBean != null && shDevBean.switchNum > 0) {
            resourceId = shDevBean.switchResId[0];
            SHDevResourceBean shDevResourceBean = shDevBean.getResById(resourceId);
            if (shDevResourceBean != null) {
                if (shDevResourceBean.attrList != null && shDevResourceBean.attrList.size() > 0) {
                    attrId = shDevResourceBean.attrList.get(0).attrId;
                }
            }
        }
        // Only the default-mode fragment receives the scene names and icons.
        fragments.add(WorkModeEmptyFragment.newInstance(sceneNames, sceneIcons));
        fragments.add(new WorkModeCustomFragment2());
        fragments.add(new GeyserModeFragment());
        fragments.add(new WorkModeFishtankFragment());
        fragments.add(new WorkModeCustomFragment());
        fragments.add(new MosquitoModeFragment());
        // Shows the mode from whatever timers are already cached before the fresh list arrives.
        // The get response runs syncModeFromTimers again.
        syncModeFromTimers();
        requestTimerList();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_work_mode);
        titleBar.setBarColor(ContextCompat.getColor(this, R.color.transparent));
        titleBar.setDividerVisible(View.GONE);
        titleBar.setLeftBackIcon(this);

        titleBar.setRightText(getString(R.string.common_save), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));


        modeNameView = (TextView) findViewById(R.id.tv_mode_name);
        arrowView = (ImageView) findViewById(R.id.iv_arrow_mode);
        tipView = (TextView) findViewById(R.id.tv_choose_mode);
        topLayout = findViewById(R.id.view_top_layout);
        // Both the mode name and the arrow reach onClick, which opens the scene popup.
        ClickBinder.bind(this, modeNameView, arrowView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this activity, then sends an updateWorkMode message to the JS
        // side through the React package.
        shAppContext.unregisterEventListener(appEventHandler);
        SHApplication.getReactPackage().sendDataToJS("updateWorkMode", "msg");
    }

    private void requestTimerList() {
        showLoading(null);
        reqGetTimerRequestId = shAppContext.reqGetSHDevTimerList(deviceUuid);
        // A negative id means no event will match. The loading state is handed to
        // dismissLoading instead of waiting for a response.
        if (reqGetTimerRequestId < 0) {
            dismissLoading();
        }
    }

    /**
     * On a response, param0 of 0 means success; otherwise param1 is an error code that becomes the
     * toast text. Get and delete responses both reload the mode from the cached timers, while a
     * successful add response shows a toast and closes the activity.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == reqGetTimerRequestId || event.id == deleteRequestId)
            {
                dismissLoadingDialog();
                if (event.param0 == 0) {
                    syncModeFromTimers();
                } else {
                    showToast(shAppContext.getErrorMessage(event.param1));
                }
            } else if (event.id == addRequestId) {
                // Save responses end the loading state through dismissLoading, while get and
                // delete responses use dismissLoadingDialog.
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_save_success));
                    finish();
                } else {
                    showToast(shAppContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    /**
     * 根据Timer List切换模式
     */
    private void syncModeFromTimers() {
        timerList = shAppContext.getSHDevTimerList(deviceUuid);
        // Every fragment gets the same device ids and the full timer list, not only the fragment
        // being shown.
        for (ModeBaseFragment fragment : fragments) {
            fragment.init(deviceUuid, resourceId, attrId);
            fragment.setRules(timerList);
        }
        if (timerList == null || timerList.size() == 0) {
            applyMode(MODE_DEFAULT);
        } else {
            // Only the first timer's sceneType decides the mode, shifted up by one: sceneType 0
            // gives MODE_CUSTOM (1), and 4 gives MODE_MOSQUITO (5). Any other sceneType leaves the
            // current mode and UI as they are.
            switch (timerList.get(0).sceneType) {
                case 0:
                    applyMode(MODE_CUSTOM);
                    break;
                case 1:
                    applyMode(MODE_GEYSER);
                    break;
                case 2:
                    applyMode(MODE_FISHTANK);
                    break;
                case 3:
                    applyMode(MODE_CHARGER);
                    break;
                case 4:
                    applyMode(MODE_MOSQUITO);
                    break;
            }
        }
    }

    /**
     * Choosing the default mode while timers exist leaves the UI unchanged here. It sends a delete
     * request for the switch's timers and returns, and the view changes only after the delete
     * response reloads the timers through syncModeFromTimers. Every other case updates the title
     * bar, arrow and tip, turns saving back on and shows the mode.
     */
    protected void applyMode(int index) {
        if (timerList != null && timerList.size() > 0) {
            if (index == MODE_DEFAULT) {
                showLoading(null);
                deleteRequestId = shAppContext.reqDeleteSHDevTimer(deviceUuid, resourceId, attrId, "");
                if (deleteRequestId < 0) {
                    dismissLoading();
                }
                return;
            }
        }
        // The save button and the mode arrow appear only outside the default mode. In the default
        // mode the choose-mode tip shows instead.
        titleBar.getRightText().setVisibility(index == MODE_DEFAULT ? View.GONE : View.VISIBLE);
        arrowView.setVisibility(index == MODE_DEFAULT ? View.GONE : View.VISIBLE);
        tipView.setVisibility(index == MODE_DEFAULT ? View.VISIBLE : View.GONE);
        setSaveEnabled(true);
        showMode(index);
    }

    private void showMode(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Hides every fragment the manager holds, not only those in the fragments list, so only
        // the target stays visible.
        List<Fragment> existingFragments = fragmentManager.getFragments();
        for (Fragment fragment : existingFragments) {
            fragmentTransaction.hide(fragment);
        }

        // Each mode fragment is added once, with its index as the tag (for example "3" for the
        // fish tank mode), and after that it is only shown again.
        if (fragmentManager.findFragmentByTag(String.valueOf(index)) == null) {
            fragmentTransaction.add(R.id.layout_container, fragments.get(index), String.valueOf(index));
        } else {
            fragmentTransaction.show(fragments.get(index));
        }
        currentIndex = index;
        switch (index) {
            case MODE_DEFAULT:
                topLayout.setBackgroundResource(0);
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                modeNameView.setText(getString(R.string.work_mode));
                break;

            case MODE_CUSTOM:
                topLayout.setBackgroundResource(0);
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.work_mode_custom_bg));
                modeNameView.setText(getString(R.string.work_mode_custom_mode));
                break;

            case MODE_GEYSER:
                // Uses the bright background when there are no rules or at least one rule is
                // enabled, which is when isAllRulesDisabled returns true. The _off image appears
                // only when every rule is disabled.
                topLayout.setBackgroundResource(isAllRulesDisabled() ? R.drawable.bg_geyser : R.drawable.geyser_off);
                modeNameView.setText(getString(R.string.work_mode_geyser_mode));
                // Geyser and fish tank modes reuse the tip view for a description. The other modes
                // keep it hidden, as applyMode left it.
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.work_mode_geyser_mode_desc);
                break;

            case MODE_FISHTANK:
                topLayout.setBackgroundResource(isAllRulesDisabled() ? R.drawable.bg_fishtank : R.drawable.fishtank_off);
                modeNameView.setText(getString(R.string.work_mode_fish_tank_mode));
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.work_mode_fish_tank_mode_desc);
                break;

            case MODE_CHARGER:
                topLayout.setBackgroundResource(isAllRulesDisabled() ? R.drawable.bg_charger : R.drawable.charger_off);
                modeNameView.setText(getString(R.string.work_mode_charge_protect_mode));
                break;

            case MODE_MOSQUITO:
                topLayout.setBackgroundResource(isAllRulesDisabled() ? R.drawable.bg_mosquito : R.drawable.mosquito_off);
                modeNameView.setText(getString(R.string.work_mode_mosquito_mode));
                break;

            default:
                Logger.log(TAG, "invalid index.");
        }
        // Allowing state loss lets the switch commit even after the activity's state has been
        // saved, for example when a response arrives while the activity is in the background.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 无规则或任一规则开启时返回true
     */
    private boolean isAllRulesDisabled() {
        if (timerList == null || timerList.size() == 0) return true;
        for (SHDevTimerBean shDevTimerBean : timerList) {
            if (shDevTimerBean.enable == true) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;

            case R.id.title_bar_right_tv:
                showLoading(null);
                // Sends the rules of the fragment now shown; the add response decides whether the
                // activity closes.
                addRequestId = shAppContext.reqAddSHDevTimers(fragments.get(currentIndex).getRules());
                if (addRequestId < 0) dismissLoading();
                break;

            case R.id.iv_arrow_mode:
            case R.id.tv_mode_name:
                // The default mode offers no scene switch here, so the popup stays closed.
                if (currentIndex == MODE_DEFAULT) {
                    return;
                }
                showScenePopup();
                break;

            default:
                break;
        }
    }

    private void showScenePopup() {
        WorkModeScenePopup scenePopup = new WorkModeScenePopup(this, sceneNames, sceneIcons, new WorkModeScenePopup.OnSceneSelectListener() {
            @Override
            public void onSceneSelected(CommonDialogBuilder dialog, int index) {
                dialog.dismiss();
                // The popup index goes straight to applyMode and so to the fragments list. The
                // scene name and icon arrays must therefore list scenes in MODE_ constant order.
                applyMode(index);
            }
        });
        scenePopup.show();
    }

    public void dismissLoadingDialog() {
        // The loading dialog is looked up in the framework fragment manager, not the support one
        // that holds the mode fragments.
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag(LoadingDialog.TAG);
        if (fragment != null && fragment instanceof LoadingDialog) {
            // Dismisses only a dialog that is still attached and not already being removed, and
            // never while the activity finishes. dismissAllowingStateLoss avoids the exception
            // dismiss would throw after state has been saved.
            if (fragment.isAdded() && !fragment.isRemoving() && !isFinishing()) {
                ((LoadingDialog) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Puts the UUID in the device_uuid extra that initData reads.
     */
    public static void start(Context context, String deviceUuid) {
        context.startActivity(new Intent(context, WorkModeActivity.class)
                .putExtra("device_uuid", deviceUuid));
    }

    public void setSaveEnabled(boolean enable) {
        // applyMode calls this with true each time it reaches the UI update.
        titleBar.getRightText().setEnabled(enable);
    }
}
