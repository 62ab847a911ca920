/*
 * Common base for the guide pages: each subclass inflates rootView, names its animated view ids,
 * and replays its animation when the activity selects it.
 */
package com.jaltatia.ipc.ui.guide;

import android.view.View;

import com.jaltatia.ipc.common.BaseFragment;

public abstract class BaseGuideFragment extends BaseFragment {
    private static final String TAG = BaseGuideFragment.class.getSimpleName();

    protected static final int ANIMATION_DURATION = 500;
    protected View rootView;

    public abstract int getFragmentId();

    public abstract int[] getAnimatedViewIds();

    public abstract void startAnimation();
}
