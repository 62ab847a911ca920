package com.jaltatia.ipc.ui.device.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The smart plug's work modes, opened from the device screen's work-mode row. */
@RunWith(RobolectricTestRunner.class)
public class WorkModeActivityTest {
    static final String PLUG = "uuid-50c7bf000002";

    private SHAppContext context;

    @Before
    public void setUp() {
        IpcApplication.instance.initApp();
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.cloudReqLogin("demo@example.com", "Demo1234");
        AppRun.idle(1);
        context.devReqAddDeviceByQRCode("SH:16:50-C7-BF-00-00-02", "demo@example.com", "", 0);
        AppRun.idle(1);
    }

    private Activity open() {
        Activity device = AppRun.start(new Intent(AppRun.app(), AccessoryControlActivity.class).putExtra("extra_device_uuid", PLUG));
        AppRun.tap(device, R.id.accessory_control_work_mode_tv);
        return AppRun.next(1);
    }

    @Test
    public void aChosenModeWithAnEditedRuleIsSavedAndShownAgain() {
        Activity activity = open();
        assertEquals(activity.getString(R.string.work_mode), ((TextView) activity.findViewById(R.id.tv_mode_name)).getText().toString());
        RecyclerView scenes = activity.findViewById(R.id.rv_work_mode);
        scenes.measure(0, 0);
        scenes.layout(0, 0, 1000, 2000);
        scenes.findViewHolderForAdapterPosition(0).itemView.performClick(); // the geyser
        AppRun.idle(0);
        activity.findViewById(R.id.mti_mode_geyser_morning).performClick();
        AppRun.idle(0);
        assertFalse(activity.findViewById(R.id.mti_mode_geyser_24_hr).isSelected());
        activity.findViewById(R.id.title_bar_right_tv).performClick();
        AppRun.idle(1);
        assertTrue(activity.isFinishing());

        ArrayList<SHDevTimerBean> stored = context.getSHDevTimerList(PLUG);
        assertEquals(3, stored.size());
        assertEquals(1, stored.get(0).sceneType);
        Activity again = open();
        assertEquals(again.getString(R.string.work_mode_geyser_mode), ((TextView) again.findViewById(R.id.tv_mode_name)).getText().toString());
        assertTrue(again.findViewById(R.id.mti_mode_geyser_morning).isSelected());
        assertFalse(again.findViewById(R.id.mti_mode_geyser_24_hr).isSelected());
    }

    @Test
    public void resetBringsBackTheModesDefaultRules() {
        Activity activity = open();
        RecyclerView scenes = activity.findViewById(R.id.rv_work_mode);
        scenes.measure(0, 0);
        scenes.layout(0, 0, 1000, 2000);
        scenes.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.idle(0);
        activity.findViewById(R.id.mti_mode_geyser_morning).performClick();
        AppRun.idle(0);
        View reset = activity.findViewById(R.id.tv_reset_default);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertTrue(activity.findViewById(R.id.mti_mode_geyser_24_hr).isSelected());
        assertFalse(activity.findViewById(R.id.mti_mode_geyser_morning).isSelected());
        assertEquals(View.GONE, reset.getVisibility());
    }
}
