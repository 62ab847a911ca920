package com.jaltatia.ipc.widget.springview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Pull to refresh around one content view: pulled down from its top, the header shows, and let go
 * past the header's height it refreshes (SpringListener.onRefresh) until finishRefresh; pulled up
 * from its bottom, the footer asks for more (onLoadMore). The pull moves at half the finger's
 * speed.
 */
public class SpringView extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;

    private BaseHeader header;
    private BaseFooter footer;
    private View headerView;
    private View footerView;
    private FrameLayout headerContainer;
    private FrameLayout footerContainer;
    private boolean enableHeader = true;
    private boolean enableFooter = true;
    private SpringListener listener;

    private final int touchSlop;
    private final Scroller scroller;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean refreshing;
    private boolean overLimit;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        headerContainer = new FrameLayout(context);
        footerContainer = new FrameLayout(context);
    }

    public void setHeader(BaseHeader header) {
        this.header = header;
        headerContainer.removeAllViews();
        headerView = header.createView(LayoutInflater.from(getContext()), headerContainer);
        if (headerContainer.getParent() == null) {
            addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooter(BaseFooter footer) {
        this.footer = footer;
        footerContainer.removeAllViews();
        footerView = footer.createView(LayoutInflater.from(getContext()), footerContainer);
        if (footerContainer.getParent() == null) {
            addView(footerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setEnableHeader(boolean enableHeader) {
        this.enableHeader = enableHeader;
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    public void setListener(SpringListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh or a load: the content goes back in place.
     */
    public void finishRefresh() {
        if (refreshing && header != null) {
            header.reset();
        }
        refreshing = false;
        springBack(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != footerContainer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View content = content();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        headerContainer.layout(0, -headerContainer.getMeasuredHeight(), width, 0);
        footerContainer.layout(0, height, width, height + footerContainer.getMeasuredHeight());
    }

    private boolean canPullDown() {
        View target = content() == null ? null : ScrollViewUtils.findScrollableView(content());
        if (!enableHeader || header == null || refreshing || (target != null && target.canScrollVertically(-1))) {
            return false;
        }
        AppBarLayout appBar = ScrollViewUtils.findAppBarLayout(this);
        // Under a scrolling app bar the pull starts only with the bar fully open.
        return appBar == null || !ScrollViewUtils.isAppBarScrollable(appBar) || appBar.getTop() == 0;
    }

    private boolean canPullUp() {
        View target = content() == null ? null : ScrollViewUtils.findScrollableView(content());
        return enableFooter && footer != null && !refreshing && (target == null || !target.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    lastY = ev.getY();
                    if (dy > 0) {
                        header.showPullText(headerView);
                    } else {
                        footer.show();
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(event);
                }
                int scrollY = getScrollY() - (int) ((event.getY() - lastY) * DRAG_RATE);
                lastY = event.getY();
                scrollTo(0, scrollY);
                onPulled();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onReleased();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onPulled() {
        int scrollY = getScrollY();
        if (scrollY < 0 && header != null) {
            header.onMove(headerView, -scrollY);
            boolean over = -scrollY >= headerContainer.getHeight();
            if (over != overLimit) {
                overLimit = over;
                header.onStateChanged(headerView, !over);
            }
        } else if (scrollY > 0 && footer != null) {
            footer.onMove(footerView, scrollY);
        }
    }

    private void onReleased() {
        int scrollY = getScrollY();
        overLimit = false;
        if (scrollY < 0) {
            if (-scrollY >= headerContainer.getHeight()) {
                refreshing = true;
                springBack(-headerContainer.getHeight());
                header.startLoading();
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                springBack(0);
            }
        } else if (scrollY > 0) {
            boolean triggered = scrollY >= footerContainer.getHeight();
            footer.onRelease(footerView, triggered);
            springBack(0);
            footer.onReset(footerView);
            if (triggered && listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private void springBack(int targetScrollY) {
        scroller.startScroll(0, getScrollY(), 0, targetScrollY - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public interface SpringListener {
        void onRefresh();

        void onLoadMore();
    }
}
