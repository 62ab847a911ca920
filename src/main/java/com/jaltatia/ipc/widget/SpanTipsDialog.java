/*
 * A TipsDialog variant that hands its created view to a listener and exposes its title and content
 * text views, so callers can change them once the view exists.
 */
package com.jaltatia.ipc.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.tphome.R;

public class SpanTipsDialog extends TipsDialog {

    private OnDialogViewCreatedListener listener;

    public interface OnDialogViewCreatedListener {
        void onDialogViewCreated(View contentView);
    }

    /**
     * Attaches an empty argument Bundle.
     */
    public static SpanTipsDialog newInstance() {
        Bundle args = new Bundle();
        SpanTipsDialog fragment = new SpanTipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDialogViewCreatedListener(OnDialogViewCreatedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null before the view is created or after it is gone, so callers must check for null;
     * getTitleTextView behaves the same way.
     */
    public TextView getContentTextView() {
        if (getView() != null) {
            return (TextView) getView().findViewById(R.id.dialog_tips_content_tv);
        } else {
            return null;
        }
    }

    public TextView getTitleTextView() {
        if (getView() != null) {
            return (TextView) getView().findViewById(R.id.dialog_tips_title_tv);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener runs after the base class has set up the view, and only if it was set
        // before the view was created.
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onDialogViewCreated(view);
        }
    }
}
