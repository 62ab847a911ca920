/*
 * Final screen of the add flow: it shows the added device's name and a finish button that opens
 * the main screen on tab 0. launchWithGateway passes a gateway flag that initViews reads when it
 * asks the producer for the name. launch omits the flag, so it reads as false.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

public class DeviceConnectSuccessActivity extends BaseActivity{

    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,DeviceConnectSuccessActivity.class));
    }
    public static void launchWithGateway(Activity activity,boolean isGateway){
        Intent intent = new Intent(activity,DeviceConnectSuccessActivity.class);
        intent.putExtra("device_add_is_gateway",isGateway);
        activity.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_connect_finish_btn){
            MainActivity.startMainTab(this,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before initViews, so subclasses can prepare state that the views need.
        initData();
        initViews();

    }
    protected void initViews(){
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_tphome_device_connect_success);
        findViewById(R.id.device_connect_finish_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.device_connect_device_name_tv)).setText(
                BaseAddDeviceProducer.getInstance().getDeviceName(this,true,false,getIntent().getBooleanExtra("device_add_is_gateway",false)));
    }

    // Empty hook, called before initViews()
    protected void initData() {

    }
}
