/*
 * Turns raw RecyclerView touches into single-tap and long-press callbacks. onInterceptTouchEvent
 * records the RecyclerView and the child under each event, then feeds the event to a
 * GestureDetector. The detector's listener reads that recorded state when it recognizes a gesture
 * and reports the view with its adapter position. One constructor reports only gestures on a
 * child; the other can instead report every gesture against the RecyclerView itself.
 */
package com.jaltatia.ipc.ui.link;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemGestureDetector implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    private RecyclerView recyclerView;
    /**
     * Child under the most recent event, or null when the touch lands on empty space between or
     * past items; refreshed on every intercepted event.
     */
    private View currentView;

    public ItemGestureDetector(Context context, final OnItemGestureListener listener) {

        gestureDetector  = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A tap or press over empty space leaves currentView null, so nothing is reported.
                // recyclerView is already set because the detector only receives events from
                // onInterceptTouchEvent.
                if (currentView != null && listener != null) {
                    listener.onItemLongPress(currentView, recyclerView.getChildAdapterPosition(currentView));
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (currentView != null && listener != null) {
                    listener.onItemSingleTap(currentView, recyclerView.getChildAdapterPosition(currentView));
                }
                return true;
            }
        });
    }

    /**
     * When wholeRecycler is true, gestures are reported for the RecyclerView itself with NO_POSITION.
     */
    public ItemGestureDetector(Context context, final OnItemGestureListener listener, final boolean wholeRecycler) {
        gestureDetector  = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    // In whole-recycler mode currentView is ignored, so a press on an item and one
                    // on empty space both report the RecyclerView with NO_POSITION.
                    if (wholeRecycler) {
                        listener.onItemLongPress(recyclerView, RecyclerView.NO_POSITION);
                    } else {
                        if (currentView != null) {
                            listener.onItemLongPress(currentView, recyclerView.getChildAdapterPosition(currentView));
                        }
                    }
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    if (wholeRecycler) {
                        listener.onItemSingleTap(recyclerView, RecyclerView.NO_POSITION);
                    } else {
                        if (currentView != null) {
                            listener.onItemSingleTap(currentView, recyclerView.getChildAdapterPosition(currentView));
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        currentView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector's return value is not used; interception is decided by the next line alone.
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture, so the RecyclerView still scrolls and item
        // children still get their clicks, while later events of the same gesture keep arriving
        // here.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemGestureListener {

        void onItemSingleTap(View view, int adapterPosition);

        void onItemLongPress(View view, int adapterPosition);
    }
}
