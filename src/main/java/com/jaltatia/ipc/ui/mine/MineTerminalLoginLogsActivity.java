/*
 * onCreate sets the title, attaches an empty list adapter, registers the event handler and sends
 * the cloud request, keeping its id. The handler ignores other ids, shows the error for a nonzero
 * status, and otherwise rebuilds the rows from the logs the app context now holds. The handler is
 * removed in onDestroy.
 */
package com.jaltatia.ipc.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.TerminalLoginLogBean;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's login history: which terminal logged in and when, as the cloud returns it.
 */
public class MineTerminalLoginLogsActivity extends BaseActivity implements View.OnClickListener {

    private ArrayAdapter<String> mAdapter;
    /**
     * Holds 0 until the request is sent in onCreate.
     */
    private int mRequestId;

    private final IPCAppEvent.AppEventHandler mEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id != mRequestId) {
                return;
            }
            // A nonzero param0 marks failure; param1 picks the message and the list is left as it
            // was.
            if (event.param0 != 0) {
                showToast(appContext.getErrorMessage(event.param1));
                return;
            }
            List<String> rows = new ArrayList<>();
            for (TerminalLoginLogBean log : appContext.cloudGetTerminalLoginLogs()) {
                // Each row is the login time, two spaces, then the terminal name.
                rows.add(log.loginTime + "  " + log.terminalName);
            }
            // Clearing before addAll replaces the rows, so a repeated reply does not duplicate
            // them.
            mAdapter.clear();
            mAdapter.addAll(rows);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_terminal_login_logs);
        ((TitleBar) findViewById(R.id.mine_terminal_login_logs_title_bar)).setLeftBackIcon(this)
                .setCenterText(getString(R.string.mine_login_history));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.mine_terminal_login_logs_lv)).setAdapter(mAdapter);
        // Registered before the request is sent.
        appContext.registerEventListener(mEventHandler);
        mRequestId = appContext.cloudReqGetTerminalLoginLogs();
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(mEventHandler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view wired to this, so any click closes the page.
        finish();
    }

    public static void start27(Activity activity) {
        activity.startActivity(new Intent(activity, MineTerminalLoginLogsActivity.class));
    }
}
