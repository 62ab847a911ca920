/*
 * Collects feedback text and an optional phone number, uploads them through the app context, and
 * offers a hotline call dialog. A TextWatcher on the content field updates the length counter and
 * turns the title bar's commit action on only while the content is not empty. Submitting checks
 * any phone number, shows loading and keeps the request id. The registered event handler matches
 * that id to end the request and clear the form on success. Logged-out users see an offline layout
 * instead of the form.
 */
package com.jaltatia.ipc.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.common.util.AppUtils;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

public class MineFeedbackActivity extends BaseActivity {

    private final static String TAG35 = MineFeedbackActivity.class.getSimpleName();

    private TitleBar titleBar;
    private EditText contentEdit, phoneEdit;
    private TextView contentLengthText;
    private LinearLayout callLayout;
    private CommonDialogBuilder callDialog;
    /**
     * Content length limit, applied as an InputFilter and shown after the slash in the counter.
     */
    private int maxContentLength = 300;
    /**
     * Id of the last upload request; the event handler ignores events with any other id.
     */
    private int submitRequestId;
    /**
     * Holds the activity itself, used as the context for the version name inside the commit
     * listener.
     */
    private Context appContext33;

    private void initData() {
        this.appContext33 = this;
        // Registered here and unregistered in onDestroy.
        appContext.registerEventListener(appEventHandler);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.feedback_title_bar);
        titleBar.setCenterText2(getString(R.string.feedback_title));
        titleBar.setLeftBackIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts disabled because the content field is empty.
        setCommitButtonEnabled(false);
        findViewById(R.id.feedback_call_right_now_tv).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.feedback_input_edt);
        contentEdit.addTextChangedListener(new InputLengthWatcher());
        // LengthFilter rejects input past 300 characters, so the counter reaches at most 300/300.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContentLength)});

        contentLengthText = (TextView) findViewById(R.id.feedback_content_length_tv);

        phoneEdit = (EditText) findViewById(R.id.feedback_phone_edt);

        callLayout = (LinearLayout) findViewById(R.id.feedback_call_layout);
        callLayout.setOnClickListener(this);
        // Shows 0/300 before any typing, since the watcher runs only on changes.
        updateContentLength(0);

        boolean isLogin = appContext.appIsLogin();
        View onLineLayout = findViewById(R.id.feedback_scrollview);
        View offLineLayout = findViewById(R.id.feedback_offline_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  //默认关闭输入法
        onLineLayout.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        offLineLayout.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        // Blanks the commit text set earlier for logged-out users.
        if (!isLogin) {
            titleBar.setRightText("");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feedback_call_layout:
            case R.id.feedback_call_right_now_tv:
                // Built once and reused; its call row dismisses it and dials the tel_hotline
                // number.
                if (callDialog == null) {
                    callDialog = CommonDialogBuilder.newInstance();
                    callDialog.setLayoutId(R.layout.dialog_feedback_support);
                    callDialog.setViewListener(new DialogViewListener() {
                        @Override
                        public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                            holder.setOnClickListener(R.id.call_linearLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callDialog.dismiss();
                                    callPhone("tel:" + getString(R.string.tel_hotline));
                                }
                            });
                        }
                    });
                    callDialog.setShowBottom(true);
                    callDialog.setDimAmount(0.3f);
                }
                callDialog.show(getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    private void setCommitButtonEnabled(boolean isEnable) {
        if (isEnable) {
            // Enabled state: commit text in the highlight color with a click listener; the
            // disabled branch passes a null listener instead.
            titleBar.setRightText(getString(R.string.feedback_commit_button), getResources().getColor(R.color.theme_highlight_on_bright_bg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneStr = phoneEdit.getText().toString();
                    // An empty phone number is sent as null; a non-empty one must pass
                    // sanityCheckPhoneNumber, or its message is shown and nothing is submitted.
                    if (phoneStr == null || phoneStr.isEmpty()) {
                        phoneStr = null;
                    } else {
                        TPEditTextValidator.SanityCheckResult phoneCheck = appContext.sanityCheckPhoneNumber(phoneStr);
                        if (phoneCheck.errorCode != 0) {
                            showToast(phoneCheck.errorMsg);
                            return;
                        }
                    }

                    showLoading("");
                    String content = contentEdit.getText().toString();
                    // Sends the app name, content, phone or null, the platform "Android", the OS
                    // release and the app version name.
                    submitRequestId = appContext.cloudReqUploadFeedback(getString(R.string.feedback_app_name), content, phoneStr, "Android",
                            Build.VERSION.RELEASE, AppUtils.getVersionName(appContext33));

                    // A negative id means nothing was sent, so loading closes at once with a
                    // general failure toast.
                    if (submitRequestId < 0) {
                        dismissLoading();
                        showToast(getString(R.string.feedback_submit_failure_tips));
                    }
                }
            });
        } else {
            titleBar.setRightText(getString(R.string.feedback_commit_button), getResources().getColor(R.color.black_28), null);
        }
    }

    private void updateContentLength(int length) {
        // Example: 42 characters shows "42/300".
        contentLengthText.setText(length + "/" + maxContentLength);
    }

    public static void start (Activity activity) {
        Intent intent = new Intent(activity, MineFeedbackActivity.class);
        activity.startActivity(intent);
    }

    private class InputLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field directly rather than s; the length drives both the counter and the
            // commit state, so emptying the field also disables commit.
            Editable editable = contentEdit.getText();
            int length = editable.length();
            updateContentLength(length);
            setCommitButtonEnabled(length > 0);
        }
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Events for other requests are ignored.
            if (event.id != submitRequestId) {
                return;
            }
            dismissLoading();
            if (event.param0 == 0) {
                showToast(getString(R.string.feedback_submit_success_tips));
                // Clearing the text runs the watcher, which resets the counter and disables
                // commit; the next line sets the counter to 0/300 again.
                contentEdit.setText("");
                updateContentLength(contentEdit.getText().length());
            } else {
                showToast(appContext.getErrorMessage(event.param1));
            }
        }
    };
}
