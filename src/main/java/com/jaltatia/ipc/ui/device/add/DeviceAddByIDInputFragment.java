/*
 * Collects a 17-character device ID typed across four upper-cased segments of 5, 4, 4 and 4
 * characters. It loads the ID into the shared IPCAppContext, asks for the device's status, and
 * sends the user to a setup screen or an already-added screen depending on the reply. Each segment
 * has a watcher that pushes overflowing text forward, pulls text back after a deletion and keeps
 * focus on the first segment that is not full. submitDeviceId stores the id of the status request,
 * and the handler registered in initData passes only the matching reply to handleDeviceStatus. The
 * handler is registered in onCreate and removed in onDestroy.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

/**
 * Fragment for the ID-entry step; the host activity must be a DeviceAddEntranceActivity because it
 * is cast to that type in initData, initView, onMyResume and handleDeviceStatus.
 */
public class DeviceAddByIDInputFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {

    public static final String TAG = DeviceAddByIDInputFragment.class.getSimpleName();

    /**
     * The first segment holds 5 characters and the other three hold 4, so 5 + 4 + 4 + 4 = 17, the
     * minimum length that submitDeviceId and updateConfirmButton accept.
     */
    private static final int DEFAULT_ID_SEGMENT_LENGTH = 5;
    private static final int SHORT_ID_SEGMENT_LENGTH = 4;

    private IPCAppContext appContext;

    private TitleBar titleBar;
    private ImageView idInputIcon;
    private EditText idInput1;
    private EditText idInput2;
    private EditText idInput3;
    private EditText idInput4;
    private Button confirmButton;


    private String pendingText = "";

    private int defaultLimit = 80;

