package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view SpringView shows above its content while it is pulled down, and while it refreshes.
 */
public abstract class BaseHeader {

    /**
     * Adds the header's views to parent and returns them.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * The content is pulled offset pixels down.
     */
    public abstract void onMove(View rootView, int offset);

    /**
     * over: false once the pull has gone far enough that letting go refreshes, true when it is
     * back under that distance.
     */
    public abstract void onStateChanged(View rootView, boolean over);

    public abstract void startLoading();

    /**
     * The refresh is over.
     */
    public abstract void reset();

    /**
     * A pull has begun.
     */
    public abstract void showPullText(View header);
}
