/*
 * Hosts a bottom dialog whose body is a stack of child fragments for picking devices, resources or
 * sensor triggers. with() finds the dialog by tag or adds a new one. A show method then either
 * pushes the matching child directly, when the dialog is already added, or stores the request in
 * type and the arguments so onAttach can push it once the pending add runs. The back key, back
 * icon and left text pop one child at a time and dismiss on the last, while the transparent top
 * area dismisses at once. Children reach the shared title bar through getTitleBar.
 */
package com.jaltatia.ipc.ui.link;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean.IFAction;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class LinkSelectDialog extends CommonDialog implements View.OnClickListener {
    public static final String TAG = LinkSelectDialog.class.getSimpleName();
    private ImmersionBar immersionBar;
    private TitleBar titleBar;

    public static final int TYPE_DEVICE_LIST = 0;
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_SENSOR_TRIGGER = 2;
    /**
     * Which child onAttach pushes first; set only by the show methods on their not-yet-added path,
     * and 0 (the device list) until then.
     */
    private int type;

    public static LinkSelectDialog with(BaseActivity baseActivity) {
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        LinkSelectDialog dialog = (LinkSelectDialog) fragmentManager.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new LinkSelectDialog();
        }
        // Each call replaces the arguments with an empty bundle, which also clears the step-added
        // flag checked in onAttach.
        Bundle bundle = new Bundle();
        dialog.setDimAmount(0.5f).setWidth(-1).setShowBottom(true);
        dialog.setArguments(bundle);
        // The add is committed asynchronously, so a newly created dialog still reports isAdded
        // false when this returns, and a following show call takes its argument-storing path.
        if (!baseActivity.isFinishing() && !dialog.isAdded()) {
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_linkage_select_device;
    }

    @Override
    public void onCustomViewReady(DialogViewHolder holder, CommonDialog dialog) {
        initTitleBar(holder.getConvertView());
    }

    private void initTitleBar(View v) {
        titleBar = v.findViewById(R.id.title_bar_select_device);
        titleBar.setLeftBackIcon(this);
        titleBar.getLeftTv().setOnClickListener(this);
        v.findViewById(R.id.view_top_transparent).setOnClickListener(this);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag stays in the arguments, so when the fragment attaches again with the same
        // bundle the first child is not pushed a second time; a show call or with() that swaps the
        // bundle re-arms it.
        if (getArguments().getBoolean("LINKAGE_ARGS_STEP_ADDED")) {
            return;
        }
        getArguments().putBoolean("LINKAGE_ARGS_STEP_ADDED", true);
        if (type == TYPE_DEVICE_LIST){
            // LINKAGE_ARGS_TYPE holds the list mode passed to showDeviceList, not this dialog's
            // type field.
            Fragment fragment = LinkSelectDeviceFragment.newInstance(getArguments().getInt("LINKAGE_ARGS_TYPE"), getArguments().getStringArrayList("LINKAGE_ARGS_DEVICE_LIST"));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else if (type == TYPE_RESOURCE) {
            Fragment fragment = LinkKeySelectFragment.newInstance(getArguments().getString("LINKAGE_ARGS_DEVICE_ID"), getArguments().getString("LINKAGE_ARGS_DEVICE_RESOURCE_ID"), getArguments().getInt("LINKAGE_ARGS_REQUEST_CODE"));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else if (type == TYPE_SENSOR_TRIGGER) {
            Fragment fragment = SensorTriggerFragment.newInstance(getArguments().getString("LINKAGE_ARGS_DEVICE_ID"), getArguments().getString("LINKAGE_ARGS_DEVICE_UUID")
                    ,getArguments().getString("LINKAGE_ARGS_DEVICE_RESOURCE_ID"),(IFAction)getArguments().getSerializable("LINKAGE_ARGS_ACTION_MOVE")
                    ,(IFAction) getArguments().getSerializable("LINKAGE_ARGS_ACTION_LIGHT"), getArguments().getInt("LINKAGE_ARGS_REQUEST_CODE"));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void onBackPressed() {
        // Every child is pushed with addToBackStack, so the first child is entry one; popping it
        // would leave the container empty, so the dialog is dismissed instead. Example: device
        // list then resource select gives two entries, and back returns to the list.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
            case R.id.title_bar_left_tv:
                onBackPressed();
                break;
            // The transparent strip above the dialog closes it no matter how many children are
            // stacked.
            case R.id.view_top_transparent:
                dismiss();
                break;

            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Default cancelling is turned off so back never closes the dialog outright; the key
        // listener below routes it through onBackPressed instead.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one back press step once; the matching
                // ACTION_DOWN is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    LinkSelectDialog.this.onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The immersion bar is built against the dialog window, with the transparent top view as
        // its title-bar view; onDestroy calls its destroy.
        this.immersionBar = ImmersionBar.with(this, getDialog())
                .titleBar(view.findViewById(R.id.view_top_transparent));
        immersionBar.init();
    }

    /**
     * When added, pushes the list straight onto the stack; otherwise stores arguments for
     * onAttach. Here the parameter type is the list mode, and only this.type records which child
     * to show.
     */
    public void showDeviceList(int type, ArrayList<String> relationList) {
        if (isAdded()){
            Fragment deviceListFragment = LinkSelectDeviceFragment.newInstance(type,relationList);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, deviceListFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            this.type = TYPE_DEVICE_LIST;
            Bundle bundle = new Bundle();
            bundle.putInt("LINKAGE_ARGS_TYPE", type);
            bundle.putStringArrayList("LINKAGE_ARGS_DEVICE_LIST", relationList);
            setArguments(bundle);
        }
    }

    public void showResourceSelect(String deviceId, String relationResource, int requestCode) {
        if (isAdded()){
            Fragment fragment = LinkKeySelectFragment.newInstance(deviceId, relationResource, requestCode);
            // Enter and pop-exit slide from the right; the zeros leave the outgoing fragment, and
            // the one shown again on pop, without animation.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_right_in,0,0,R.animator.fragment_right_out)
                    .replace(R.id.layout_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            this.type = TYPE_RESOURCE;
            Bundle bundle = new Bundle();
            bundle.putString("LINKAGE_ARGS_DEVICE_ID", deviceId);
            bundle.putString("LINKAGE_ARGS_DEVICE_RESOURCE_ID", relationResource);
            bundle.putInt("LINKAGE_ARGS_REQUEST_CODE", requestCode);
            setArguments(bundle);
        }
    }

    /**
     * Same two paths as showDeviceList; the actions go into the arguments as Serializable so
     * onAttach can pass them on to the trigger fragment.
     */
    public void showSensorTrigger(String deviceId, String deviceUuid, String resourceId, IFAction moveAction, IFAction lightAction, int requestCode) {
        if (isAdded()){
            Fragment fragment = SensorTriggerFragment.newInstance(deviceId, deviceUuid, resourceId, moveAction, lightAction, requestCode);
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_right_in,0,0,R.animator.fragment_right_out)
                    .replace(R.id.layout_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            this.type = TYPE_SENSOR_TRIGGER;
            Bundle bundle = new Bundle();
            bundle.putString("LINKAGE_ARGS_DEVICE_ID", deviceId);
            bundle.putString("LINKAGE_ARGS_DEVICE_UUID", deviceUuid);
            bundle.putString("LINKAGE_ARGS_DEVICE_RESOURCE_ID", resourceId);
            bundle.putSerializable("LINKAGE_ARGS_ACTION_MOVE", moveAction);
            bundle.putSerializable("LINKAGE_ARGS_ACTION_LIGHT", lightAction);
            bundle.putInt("LINKAGE_ARGS_REQUEST_CODE", requestCode);
            setArguments(bundle);
        }
    }
}
