/*
 * Helpers that find vertically scrollable content for the spring view and tell whether an
 * enclosing AppBarLayout can collapse. findAppBarLayout walks up to the nearest CoordinatorLayout
 * and picks an AppBarLayout among its children, and isAppBarScrollable checks that bar's children
 * for the scroll flag. findScrollableView searches a view tree depth-first, using isScrollable as
 * the test.
 */
package com.jaltatia.ipc.widget.springview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

class ScrollViewUtils {
    /**
     * 检测{@link AppBarLayout}中是否存在带滚动标志的子view
     */
    public static boolean isAppBarScrollable(AppBarLayout appBarLayout) {
        if (appBarLayout == null) {
            return false;
        }
        for (int i = 0; i < appBarLayout.getChildCount(); i++) {
            View child = appBarLayout.getChildAt(i);
            if (hasScrollFlag(child)) {
                return true;
            }
        }
        return false;
    }

    public static AppBarLayout findAppBarLayout(View view) {
        ViewParent parent = view.getParent();
        // Stops at the nearest CoordinatorLayout ancestor; when there is none, parent ends as null
        // and the method returns null.
        while (parent != null && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            // Children are scanned from last to first, so when there are several AppBarLayouts the
            // one added last is returned.
            for (int i = coordinatorLayout.getChildCount() - 1; i >= 0; i--) {
                View child = coordinatorLayout.getChildAt(i);
                if (child instanceof AppBarLayout) {
                    return (AppBarLayout) child;
                }
            }
        }
        return null;
    }

    //查找可以滚动的view
    public static View findScrollableView(View view) {
        // The view itself is tested before its children, so this pre-order search returns the
        // first match in child order.
        if (isScrollable(view)) {
            return view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                View result = findScrollableView(child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    //检测是否具备有竖直的滚动的能力
    public static boolean isScrollable(View view) {
        // canScrollVertically(-1) asks whether the content can move up and (1) whether it can move
        // down; either one holds only when there is content to scroll at that moment, so a view of
        // another type counts only if it can scroll now.
        return view instanceof ListView
                || view instanceof ScrollView
                || view instanceof NestedScrollView
                || view instanceof RecyclerView
                || view instanceof WebView
                || view.canScrollVertically(-1)
                || view.canScrollVertically(1);
    }

    private static boolean hasScrollFlag(View child) {
        if (child.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            int flags = ((AppBarLayout.LayoutParams) child.getLayoutParams()).getScrollFlags();
            // Only SCROLL_FLAG_SCROLL is tested: SCROLL together with ENTER_ALWAYS masks down to
            // SCROLL and passes, while ENTER_ALWAYS alone masks to 0 and fails.
            return (flags & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) == AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
        } else {
            Log.e("SpringView", "view检查出现异常");
        }
        return false;
    }
}
