/*
 * Shows, for one linkage, whether each action in its "then" list succeeded when it was executed.
 * The linkage id comes from the intent, and the stored execution result and the device list are
 * read from SHAppContext in onCreate before the list is built. Each row matches its action to a
 * device by uuid and shows a success or failure icon, the action description and, for a failed
 * action on an online device, an error message.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.widget.SHDeviceIconView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class LinkageExecActivity extends BaseActivity {

    public static final String TAG = LinkageExecActivity.class.getSimpleName();

    private SHAppContext shAppContext;

    private RecyclerView recyclerView;
    private TextView tvTitle;
    private ImageView ivClose;
    private ExecResultAdapter adapter;

    //argu
    private long linkageId;
    private LinkageItemBean linkageResult;
    /**
     * Replaced in onCreate by the app context's list and used to resolve each action's device.
     */
    private ArrayList<SHDevBean> deviceList = new ArrayList<>();

    private void initViews() {
        ivClose = (ImageView) findViewById(R.id.iv_close_page);
        ivClose.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_test_linkage);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.linkage_exec_result);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new ExecResultAdapter());
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_close_page) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_linkage_test);
        linkageId = getIntent().getLongExtra("LINKAGE_ARGS_LINKAGE_ID", 0L);
        shAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // Both lookups must finish before initViews, because the adapter reads linkageResult and
        // deviceList as soon as it is attached.
        linkageResult = shAppContext.getExecLinkageResult(linkageId);
        deviceList = shAppContext.getDeviceList(true);

        Logger.log(TAG, "linkage:" + linkageResult);

        initViews();
    }


    /**
     * Started without a result request because the page only displays data. It slides in from the
     * bottom, matching finish's slide-out.
     */
    public static void start(Activity context, long linkageId) {
        Intent intent = new Intent(context, LinkageExecActivity.class);
        intent.putExtra("LINKAGE_ARGS_LINKAGE_ID", linkageId);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }


    class ExecResultAdapter extends RecyclerView.Adapter<ExecResultViewHolder> {
        @Override
        public ExecResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExecResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_linkage_test, parent, false));
        }

        @Override
        public void onBindViewHolder(ExecResultViewHolder holder, int position) {
            // Row position indexes the action list directly. An action whose device is not found
            // still counts as a row but is hidden and left unbound.
            LinkageActionBean action = linkageResult.linkageThenBean.actionList.get(position);
            SHDevBean device = LinkageDisplayUtils.findDeviceByUuid(action.uuid, deviceList);
            holder.itemView.setVisibility(device == null ? View.GONE : View.VISIBLE);
            if (device == null) {
                return;
            }

            holder.tvDetails.setText(LinkageDisplayUtils.buildActionDescription(LinkageExecActivity.this, device, action, action.iError < 0));
            LinkageDisplayUtils.setDeviceIcon(holder.deviceIcon, holder.ivDeviceSnd, device);
            // A negative iError marks a failed action, and the same test tells
            // buildActionDescription which form to use. The error text is shown only while the
            // device is online.
            if (action.iError < 0) {
                holder.ivResult.setImageResource(R.drawable.error);
                holder.tvStatus.setText(R.string.linkage_exec_failed);
                holder.tvError.setText(LinkageDisplayUtils.getErrorMessage(action.iError, LinkageExecActivity.this));
                holder.tvError.setVisibility(device.isOnline() ? View.VISIBLE : View.GONE);
            } else {
                holder.ivResult.setImageResource(R.drawable.suc);
                holder.tvStatus.setText(R.string.linkage_exec_succeed);
                holder.tvError.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            // With any missing level of the result, the list shows no rows.
            if (linkageResult == null || linkageResult.linkageThenBean == null || linkageResult.linkageThenBean.actionList == null) {
                return 0;
            }
            return linkageResult.linkageThenBean.actionList.size();
        }
    }

    static class ExecResultViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView ivResult;
        TextView tvStatus;
        TextView tvError;
        SHDeviceIconView deviceIcon;
        ImageView ivDeviceSnd;
        TextView tvDetails;

        /**
         * This page shows finished results only, so the progress spinner is hidden and the result
         * icon is shown once, when the holder is created.
         */
        public ExecResultViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_testing);
            ivResult = (ImageView) itemView.findViewById(R.id.iv_test_result);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_test_status);
            tvError = (TextView) itemView.findViewById(R.id.tv_test_error_rt);
            deviceIcon = (SHDeviceIconView) itemView.findViewById(R.id.iv_device_icon);
            ivDeviceSnd = (ImageView) itemView.findViewById(R.id.iv_device_snd_icon);
            tvDetails = (TextView) itemView.findViewById(R.id.tv_device_details);
            progressBar.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
        }
    }
}
