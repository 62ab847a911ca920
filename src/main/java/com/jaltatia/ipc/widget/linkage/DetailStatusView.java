/*
 * Status overlay for the linkage detail page. Each status constant maps to one child panel.
 * setViewStatus hides the whole view for STATUS_HIDDEN; for any other status it shows the view and
 * exactly the matching panel. The failed panel, the retry button and the back button send clicks
 * to this view. Failed and retry switch back to the loading panel before calling the listener, so
 * the listener can set the next status once its work ends.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.tphome.R;

import base.common.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 显示联动详情页的各状态的View
 */
public class DetailStatusView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "LinkageDetailStatusView";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewStatus {
    }

    /**
     * Each value from 1 to 5 shows one child panel in setViewStatus. A value outside 0 to 5 leaves
     * the view visible with every panel hidden.
     */
    public static final int STATUS_HIDDEN = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOADING_FAILED = 2;
    public static final int STATUS_NETWORK_UNAVAILABLE = 3;
    public static final int STATUS_LINKAGE_UNAVAILABLE = 4;
    public static final int STATUS_EMPTY = 5;

    /**
     * The field starts as STATUS_LOADING without a call to setViewStatus, so the panels keep their
     * layout visibility until the first call.
     */
    private int viewStatus = STATUS_LOADING;

    private Button retryButton;
    private Button backButton;
    private TextView progressRightText;
    private OnBtnClickedListener listener;
    private View loadingView;
    private View loadingFailedView;
    private View networkUnavailableView;
    private View linkageUnavailableView;
    private View emptyView;

    public int getViewStatus() {
        return viewStatus;
    }

    public interface OnBtnClickedListener {
        void onRetryClicked();

        void onLoadingFailedClicked();

        void onBackClicked();
    }

    public DetailStatusView(Context context) {
        this(context, null);
    }

    public DetailStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this RelativeLayout itself, so findViewById on this view
        // finds its children.
        LayoutInflater.from(context).inflate(R.layout.linkage_detail_load_status, this, true);
        loadingView = findViewById(R.id.view_loading);
        progressRightText = (TextView) findViewById(R.id.tv_progress_right);
        loadingFailedView = findViewById(R.id.ll_loading_failed);
        networkUnavailableView = findViewById(R.id.ll_network_unavailable);
        linkageUnavailableView = findViewById(R.id.ll_linkage_unavailable);
        emptyView = findViewById(R.id.ll_empty_view);
        retryButton = (Button) findViewById(R.id.btn_retry);
        backButton = (Button) findViewById(R.id.btn_back);
        loadingFailedView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     *  刷新出错或者点网络错误，需要刷新数据
     */
    @Override
    public void onClick(View v) {
        // With no listener, a click only logs, and the status stays as it was.
        if (listener == null) {
            Logger.e(TAG, "Click listener not set.");
            return;
        }
        switch (v.getId()) {
            case R.id.ll_loading_failed:
                // Loading is set before the callback, so a status the listener sets synchronously
                // is not overwritten.
                setViewStatus(STATUS_LOADING);
                listener.onLoadingFailedClicked();
                break;
            case R.id.btn_retry:
                setViewStatus(STATUS_LOADING);
                listener.onRetryClicked();
                break;
            case R.id.btn_back:
                // Back leaves the status unchanged.
                listener.onBackClicked();
                break;
        }
    }

    public void setLoadingRightText(String text) {
        progressRightText.setText(text);
    }

    public void setOnBtnClickedListener(OnBtnClickedListener listener) {
        this.listener = listener;
    }

    /**
     *  设置当前各子 View 的显示状态
     */
    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
        // The outer view and the panels are set together so one call leaves them consistent.
        // Example: STATUS_EMPTY makes this view VISIBLE, shows only emptyView and sets the others
        // to GONE.
        this.setVisibility(viewStatus == STATUS_HIDDEN ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(viewStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        loadingFailedView.setVisibility(viewStatus == STATUS_LOADING_FAILED ? View.VISIBLE : View.GONE);
        networkUnavailableView.setVisibility(viewStatus == STATUS_NETWORK_UNAVAILABLE ? View.VISIBLE : View.GONE);
        linkageUnavailableView.setVisibility(viewStatus == STATUS_LINKAGE_UNAVAILABLE ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(viewStatus == STATUS_EMPTY ? View.VISIBLE : View.GONE);
    }
}
