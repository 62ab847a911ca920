/*
 * Footer for the spring view that shows only a spinning progress bar, whose indeterminate drawable
 * is chosen in the constructor and applied when the view is created. createView must run before
 * hide or show, because both use the progress bar it looks up. The move, release and reset hooks
 * leave the view unchanged.
 */
package com.jaltatia.ipc.widget.springview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.jaltatia.tphome.R;

/**
 * 默认底部消息视图<br>
 * 包含一个圆形进度条
 */
public class DefaultFooter extends BaseFooter {

    private Context context;

    /**
     * 默认圈的资源id
     */
    private int drawableResId;
    private ProgressBar progressBar;

    public DefaultFooter(Context context) {
        this(context, R.drawable.progress_small);
    }

    public DefaultFooter(Context context, int drawableResId) {
        this.context = context;
        this.drawableResId = drawableResId;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent itself, so the lookup below searches
        // the whole parent for the progress bar.
        View root = inflater.inflate(R.layout.spring_view_default_footer, parent, true);
        progressBar = (ProgressBar) root.findViewById(R.id.default_footer_progressbar);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, drawableResId));
        return root;
    }

    @Override
    public void onMove(View rootView, int offset) {
    }

    @Override
    public void onRelease(View rootView, boolean isTriggered) {

    }

    @Override
    public void onReset(View rootView) {
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the bar's space in the layout, so the footer height stays the same.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
