package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view SpringView shows below its content while it is pulled up to load more.
 */
public abstract class BaseFooter {

<<<<<<< HEAD
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * offset: how far the content is pulled up, in pixels.
=======
    /**
     * Adds the footer's views to parent and returns them.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * The content is pulled offset pixels up.
>>>>>>> main
     */
    public abstract void onMove(View rootView, int offset);

    /**
<<<<<<< HEAD
     * isTriggered: the pull went far enough to load more.
     */
    public abstract void onRelease(View rootView, boolean isTriggered);

=======
     * Let go; isTriggered: far enough to load more.
     */
    public abstract void onRelease(View rootView, boolean isTriggered);

    /**
     * Back in place.
     */
>>>>>>> main
    public abstract void onReset(View rootView);

    public abstract void hide();

    public abstract void show();
}
