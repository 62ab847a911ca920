package com.jaltatia.ipc.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only wants the new text, once each change is done.
 */
public abstract class TextChangeListener implements TextWatcher {

    /**
     * The text after a change; the return value is not used.
     */
    public abstract boolean onTextChanged(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s);
    }
}
