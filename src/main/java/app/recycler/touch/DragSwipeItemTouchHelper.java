/*
 * Thin ItemTouchHelper that keeps its ItemTouchCallbackImpl so drag and swipe can be switched on
 * or off later; both setters only forward to that callback's flags.
 */
package app.recycler.touch;

import androidx.recyclerview.widget.ItemTouchHelper;

public class DragSwipeItemTouchHelper extends ItemTouchHelper {
    private ItemTouchCallbackImpl callback;

    public DragSwipeItemTouchHelper(ItemTouchCallbackImpl callback) {
        super(callback);
        this.callback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        callback.setDragEnabled(enabled);
    }

    public void setSwipeEnabled(boolean enabled) {
        callback.setSwipeEnabled(enabled);
    }
}
