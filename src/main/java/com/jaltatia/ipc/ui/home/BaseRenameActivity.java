package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

/**
 * Base of the screens that enter one name: title bar with its save text, a big title and the name
 * row. Save is enabled while the name is not empty, unless a subclass sets its own text rule.
 */
public abstract class BaseRenameActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView titleView;
    protected View saveView;
    protected TPCommonEditTextCombine editText;
    protected TPEditTextValidator.SanityCheckResult checkResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        initAppContext();
        initViews();
    }

    protected void initAppContext() {
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
    }

    protected void initViews() {
        titleBar = findViewById(R.id.rename_title_bar);
        titleView = findViewById(R.id.rename_title_tv);
        editText = findViewById(R.id.rename_edit_text);
        saveView = titleBar.getRightText();
        editText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                saveView.setEnabled(!TextUtils.isEmpty(editable));
            }
        });
    }

    /**
     * Runs the name row's validator and shows its error.
     */
    protected boolean isInputValid() {
        TPEditTextValidator.SanityCheckResult result = editText.getClearEditText().validate();
        if (result != null && result.errorCode < 0) {
            editText.showError(result.errorMsg, R.color.white);
            return false;
        }
        return true;
    }
}
