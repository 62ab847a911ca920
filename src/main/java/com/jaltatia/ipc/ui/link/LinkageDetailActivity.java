/*
 * Keeps only the linkage id taken from the intent and reloads the linkage bean on every onResume,
 * refilling the name and one line per action, or leaving with a toast when the linkage is gone.
 * Clicks on the name and the edit view open the rename and edit screens. startWithToast adds a
 * one-off message that onCreate shows.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

/**
 * One saved linkage: its name (tap to rename through LinkSetNameActivity) and its actions, with
 * the way into LinkAddOrEditActivity. Read again on each resume, so edits show on return.
 */
public class LinkageDetailActivity extends BaseActivity {

    /**
     * Read from the intent, with -1 when the extra is missing.
     */
    private long linkageId;
    /**
     * Replaced on every onResume; the rename click passes this copy.
     */
    private LinkageItemBean linkageBean;
    private TextView nameTextView;
    private TextView actionsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_detail);
        linkageId = getIntent().getLongExtra("LINKAGE_ARGS_LINKAGE_ID", -1);
        nameTextView = findViewById(R.id.tv_linkage_detail_name);
        actionsTextView = findViewById(R.id.tv_linkage_detail_actions);
        nameTextView.setOnClickListener(this);
        findViewById(R.id.tv_linkage_detail_edit).setOnClickListener(this);
        // Shown only in onCreate, so it does not come back on later resumes, but it does appear
        // again if the activity is recreated with the same intent.
        String toast = getIntent().getStringExtra("LINKAGE_ARGS_TOAST");
        if (toast != null) {
            showToast(toast);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SHAppContext shAppContext = (SHAppContext) appContext;
        linkageBean = shAppContext.getLinkageById(linkageId);
        // A null bean and a negative id both count as a linkage that no longer exists; the early
        // return keeps the views from being filled after finish.
        if (linkageBean == null || linkageBean.linkageId < 0) {
            showToast(getString(R.string.linkage_no_exist));
            finish();
            return;
        }
        nameTextView.setText(linkageBean.linkageName);
        // Each shown action adds one line ended by "\n", so the text also ends with a line break.
        SpannableStringBuilder actions = new SpannableStringBuilder();
        if (linkageBean.linkageThenBean != null && linkageBean.linkageThenBean.actionList != null) {
            for (LinkageActionBean action : linkageBean.linkageThenBean.actionList) {
                SHDevBean device = shAppContext.getDeviceByUuid(action.uuid);
                // Actions whose device is no longer known are skipped without notice.
                if (device != null) {
                    actions.append(LinkageDisplayUtils.buildActionDescription(this, device, action, false)).append("\n");
                }
            }
        }
        actionsTextView.setText(actions);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_linkage_detail_name) {
            // No onActivityResult is overridden here; a new name shows because onResume reloads
            // the bean on return.
            LinkSetNameActivity.start(this, linkageBean, 1);
        } else if (v.getId() == R.id.tv_linkage_detail_edit) {
            LinkAddOrEditActivity.start(this, linkageId);
        }
    }

    /**
     * Used instead of a plain start when the caller wants a message shown once the page opens.
     */
    public static void startWithToast(Activity activity, long linkageId, String toast) {
        activity.startActivity(new Intent(activity, LinkageDetailActivity.class)
                .putExtra("LINKAGE_ARGS_LINKAGE_ID", linkageId)
                .putExtra("LINKAGE_ARGS_TOAST", toast));
    }
}
