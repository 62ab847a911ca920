/*
 * Runs the cloud account login screen: it prefills the account and password from the intent or the
 * newest login history entry, lets the user pick or delete saved accounts from a list that swaps
 * places with the password area, and sends the login through AccountCache. onCreate must call
 * initFromIntent before initViews, because the views read the prefilled strings, the history list
 * and the start-from code that it sets. Login progress and results come back as app events through
 * mEventHandler, which is registered in initFromIntent and unregistered in onDestroy.
 * handleAppEvent acts only on events whose id matches the request id returned by cloudReqLogin.
 * The start-from code also decides the title bar icon, the back behavior and which main tab opens
 * after a successful login.
 */
package com.jaltatia.ipc.ui.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.TaskInfo;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TextChangeListener;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginActivity extends BaseAccountActivity {
    private static final String TAG = AccountLoginActivity.class.getSimpleName();
    private static final String KEY_LOGIN_REQ_ID = "login_req_id";
    /**
     * Length in milliseconds of both list animations, and also the delay before expandAccountList
     * swaps visibility, so the list is hidden only after its animation has run.
     */
    private static final long ANIM_DURATION = 150;

    private AccountAutoCompleteView mAccountAutoComplete;
    private TPCommonEditTextCombine mPwdEditText;
    private TextView mForgetTv;
    private TextView mLoginTv;
    private TextView mRegisterTv;
    private TextView mNoLoginTv;
    private TextView mAlertTv;
    private TitleBar mTitleBar;
    private ListView mAccountListView;
    private String mPassword;
    private String mAccountId;
    /**
     * True while the account list is hidden and the password area is shown; expandAccountList sets
     * it to true and collapseAccountList sets it to false.
     */
    private boolean mIsCollapsed = true;
    private View mBottomLayout;
    private List<UserBean> mLoginHistory;
    /**
     * Start-from code read from the intent extra; the codes 102, 103, 104, 204, 1012 and 1013 each
     * change the title bar, back handling, auto-login or post-login routing as handled below, and
     * any other value takes the default branches.
     */
    private int mStartFromActivity;

    private int mLoginReqId;
    /**
     * Id of the login request in flight, as returned by cloudReqLogin; it is saved across
     * recreation only when positive and is compared with each app event id in handleAppEvent, so
     * events for other requests are ignored.
     */
    private int mCurrentLoginReqId;
    /**
     * System.nanoTime value recorded when onBackPressed last showed the exit tip, used for the
     * double-press exit.
     */
    private long mLastBackPressTime = 0;

    /**
     * Set once the phone-state permission dialog has been shown, so the next doLogin goes on with
     * the login even if the permission is still missing.
     */
    private boolean mPhoneStateDenied;

    /**
     * Forwards every app event to handleAppEvent; registered with AccountCache in initFromIntent
     * and unregistered in onDestroy.
     */
    private IPCAppEvent.AppEventHandler mEventHandler = new IPCAppEvent.AppEventHandler(){
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            handleAppEvent(event);
        }
    };


    /**
     * Handles taps on the pack-up icon. Focus moves to the icon and the soft keyboard is hidden
     * first, so the account field leaves focus mode. The flag is then flipped and picks the
     * direction: a shown list (false becomes true) is hidden through expandAccountList, and a
     * hidden list (true becomes false) is shown through collapseAccountList.
     */
    private void toggleAccountList() {
        mAccountAutoComplete.getPackUpIv().setFocusable(true);
        mAccountAutoComplete.getPackUpIv().requestFocusFromTouch();
        AppUtils.hideSoftInput(this);
        mAccountAutoComplete.setNormalMode(this);
        mIsCollapsed = !mIsCollapsed;

        if (mIsCollapsed) {
            expandAccountList();
        } else {
            collapseAccountList();
        }
    }

    /**
     * Starts registration with request code 202 and passes along the typed account;
     * onActivityResult reads the account and password back when that request returns result code
     * 0.
     */
    private void openRegister() {
        Intent intent = new Intent(this, AccountRegisterActivity.class);
        intent.putExtra("account_id", mAccountAutoComplete.getText());
        startActivityForResult(intent, 202);
    }

    /**
     * Shows the saved-account list in place of the password field, the forget link, the login
     * button and the bottom layout, with the drop-down animation. It then rebuilds the adapter, so
     * the list reflects the current history and the typed account.
     */
    private void collapseAccountList() {
        mIsCollapsed = false;
        ClickBinder.setViewsVisibility(View.GONE, mPwdEditText, findViewById(R.id.account_login_forget_layout), mLoginTv,
                mBottomLayout, mForgetTv);
        mAccountAutoComplete.setPackUpIv(R.drawable.preview_pack_up_motor_prs);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.account_login_down_pack);
        animation.setDuration(ANIM_DURATION);
        mAccountListView.setAnimation(animation);
        ClickBinder.setViewsVisibility(View.VISIBLE, mAccountListView);
        setupAccountAdapter();
    }

    /**
     * Hides the saved-account list and restores the password area. The visibility swap is posted
     * ANIM_DURATION later so the up animation plays on the still-visible list, while the icon
     * changes at once. When the list is already hidden, it only applies the same visibility again.
     */
    private void expandAccountList() {
        mIsCollapsed = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.account_login_up_pack);
        animation.setDuration(ANIM_DURATION);
        mAccountListView.setAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClickBinder.setViewsVisibility(View.GONE, mAccountListView);
                ClickBinder.setViewsVisibility(View.VISIBLE, mPwdEditText, findViewById(R.id.account_login_forget_layout),
                        mLoginTv, mBottomLayout, mForgetTv);
            }
        }, ANIM_DURATION);
        mAccountAutoComplete.setPackUpIv(R.drawable.preview_pack_up_motor);
    }

    /**
     * Runs after an account is deleted. When no history is left, the pack-up icon and the list are
     * hidden, the password area is restored and focus moves to the title bar; otherwise only the
     * icon is kept visible.
     */
    private void updateAccountListVisibility() {
        if (mLoginHistory.isEmpty()) {
            mAccountAutoComplete.setPackUpIvVisibility(View.GONE);
            ClickBinder.setViewsVisibility(View.GONE, mAccountListView);
            expandAccountList();
            mTitleBar.requestFocus();
        } else {
            mAccountAutoComplete.setPackUpIvVisibility(View.VISIBLE);
        }
    }

    private void clearAlert() {
        mAlertTv.setText("");
        mAlertTv.setVisibility(View.GONE);
    }

    private void clearPwdHint() {
        clearAlert();
        mPwdEditText.getUnderHintTv().setVisibility(View.GONE);
    }

    /**
     * Sets up the account field's look and listeners. The listeners refer to mPwdEditText and
     * mLoginTv, which initViews assigns after this method, so they rely on being fired only once
     * setup is complete.
     */
    private void initAccountView() {
        mAccountAutoComplete = findViewById(R.id.account_login_id_autotv);
        mAccountAutoComplete.requestFocusFromTouch();
        mAccountAutoComplete.setUnderLineVisibility(View.VISIBLE);
        mAccountAutoComplete.setUnderLineColor(ContextCompat.getColor(this, R.color.underline_edittext_underline_normal));
        mAccountAutoComplete.setLeftHint(null, ContextCompat.getColor(this, R.color.text_black_87));
        mAccountAutoComplete.setHintWithColor(R.string.account_tplink_id, ContextCompat.getColor(this, R.color.text_black_28));
        mAccountAutoComplete.setNormalMode(this);
        // Touching the field hides the account list if it is shown. Returning false lets the field
        // still handle the touch for normal editing.
        mAccountAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsCollapsed) {
                    expandAccountList();
                }
                return false;
            }
        });
        // Switches the field between its focused and normal appearance as focus moves.
        mAccountAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAccountAutoComplete.setFocusMode(AccountLoginActivity.this);
                } else {
                    mAccountAutoComplete.setNormalMode(AccountLoginActivity.this);
                }
            }
        });
        updateLoginView();
        // The login button is enabled only when both account and password are non-empty; the same
        // check runs on password edits and at the end of initViews.
        mAccountAutoComplete.setTextChangeLister(new TextChangeListener() {
            @Override
            public boolean onTextChanged(CharSequence s) {
                mLoginTv.setEnabled(!mAccountAutoComplete.getText().isEmpty() && !mPwdEditText.getText().isEmpty());
                return true;
            }
        });
        mAccountAutoComplete.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The Next key hides the list if it is shown and moves focus to the password field with
        // the cursor at its end; other actions return false so the default handling applies.
        mAccountAutoComplete.setOnEdictorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!mIsCollapsed) {
                        expandAccountList();
                    }
                    mPwdEditText.getClearEditText().requestFocus();
                    mPwdEditText.getClearEditText().setSelection(mPwdEditText.getText().length());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the usernames in login-history order and hands them, with the typed account as the
     * current one, to a new adapter. The list height is set right after, because setListViewHeight
     * measures rows through the attached adapter.
     */
    private void setupAccountAdapter() {
        List<String> accountList = new ArrayList<>();
        for (UserBean login : mLoginHistory) {
            accountList.add(login.getUsername());
        }
        final AccountAutoCompleteAdapter adapter = new AccountAutoCompleteAdapter(this, accountList,
                mAccountAutoComplete.getText());
        mAccountListView.setAdapter(adapter);
        setListViewHeight(mAccountListView);
        adapter.setOnAccountSelectListener(new AccountAutoCompleteAdapter.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(String username) {
                mAccountAutoComplete.setText(username);
                mAccountAutoComplete.setSelection(username.length());
                adapter.setCurrentAccount(username);
                mPwdEditText.setText("");
                expandAccountList();
            }
        });

        adapter.setOnAccountDeleteListener(new AccountAutoCompleteAdapter.OnAccountDeleteListener() {
            @Override
            public void onAccountDelete(final int position, final String username) {
                // Asks for confirmation with the username in the message; button 1 is cancel and
                // button 2 is delete, matching the switch below.
                final TipsDialog dialog = TipsDialog.newInstance(getString(R.string.loading_tips_account_delete)
                        + username.concat("?"), null, true, true);
                dialog.setButtonText(1, getString(R.string.common_cancel));
                dialog.setButtonTextWithColor(2, getString(R.string.common_delete), R.color.red);
                dialog.setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int index, TipsDialog clickedDialog) {
                        dialog.dismiss();
                        switch (index) {
                            case 1:
                                break;

                            // Deletes the account in three places, the adapter, the stored history
                            // and the in-memory mLoginHistory, so the shown list, later openings
                            // and updateAccountListVisibility agree.
                            case 2:
                                adapter.removeAccount(position);
                                AccountCache.AppConfigDeleteLoginHistory(username);
                                for (int i = 0; i < mLoginHistory.size(); i++) {
                                    if (mLoginHistory.get(i).getUsername().equals(username)) {
                                        mLoginHistory.remove(i);
                                    }
                                }
                                // If the deleted account is the one in the field, both fields are
                                // cleared so its password does not stay in the form.
                                if (username.equals(mAccountAutoComplete.getText())) {
                                    adapter.setCurrentAccount("");
                                    mAccountAutoComplete.setText("");
                                    mPwdEditText.setText("");
                                }
                                updateAccountListVisibility();
                                setListViewHeight(mAccountListView);
                                break;

                            default:
                        }
                    }
                });
                dialog.show(getFragmentManager(), TAG);
                setListViewHeight(mAccountListView);
            }
        });
    }

    /**
     * Sets the starting state of the pack-up icon from the history. With nothing saved there is
     * nothing to pick, so the icon and the list are hidden and the password area is shown.
     * Otherwise the icon is shown and its clicks go to onClick, which toggles the list.
     */
    private void updateLoginView() {
        if (mLoginHistory.isEmpty()) {
            mAccountAutoComplete.setPackUpIvVisibility(View.GONE);
            ClickBinder.setViewsVisibility(View.GONE, mAccountListView);
            ClickBinder.setViewsVisibility(View.VISIBLE, mPwdEditText,
                    findViewById(R.id.account_login_forget_layout), mLoginTv, mBottomLayout, mForgetTv);
            mAccountAutoComplete.setPackUpIv(R.drawable.preview_pack_up_motor);
        } else {
            mAccountAutoComplete.setPackUpIvVisibility(View.VISIBLE);
            mAccountAutoComplete.setPackUpListener(R.drawable.preview_pack_up_motor, this);
        }
    }

    /**
     * Sets up the password field and its label width of 84 dp, converted to pixels. On the editor
     * action it logs in when the login button is enabled and otherwise only hides the keyboard.
     */
    private void initPwdView() {
        mPwdEditText = findViewById(R.id.account_login_pwd_et);
        mPwdEditText.setupEditText(true, null, R.drawable.device_add_password_show_off);
        mPwdEditText.setHint(null, R.string.account_pwd);
        mPwdEditText.getLeftHintTv().getLayoutParams().width = AppUtils.dpToPx(84, this);
        mPwdEditText.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                // Focus moves to the login button first, so the password field loses focus before
                // any login starts.
                mLoginTv.setClickable(true);
                mLoginTv.requestFocusFromTouch();
                if (mLoginTv.isEnabled()) {
                    doLogin();
                } else {
                    AppUtils.hideKeyboard(AccountLoginActivity.this, view);
                }
            }
        });
        mPwdEditText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                mLoginTv.setEnabled(!mAccountAutoComplete.getText().isEmpty() && !mPwdEditText.getText().isEmpty());
            }
        });
    }

    /**
     * Finds the views, binds clicks and then applies the prefill. The three container layouts are
     * bound too, so a tap on a blank area reaches the default branch of onClick and hides the
     * list.
     */
    private void initViews() {
        mTitleBar = findViewById(R.id.account_login_title_bar);
        mTitleBar.setDividerVisible(View.INVISIBLE);
        mAccountListView = findViewById(R.id.account_login_list_view);
        initAccountView();
        initPwdView();
        mForgetTv = findViewById(R.id.account_login_forget_tv);
        mLoginTv = findViewById(R.id.account_login_login_tv);
        mRegisterTv = findViewById(R.id.account_login_register_tv);
        mNoLoginTv = findViewById(R.id.account_login_nologin_tv);
        mAlertTv = findViewById(R.id.account_login_alert_tv);
        mBottomLayout = findViewById(R.id.account_login_bottom_layout);
        ClickBinder.bindClickListeners(this, mForgetTv, mLoginTv, mRegisterTv, mNoLoginTv,
                findViewById(R.id.account_login_layout), findViewById(R.id.account_login_scrollview),
                findViewById(R.id.account_login_inner_layout));
        // Start codes 102, 103 and 104 get no back icon; onBackPressed gives the same codes the
        // double-press exit instead of closing.
        if (mStartFromActivity == 102 || mStartFromActivity == 103
                || mStartFromActivity == 104) {
            mTitleBar.setLeftImage(0, null);
        } else {
            mTitleBar.setLeftBackIcon(this);
        }
        // autofill account and password passed in or taken from the login history
        if (!mPassword.equals("") && !mAccountId.equals("")) {
            mAccountAutoComplete.setText(mAccountId);
            mAccountAutoComplete.setSelection(mAccountId.length());
            mPwdEditText.getClearEditText().setText(mPassword);
            // Only start code 103 logs in at once with the prefilled account and password.
            if (mStartFromActivity == 103) {
                doLogin();
            }
        } else if (!mAccountId.equals("")) {
            mAccountAutoComplete.setText(mAccountId);
            mAccountAutoComplete.setSelection(mAccountId.length());
        }
        mLoginTv.setEnabled(!mAccountAutoComplete.getText().isEmpty() && !mPwdEditText.getText().isEmpty());
    }

    private void openForget() {
        Intent intent = new Intent(this, AccountForgetActivity.class);
        intent.putExtra("account_id", mAccountAutoComplete.getText());
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order. On the first call without READ_PHONE_STATE, only the permission
     * dialog is shown and nothing is sent; the flag lets later calls pass. Then focus leaves the
     * fields, the keyboard closes, both values are read and sanity-checked, and the request is
     * sent only when a network is connected.
     */
    private void doLogin() {
        if (!mPhoneStateDenied && !PermissionUtil.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            showPermissionDialog(getString(R.string.permission_request_phone_state_deny_tip));
            mPhoneStateDenied = true;
        } else {
            mLoginTv.setFocusable(true);
            mLoginTv.requestFocusFromTouch();
            AppUtils.hideKeyboard(this, mPwdEditText.getClearEditText());
            mAccountAutoComplete.resetFocus();
            mAccountId = mAccountAutoComplete.getText();
            mPassword = mPwdEditText.getText();
            TPEditTextValidator.SanityCheckResult check = AccountCache.cloudSanityCheck(mAccountId, "cloudUserName",
                    "login");
            Logger.log(TAG, check.toString());
            // A negative errorCode marks the value as invalid; the same toast is used for a bad
            // account and for a bad password.
            if (check.errorCode < 0) {
                showToast(getString(R.string.account_login_error));
                return;
            }
            check = AccountCache.cloudSanityCheck(mPassword, "cloudPassword", "login");
            Logger.log(TAG, check.toString());
            if (check.errorCode < 0) {
                showToast(getString(R.string.account_login_error));
                return;
            }

            // 检测网络并发起登录
            if (AppUtils.isNetworkConnected(this)) {
                // A negative id is an error code and is turned into a message. Any other id is
                // kept so handleAppEvent can match the events for this request, and only then does
                // the loading tip appear.
                mCurrentLoginReqId = AccountCache.cloudReqLogin(mAccountId, mPassword);
                if (mCurrentLoginReqId < 0) {
                    showToast(AccountCache.getErrorMessage(mCurrentLoginReqId));
                    return;
                }
                showLoading(getString(R.string.loading_tips_account_logining));
            } else {
                showToast(getString(R.string.account_login_network_error));
            }
        }
    }

    @Override
    protected void retryLogin() {
        doLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The password field is cleared on every result. Request 101 with result 1 closes this
        // screen, and request 202 from openRegister with result 0 fills in the returned account
        // and password when data is present.
        super.onActivityResult(requestCode, resultCode, data);
        mPwdEditText.getClearEditText().setText("");
        if (requestCode == 101 && resultCode == 1) {
            finish();
        } else if (requestCode == 202 && resultCode == 0) {
            if (data != null) {
                mAccountAutoComplete.setText(data.getExtras().getString("account_id"));
                mPwdEditText.getClearEditText().setText(data.getExtras().getString("account_pwd"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Start code 204 goes to main tab 2 and closes. Codes 102 to 104 need two presses: a press
        // more than 3,000,000,000 ns (3 s) after the recorded time shows the exit tip and records
        // the time, and a press within 3 s calls startBootActivityExit. For example, presses at 0
        // s and 2 s exit the app, while presses at 0 s and 4 s show the tip twice.
        switch (mStartFromActivity) {
            case 204:
                MainActivity.startMainTab(this, 2);
                finish();
                break;

            case 102:
            case 103:
            case 104:
                long now = System.nanoTime();
                if (now - mLastBackPressTime > 3000000000L) {
                    mLastBackPressTime = now;
                    showToast(getResources().getString(R.string.main_exit_app_tip));
                } else {
                    IpcUtils.startBootActivityExit(this);
                }
                break;

            default:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar back icon goes to main tab 2 only for start code 204 and then closes;
        // unlike onBackPressed, it has no double-press path.
        switch (v.getId()) {
            case R.id.account_edit_text_right_packup_iv:
                toggleAccountList();
                break;

            case R.id.account_login_forget_tv:
                openForget();
                break;

            case R.id.account_login_login_tv:
                doLogin();
                break;

            case R.id.account_login_register_tv:
                openRegister();
                break;

            case R.id.account_login_nologin_tv:
                MainActivity.startMainTab(this, 2);
                finish();
                break;

            case R.id.title_bar_left_back_iv:
                if (mStartFromActivity == 204) {
                    MainActivity.startMainTab(this, 2);
                }
                finish();
                break;

            default: // if click blank area, collapse the account list
                // Focus also moves to the pack-up icon, as in toggleAccountList, so the account
                // field drops back to its normal appearance.
                if (!mIsCollapsed) {
                    expandAccountList();
                    mAccountAutoComplete.getPackUpIv().setFocusable(true);
                    mAccountAutoComplete.getPackUpIv().requestFocusFromTouch();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        // Keeps the keyboard hidden when the screen opens, even though initAccountView requests
        // focus on the account field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must come before initViews, which reads the history, the prefill strings and the start
        // code set here.
        initFromIntent(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountCache.unregisterEventListener(mEventHandler);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Keeps the in-flight request id so that, after recreation, initFromIntent can look up its
        // task and replay its last event.
        if (mCurrentLoginReqId > 0) {
            outState.putInt(KEY_LOGIN_REQ_ID, mCurrentLoginReqId);
        }
    }

    private void showAlert(String alert) {
        mAlertTv.setVisibility(View.VISIBLE);
        mAlertTv.setText(alert);
    }

    private void initFromIntent(Bundle savedInstanceState) {
        // The handler is registered and the start code and history are read before restoring,
        // because a replayed success event routes by start code. Prefill rule: intent values are
        // used first; only when both are empty is the first history entry used, with a null
        // username or password turned into an empty string so later equals and length calls work.
        AccountCache.registerEventListener(mEventHandler);
        Intent intent = getIntent();
        mStartFromActivity = intent.getIntExtra("account_start_from_activity", 0);
        mLoginHistory = AccountCache.AppConfigGetCloudLoginHistory();

        if (savedInstanceState != null) {
            mCurrentLoginReqId = savedInstanceState.getInt(KEY_LOGIN_REQ_ID);
            TaskInfo taskInfo = AccountCache.appGetTaskInfo(mCurrentLoginReqId);
            // For task status 2, the stored last event is passed to handleAppEvent as if it had
            // just arrived.
            if (taskInfo.status == 2) {
                handleAppEvent(taskInfo.lastEvent);
            }
        }

        mPassword = getIntent().getStringExtra("account_pwd");
        if (mPassword == null) {
            mPassword = "";
        }
        mAccountId = getIntent().getStringExtra("account_id");
        if (mAccountId == null) {
            mAccountId = "";
        }
        if (!mLoginHistory.isEmpty() && mPassword.equals("") && mAccountId.equals("")) {
            mAccountId = mLoginHistory.get(0).getUsername();
            mPassword = mLoginHistory.get(0).getPassword();
            if (mAccountId == null) {
                mAccountId = "";
            }
            if (mPassword == null) {
                mPassword = "";
            }
        }
    }

    private void handleAppEvent(IPCAppEvent.AppEvent appEvent) {
        // Ignores events for other requests. param0 100 updates the network type and changes the
        // loading text while the wait goes on. 0 dismisses loading and opens a main tab by start
        // code (1012 gives tab 1, 1013 gives tab 2, anything else tab 0), then closes this screen.
        // Any other value dismisses loading and shows the message for the error code in param1.
        if (appEvent.id == mCurrentLoginReqId) {
            int what = appEvent.param0;
            if (what == 100) {
                AccountCache.setCurrentNetworkType();
                showLoading(getString(R.string.loading_tips_account_getting_device_list));
            } else if (what == 0) {
                dismissLoading();
                showToast(getString(R.string.loading_tips_account_login_success));
                switch (mStartFromActivity) {
                    case 1012:
                        MainActivity.startMainTab(this, 1);
                        break;

                    case 1013:
                        MainActivity.startMainTab(this, 2);
                        break;

                    default:
                        MainActivity.startMainTab(this, 0);
                }
                finish();
            } else {
                dismissLoading();
                showToast(AccountCache.getErrorMessage(appEvent.param1));
            }
        }
    }

    /**
     * start AccountLoginActivity
     *
     * @param from requester activity
     */
    public static void start(Activity from, int startFrom) {
        Intent intent = new Intent(from, AccountLoginActivity.class);
        // initFromIntent reads this extra back with a default of 0, which takes every default
        // branch.
        intent.putExtra("account_start_from_activity", startFrom);
        from.startActivity(intent);
    }

    /**
     * get and set the real length of listview
     *
     * @param listView
     */
    private void setListViewHeight(ListView listView) {
        // 获取listview的adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalheight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 计算所有子项的高度和
            totalheight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows to the summed row heights; for example, three
        // 48 px rows with 2 px dividers give 3*48 + 2*2 = 148 px. A fixed height of this size lets
        // the list show every row at full size.
        params.height = totalheight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
