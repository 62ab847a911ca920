/*
 * Lets the user set up a sensor trigger as two IFAction objects: a required movement action with a
 * delay, and an optional light action with a strong or weak level. onCreateView reads the
 * arguments, initViews binds the delay rows, the light rows and the parent dialog's title bar, and
 * initState resolves attribute ids from the device model and restores or creates the actions. Row
 * clicks go through onClick, which parses each view's tag and updates the arrows and action
 * fields. The confirm button sends the actions to LinkAddOrEditActivity and closes the dialog.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean.IFAction;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.ipc.widget.linkage.SwitchSettingItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class SensorTriggerFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SensorTriggerFragment.class.getSimpleName();

    private String deviceId;
    private String deviceUuid;
    private String resourceId;
    private IFAction moveAction;
    private IFAction lightAction;
    private int requestCode;
    /**
     * Attribute ids found in initState; they stay 0 when the device, the resource or a matching
     * attribute is not found.
     */
    private int moveAttrId;
    private int lightAttrId;

    private SHAppContext appContext;
    private SingleSettingItemView[] moveItems;
    private SwitchSettingItemView lightSwitch;
    private View lightContainer;
    private SingleSettingItemView[] lightItems;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_body_move_no:
            case R.id.item_body_move_1min:
            case R.id.item_body_move_2min:
            case R.id.item_body_move_5min:
            case R.id.item_body_move_10min:
            case R.id.item_body_move_20min:
            case R.id.item_body_move_30min:
                // Each row's tag is a decimal string; for delay rows it is the delay value handed
                // to selectMoveDelay.
                selectMoveDelay(Integer.parseInt((String) v.getTag()));
                break;
            case R.id.item_light_weak:
            case R.id.item_light_strong:
                // For light rows the tag is the index into lightItems, so tag "0" has to sit on
                // the strong row and "1" on the weak one.
                selectLightItem(Integer.parseInt((String) v.getTag()));
                break;
            case R.id.title_bar_right_tv:
                // Results are delivered only when hosted by LinkAddOrEditActivity, by calling its
                // onActivityResult directly with the request code given at creation. The move
                // action is always first in the list, and the light action follows only while the
                // switch is on. The extra under the device-id key carries deviceUuid.
                if (getActivity() instanceof LinkAddOrEditActivity) {
                    Intent intent = new Intent();
                    ArrayList<IFAction> list = new ArrayList<>();
                    list.add(moveAction);
                    if (lightAction != null) {
                        list.add(lightAction);
                    }
                    intent.putExtra("LINKAGE_ARGS_DEVICE_ID", deviceUuid);
                    intent.putExtra("LINKAGE_ARGS_KEY_LIST", list);
                    ((LinkAddOrEditActivity) getActivity()).onActivityResult(requestCode, Activity.RESULT_OK, intent);
                }
                if (getParentFragment() instanceof LinkSelectDialog) {
                    ((LinkSelectDialog) getParentFragment()).dismiss();
                }
                break;
            default:
                Logger.log(TAG, "onClick default");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        deviceId = getArguments().getString("LINKAGE_ARGS_DEVICE_ID");
        deviceUuid = getArguments().getString("LINKAGE_ARGS_DEVICE_UUID");
        resourceId = getArguments().getString("LINKAGE_ARGS_DEVICE_RESOURCE_ID");
        moveAction = (IFAction) getArguments().getSerializable("LINKAGE_ARGS_ACTION_MOVE");
        lightAction = (IFAction) getArguments().getSerializable("LINKAGE_ARGS_ACTION_LIGHT");
        requestCode = getArguments().getInt("LINKAGE_ARGS_REQUEST_CODE");

        View rootView = inflater.inflate(R.layout.fragment_link_select_sensor_trigger, container, false);
        initViews(rootView);
        initState();
        return rootView;
    }

    /**
     * Shows the arrow only on the row whose tag equals iDelay and copies that delay into
     * moveAction; if no tag matches, every arrow is hidden and moveAction is left as it was.
     * moveAction must be non-null. Example: a match at index 3 sets iDelay to that row's tag and
     * value1 to "2".
     */
    private void selectMoveDelay(int iDelay) {
        SingleSettingItemView theItem;
        for (int i = 0; i < moveItems.length; i++) {
            theItem = moveItems[i];
            int delay = Integer.parseInt((String) theItem.getTag());
            theItem.setArrowVisible(iDelay == delay);
            if (iDelay == delay) {
                theItem.setArrowVisible(true);
                moveAction.iDelay = iDelay;
                // the first item ("no delay") uses "1", every delayed item uses "2"
                moveAction.value1 = i == 0 ? "1" : "2";
            } else {
                theItem.setArrowVisible(false);
            }
        }

    }

    private void initViews(View root) {
        if (getParentFragment() instanceof LinkSelectDialog) {
            TitleBar tb = ((LinkSelectDialog) getParentFragment()).getTitleBar();
            tb.setCenterText2(getString(R.string.linkage_select_trigger));
            tb.setRightText(getString(R.string.common_confirm), this);
            tb.getLeftIv().setVisibility(View.VISIBLE);
            tb.getLeftTv().setVisibility(View.GONE);
            tb.setBackgroundResource(R.drawable.bg_titlebar_round);
        }
        // Order matters: index 0 has to be the no-delay row, since selectMoveDelay derives value1
        // from the position.
        moveItems = new SingleSettingItemView[7];
        moveItems[0] = root.findViewById(R.id.item_body_move_no);
        moveItems[1] = root.findViewById(R.id.item_body_move_1min);
        moveItems[2] = root.findViewById(R.id.item_body_move_2min);
        moveItems[3] = root.findViewById(R.id.item_body_move_5min);
        moveItems[4] = root.findViewById(R.id.item_body_move_10min);
        moveItems[5] = root.findViewById(R.id.item_body_move_20min);
        moveItems[6] = root.findViewById(R.id.item_body_move_30min);
        ClickBinder.bind(this, moveItems);

        lightSwitch = root.findViewById(R.id.setting_light_condition);
        lightContainer = root.findViewById(R.id.container_light);
        lightItems = new SingleSettingItemView[2];
        // Index 0 is strong and 1 is weak, matching the values selectLightItem writes.
        lightItems[0] = root.findViewById(R.id.item_light_strong);
        lightItems[1] = root.findViewById(R.id.item_light_weak);
        ClickBinder.bind(this, lightItems);

        lightSwitch.setSwitchChangedListener(new SwitchSettingItemView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOpen) {
                lightContainer.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                if (isOpen) {
                    // from close to open
                    if (lightAction == null) {
                        lightAction = new IFAction();
                        lightAction.statusOp = 9;
                        lightAction.devId = deviceId;
                        lightAction.uuid = deviceUuid;
                        lightAction.resource = resourceId;
                        lightAction.iAttrId = lightAttrId;
                        lightAction.iDelay = 0;
                        //default select position 1
                        onClick(lightItems[1]);
                    }
                } else {
                    // from open to close
                    lightAction = null;
                }
            }
        });
    }

    private void initState() {
        SHDevBean dev = appContext.getDeviceByUuid(deviceUuid);
        if (dev != null) {
            // resourceId must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            SHDevResourceBean res = dev.getResById(Integer.parseInt(resourceId));
            if (res != null) {
                for (SHDevAttrBean attr : res.attrList) {
                    if (attr.attrType == 0) {
                        // light resource
                        lightAttrId = attr.attrId;
                    } else if (attr.attrType == 1) {
                        // move resource
                        moveAttrId = attr.attrId;
                    }
                }
            }
        }
        // A new move action starts with no delay: clicking row 0 runs selectMoveDelay, which sets
        // iDelay to that row's tag and value1 to "1".
        if (moveAction == null) {
            moveAction = new IFAction();
            moveAction.devId = deviceId;
            moveAction.uuid = deviceUuid;
            moveAction.resource = resourceId;
            moveAction.iAttrId = moveAttrId;
            moveAction.statusOp = 9;
            moveAction.value1 = "1";
            moveAction.iDelay = 0;
            onClick(moveItems[0]);
        } else {
            // Restoring an existing action also rewrites value1 from the position of the row whose
            // tag equals the stored delay.
            selectMoveDelay(moveAction.iDelay);
        }
        // Since lightAction is already set, the switch listener creates nothing new if
        // setSwitchChecked triggers it. The stored level value selects the matching row; any other
        // value leaves both light arrows hidden.
        if (lightAction != null) {
            lightSwitch.setSwitchChecked(true);
            lightContainer.setVisibility(View.VISIBLE);
            if ("3".equals(lightAction.value1)) {
                onClick(lightItems[1]);
            } else if ("4".equals(lightAction.value1)) {
                onClick(lightItems[0]);
            }
        }
    }

    /**
     * index comes from the clicked row's tag and must be 0 or 1; any other index hides both arrows
     * and only logs. lightAction must already exist, which the switch listener and initState
     * ensure before clicking a light row.
     */
    private void selectLightItem(int index) {
        SingleSettingItemView theItem;
        for (int i = 0; i < lightItems.length; i++) {
            theItem = lightItems[i];
            theItem.setArrowVisible(index == i);
        }
        // "4" stands for the strong light item, "3" for the weak one
        switch (index) {
            case 0:
                lightAction.value1 = "4";
                break;
            case 1:
                lightAction.value1 = "3";
                break;
            default:
                Logger.log(TAG, "selectLightItem default");
        }
    }

    /**
     * Packs the same argument keys that onCreateView reads and LinkSelectDialog also uses; null
     * actions are allowed, and initState then creates the move action and leaves the light switch
     * off.
     */
    public static SensorTriggerFragment newInstance(String deviceId, String deviceUuid, String resourceId, IFAction moveAction, IFAction lightAction, int requestCode) {
        SensorTriggerFragment fragment = new SensorTriggerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LINKAGE_ARGS_DEVICE_ID", deviceId);
        bundle.putString("LINKAGE_ARGS_DEVICE_UUID", deviceUuid);
        bundle.putString("LINKAGE_ARGS_DEVICE_RESOURCE_ID", resourceId);
        bundle.putSerializable("LINKAGE_ARGS_ACTION_MOVE", moveAction);
        bundle.putSerializable("LINKAGE_ARGS_ACTION_LIGHT", lightAction);
        bundle.putInt("LINKAGE_ARGS_REQUEST_CODE", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }
}