    /**
     * Set by requestDeviceStatus; appEventHandler uses it to pick the reply to this request out of
     * all context events.
     */
    private int statusRequestId;
    private String deviceId;
    /**
     * Text of the last status reply's buffer, empty until a reply arrives; sent to recordEvent on
     * each routed outcome and on back.
     */
    private String deviceIdBuffer;
    private int listType;
    private int resultCode;
    private int ledType;
    private int onboardingType;
    private int deviceType;

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.log(TAG, "mGetDeviceStatusID");
            // Events with any other id pass through untouched, so the loading dialog is dismissed
            // only by the reply to the latest request.
            if (statusRequestId == event.id) {
                dismissLoading();
                DeviceAddByIDInputFragment.this.handleDeviceStatus(event);
            }
        }
    };

    @NonNull
    private String getIdInputText() {
        // Joins the segments in order; with all four full this gives 5 + 4 + 4 + 4 = 17
        // characters.
        return idInput1.getText().toString() + idInput2.getText().toString() + idInput3.getText().toString() + idInput4.getText().toString();
    }

    private void submitDeviceId() {
        AppUtils.hideSoftKeyboard(getActivity());
        idInputIcon.setVisibility(View.VISIBLE);
        deviceId = getIdInputText();
        // Short input is rejected before the context is touched; for example, 16 characters shows
        // the length tip and sends no request.
        if (deviceId.length() < 17) {
            showToast(this.getResources().getString(R.string.device_add_id_length_error_tips));
            return;
        }
        // The code must be loaded first because the onboarding type on the next line is read back
        // from it; a non-zero result or a type the producer does not support ends the submission
        // here.
        int result = appContext.onboardSetQRCode(deviceId, true);

        int onboardingType = appContext.onboardGetOnboardingTypeByQRCode();
        if (result != 0 || !BaseAddDeviceProducer.getInstance().supportOnBoardingType(onboardingType)) {
            showToast(this.getResources().getString(R.string.device_add_id_error));
            return;
        }
        requestDeviceStatus();
    }

    private void requestDeviceStatus() {
        // A positive id means the reply will arrive through appEventHandler, and loading stays up
        // until then. A value of -15 shows the network message, and any other value is turned into
        // text by the context.
        statusRequestId = appContext.onboardReqGetDeviceStatus(listType);
        if (statusRequestId > 0) {
            showLoading(this.getString(R.string.device_add_id_loading));
        } else if (statusRequestId == -15) {
            showToast(this.getString(R.string.device_add_id_network_error));
        } else {
            showToast(appContext.getErrorMessage(statusRequestId));
        }

    }

    @Override
    public void initData() {
        // Runs from onCreate, before any view exists. getArguments() returns null unless the
        // fragment was built through newInstance or given arguments some other way.
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        listType = getArguments().getInt("extra_list_type");
        dataRecordId = ((DeviceAddEntranceActivity)(getActivity())).getAddType();
        dataRecordPage = "IDInput";
        deviceIdBuffer = "";
        resultCode = 0;
    }

    @Override
    public void initView(View root) {
        titleBar = ((DeviceAddEntranceActivity)(getActivity())).getTitleBar();
        ((DeviceAddEntranceActivity)(getActivity())).initTitleBar(titleBar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        idInputIcon = (ImageView) root.findViewById(R.id.device_add_input_id_iv);
        idInput1 = (EditText) root.findViewById(R.id.device_add_id_input_1st_edt);
        idInput2 = (EditText) root.findViewById(R.id.device_add_id_input_2nd_edt);
        idInput3 = (EditText) root.findViewById(R.id.device_add_id_input_3rd_edt);
        idInput4 = (EditText) root.findViewById(R.id.device_add_id_input_4th_edt);

        // setFilters replaces any filters from the layout, so AllCaps is the only filter on each
        // segment.
        idInput1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        idInput2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        idInput3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        idInput4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Done is swallowed on the first three segments so it does nothing there; only the fourth
        // segment's Done submits the ID.
        consumeDoneAction(idInput1);
        consumeDoneAction(idInput2);
        consumeDoneAction(idInput3);
        idInput4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitDeviceId();
                    return true;
                }
                return false;
            }
        });

        // The first watcher has no previous segment and the last has no next one, which ends the
        // overflow and back-navigation chains at the edges.
        bindSegmentWatcher(idInput1, new IdSegmentWatcher(idInput1, DEFAULT_ID_SEGMENT_LENGTH, null, idInput2));
        bindSegmentWatcher(idInput2, new IdSegmentWatcher(idInput2, SHORT_ID_SEGMENT_LENGTH, idInput1, idInput3));
        bindSegmentWatcher(idInput3, new IdSegmentWatcher(idInput3, SHORT_ID_SEGMENT_LENGTH, idInput2, idInput4));
        bindSegmentWatcher(idInput4, new IdSegmentWatcher(idInput4, SHORT_ID_SEGMENT_LENGTH, idInput3, null));

        confirmButton = (Button) root.findViewById(R.id.device_id_input_confirm_btn);
        confirmButton.setOnClickListener(this);
        // The icon is hidden while the keyboard is up so the segments stay visible; onFocusChange
        // also hides it when a segment gains focus.
        new KeyboardVisibilityListener(this.getActivity(), root).addCallback(new KeyboardVisibilityListener.KeyboardStateCallback() {
            @Override
            public void onKeyboardShown() {
                idInputIcon.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                idInputIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean shouldShowStatusBarView() {
        return true;
    }

    @Override
    protected boolean isKeyboardAdjustEnabled() {
        return true;
    }

    /**
     * Returning true for Done consumes the action, so the keyboard neither moves focus nor closes
     * from these segments.
     */
    private void consumeDoneAction(EditText idInput) {
        idInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * One watcher object handles text, key and focus events for its segment, so its ignoreChange
     * and previousText state is shared across all three.
     */
    private void bindSegmentWatcher(EditText editText, IdSegmentWatcher watcher) {
        editText.addTextChangedListener(watcher);
        editText.setOnKeyListener(watcher);
        editText.setOnFocusChangeListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // The back icon wired in initView and the confirm button both arrive here; any other view
        // id is ignored.
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_id_input_confirm_btn:
                submitDeviceId();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs here rather than in onCreate because it needs the inflated root and the
        // host's title bar.
        View root = inflater.inflate(R.layout.fragment_device_add_id_input, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; without it the context would keep calling a
        // destroyed fragment.
        appContext.unregisterEventListener(this.appEventHandler);
    }

    @Override
    protected void onMyResume() {
        // On every resume, the host's step is set to 4 and this fragment becomes its completion
        // listener again.
        super.onMyResume();
        ((DeviceAddEntranceActivity) getActivity()).setStep(4);
        ((DeviceAddEntranceActivity) getActivity()).setCompleteListener(this);
    }

    /**
     * Stores listType under the key that initData reads back during onCreate.
     */
    public static DeviceAddByIDInputFragment newInstance(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_list_type", listType);
        DeviceAddByIDInputFragment fragment = new DeviceAddByIDInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Loading is shown, and after 500 ms the visit is recorded with result 1 and the fragment
        // is popped. Posting through confirmButton runs the runnable on the UI thread.
        showLoading(null);
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                recordEvent(deviceIdBuffer, 1, listType);
                getActivity().getFragmentManager().popBackStack();
            }
        }, 500);
    }

    private void handleDeviceStatus(IPCAppEvent.AppEvent appEvent){
        deviceIdBuffer = new String(appEvent.buffer);
        // param0 selects the branch below: zero routes by device status, and a non-zero value ends
        // in a toast.
        resultCode = appEvent.param0;
        if (appEvent.param0 == 0) {
            int[] deviceStatus = appContext.onboardOnGetDeviceStatus();
            ledType = appContext.onboardGetLedTypeByQRCode();
            onboardingType = appContext.onboardGetOnboardingTypeByQRCode();
            deviceType = appContext.onboardGetDeviceTypeByQRCode();

            if(onboardingType == -1){//if device not supported
                showToast(this.getResources().getString(R.string.device_add_id_error));
                return;
            }

            // online status, bind status and device type reported by the device
            int onlineStatus = deviceStatus[0];
            int bindStatus = deviceStatus[1];
            int reportedDeviceType = deviceStatus[2];
            // The device reporting -1 as its type stops the flow before the producer's type is
            // changed.
            if (reportedDeviceType == -1) {
                showToast(this.getString(R.string.device_add_id_error));
                return;
            }
            // The device-reported type replaces the QR-derived one and is stored in the producer
            // singleton before the checks below, so the stored type stays set even when a later
            // check rejects.
            deviceType = reportedDeviceType;
            BaseAddDeviceProducer.getInstance().setDeviceType(deviceType);

            // Uses the QR-derived onboarding type, which is checked before the override to 7 on
            // the next lines.
            if (listType == 1 && onboardingType == 6) {
                showToast(this.getResources().getString(R.string.device_add_id_error));
                return;
            }

            if(reportedDeviceType == 1) {
                onboardingType = 7;
            }
            // When bindStatus is 0 and the device is online, it launches setup. When bindStatus is
            // 0 and the device is offline, it launches only if ledType is not negative. When
            // bindStatus is 1, an offline device launches and an online one shows the
            // already-added screen. When bindStatus is -1, an offline device whose type is not 1
            // launches, and any other device shows already-added. Any other bindStatus value shows
            // the error toast.
            if (bindStatus != -1) {
                if (bindStatus == 0) {
                    if (onlineStatus == 1) {
                        recordEvent(deviceIdBuffer, resultCode, listType);
                        // For example, a reported type of 1 gives 8 and any other type gives 6,
                        // replacing the 7 set above.
                        onboardingType = reportedDeviceType == 1 ? 8 : 6;
                        AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType,ledType, onboardingType, deviceType,deviceId);
                    } else {
                        if (onlineStatus == 0) {
                            // A negative LED type from the QR code blocks this offline path.
                            if (ledType < 0) {
                                showToast(this.getResources().getString(R.string.device_add_id_error));
                            } else {
                                recordEvent(deviceIdBuffer, resultCode, listType);
                                AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType,ledType, onboardingType, deviceType, deviceId);
                            }
                        } else {
                            // An online status other than 0 or 1 is treated as bad data.
                            showToast(this.getResources().getString(R.string.device_add_id_error));
                            Logger.log(TAG, "error online status");
                        }
                    }
                } else if (bindStatus == 1) {
                    recordEvent(deviceIdBuffer, resultCode, listType);
                    if (onlineStatus == 0) {
                        AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType,ledType, onboardingType, deviceType, deviceId);
                    } else {
                        ((DeviceAddEntranceActivity) getActivity()).showAlreadyAddedFragment(bindStatus, onboardingType);
                    }
                } else {
                    showToast(this.getResources().getString(R.string.device_add_id_error));
                    Logger.log(TAG, "error bind status");
                }
            } else {
                recordEvent(deviceIdBuffer, resultCode, listType);
                if (onlineStatus == 0 && reportedDeviceType != 1) {
                    AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType,ledType, onboardingType, deviceType, deviceId);
                } else {
                    ((DeviceAddEntranceActivity) getActivity()).showAlreadyAddedFragment(bindStatus, onboardingType);
                }
            }

        } else if(appEvent.lparam == -20530){
            // This is checked before param0 == -2, so an lparam of -20530 wins even when param0 is
            // -2.
            showToast(this.getResources().getString(R.string.device_add_id_error));
        } else if (appEvent.param0 == -2) {
            showToast(this.getResources().getString(R.string.scan_qrcode_network_weak));
        } else {
            showToast(this.getResources().getString(R.string.device_add_id_error));
        }
    }

    /**
     * Keeps the four segments acting as one field: it moves overflow forward, refills after
     * deletions, redirects focus and handles backspace across segment borders.
     */
    private class IdSegmentWatcher implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

        private int maxLength;
        private EditText currentEdt;
        private EditText previousEdt;
        private EditText nextEdt;
        /**
         * Set just before this watcher rewrites its own segment. The nested afterTextChanged that
         * setText triggers clears it and returns, so the trimmed text is not processed twice.
         */
        private boolean ignoreChange;
        /**
         * Captured before every edit; lets afterTextChanged see that a full segment has just lost
         * characters.
         */
        private String previousText;

        private IdSegmentWatcher(EditText currentEdt, int maxLength, EditText previousEdt, EditText nextEdt) {
            this.maxLength = maxLength;
            this.currentEdt = currentEdt;
            this.previousEdt = previousEdt;
            this.nextEdt = nextEdt;
        }

        private void updateConfirmButton() {
            String idInputString = getIdInputText();
            // Enabled only once the combined text reaches 17 characters.
            confirmButton.setEnabled(idInputString.length() >= 17);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }
            int cursorPosition = currentEdt.getSelectionStart();
            int currentLength = s.length();
            getIdInputText();
            updateConfirmButton();
            // Overflow example: pasting 17 characters into the first segment keeps 5 and puts the
            // other 12 before the second segment's text. The second segment's watcher then keeps 4
            // and pushes 8 on, and the chain continues until the last segment keeps 4.
            if (currentLength > maxLength) {
                ignoreChange = true;
                String soultText = s.toString().substring(maxLength);
                currentEdt.setText(s.toString().substring(0, maxLength));
                // The cursor is clamped so it cannot pass the trimmed length.
                currentEdt.setSelection(Math.min(maxLength, cursorPosition));
                if (nextEdt != null) {
                    nextEdt.setText(soultText + nextEdt.getText().toString());
                    // The cursor moves into the next segment only when it ended at the end of this
                    // one. It lands after the moved characters but no further than 4; for example,
                    // 7 characters in the first segment puts it at 2 in the second.
                    if (currentEdt.getSelectionStart() == maxLength) {
                        nextEdt.setSelection(currentLength - maxLength < SHORT_ID_SEGMENT_LENGTH ? currentLength - maxLength : SHORT_ID_SEGMENT_LENGTH);
                    }
                } else {
                    // The last segment has nowhere to push, so characters beyond its 4 are
                    // dropped.
                    currentEdt.requestFocus();
                }
            } else {
                currentEdt.requestFocus();
            }

            String nextContent = null;
            if (nextEdt != null) {
                nextContent = nextEdt.getText().toString();
            }

            // Refill example: the second segment goes from ABCD to ACD while the third holds EFGH.
            // One character is needed, so the second becomes ACDE and the third FGH. The third's
            // own watcher then sees its full text shrink and pulls from the fourth in turn.
            if (previousText.length() == maxLength && currentLength < maxLength && !TextUtils.isEmpty(nextContent)) {
                int needCharLength = Math.min(nextContent.length(), maxLength - s.toString().length());
                currentEdt.setText(s.toString() + nextEdt.getText().toString().substring(0, needCharLength));
                nextEdt.setText(nextContent.substring(needCharLength));
                currentEdt.requestFocus();
                // Puts the cursor back where the deletion left it, not at the end of the refilled
                // text.
                currentEdt.setSelection(cursorPosition);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                idInputIcon.setVisibility(View.GONE);
                // Focusing a segment while the one before it is not full sends focus back there,
                // so the ID is always typed left to right without gaps.
                if (previousEdt != null && previousEdt.getText().toString().length() < (previousEdt == idInput1? DEFAULT_ID_SEGMENT_LENGTH : SHORT_ID_SEGMENT_LENGTH)) {
                    previousEdt.requestFocus();
                } else {
                    if (previousEdt != null) {
                        previousEdt.setBackgroundColor(getResources().getColor(R.color.device_add_gray_background));
                    }
                    currentEdt.setSelection(currentEdt.getText().toString().length());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(currentEdt, 0);

                    if (currentEdt == idInput4) {
                        // updateConfirmButton runs right after and sets the final state from the
                        // length, so the button stays enabled only at 17 characters.
                        confirmButton.setEnabled(true);
                    }
                }
                updateConfirmButton();
            } else {
                // On losing focus, the last segment also disables the confirm button.
                currentEdt.setBackgroundColor(getResources().getColor(R.color.device_add_gray_background));
                if (currentEdt == idInput4) {
                    confirmButton.setEnabled(false);
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Backspace, on key release with the cursor at the start of a segment, moves to the
            // end of the previous segment. Returning false leaves the key to its normal handling.
            if (previousEdt != null && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && currentEdt.getSelectionStart() == 0) {
                previousEdt.requestFocus();
                int length = previousEdt.getText().length();
                if (length > 0) {
                    previousEdt.setSelection(length);
                }
            }
            return false;
        }
    }
}
