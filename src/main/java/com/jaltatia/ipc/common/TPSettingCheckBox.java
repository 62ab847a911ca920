/*
 * An ImageView that acts as a checkable switch, showing one of three images for unchecked, checked
 * and busy. Busy takes priority over checked for the image and, together with locked, keeps the
 * view disabled. setChecked clears busy, and clicks go through a wrapper that allows a null
 * listener.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class TPSettingCheckBox extends ImageView implements Checkable {

    public TPSettingCheckBox(Context context) {
        super(context);
    }

    public TPSettingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs a wrapper with no delegate, which makes the view clickable before any real
        // listener is set.
        setOnClickListener(null);
    }

    public TPSettingCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean checked;
    private boolean busy;
    private boolean locked;
    /**
     * Index 0 is unchecked, 1 checked and 2 busy; all are 0 until setStateImages is called.
     */
    private int[] stateImages = new int[3];

    private void updateImage() {
        // Busy overrides checked; a busy image that is an AnimationDrawable is started here.
        setImageResource(busy ? stateImages[2] : (checked ? stateImages[1] : stateImages[0]));
        if (busy && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).start();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void clearBusy() {
        setBusy(false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        // The view is enabled only when it is neither locked nor busy.
        setEnabled(!locked && !this.busy);
        updateImage();
    }

    @Override
    public void setChecked(boolean checked) {
        // Clears busy first, so setting the final state also ends a pending busy display.
        setBusy(false);
        this.checked = checked;
        updateImage();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setEnabled(!locked && !busy);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Every listener, including null, is wrapped so that clicks with no delegate are ignored.
        super.setOnClickListener(new ClickListenerWrapper(listener));
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }


    public void setStateImages(int unchecked, int checked, int busy) {
        stateImages[0] = unchecked;
        stateImages[1] = checked;
        stateImages[2] = busy;
        updateImage();
    }

    private class ClickListenerWrapper implements OnClickListener {

        public ClickListenerWrapper(OnClickListener listener) {
            delegate = listener;
        }

        private OnClickListener delegate;

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }

}
