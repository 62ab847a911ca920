/*
 * Takes an unsaved linkage bean from the intent, registers an app-event handler, and sends a test
 * request that shares a native handle with the result read. The returned request id is kept. Rows
 * are built from the original bean and show spinners until an event with that id arrives. The
 * handler then reads the result bean through the same handle: if it has an action list, rows
 * switch to success or failure icons; if not, an error toast appears and the rows keep spinning.
 * The handler is removed in onDestroy, and the page slides up on open and down on close.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageJNI;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

/**
 * Runs an unsaved linkage once (reqTestLinkage) and shows each action, testing until the reply and
 * then its result, in the rows of LinkageExecActivity.
 */
public class LinkageTestActivity extends BaseActivity {

    private SHAppContext shAppContext;
    /**
     * Its pointer goes both to reqTestLinkage and to getLinkageBeanByPointer, so the same instance
     * must be used for the request and for the read.
     */
    private LinkageJNI linkageJni = new LinkageJNI();
    private LinkageItemBean linkageBean;
    /**
     * Stays null until a usable reply arrives; the adapter uses null to choose between spinner and
     * result.
     */
    private LinkageItemBean linkageResult;
    private ArrayList<SHDevBean> deviceList;
    /**
     * Ties reply events to this test; events with any other id are ignored.
     */
    private int testRequestId;
    private RecyclerView.Adapter<LinkageExecActivity.ExecResultViewHolder> adapter;

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == testRequestId) {
                // -83024 carries the per-action results too; other errors keep the rows testing.
                LinkageItemBean result = shAppContext.getLinkageBeanByPointer(linkageJni.getJniPointer());
                // Any reply that carries an action list is taken as the result, whatever its error
                // code.
                if (result != null && result.linkageThenBean != null && result.linkageThenBean.actionList != null) {
                    linkageResult = result;
                } else {
                    showToast(shAppContext.getErrorMessage(event.param1));
                }
                // Rows are rebound in both branches.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_linkage_test);
        linkageBean = (LinkageItemBean) getIntent().getSerializableExtra("LINKAGE_ARGS_LINKAGE_ITEM_BEAN");
        shAppContext = (SHAppContext) appContext;
        // The handler reads adapter and testRequestId, so both are set in onCreate before any
        // reply can be handled.
        shAppContext.registerEventListener(appEventHandler);
        deviceList = shAppContext.getDeviceList(true);
        findViewById(R.id.iv_close_page).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_test_linkage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new TestResultAdapter());
        // The request goes out last, after the list and adapter exist.
        testRequestId = shAppContext.reqTestLinkage(linkageBean, linkageJni.getJniPointer());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_page) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, so the close button and back both slide the page down.
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    public static void start(Activity activity, LinkageItemBean linkageItemBean) {
        activity.startActivity(new Intent(activity, LinkageTestActivity.class)
                .putExtra("LINKAGE_ARGS_LINKAGE_ITEM_BEAN", linkageItemBean));
        // Slides up on open, the counterpart of view_bottom_out in finish.
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    class TestResultAdapter extends RecyclerView.Adapter<LinkageExecActivity.ExecResultViewHolder> {
        @Override
        public LinkageExecActivity.ExecResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkageExecActivity.ExecResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_linkage_test, parent, false));
        }

        @Override
        public void onBindViewHolder(LinkageExecActivity.ExecResultViewHolder holder, int position) {
            // Once a result exists, rows are bound from it; until then they come from the original
            // bean. The row count always comes from the original bean.
            LinkageActionBean action = (linkageResult == null ? linkageBean : linkageResult).linkageThenBean.actionList.get(position);
            SHDevBean device = LinkageDisplayUtils.findDeviceByUuid(action.uuid, deviceList);
            // A row whose device is missing is hidden rather than removed, so positions stay
            // aligned with the action list.
            holder.itemView.setVisibility(device == null ? View.GONE : View.VISIBLE);
            if (device == null) {
                return;
            }
            LinkageDisplayUtils.setDeviceIcon(holder.deviceIcon, holder.ivDeviceSnd, device);
            // Before the reply, the error flag comes from the original bean's actions.
            holder.tvDetails.setText(LinkageDisplayUtils.buildActionDescription(LinkageTestActivity.this, device, action, action.iError < 0));
            holder.progressBar.setVisibility(linkageResult == null ? View.VISIBLE : View.GONE);
            holder.ivResult.setVisibility(linkageResult == null ? View.GONE : View.VISIBLE);
            // The error line is reset on every bind because holders are recycled.
            holder.tvError.setVisibility(View.GONE);
            if (linkageResult == null) {
                return;
            }
            if (action.iError < 0) {
                holder.ivResult.setImageResource(R.drawable.error);
                holder.tvStatus.setText(R.string.linkage_exec_failed);
                holder.tvError.setText(LinkageDisplayUtils.getErrorMessage(action.iError, LinkageTestActivity.this));
                // The failure reason is shown only while the device is online.
                holder.tvError.setVisibility(device.isOnline() ? View.VISIBLE : View.GONE);
            } else {
                holder.ivResult.setImageResource(R.drawable.suc);
                holder.tvStatus.setText(R.string.linkage_exec_succeed);
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when the bean, its then-part or its action list is missing.
            return linkageBean == null || linkageBean.linkageThenBean == null || linkageBean.linkageThenBean.actionList == null
                    ? 0 : linkageBean.linkageThenBean.actionList.size();
        }
    }
}
