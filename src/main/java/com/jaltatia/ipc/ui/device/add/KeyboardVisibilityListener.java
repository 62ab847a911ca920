/*
 * Watches a root view's layouts to tell whether the soft keyboard is shown. It does this by
 * comparing the window height with the visible display frame. A difference above one third of the
 * screen size marks the keyboard as shown, and callbacks fire only when the state changes. The
 * constructor registers the listener, and the starting state can be seeded through the constructor
 * or the setter. The last detected keyboard height is kept for getKeyboardHeight.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import base.common.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private final int keyboardThreshold;
    private boolean keyboardShown;
    /**
     * Null entries are allowed here; the notify loops skip them.
     */
    private final List<KeyboardStateCallback> callbacks = new LinkedList<>();
    private int keyboardHeight;
    private Context context;

    public KeyboardVisibilityListener(Context context, View rootView) {
        this(context, rootView, false);
    }

    public KeyboardVisibilityListener(Context context, View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;
        this.context = context;
        // Takes a third of the second value from AppUtils.getScreenSize. For example, 1920 gives a
        // threshold of 640 px.
        keyboardThreshold = AppUtils.getScreenSize(context)[1] / 3;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public interface KeyboardStateCallback {
        void onKeyboardHidden();

        void onKeyboardShown();
    }

    public void removeCallback(final KeyboardStateCallback callback) {
        callbacks.remove(callback);
    }

    public void addCallback(final KeyboardStateCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The height is stored before the callbacks run, so they can read it through
     * getKeyboardHeight.
     */
    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardStateCallback callback : callbacks) {
            if (callback != null) {
                callback.onKeyboardShown();
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardStateCallback callback : callbacks) {
            if (callback != null) {
                callback.onKeyboardHidden();
            }
        }
    }

    /**
     * Changes the state without notifying anyone; the next layout pass compares against the new
     * value.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public boolean getKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = rootView.getRootView().getHeight();
        // Example: a 1920 px root with a visible frame 1080 px tall gives a difference of 840,
        // which is above 640, so the keyboard counts as shown.
        int heightDiff = height - (r.bottom - r.top);
        if (!keyboardShown && heightDiff > keyboardThreshold) { // more than a third of the screen height is covered, probably by a keyboard
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        }

        // Both comparisons are strict, so a difference exactly equal to the threshold leaves the
        // state unchanged in either direction.
        if (keyboardShown && heightDiff < keyboardThreshold) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }
}
