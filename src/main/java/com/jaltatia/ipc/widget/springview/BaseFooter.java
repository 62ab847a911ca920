package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view SpringView shows below its content while it is pulled up to load more.
 */
public abstract class BaseFooter {

    /**
     * Adds the footer's views to parent and returns them.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * The content is pulled offset pixels up.
     */
    public abstract void onMove(View rootView, int offset);

    /**
     * Let go; isTriggered: far enough to load more.
     */
    public abstract void onRelease(View rootView, boolean isTriggered);

    /**
     * Back in place.
     */
    public abstract void onReset(View rootView);

    public abstract void hide();

    public abstract void show();
}
