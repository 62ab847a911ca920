/*
 * Pull-to-refresh container. The touch methods detect a vertical drag past touchSlop that the
 * content cannot scroll itself. They then move a shared offset to half the finger's travel through
 * moveTo, which translates the content, the header container and the footer container together. On
 * release, release compares the offset with the header's or footer's height. A pull that went far
 * enough sets loading, holds the offset and tells the listener; any other pull goes back through
 * finishRefresh. While loading, no new pull starts until finishRefresh is called.
 */
package com.jaltatia.ipc.widget.springview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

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

    /**
     * Used when a container has no height yet. It is converted with the screen density, so at
     * density 3 the limit is 180 px.
     */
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
    /**
     * The side of the header's limit last reported to the header, so onStateChanged fires only
     * when the pull crosses the limit.
     */
    private boolean underLimit = true;
    /**
     * Set only by a triggered release and cleared only by finishRefresh. While it is true, canPull
     * refuses every pull.
     */
    private boolean loading;
    /**
     * Current translation of the content in px: positive while pulled down toward the header,
     * negative while pulled up toward the footer.
     */
    private int offset;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set only when the view is inflated from a layout. Otherwise contentView stays null and
        // no pull ever starts.
        contentView = getChildAt(0);
    }

    public void setListener(SpringListener listener) {
        this.listener = listener;
    }

    public void setHeader(BaseHeader header) {
        this.header = header;
        // The old container is replaced rather than kept, so calling setHeader again leaves a
        // single header. The new container starts invisible.
        headerContainer = newContainer(headerContainer, Gravity.TOP);
        header.createView(LayoutInflater.from(getContext()), headerContainer);
    }

    public void setFooter(BaseFooter footer) {
        this.footer = footer;
        footerContainer = newContainer(footerContainer, Gravity.BOTTOM);
        footer.createView(LayoutInflater.from(getContext()), footerContainer);
        // The footer stays hidden until a pull up begins.
        footer.hide();
    }

    private FrameLayout newContainer(FrameLayout old, int gravity) {
        if (old != null) {
            removeView(old);
        }
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(INVISIBLE);
        // The top or bottom gravity puts the container at that edge. moveTo then shifts it out of
        // sight by its own height.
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
        // Also ends every release that did not trigger, so it doubles as the reset to offset 0.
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
        // With no scrollable view found in the content, the content counts as already at its edge
        // in both directions.
        View target = ScrollViewUtils.findScrollableView(contentView);
        if (down) {
            return enableHeader && header != null && (target == null || !target.canScrollVertically(-1));
        }
        return enableFooter && footer != null && (target == null || !target.canScrollVertically(1));
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // The sign of the first move past touchSlop picks the direction for the whole drag.
        // Example: slop 24 and dy +30 starts a pull down if canPull(true) allows it.
        if (Math.abs(dy) > touchSlop && canPull(dy > 0)) {
            dragging = true;
            pullingDown = dy > 0;
            // Each drag starts on the near side of the limit, so the header's first state report
            // is for crossing it.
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
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started, the moves are taken from the child and reach
                // onTouchEvent.
                return dragging || startDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down lets later moves reach this view when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Half the finger's way, and never past the start in the other direction.
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    moveTo(pullingDown ? Math.max(pulled, 0) : Math.min(pulled, 0));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is cleared first, so a drag is released only once even if UP and CANCEL
                // both arrive.
                if (dragging) {
                    dragging = false;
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
            // Example: header height 150. An offset of 160 triggers a refresh and snaps back to
            // 150; an offset of 100 returns to 0 with no refresh.
            if (offset >= limit) {
                loading = true;
                moveTo(limit);
                header.startLoading();
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                finishRefresh();
            }
        } else {
            int limit = limit(footerContainer);
            // The footer offset is negative, so its size is compared with the limit.
            boolean triggered = -offset >= limit;
            // The footer hears the outcome in both cases, while the header is told only through
            // startLoading when a release triggers.
            footer.onRelease(footerContainer, triggered);
            if (triggered) {
                loading = true;
                moveTo(-limit);
                if (listener != null) {
                    listener.onLoadMore();
                }
            } else {
                finishRefresh();
            }
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (headerContainer != null) {
            int limit = limit(headerContainer);
            // The header's bottom edge follows the offset. At offset 0 the header sits fully above
            // the view; at offset equal to the limit it is fully shown.
            headerContainer.setTranslationY(offset - limit);
            headerContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            if (offset > 0) {
                header.onMove(headerContainer, offset);
                boolean under = offset < limit;
                // Example: with a limit of 150, moving from 149 to 150 flips under to false and
                // reports it once. Dropping back to 149 reports true.
                if (under != underLimit) {
                    underLimit = under;
                    header.onStateChanged(headerContainer, under);
                }
            }
        }
        if (footerContainer != null) {
            // The footer sits its own height below the bottom edge and rises as the offset goes
            // negative.
            footerContainer.setTranslationY(offset + limit(footerContainer));
            footerContainer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            if (offset < 0) {
                footer.onMove(footerContainer, -offset);
            }
        }
    }
}
