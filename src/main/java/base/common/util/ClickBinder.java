/*
 * Null-skipping helpers that apply one listener, visibility, clickable flag, image, text or colour
 * to each given view, and start or cancel animators. Callers may pass views or animators that are
 * null without checking them first.
 */
package base.common.util;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies one listener, visibility or value to several views at once. Null views are skipped,
 * so callers may pass views that a layout does not have.
 */
public class ClickBinder {

    public static void bind(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                // Setting a non-null listener also makes a view clickable if it was not.
                view.setOnClickListener(listener);
            }
        }
    }

    public static void bindClickListeners(View.OnClickListener listener, View... views) {
        // Alias of bind; the other listener setters below forward the same way.
        bind(listener, views);
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        bind(listener, views);
    }

    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        bind(listener, views);
    }

    public static void setClickListener(View.OnClickListener listener, View... views) {
        bind(listener, views);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                // The visibility value is passed through unchecked, so it should be one of View's
                // VISIBLE, INVISIBLE or GONE.
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewsVisibility(int visibility, View... views) {
        // Alias of setVisibility.
        setVisibility(visibility, views);
    }

    public static void setClickable(boolean clickable, View... views) {
        for (View view : views) {
            if (view != null) {
                // Turning clickable off stops clicks from reaching the listener set by bind.
                view.setClickable(clickable);
            }
        }
    }

    public static void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void startAnimator(Animator animator) {
        if (animator != null) {
            // A null animator is ignored.
            animator.start();
        }
    }

    public static void cancelAnimators(Animator... animators) {
        for (Animator animator : animators) {
            if (animator != null) {
                // Each non-null animator is cancelled in the order given.
                animator.cancel();
            }
        }
    }
}
