package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

/**
 * Base of the screens that enter one name: title bar (its right text saves), a title and the name
 * field. onCreate runs initAppContext, then initViews.
 */
public class BaseRenameActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView titleView;
    protected View saveView;
    protected TPCommonEditTextCombine editText;
    /**
     * Where the subclass's validator keeps its last result.
     */
    protected TPEditTextValidator.SanityCheckResult checkResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bases_activity_rename);
        initAppContext();
        initViews();
    }

    protected void initAppContext() {
        appContext = (SHAppContext) super.appContext;
    }

    protected void initViews() {
        titleBar = (TitleBar) findViewById(R.id.rename_title_bar);
        titleView = (TextView) findViewById(R.id.rename_title_tv);
        editText = (TPCommonEditTextCombine) findViewById(R.id.rename_name_edit);
        saveView = titleBar.getRightText();
    }

    /**
     * Runs the name field's check; valid also when it gives no result.
     */
    protected boolean isInputValid() {
        TPEditTextValidator.SanityCheckResult result = editText.getClearEditText().validate();
        return result == null || result.errorCode >= 0;
    }
}
