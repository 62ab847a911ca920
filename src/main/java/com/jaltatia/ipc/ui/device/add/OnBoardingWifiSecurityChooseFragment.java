/*
 * Takes an SSID and, for a secured network, a password for a network that is not in the scan list,
 * then builds a hidden-network TPWifiScanResult and passes it to the add-device step. Each field's
 * validator runs devSanityCheck and stores the result, and submit later reads those stored
 * results. securityType, which OnBoardingWifiSecurityFragment writes back, decides in initView
 * whether the password field is shown and which authMode is used. The title bar's right text acts
 * as the save button and is enabled only when the required fields contain text. savedSsid keeps
 * the typed SSID across a pause and a trip to the security screen.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TPEditTextValidator.SanityCheckResult;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class OnBoardingWifiSecurityChooseFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = OnBoardingWifiSecurityChooseFragment.class.getSimpleName();
    private TitleBar titleBar;

    /**
     * Holds SECURITY_NONE or SECURITY_WPA; initView treats any value other than SECURITY_NONE as
     * WPA.
     */
    private int securityType;

    private TextView tipsTv;
    private RelativeLayout tipsLayout;

    private TPCommonEditTextCombine ssidEdit;
    private TPCommonEditTextCombine passwordEdit;

    /**
     * Null until the validator has run at least once and reset by initData; submit treats null as
     * invalid.
     */
    private SanityCheckResult ssidCheckResult;
    private SanityCheckResult passwordCheckResult;

    /**
     * Copy of the SSID text that onMyResume puts back after the view returns.
     */
    private String savedSsid;

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WPA = 1;

    /**
     * 0 for an open network and 4 for WPA. It becomes the auth of the built result and also
     * decides its encryption value.
     */
    private int authMode;

    public int getSecurityType() {
        return securityType;
    }

    /**
     * Written by OnBoardingWifiSecurityFragment before it pops back; only initView reads it, to
     * set up the password field.
     */
    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public static OnBoardingWifiSecurityChooseFragment newInstance() {

        Bundle args = new Bundle();

        OnBoardingWifiSecurityChooseFragment fragment = new OnBoardingWifiSecurityChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSsidField() {
        ssidEdit.setLabel(getString(R.string.device_add_wifi_security_choose_ssid), true, 0);

        // Ignores the result and always restores the normal under-hint, label and underline
        // styling, so validation errors are not shown inline; the stored result matters only when
        // submit runs.
        ssidEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(SanityCheckResult sanityCheckResult) {
                ssidEdit.getUnderHintTv().setVisibility(View.GONE);
                ssidEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(getActivity(), R.color.black_80));
                ssidEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_focus));
            }
        }, 1);

        ssidEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's action submits only when save is enabled; otherwise it just
                // closes the keyboard.
                if (titleBar.getRightText().isEnabled()) {
                    submit();
                } else {
                    AppUtils.hideSoftInput((Context) getActivity());
                }
            }
        });

        ssidEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // SSID edits change the save state only when no password is needed or one has been
                // typed. For example, typing "Home" with the password field hidden enables save,
                // but it does nothing while a visible password field is empty.
                if (passwordEdit.getVisibility() == View.GONE || !passwordEdit.getText().isEmpty()) {
                    titleBar.getRightText().setEnabled(!editable.toString().equals(""));
                }
            }
        });

        ssidEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText commonEditText, String s) {
                // Kept in a field so that submit can check the last result without validating
                // again.
                ssidCheckResult = IpcApplication.instance.getAppContext().devSanityCheck(s, "ssid", "connect", "onboarding");
                return ssidCheckResult;
            }
        });
    }

    private void setupPasswordField() {
        passwordEdit.setLabel(getString(R.string.device_add_wifi_security_choose_password), true, R.drawable.device_add_password_show_off);
        passwordEdit.setHint(null, 0);

        // Live error messages are turned off for the password field; only the stored result
        // affects submit.
        passwordEdit.setShowRealTimeErrorMsg(false);
        passwordEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(SanityCheckResult sanityCheckResult) {
                passwordEdit.getUnderHintTv().setVisibility(View.GONE);
                passwordEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(getActivity(), R.color.black_80));
                passwordEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_focus));
            }
        }, 1);
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText commonEditText, String s) {
                // Checked with different category arguments than the SSID; the result is stored
                // for isPasswordValid.
                passwordCheckResult = IpcApplication.instance.getAppContext().devSanityCheck(s, "key", "default_ap", "wlan");
                return passwordCheckResult;
            }
        });

        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (titleBar.getRightText().isEnabled()) {
                    submit();
                } else {
                    AppUtils.hideSoftInput((Context) getActivity());
                }
            }
        });

        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the SSID rule: clearing the password with SSID "Home" present disables
                // save, and typing one enables it. With an empty SSID, password edits leave save
                // unchanged.
                if (!ssidEdit.getText().isEmpty()) {
                    titleBar.getRightText().setEnabled(!editable.toString().equals(""));
                }
            }
        });
    }

    /**
     * Moves focus to the title bar and hides the keyboard before validating, so the user gets the
     * same screen state whether or not the submit succeeds.
     */
    private void submit() {
        titleBar.setFocusable(true);
        titleBar.requestFocusFromTouch();
        AppUtils.hideSoftInput((Context) getActivity());
        if (!isSsidValid()) {
            return;
        }
        // An open network hides the password field, so its validation is skipped.
        if (passwordEdit.getVisibility() != View.GONE && !isPasswordValid()) {
            return;
        }

        // Example: WPA gives authMode 4 and encryption 3, while an open network gives authMode 0
        // and encryption 0.
        int encryption = 0;
        if (authMode != 0) {
            encryption = 3;
        }

        // The BSSID is a fixed string resource, because a network typed in by hand has no scanned
        // BSSID.
        TPWifiScanResult result = new TPWifiScanResult(ssidEdit.getText(), getString(R.string.onboarding_wifi_bssid), 0, authMode, encryption);
        // Set even for an open network, where it holds whatever text the hidden field has.
        result.setPassword(passwordEdit.getText());
        result.setHidden(true);
        ((OnBoardingActivity)getActivity()).showAddDeviceFragment(result);
    }

    private boolean isPasswordValid() {
        return passwordCheckResult != null &&
                passwordCheckResult.errorCode >= 0;
    }

    private boolean isSsidValid() {
        return ssidCheckResult != null &&
                ssidCheckResult.errorCode >= 0;
    }

    @Override
    public void initData() {
        // Runs on every onCreateView, so each new view begins unvalidated and submit is refused
        // until the validators run again.
        passwordCheckResult = null;
        ssidCheckResult = null;
    }

    @Override
    public void initView(View rootView) {
        titleBar = ((OnBoardingActivity)getActivity()).getTitleBar();
        ((OnBoardingActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        titleBar.setRightText(getString(R.string.device_add_save),
                this);
        ((TextView)titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_common_titlebar_text_color));
        // Save starts disabled; only the text listeners enable it.
        titleBar.getRightText().setEnabled(false);

        tipsTv = (TextView) rootView.findViewById(R.id.security_choose_tips_tv);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.security_choose_tips_layout);
        tipsLayout.setOnClickListener(this);

        ssidEdit = (TPCommonEditTextCombine) rootView.findViewById(R.id.security_choose_ssid_edt);
        passwordEdit = (TPCommonEditTextCombine) rootView.findViewById(R.id.security_choose_pwd_edt);

        setupSsidField();
        setupPasswordField();

        // Decides the field layout and authMode from the security type that was last written by
        // the security screen.
        if (securityType == SECURITY_NONE) {
            passwordEdit.setVisibility(View.GONE);
            tipsTv.setText(getString(R.string.device_add_wifi_security_choose_security_none));
            authMode = 0;
        } else {
            passwordEdit.setVisibility(View.VISIBLE);
            tipsTv.setText(getString(R.string.device_add_wifi_security_choose_security_WPA));
            authMode = 4;
            // With a password field below it, the SSID keyboard shows "next" instead of finishing.
            ssidEdit.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // Focuses the SSID field and opens the keyboard, so the user can type as soon as the
        // screen opens.
        ssidEdit.getClearEditText().setFocusable(true);
        ssidEdit.getClearEditText().setFocusableInTouchMode(true);
        ssidEdit.getClearEditText().requestFocusFromTouch();
        AppUtils.showSoftInput((Context) getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                // Focus moves to the title bar before the keyboard is hidden, so no edit field
                // keeps focus while the fragment pops.
                titleBar.setFocusable(true);
                titleBar.requestFocusFromTouch();
                titleBar.requestFocus();
                AppUtils.hideSoftInput((Context) getActivity());
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.title_bar_right_tv:
                // Taking focus from the edit fields before submit runs its checks.
                titleBar.getRightText().setFocusable(true);
                titleBar.getRightText().requestFocusFromTouch();
                submit();
                break;
            case R.id.security_choose_tips_layout:
                // Saves the SSID before leaving for the security screen, so it can be restored
                // when this screen resumes.
                savedSsid = ssidEdit.getText();
                ((OnBoardingActivity)getActivity()).showWifiSecurityFragment();
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_security_choose, container, false);
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "OnDestroy");
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Puts back the text saved in onPause or on the tips click, with the cursor at the end, so
        // coming back from the security screen keeps the typed SSID.
        if (!TextUtils.isEmpty(savedSsid)) {
            ssidEdit.setText(savedSsid);
            ssidEdit.getClearEditText().setSelection(savedSsid.length());
            ssidEdit.getClearEditText().setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the SSID every time the fragment pauses, in addition to the capture on the tips
        // click.
        savedSsid = ssidEdit.getText();
    }

    /**
     * Same focus sequence that the back button uses, so the edit fields lose focus.
     */
    public void requestTitleFocus() {
        titleBar.setFocusable(true);
        titleBar.requestFocusFromTouch();
        titleBar.requestFocus();
    }
}
