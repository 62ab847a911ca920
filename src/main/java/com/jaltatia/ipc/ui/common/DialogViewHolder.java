/*
 * Looks up views of one dialog layout by id and keeps each one found, so repeated getView calls
 * for an id search the tree only once.
 */
package com.jaltatia.ipc.ui.common;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of a CommonDialog's layout, looked up once each.
 */
public class DialogViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public DialogViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * The root of the dialog's layout.
     */
    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        // A view that is not found is stored as null, so the next call searches again.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
