/*
 * Two-pane picker for the device to add: the left list shows category names from a string array,
 * and the right list shows the device types of the category selected on the left, taken from the
 * producer's category list. Tapping a category moves the highlight and tells the type adapter
 * which category index to show. Tapping a type stores it in selectedType. A type with onboarding
 * type 101 needs a non-empty gateway list, and a multi-button type first opens a popup to pick a
 * button. onTypeSelected then records the type on BaseAddDeviceProducer and opens either the
 * gateway list screen or the entrance screen.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.producer.AddDeviceProducer;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.widget.ChooseDevButtonPopup;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddCategoryListActivity extends BaseActivity{

    public static final String TAG = DeviceAddCategoryListActivity.class.getSimpleName();

    private TitleBar titleBar;
    private RecyclerView categoryRecycler;
    private RecyclerView typeRecycler;
    private CategoryAdapter categoryAdapter;
    private DeviceTypeAdapter typeAdapter;
    /**
     * Gateways fetched once in initData; checked only for types whose onboarding type is 101.
     */
    ArrayList<SHDevBean> gatewayList;
    private SHAppContext shAppContext;

    /**
     * Shares its index with categoryNames: position i in the left list selects entry i here, so
     * both must list the categories in the same order.
     */
    private List<AddDeviceProducer.AddDeviceCategory> categoryList;

    private String[] categoryNames;

    static class DeviceTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public DeviceTypeViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_device_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Binds the deviceTypeList of one category; categoryIndex must stay a valid index into
     * categoryList because getItemCount reads it without a bounds check.
     */
    private class DeviceTypeAdapter extends RecyclerView.Adapter<DeviceTypeViewHolder> {

        private int categoryIndex = 0;

        public DeviceTypeAdapter(int index) {
            categoryIndex = index;
        }

        /**
         * Rebinds every row, because the whole list changes when the category changes.
         */
        public void setCategory(int index) {
            categoryIndex = index;
            notifyDataSetChanged();
        }


        @Override
        public DeviceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DeviceTypeViewHolder holder = new DeviceTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_type, parent, false));
            // The listener is set once per holder and reads getAdapterPosition at click time, so a
            // recycled holder reports the row it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceTypeClicked(categoryList.get(categoryIndex).deviceTypeList.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(DeviceTypeViewHolder holder, int position) {
            AddDeviceProducer.AddDeviceType type = categoryList.get(categoryIndex).deviceTypeList.get(position);

            holder.iconView.setImageResource(type.drawable);
            holder.titleView.setText(type.name);
        }

        @Override
        public int getItemCount() {
            return categoryList.get(categoryIndex).deviceTypeList.size();
        }
    }
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        /**
         * Starts at 0 to match the DeviceTypeAdapter(0) created in initData, so the highlight and
         * the shown types agree on first display.
         */
        private int selectedIndex = 0;

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_category, parent, false));
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the third row sets selectedIndex to 2; the full rebind below clears
                    // the style of the old row and applies the selected style to the new one.
                    selectedIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();

                    selectCategory(selectedIndex);
                }
            });
            return holder;
        }


        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Both the selected state and the text style come from the same comparison, so exactly
            // one row looks selected.
            holder.titleView.setSelected(position == selectedIndex);
            holder.titleView.setTextAppearance(DeviceAddCategoryListActivity.this,
                    position == selectedIndex ? R.style.device_add_entrance_category_sel : R.style.device_add_entrance_category_nor);
            holder.titleView.setText(categoryNames[position]);
        }

        @Override
        public int getItemCount() {
            // Guards the window before initData has loaded the names.
            return categoryNames == null ? 0 : categoryNames.length;
        }
    }

    private void selectCategory(int categoryIndex) {
        typeAdapter.setCategory(categoryIndex);
    }

    /**
     * index is the switch number: 0 for single-button types and for the QR icon, or popup button +
     * 1, so popup button 1 gives 2.
     */
    private void onTypeSelected(int index) {
        // selectedType is null on the QR-icon path, so no device type is set there.
        if (selectedType != null)
            BaseAddDeviceProducer.getInstance().setDeviceType(selectedType.type);

        // Gateway-based types hand the type and index to the gateway list screen and skip
        // setSwitchNum.
        if (selectedType != null && selectedType.curOnboardingType == 101) {
            DeviceAddGatewayListActivity.launch(this, selectedType.type, index);
            return;
        }

        BaseAddDeviceProducer.getInstance().setSwitchNum(index);
        DeviceAddEntranceActivity.launch(this, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_add_category_list);
        shAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // initViews must run first: initData attaches adapters to the recyclers that initViews
        // looks up.
        initViews();
        initData();
    }

    private void initData() {
        gatewayList = shAppContext.getGateWayList(true);

        categoryList = BaseAddDeviceProducer.getInstance().getAddDeviceCategoryList();
        categoryNames = getResources().getStringArray(R.array.device_add_category);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryRecycler.setAdapter(categoryAdapter = new CategoryAdapter());
        typeRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Category 0 matches the adapter's default selectedIndex.
        typeRecycler.setAdapter(typeAdapter = new DeviceTypeAdapter(0));
    }



    private void initViews() {
        titleBar = findViewById(R.id.titlebar_device_add_type_entrance);
        categoryRecycler = findViewById(R.id.rv_device_add_category);
        typeRecycler = findViewById(R.id.rv_device_add_type);

        // Clicks on the back icon and on the right icon both arrive in this activity's onClick.
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setCenterText2(getString(R.string.device_add_device));
        titleBar.setRightImage(R.drawable.selector_titlebar_qrcode_icon_light, this);

        popupDialog = new ChooseDevButtonPopup(this, new ChooseDevButtonPopup.OnButtonSelectListener() {
            @Override
            public void onButtonSelected(CommonDialogBuilder dialog, int button) {
                dialog.dismiss();
                // Adds 1 so a popup choice never collides with the 0 used for single-button types.
                onTypeSelected(button + 1);
            }
        });
    }

    private AddDeviceProducer.AddDeviceType selectedType;

    private void onDeviceTypeClicked(AddDeviceProducer.AddDeviceType type) {
        selectedType = type;

        // Without a gateway, a type with onboarding type 101 stops at the tip, and no popup or
        // launch happens.
        if (type.curOnboardingType == 101) {
            if (gatewayList == null || gatewayList.size() == 0) {
                showNoGatewayTip();
                return;
            }
        }

        if (type.isMultiButton) {
            // Skips the popup while the activity is finishing, or when its dialog is already added
            // after a quick double tap.
            if (!isFinishing() && !popupDialog.getDialog().isAdded())
                popupDialog.show();
        }else
            onTypeSelected(0);
    }

    private void showNoGatewayTip() {
        TipsDialog.newInstance(getString(R.string.device_add_entrance_no_gateway_tip), null, false, false)
                .setButtonTextWithColor(2, getString(R.string.common_known), R.color.text_blue_dark)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int btnId, TipsDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show(getFragmentManager(), TipsDialog.TAG);
    }

    private ChooseDevButtonPopup popupDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.title_bar_right_iv:
                // Clearing the selection makes onTypeSelected skip setDeviceType and the gateway
                // branch, so it goes to the entrance screen with switch number 0.
                selectedType = null;
                onTypeSelected(0);
                break;
            default:
                Logger.log(TAG, "onclick default");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DeviceAddCategoryListActivity.class));
    }



    @Override
    public void onResume() {
        super.onResume();
        // Resets the switch number on every return, so an earlier popup choice does not carry into
        // the next add.
        BaseAddDeviceProducer.getInstance().setSwitchNum(0);
    }

    public static void startCategoryList(Context context){
        Intent intent = new Intent(context,DeviceAddCategoryListActivity.class);
        // With these flags an instance already in the task is brought to the top and the
        // activities above it are cleared, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
