package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view SpringView shows above its content while it is pulled down, and the refresh state it
 * is told about.
 */
public abstract class BaseHeader {

    /**
     * Inflates the header into parent (the header's container in SpringView).
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * offset: how far the content is pulled down, in pixels.
     */
    public abstract void onMove(View rootView, int offset);

    /**
     * over is false once the pull has gone past the point where a release refreshes, true when
     * it is back above it.
     */
    public abstract void onStateChanged(View rootView, boolean over);

    public abstract void startLoading();

    public abstract void reset();

    /**
     * A new pull begins.
     */
    public abstract void showPullText(View header);
}
