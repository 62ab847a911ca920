package com.jaltatia.ipc.widget.springview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
<<<<<<< HEAD
 * The view SpringView shows above its content while it is pulled down, and the refresh state it
 * is told about.
=======
 * The view SpringView shows above its content while it is pulled down, and while it refreshes.
>>>>>>> main
 */
public abstract class BaseHeader {

    /**
<<<<<<< HEAD
     * Inflates the header into parent (the header's container in SpringView).
=======
     * Adds the header's views to parent and returns them.
>>>>>>> main
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
<<<<<<< HEAD
     * offset: how far the content is pulled down, in pixels.
=======
     * The content is pulled offset pixels down.
>>>>>>> main
     */
    public abstract void onMove(View rootView, int offset);

    /**
<<<<<<< HEAD
     * over is false once the pull has gone past the point where a release refreshes, true when
     * it is back above it.
=======
     * over: false once the pull has gone far enough that letting go refreshes, true when it is
     * back under that distance.
>>>>>>> main
     */
    public abstract void onStateChanged(View rootView, boolean over);

    public abstract void startLoading();

<<<<<<< HEAD
    public abstract void reset();

    /**
     * A new pull begins.
=======
    /**
     * The refresh is over.
     */
    public abstract void reset();

    /**
     * A pull has begun.
>>>>>>> main
     */
    public abstract void showPullText(View header);
}
