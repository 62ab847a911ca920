/*
 * Draws an on/off switch from an inflated layout of two images, a background and a circle. It
 * moves the circle sideways with a translationX animation while swapping the background image.
 * Callers may set the distance and duration with setAnimationParams; animateSwitch reads both each
 * time it runs. animateWithDelay runs the same animation after a fixed wait, and subclasses can
 * supply another layout through getInflateID as long as it keeps both image ids.
 */
package com.jaltatia.ipc.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

import base.common.util.AppUtils;

public class AnimationSwitch extends RelativeLayout {
    private static final int DEFAULT_DISTANCE = 22; // dp
    private static final int DEFAULT_DURATION = 200; // ms


    private View root;
    private ImageView backgroundView;
    private ImageView circleView;

    private int distance = DEFAULT_DISTANCE; // dp
    private int duration = DEFAULT_DURATION; // ms

    public AnimationSwitch(Context context) {
        this(context, null);
    }

    public AnimationSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate with attachToRoot true returns this layout itself, so root is the switch and the
        // lookups search its inflated children; getInflateID runs inside the constructor, so an
        // override must not rely on subclass fields, which are not assigned yet.
        root = LayoutInflater.from(context).inflate(getInflateID(), this, true);
        backgroundView = (ImageView) root.findViewById(R.id.animation_switch_bg_iv);
        circleView = (ImageView) root.findViewById(R.id.animation_switch_circle_iv);
    }

    protected int getInflateID() {
        return R.layout.view_animation_switch;
    }

    public void setAnimationParams(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public void animateSwitch(boolean isShown) {
        ObjectAnimator animator;
        if (isShown) {
            // Given a single value, ObjectAnimator starts from the circle's current translationX,
            // so a repeated call in the same state does not jump; the dp distance is converted to
            // pixels on each call.
            animator = ObjectAnimator.ofFloat(circleView, "translationX", AppUtils.dpToPx(distance, IpcApplication.instance));
            backgroundView.setImageResource(R.drawable.switch_bg_on);
            circleView.setImageResource(R.drawable.switch_circle_on);
        }
        else {
            // Off returns the circle to its laid-out position, an offset of 0.
            animator = ObjectAnimator.ofFloat(circleView, "translationX", 0);
            backgroundView.setImageResource(R.drawable.switch_bg_off);
            circleView.setImageResource(R.drawable.switch_circle_on);
        }
        animator.setDuration(duration);
        animator.start();
    }

    public void animateWithDelay(final boolean isOpen) {
        // The 200 ms wait is fixed and separate from duration; posting through root runs the
        // animation on the UI thread.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSwitch(isOpen);
            }
        }, 200);
    }

}
