package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view SpringView shows below its content while it is pulled up to load more.
 */
public abstract class BaseFooter {

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * offset: how far the content is pulled up, in pixels.
     */
    public abstract void onMove(View rootView, int offset);

    /**
     * isTriggered: the pull went far enough to load more.
     */
    public abstract void onRelease(View rootView, boolean isTriggered);

    public abstract void onReset(View rootView);

    public abstract void hide();

    public abstract void show();
}
