/*
 * Wraps one ValueAnimator that runs a float from startValue to endValue and forwards its events to
 * an optional Listener. start() is called when the animation begins, onAnimationUpdate2 receives
 * each animated value with the current start and end fields, and onAnimationEnd2 is called when it
 * ends. The constructor builds and configures the animator once. setValues changes the range on
 * that same animator, so the attached listeners and duration stay in place. Starting and
 * cancelling go through ClickBinder and are skipped when the animator is already running or
 * already stopped.
 */
package com.jaltatia.ipc.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import base.common.util.ClickBinder;

/**
 * 此类将float类型动画统一管理.通过两个回调方法来进行执行方法逻辑:
 *
 *  1. {@link Listener#onAnimationUpdate2(float, float, float)} 进行动画的控制
 *
 *  2. {@link Listener#onAnimationEnd2()} 动画结束之后的回调方法
 *
 *
 */
public abstract  class FloatAnimator {

    protected static final String TAG = FloatAnimator.class.getSimpleName();

    /**
     * 动画开始的值
     */
    protected float startValue;

    /**
     * 动画结束的值
     */
    protected float endValue;

    /**
     * Created once in the constructor and reused for every run. The public methods use it without
     * a null check.
     */
    protected ValueAnimator animator;

    protected Context context;

    /**
     * May be null; each dispatch checks it before calling.
     */
    protected Listener listener;

    /**
     * 动画执行的view对象
     */
    protected View view;

    protected FloatAnimator(Context context
            , View view
            , float startValue
            , float endValue
            , @Nullable Listener listener
            , int duration) {

        this.context = context;
        this.view = view;
        this.listener = listener;

        this.startValue = startValue;
        this.endValue = endValue;


        // Called last in the constructor, so the animator exists before any other method can touch
        // it.
        initAnimator(duration, this.startValue, this.endValue);
    }

    /**
     * 用来做不同方向动画的入口
     * @param startValue 开始的值
     * @param endValue   结束的值
     */
    public void setValues(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;

        // The fields are updated as well, so the start and end values passed to the listener match
        // the new range.
        animator.setFloatValues(startValue, endValue);
    }

    public void startAnimation() {
        // A second start while running is ignored, so a running animation is not restarted from
        // startValue.
        if (!animator.isRunning()) {
            ClickBinder.startAnimator(animator);
        }
    }

    public void cancelAnimation() {

        if (animator.isRunning()){
            ClickBinder.cancelAnimators(new Animator[]{animator});
        }
    }


    /**
     * 动画运行中返回当前值, 否则返回0
     */
    public float getCurrentValue() {

        // Outside a run this returns 0, not the final value. For example, after a 0→1 animation
        // ends, the result is 0 rather than 1.
        if (animator.isRunning()) {
            return (float) animator.getAnimatedValue();
        }

        return 0f;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * animator 对象数值变化时候将变化值分发处理.
     * @param animator
     */
    protected void dispatchAnimatedValue(ValueAnimator animator) {
        if (listener != null) {
            // Passes the start and end fields rather than values read from the animator, so after
            // setValues the listener sees the new range.
            listener.onAnimationUpdate2((float) animator.getAnimatedValue(), startValue, endValue);
        }
    }


    /**
     * 初始化动画对象并配置动画时长.
     *
     * @param duration   动画持续时间
     * @param startValue 起始值 float
     * @param endValue   结束值 float
     */
    private void initAnimator(int duration, float startValue, float endValue) {

        animator = ValueAnimator.ofFloat(startValue, endValue);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchAnimatedValue(animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Android's animator also delivers onAnimationEnd after cancel, so onAnimationEnd2
                // fires on cancellation too.
                if (listener != null) {
                    listener.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (listener != null) {
                    listener.start();
                }

            }
        });

        // Duration is in milliseconds, as ValueAnimator expects.
        animator.setDuration(duration);
    }

    /**
     * 总结下来类型为float多做的事情即是.此处将它的逻辑又统一管理.
     * 1. 开始动画之前的回调
     * 2. 动画中进行的控制
     * 3. 动画结束之后
     */
    public interface Listener{

        /**
         * Triggered from onAnimationStart, before any onAnimationUpdate2 call.
         */
        void start();
        void onAnimationUpdate2(float animatedValue, float startValue, float endValue);
        void onAnimationEnd2();

    }

}
