package com.jaltatia.ipc.producer;

import android.view.View;

/**
 * The "Mine" tab's page: subclasses adjust it once attachView has handed them its root view.
 */
public class BaseMineProducer {

    protected View mRootView;

    public void attachView(View rootView) {
        mRootView = rootView;
    }

    /**
     * Deliberately empty default.
     */
    public void initData() {

    }

    /**
     * Deliberately empty default.
     */
    public void refreshView(boolean showRedDot) {

    }
}
