// Stand-in for the ImmersionBar status-bar library: sets the status-bar colour and icon shade, the keyboard mode and the title-bar offset on the window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class ImmersionBar {
    private final Activity mActivity;
    private final Window mWindow;
    private int mStatusBarColor;
    private boolean mDarkFont;
    private float mDarkAlpha;
    private boolean mFullScreen;
    private boolean mKeyboardEnable;
    private int mKeyboardMode;
    private boolean mFitsSystemWindows;
    private View mTitleBar;
    private View mStatusBarView;

    private ImmersionBar(Activity activity, Window window) {
        mActivity = activity;
        mWindow = window;
        reset();
    }

    /**
     * Each call here builds a fresh instance from reset defaults, unlike ImmersionBar, which
     * caches one instance per activity in a static map so that earlier settings carry over to the
     * next call of with().
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, activity.getWindow());
    }

    public static ImmersionBar with(Fragment fragment, Dialog dialog) {
        return new ImmersionBar(fragment.getActivity(), dialog.getWindow());
    }

    public ImmersionBar reset() {
        mStatusBarColor = Color.TRANSPARENT;
        mDarkFont = false;
        mDarkAlpha = 0f;
        mFullScreen = false;
        mKeyboardEnable = false;
        mKeyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        mFitsSystemWindows = false;
        mTitleBar = null;
        mStatusBarView = null;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /** Where dark icons are not supported, the bar is darkened by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        mDarkFont = isDarkFont;
        mDarkAlpha = isDarkFont ? alpha : 0f;
        return this;
    }

    /** Only Flyme OS reads this colour; other systems use the dark-font flag. */
    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) {
        return this;
    }

    public ImmersionBar fullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        return this;
    }

    /**
     * Here init only sets the window's soft input mode, while ImmersionBar also installs a
     * keyboard patch that pads the content when the keyboard shows.
     */
    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        mKeyboardEnable = enable;
        mKeyboardMode = keyboardMode;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarView(int viewId) {
        mStatusBarView = mWindow.getDecorView().findViewById(viewId);
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        return titleBar(mWindow.getDecorView().findViewById(viewId));
    }

    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public void init() {
        int color = mStatusBarColor;
        if (mDarkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = blend(color, Color.BLACK, mDarkAlpha);
        }
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.setStatusBarColor(color);
        View decor = mWindow.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!mFitsSystemWindows) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (mFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (mDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        ViewGroup content = decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mFitsSystemWindows);
        }
        if (mKeyboardEnable) {
            mWindow.setSoftInputMode(mKeyboardMode);
        }
        if (mStatusBarView != null) {
            ViewGroup.LayoutParams params = mStatusBarView.getLayoutParams();
            params.height = getStatusBarHeight(mActivity);
            mStatusBarView.setLayoutParams(params);
        }
        if (mTitleBar != null && !mFitsSystemWindows) {
            setTitleBar(mActivity, mTitleBar);
            mTitleBar = null;
        }
    }

    /**
     * Here only two fields are cleared, while ImmersionBar also drops the activity's cached
     * instance.
     */
    public void destroy() {
        mTitleBar = null;
        mStatusBarView = null;
    }

    /** Moves the view's content below the status bar by padding it. */
    public static void setTitleBar(Activity activity, View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Moves the view below the status bar by its top margin. */
    public static void setTitleBarMarginTop(Activity activity, View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin += getStatusBarHeight(activity);
        view.setLayoutParams(params);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blend(int color, int with, float ratio) {
        float keep = 1f - ratio;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * keep + Color.red(with) * ratio),
                (int) (Color.green(color) * keep + Color.green(with) * ratio),
                (int) (Color.blue(color) * keep + Color.blue(with) * ratio));
    }
}
