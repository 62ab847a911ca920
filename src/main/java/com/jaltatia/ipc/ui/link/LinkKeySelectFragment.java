/*
 * Builds a vertical list with one row for each enabled resource of type 1 on the device named by
 * the arguments, with an arrow on the row whose id matches the passed resource id. Tapping a row
 * wraps that resource in a single IFAction and hands it to the host activity's onActivityResult
 * under the stored request code, then closes the parent dialog. onCreateView reads all three
 * arguments that newInstance packs, so the fragment must be created through newInstance or be
 * given the same keys. When nested in LinkSelectDialog it also retitles that dialog's title bar
 * and switches its left text for the back icon.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean.IFAction;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Step of LinkSelectDialog that lists the trigger device's enabled keys (resType 1). The tapped key
 * goes back to LinkAddOrEditActivity as a one-action LINKAGE_ARGS_KEY_LIST, like SensorTriggerFragment.
 */
public class LinkKeySelectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SHAppContext appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // getArguments() is filled only by newInstance, so a fragment built any other way fails
        // here; an unknown uuid gives a null device, which is handled below.
        final SHDevBean dev = appContext.getDeviceByUuid(getArguments().getString("LINKAGE_ARGS_DEVICE_UUID"));
        String relationResource = getArguments().getString("LINKAGE_ARGS_DEVICE_RESOURCE_ID");
        // getInt yields 0 when the key is absent, and that value is then sent back as the request
        // code.
        final int requestCode = getArguments().getInt("LINKAGE_ARGS_REQUEST_CODE");
        // The title bar is touched only when this fragment sits inside LinkSelectDialog; hosted
        // anywhere else it is left alone.
        if (getParentFragment() instanceof LinkSelectDialog) {
            TitleBar tb = ((LinkSelectDialog) getParentFragment()).getTitleBar();
            tb.setCenterText2(getString(R.string.linkage_device_choose_button));
            tb.getLeftIv().setVisibility(View.VISIBLE);
            tb.getLeftTv().setVisibility(View.GONE);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // An unknown device gives an empty layout instead of a crash.
        if (dev == null) {
            return root;
        }
        for (final SHDevResourceBean res : dev.resList) {
            // Only resources of type 1 that are enabled get a row; every other resource is
            // skipped.
            if (res.resType != 1 || !res.enable) {
                continue;
            }
            SingleSettingItemView item = new SingleSettingItemView(getContext());
            item.setTitle(res.name);
            // The arrow compares the id's string form, so id 3 matches "3"; a null
            // relationResource never matches, so no row is marked.
            item.setArrowVisible(String.valueOf(res.id).equals(relationResource));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFAction action = new IFAction();
                    action.uuid = dev.uuid;
                    action.devId = dev.deviceId;
                    action.resource = String.valueOf(res.id);
                    // Only the first attribute's id is taken; a null or empty attribute list
                    // leaves iAttrId at its default.
                    if (res.attrList != null && !res.attrList.isEmpty()) {
                        action.iAttrId = res.attrList.get(0).attrId;
                    }
                    ArrayList<IFAction> list = new ArrayList<>();
                    list.add(action);
                    // The result goes straight into the host's onActivityResult rather than
                    // through setResult, so only a LinkAddOrEditActivity host receives it; any
                    // other host drops the choice.
                    if (getActivity() instanceof LinkAddOrEditActivity) {
                        ((LinkAddOrEditActivity) getActivity()).onActivityResult(requestCode, Activity.RESULT_OK,
                                new Intent().putExtra("LINKAGE_ARGS_KEY_LIST", list));
                    }
                    // The dialog is dismissed after the result has been delivered, so the host
                    // sees the choice before the picker goes away.
                    if (getParentFragment() instanceof LinkSelectDialog) {
                        ((LinkSelectDialog) getParentFragment()).dismiss();
                    }
                }
            });
            root.addView(item);
        }
        return root;
    }

    /**
     * Packs the three keys that onCreateView reads; resourceId may be null, in which case no row
     * shows an arrow.
     */
    public static LinkKeySelectFragment newInstance(String deviceUuid, String resourceId, int requestCode) {
        LinkKeySelectFragment fragment = new LinkKeySelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LINKAGE_ARGS_DEVICE_UUID", deviceUuid);
        bundle.putString("LINKAGE_ARGS_DEVICE_RESOURCE_ID", resourceId);
        bundle.putInt("LINKAGE_ARGS_REQUEST_CODE", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }
}
