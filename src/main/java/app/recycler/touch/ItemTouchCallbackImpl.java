package app.recycler.touch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Callback class for drag and swipe
 */

public class ItemTouchCallbackImpl extends ItemTouchHelper.Callback {

    /**
     * listener for position change when draging and swipeing
     */
    public interface ItemTouchListener {
        boolean onMove(int srcPosition, int targetPosition);
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
        void onSelectedChanged(int actionState);
    }

    public interface OnItemClearListener {
        void onItemClear(RecyclerView.ViewHolder viewHolder);
    }

    private ItemTouchListener listener;
    private boolean swipeEnabled = false;
    private boolean dragEnabled = false;

    /**
     * A null listener is allowed: swipes are then ignored and moves are refused.
     */
    public ItemTouchCallbackImpl(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setListener(ItemTouchListener listener){
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.dragEnabled;
    }


    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }


    /**
     * 1. create different flags for vertical and horizontal {@link LinearLayoutManager}
     * 2. create different flags for {@link GridLayoutManager}
     * */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // get the linear flags.
        if (layoutManager instanceof GridLayoutManager) {
            // up | down | left | right
            int dragFlags = 15;
            // Grid items can be dragged but never swiped.
            int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            int dragFlags = 0;
            // An orientation other than 0 or 1 leaves both flags at 0.
            int swipeFlags = 0;
            // vertical
            if (orientation == 1) {
                // up | down
                dragFlags = 3;
                // left | right
                swipeFlags = 12;
            }

            // horizontal
            if (orientation == 0) {
                // left | right
                dragFlags = 12;
                // up | down
                swipeFlags = 3;
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
        // A missing layout manager or any other type fails both checks and gets 0.
        return 0;
    }

    // item swiped
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onSwiped(viewHolder, direction);
        }
    }

    // item moved onto another position
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (listener != null) {
            // Whether the move is accepted is decided entirely by the listener.
            return listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    // selected item changed
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (listener != null) {
            // The listener's onSwiped takes the holder and the action state: it lifts the row
            // picked for a drag and puts it back on 0 (idle), when the holder is null.
            listener.onSwiped(viewHolder, actionState);
        }
    }
}
