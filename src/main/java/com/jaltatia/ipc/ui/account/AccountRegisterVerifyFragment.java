/*
 * Runs the code-entry step of registration. Typing a code enables Next, which sends a cloud check;
 * on a successful check event, the typed code goes to the listener and the host
 * AccountRegisterActivity switches to its password tab. Resend stays disabled while a countdown
 * from VERIFY_TIMEOUT_SECONDS runs in one-second steps on a Handler, and only a confirmed resend
 * restarts it. The event listener and the countdown last as long as the fragment: the listener is
 * registered in onCreateView, and both are removed in onDestroy.
 */
package com.jaltatia.ipc.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.tphome.R;

/**
 * Verify step of registration: the code sent to the account is typed in and checked with the
 * cloud; a right code goes to the host and the host moves on to the password step. The code can be
 * sent again once the countdown of VERIFY_TIMEOUT_SECONDS is over.
 */
public class AccountRegisterVerifyFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AccountRegisterVerifyFragment.class.getSimpleName();

    /**
     * Receives the code only after the cloud has accepted it.
     */
    public interface VerifyCodeListener {
        void setVerifyCode(String verifyCode);
    }

    private View rootView;
    private EditText codeInput;
    private TextView nextButton;
    private TextView resendButton;

    private String accountId;
    /**
     * Seconds until resend is allowed; at 0 or below, the resend button is enabled.
     */
    private long secondsLeft;
    private int checkRequestId = -1;
    private int sendRequestId = -1;
    private VerifyCodeListener verifyCodeListener;
    private IPCAppContext appContext;
    /**
     * Tied to the looper of the thread that creates the fragment, so the countdown updates the
     * views on that thread.
     */
    private Handler countdownHandler = new Handler();

    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // With a start of N, the first run one second later shows N-1. The run that reaches 0
            // enables resend and does not post again, which ends the chain.
            secondsLeft--;
            updateResendButton();
            if (secondsLeft > 0) {
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // The code passed on is read from the field when the event arrives, not when Next was
            // tapped.
            if (event.id == checkRequestId) {
                dismissLoading();
                // A failed check stays on this step and shows the cloud's error.
                if (event.param0 == 0) {
                    if (verifyCodeListener != null) {
                        verifyCodeListener.setVerifyCode(codeInput.getText().toString());
                    }
                    ((AccountRegisterActivity) getActivity()).switchTab(AccountRegisterActivity.MODE_PASSWORD);
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == sendRequestId) {
                // The countdown restarts only once the cloud confirms the send; a failed send
                // leaves resend enabled.
                dismissLoading();
                if (event.param0 == 0) {
                    startCountdown();
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    /**
     * The account travels in the arguments, so getArguments still holds it when the fragment is
     * re-created.
     */
    public static AccountRegisterVerifyFragment newInstance(String accountId) {
        Bundle bundle = new Bundle();
        bundle.putString("account_id", accountId);
        AccountRegisterVerifyFragment fragment = new AccountRegisterVerifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setVerifyCodeListener(VerifyCodeListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_register_verify, container, false);
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        // An empty string is used if the argument is missing.
        accountId = getArguments().getString("account_id", "");

        ((TextView) rootView.findViewById(R.id.account_register_verify_account_tv)).setText(accountId);
        codeInput = (EditText) rootView.findViewById(R.id.account_register_verify_code_et);
        nextButton = (TextView) rootView.findViewById(R.id.account_register_verify_next_tv);
        resendButton = (TextView) rootView.findViewById(R.id.account_register_verify_resend_tv);
        ClickBinder.bind(this, nextButton, resendButton);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the field holds at least one character, checked after
                // every edit.
                nextButton.setEnabled(s.length() > 0);
            }
        });
        // The field starts empty, and no text change has fired yet to set this state.
        nextButton.setEnabled(false);
        // The account step has just sent a code.
        startCountdown();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the chain, so the countdown does not touch views after
        // destruction.
        countdownHandler.removeCallbacks(countdown);
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_register_verify_next_tv:
                AppUtils.hideSoftInput(getActivity(), codeInput);
                // Only non-emptiness guards the code; the cloud decides whether it is right.
                checkRequestId = appContext.cloudReqCheckRegisterVerifyCode(accountId, codeInput.getText().toString());
                if (checkRequestId < 0) {
                    showToast(appContext.getErrorMessage(checkRequestId));
                } else {
                    showLoading(null);
                }
                break;
            case R.id.account_register_verify_resend_tv:
                sendRequestId = appContext.cloudReqSendRegisterVerifyCode(accountId);
                if (sendRequestId < 0) {
                    showToast(appContext.getErrorMessage(sendRequestId));
                } else {
                    showLoading(getString(R.string.loading_tips_account_sending_veri_code));
                    AccountRegisterActivity host = (AccountRegisterActivity) getActivity();
                    // The host's count of sent codes goes up when the request is accepted, before
                    // the cloud confirms the send.
                    host.setVerifyCodeCount(host.getVerifyCodeCount() + 1);
                }
                break;
            default:
                break;
        }
    }

    private void startCountdown() {
        // The countdown starts over from the full value. Callbacks are removed before posting, so
        // a second start does not run two chains that would count down twice a second.
        secondsLeft = AccountRegisterActivity.VERIFY_TIMEOUT_SECONDS;
        updateResendButton();
        countdownHandler.removeCallbacks(countdown);
        countdownHandler.postDelayed(countdown, 1000);
    }

    private void updateResendButton() {
        // The countdown string takes secondsLeft as its format argument.
        resendButton.setEnabled(secondsLeft <= 0);
        resendButton.setText(secondsLeft > 0 ? getString(R.string.account_register_resend_countdown, secondsLeft)
                : getString(R.string.account_register_resend));
    }
}
