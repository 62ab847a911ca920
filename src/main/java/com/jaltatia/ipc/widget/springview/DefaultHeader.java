/*
 * Header for the spring view that holds a status text and a progress bar, and createView must find
 * both before any other hook runs. startLoading swaps the text for the spinner and sets the
 * loading flag, and reset hides the spinner and clears the flag. showPullText brings the text back
 * only while not loading, so a pull during a refresh keeps the text hidden.
 */
package com.jaltatia.ipc.widget.springview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.jaltatia.tphome.R;

/**
 * 默认头部视图<br>
 * 包含一个圆形进度条和一个当前状态的文本显示（下拉刷新、松开刷新）
 */
public class DefaultHeader extends BaseHeader {

    private Context context;

    /**
     * 默认圈的资源id
     */
    private int drawableResId;

    /**
     * 0 means no color was given, so the layout's own text color is kept; a fully transparent
     * color therefore can't be chosen.
     */
    private int textColor = 0;

    private TextView titleView;
    private ProgressBar progressBar;
    private boolean loading = false;

    public DefaultHeader(Context context) {
        this(context, R.drawable.progress_small);
    }

    public DefaultHeader(Context context, int drawableResId) {
        this.context = context;
        this.drawableResId = drawableResId;
    }

    public DefaultHeader(Context context, int drawableResId, @ColorInt int color) {
        this(context, drawableResId);
        textColor = color;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.spring_view_default_header, parent, true);
        titleView = (TextView) root.findViewById(R.id.default_header_title);
        //设置字体颜色
        if (textColor != 0) {
            titleView.setTextColor(textColor);
        }
        progressBar = (ProgressBar) root.findViewById(R.id.default_header_progressbar);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, drawableResId));

        return root;
    }

    @Override
    public void onMove(View rootView, int offset) {

    }

    @Override
    public void onStateChanged(View rootView, boolean over) {
        // A false value shows the release_to_refresh text and a true value shows pull_to_refresh.
        if (!over) {
            titleView.setText(R.string.release_to_refresh);
        } else {
            titleView.setText(R.string.pull_to_refresh);
        }
    }

    @Override
    public void startLoading() {
        titleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void reset() {
        // The title is not made visible here; it comes back on the next showPullText call.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void showPullText(View header) {
        if (!loading) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.pull_to_refresh);
        }
    }
}
