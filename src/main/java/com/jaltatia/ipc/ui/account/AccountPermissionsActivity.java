/*
 * Shows a list of four app permissions, each row saying whether the permission is granted now and
 * opening the app settings when tapped. Each row's detail text ends in a link that opens a bundled
 * HTML page in AccountPermissionWebActivity. The grant state is read through PermissionUtil each
 * time a row is bound. Rebinding every row in onResume means a change made in the system settings
 * shows when the user comes back.
 */
package com.jaltatia.ipc.ui.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.tphome.R;

public class AccountPermissionsActivity extends BaseActivity {
    /**
     * Character index where the link starts in each detail string; the span runs from here to the
     * end, so a detail string shorter than four characters makes setSpan throw.
     */
    private static final int spanStart = 4;
    private TitleBar titleBar;
    private RecyclerView permissionList;
    private PermissionAdapter adapter;

    /**
     * The pages ship in the app's assets under permission/, so they load offline through this file
     * URL scheme.
     */
    private static final String assetBaseUrl = "file:///android_asset/permission/";

    private static final String locationUrl = assetBaseUrl + "location.html";
    private static final String mobileInfoUrl = assetBaseUrl + "mobileInfo.html";
    private static final String cameraUrl = assetBaseUrl + "camera.html";
    private static final String touchIdUrl = assetBaseUrl + "touchID.html";
    /**
     * Array order is row order: adapter position n reads permissionItems[n], and getItemCount
     * returns the array length, which is four.
     */
    private static final PermissionItem[] permissionItems = new PermissionItem[]{
            new PermissionItem(R.string.permission_allow_location,
                    R.string.permission_check_detail_location,
                    locationUrl,
                    Manifest.permission.ACCESS_COARSE_LOCATION),
            new PermissionItem(R.string.permission_allow_phone_state,
                    R.string.permission_check_detail_phone_state,
                    mobileInfoUrl,
                    Manifest.permission.READ_PHONE_STATE),
            new PermissionItem(R.string.permission_allow_camera,
                    R.string.permission_check_detail_camera,
                    cameraUrl,
                    Manifest.permission.CAMERA),
            new PermissionItem(R.string.permission_allow_touch_id,
                    R.string.permission_check_detail_touch_id,
                    touchIdUrl,
                    Manifest.permission.USE_FINGERPRINT)
    };


    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_permissions);
        titleBar.setLeftBackIcon(this);
        titleBar.setCenterText(getString(R.string.mine_menu_permission));

        permissionList = (RecyclerView) findViewById(R.id.rv_permissions);
        permissionList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field because onResume refreshes it.
        permissionList.setAdapter(adapter = new PermissionAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_permissions);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate and after returning from the settings screen;
        // rebinding re-queries every permission, so a grant made there updates the summary text.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static void start(Activity con) {
        con.startActivity(new Intent(con, AccountPermissionsActivity.class));
    }

    private class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

        @Override
        public void onBindViewHolder(final PermissionViewHolder holder, final int position) {
            holder.settingItem.setTitle(getString(permissionItems[position].titleRes));
            // The summary holds status text only: it reads "already granted" when hasPermissions
            // is true for the row's permission, otherwise a prompt to go to settings.
            holder.settingItem.setSummary(getString(PermissionUtil.hasPermissions(AccountPermissionsActivity.this, permissionItems[position].permissionName)
                    ? R.string.permission_already_granted : R.string.common_go_setting));

            SpannableString detailStr = new SpannableString(getString(permissionItems[position].detailRes));
            // The span covers from spanStart to the string end; for a 20-character detail string,
            // characters 4 to 19 are clickable and open that row's pageUrl.
            detailStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    AccountPermissionWebActivity.start(AccountPermissionsActivity.this, permissionItems[position].pageUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(AccountPermissionsActivity.this, R.color.theme_highlight_on_bright_bg));
                    ds.setUnderlineText(false);
                }
            }, spanStart, detailStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so
            // the link would do nothing.
            holder.detailText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.detailText.setText(detailStr);
        }

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PermissionViewHolder holder = new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false));
            // Every row does the same thing on tap, so the listener is attached once when the
            // holder is created, not on each bind.
            holder.settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSettings();
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return permissionItems.length;
        }
    }

    /**
     * Looks up the two row views once per inflated item so that binding does not search the view
     * tree again.
     */
    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        SingleSettingItemView settingItem;
        TextView detailText;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            this.settingItem = (SingleSettingItemView) itemView.findViewById(R.id.ssiv_permission);
            this.detailText = (TextView) itemView.findViewById(R.id.permission_go_detail_tv);
        }
    }

    /**
     * Plain record for one row: string resource ids for the title and detail, the asset page URL,
     * and the manifest permission name that is checked.
     */
    private static class PermissionItem {
        PermissionItem(int titleRes, int detailRes, String pageUrl, String permissionName) {
            this.titleRes = titleRes;
            this.detailRes = detailRes;
            this.pageUrl = pageUrl;
            this.permissionName = permissionName;
        }

        public int titleRes;
        public int detailRes;
        public String pageUrl;
        public String permissionName;
    }
}
