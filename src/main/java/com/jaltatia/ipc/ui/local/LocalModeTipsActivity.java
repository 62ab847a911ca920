/*
 * Shows the local-mode tips layout: start opens it with a plain intent, onCreate sets the layout
 * and sets up the title bar with no divider, and a click on the back icon, handled in onClick,
 * finishes it.
 */
package com.jaltatia.ipc.ui.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class LocalModeTipsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalModeTipsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_mode_tips);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_local_mode);
        titleBar.setDividerVisible(View.GONE);
        // Passes this activity, whose onClick finishes when the back icon's id arrives.
        titleBar.setLeftBackIcon(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
