package com.jaltatia.ipc.widget.springview;

import android.content.Context;
import android.util.AttributeSet;
<<<<<<< HEAD
import android.view.Gravity;
=======
>>>>>>> main
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
<<<<<<< HEAD

/**
 * Pull-to-refresh container for one content view (its first child): pulled down where the content
 * cannot scroll further up, it shows the header and, released past the header's height, starts a
 * refresh that lasts until finishRefresh. Pulled up, the footer loads more the same way.
 */
public class SpringView extends FrameLayout {

    public interface SpringListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int DEFAULT_LIMIT_DP = 60;

    private View contentView;
    private BaseHeader header;
    private BaseFooter footer;
    private FrameLayout headerContainer;
    private FrameLayout footerContainer;
    private SpringListener listener;
    private boolean enableHeader = true;
    private boolean enableFooter = true;

    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean pullingDown;
    private boolean underLimit = true;
    private boolean loading;
    private int offset;
=======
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
>>>>>>> main

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
<<<<<<< HEAD
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
=======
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
>>>>>>> main
    }

    public void setListener(SpringListener listener) {
        this.listener = listener;
    }

<<<<<<< HEAD
    public void setHeader(BaseHeader header) {
        this.header = header;
        headerContainer = newContainer(headerContainer, Gravity.TOP);
        header.createView(LayoutInflater.from(getContext()), headerContainer);
    }

    public void setFooter(BaseFooter footer) {
        this.footer = footer;
        footerContainer = newContainer(footerContainer, Gravity.BOTTOM);
        footer.createView(LayoutInflater.from(getContext()), footerContainer);
        footer.hide();
    }

    private FrameLayout newContainer(FrameLayout old, int gravity) {
        if (old != null) {
            removeView(old);
        }
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(INVISIBLE);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return container;
    }

    public void setEnableHeader(boolean enable) {
        enableHeader = enable;
    }

    public void setEnableFooter(boolean enable) {
        enableFooter = enable;
    }

    /**
     * Ends a refresh or a load-more and puts the content back.
     */
    public void finishRefresh() {
        loading = false;
        if (header != null) {
            header.reset();
        }
        if (footer != null) {
            footer.onReset(footerContainer);
            footer.hide();
        }
        moveTo(0);
    }

    private boolean canPull(boolean down) {
        if (loading || contentView == null) {
            return false;
        }
        View target = ScrollViewUtils.findScrollableView(contentView);
        if (down) {
            return enableHeader && header != null && (target == null || !target.canScrollVertically(-1));
        }
        return enableFooter && footer != null && (target == null || !target.canScrollVertically(1));
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && canPull(dy > 0)) {
            dragging = true;
            pullingDown = dy > 0;
            underLimit = true;
            if (pullingDown) {
                headerContainer.setVisibility(VISIBLE);
                header.showPullText(headerContainer);
            } else {
                footerContainer.setVisibility(VISIBLE);
                footer.show();
            }
        }
        return dragging;
=======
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
>>>>>>> main
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
<<<<<<< HEAD
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDrag(ev);
=======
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
>>>>>>> main
        }
        return dragging;
    }

    @Override
<<<<<<< HEAD
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Half the finger's way, and never past the start in the other direction.
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    moveTo(pullingDown ? Math.max(pulled, 0) : Math.min(pulled, 0));
                }
=======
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
>>>>>>> main
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
<<<<<<< HEAD
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int limit(View container) {
        int height = container.getHeight();
        return height > 0 ? height : (int) (DEFAULT_LIMIT_DP * getResources().getDisplayMetrics().density);
    }

    private void release() {
        if (pullingDown) {
            int limit = limit(headerContainer);
            if (offset >= limit) {
                loading = true;
                moveTo(limit);
=======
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
>>>>>>> main
                header.startLoading();
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
<<<<<<< HEAD
                finishRefresh();
            }
        } else {
            int limit = limit(footerContainer);
            boolean triggered = -offset >= limit;
            footer.onRelease(footerContainer, triggered);
            if (triggered) {
                loading = true;
                moveTo(-limit);
                if (listener != null) {
                    listener.onLoadMore();
                }
            } else {
                finishRefresh();
=======
                springBack(0);
            }
        } else if (scrollY > 0) {
            boolean triggered = scrollY >= footerContainer.getHeight();
            footer.onRelease(footerView, triggered);
            springBack(0);
            footer.onReset(footerView);
            if (triggered && listener != null) {
                listener.onLoadMore();
>>>>>>> main
            }
        }
    }

<<<<<<< HEAD
    private void moveTo(int newOffset) {
        offset = newOffset;
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (headerContainer != null) {
            int limit = limit(headerContainer);
            headerContainer.setTranslationY(offset - limit);
            headerContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            if (offset > 0) {
                header.onMove(headerContainer, offset);
                boolean under = offset < limit;
                if (under != underLimit) {
                    underLimit = under;
                    header.onStateChanged(headerContainer, under);
                }
            }
        }
        if (footerContainer != null) {
            footerContainer.setTranslationY(offset + limit(footerContainer));
            footerContainer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            if (offset < 0) {
                footer.onMove(footerContainer, -offset);
            }
        }
    }
=======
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
>>>>>>> main
}
