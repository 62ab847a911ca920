/*
 * Base for popups whose subclass supplies the content view and, optionally, the size; the
 * constructor wraps them in a PopupWindow that touches outside it do not dismiss. dismissRunnable
 * runs on a main-looper handler and, unlike a direct dismiss() call, also notifies
 * dismissListener.
 */
package app.ui.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

public abstract class BasePopupWindow {
    public static final int DISMISS_DELAY_MS = 2000;

    protected Context context;
    protected PopupWindow popupWindow;
    protected Handler handler;
    protected Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if(popupWindow != null) {
                dismiss();
                if(dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    };
    protected OnDismissListener dismissListener;

    protected View contentView;

    public interface OnDismissListener {
        void onDismiss();
    }

    public BasePopupWindow(Context context, boolean focusable) {
        this.context = context;
        // createContentView and the size getters run inside this constructor, before a subclass's
        // own fields are initialized, so overrides must not depend on those fields.
        contentView = createContentView();
        popupWindow = new PopupWindow(contentView, getPopupWidth(), getPopupHeight(), focusable);
        popupWindow.setOutsideTouchable(false);
        handler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    protected abstract View createContentView();

    protected int getPopupWidth() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    protected int getPopupHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }


    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        popupWindow.dismiss();
    }
}
