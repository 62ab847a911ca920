/*
 * Shows a full-screen page inside the add flow; launch passes an NVR flag, which onCreate reads
 * into isNvr. The title back arrow, the bottom text view and the system back key all finish this
 * activity and then call exitAddFlow.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddFullActivity extends DeviceAddBaseActivity implements View.OnClickListener {
    private boolean isNvr;
    private static final String EXTRA_DEVICE_IS_NVR = "device_is_nvr";

    public static void launch(Activity activity, boolean isNvr) {
        Intent intent = new Intent(activity, DeviceAddFullActivity.class);
        intent.putExtra(EXTRA_DEVICE_IS_NVR, isNvr);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        // finish comes before exitAddFlow, so this screen is already closing when the rest of the
        // flow is left.
        exitAddFlow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
            case R.id.bottom_tv:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_full);

        readIntent();
        initViews();
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return true;
    }

    private void readIntent() {
        isNvr = getIntent().getBooleanExtra(EXTRA_DEVICE_IS_NVR, false);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.device_full_titlebar);
        // Registers this activity as the back arrow's click handler, so it reaches onClick along
        // with bottom_tv.
        titleBar.setLeftBackIcon(this);
        titleBar.setDividerVisible(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.device_full_iv);

        findViewById(R.id.bottom_tv).setOnClickListener(this);
    }
}
