/*
 * Shows the signed-in account's personal screen, with its name and entries for the QR code,
 * password change, logout and account closing, and runs logout as a confirmed asynchronous
 * request. onCreate reads the account id and registers eventHandler with the shared app context
 * before it builds the views, and onDestroy unregisters it, so the handler lives only as long as
 * the screen. A logout goes from showLogoutDialog to requestLogout, then to the app-context event
 * whose id matches logoutRequestId. A successful password change reported back under request code
 * 1003 sets needRefresh, and both exit paths pass that on to the caller as a devicelist_refresh
 * result.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.common.util.ClickBinder;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.AccountMineProducer;
import com.jaltatia.ipc.producer.BaseAccountMineProducer;
import com.jaltatia.tphome.R;

public class AccountMineActivity extends BaseActivity {

    public final String tag = AccountMineActivity.class.getSimpleName();

    /**
     * Filling the initial view and handling a successful logout are left to this producer; the
     * activity only passes itself in.
     */
    private BaseAccountMineProducer producer = new AccountMineProducer();
    private String accountId;
    private IPCAppContext appContext2;
    /**
     * Holds the id returned by cloudReqLogout; replies are matched against it, so only the reply
     * to the latest logout request is acted on.
     */
    private int logoutRequestId;
    /**
     * Once set, this stays true for the rest of the screen's life, and it is read only when
     * leaving.
     */
    private boolean needRefresh;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Every app-context event reaches this handler, and events with other ids are ignored.
            if (event.id == logoutRequestId) {
                dismissLoading();
                // param0 0 means the logout succeeded; otherwise param1 is turned into a readable
                // message through the app context.
                if (event.param0 == 0) {
                    producer.handleLogout(AccountMineActivity.this);
                } else {
                    showToast(appContext2.getErrorMessage(event.param1));
                }
            }
        }
    };

    /*****************************************************************
     * life circle
     ******************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_mine);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister app context event handler
        appContext2.unregisterEventListener(eventHandler);

    }

    /*****************************************************************
     * logic
     ******************************************************************/

    private void initData() {
        needRefresh = false;
        accountId = getIntent().getStringExtra("account_id");
        // A missing extra becomes an empty string, so the name view below never receives null.
        if (accountId == null)
            accountId = "";
        appContext2 = IpcApplication.instance.getAppContext();
        // This is paired with the unregister in onDestroy, and it runs before any request can be
        // sent.
        appContext2.registerEventListener(eventHandler);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.account_mine_title_bar);
        // The back arrow lives inside the title bar, so it is looked up there rather than in the
        // activity layout.
        ImageView leftBtn = (ImageView) titleBar.findViewById(R.id.title_bar_left_back_iv);
        TextView nameTV = (TextView) findViewById(R.id.account_mine_name_tv);
        View qrcodeBtn = findViewById(R.id.account_mine_qrcode_layout);
        View pwdBtn = findViewById(R.id.account_mine_pwd_layout);
        View logoutBtn = findViewById(R.id.account_mine_logout_layout);
        View logoffBtn = findViewById(R.id.account_mine_logoff_layout);

        titleBar.setCenterText2(getString(R.string.account_mine_personal));

        //set listeners
        ClickBinder.setOnClickListener(this, leftBtn, nameTV, qrcodeBtn, pwdBtn, logoutBtn, logoffBtn);

        nameTV.setText(accountId);
        producer.refreshView(this);
    }

    /*****************************************************************
     * network
     ******************************************************************/

    private void requestLogout() {
        // A positive id means the request was sent; any other value leaves the screen as it is,
        // with no loading dialog and no message.
        logoutRequestId = appContext2.cloudReqLogout();
        if (logoutRequestId > 0) {
            showLoading(null);
        }
    }

    /*****************************************************************
     * UI interaction
     ******************************************************************/

    private void exitWithResult() {
        // Without setResult the caller gets the default canceled result and no data, so a refresh
        // is asked for only after a password change succeeded.
        if (needRefresh) {
            Intent intent = new Intent();
            intent.putExtra("devicelist_refresh", true);
            setResult(1, intent);
        }
        finish();
    }

    private void showLogoutDialog() {
        final TipsDialog logoutDialog = TipsDialog.newInstance(getString(R.string.tips_mine_logout),
                null, true, true);
        // Button 1 is cancel and button 2 is the red confirm; onButtonClick receives these same
        // numbers.
        logoutDialog.setButtonText(1,
                getString(R.string.common_cancel));
        logoutDialog.setButtonTextWithColor(2,
                getString(R.string.common_confirm), R.color.red);
        logoutDialog.setButtonClickListener(new TipsDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(int which, TipsDialog dialog) {
                // The dialog is closed for every button before acting, so cancel needs no further
                // work.
                logoutDialog.dismiss();
                switch (which) {
                    case 1:
                        break;
                    case 2:
                        requestLogout();
                        break;
                    default:
                        break;
                }
            }

        });

        logoutDialog.show(getFragmentManager(), tag);
    }

    /**
     * Both starters launch for result with request code 1002, so the caller's onActivityResult
     * receives whatever exitWithResult set.
     */
    public static void start4(Fragment fragment, String account_id) {
        Intent intent = new Intent(fragment.getActivity(), AccountMineActivity.class);
        intent.putExtra("account_id", account_id);
        fragment.startActivityForResult(intent, 1002);
    }

    public static void start5(Activity activity, String account_id) {
        Intent intent = new Intent(activity, AccountMineActivity.class);
        intent.putExtra("account_id", account_id);
        activity.startActivityForResult(intent, 1002);

    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // 1003 is the request code used by AccountModifyActivity.start(Activity), and that screen
        // returns result 1 with devicelist_refresh true after it logs in again with the new
        // password.
        if (requestCode == 1003 && result == 1) {
            boolean state = data.getBooleanExtra("devicelist_refresh", false);
            if (state) {
                needRefresh = true;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title bar arrow, so the refresh flag is
        // never dropped.
        exitWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                exitWithResult();
                break;
            case R.id.account_mine_pwd_layout:
                // The start overload used here launches for result under 1003, which
                // onActivityResult watches.
                AccountModifyActivity.start(this);   // 修改密码
                break;
            case R.id.account_mine_logout_layout:
                showLogoutDialog();
                break;
            case R.id.account_mine_qrcode_layout:
                AccountQrcodeActivity.start(this);
                break;
            case R.id.account_mine_logoff_layout:
                AccountLogoffActivity.start(this);
                break;
            default:
                break;
        }
    }

}
