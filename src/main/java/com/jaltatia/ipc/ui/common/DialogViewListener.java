package com.jaltatia.ipc.ui.common;

/**
 * Fills a CommonDialogBuilder's layout once its views exist.
 */
public interface DialogViewListener {
    void convertView(DialogViewHolder holder, CommonDialog dialog);
}
