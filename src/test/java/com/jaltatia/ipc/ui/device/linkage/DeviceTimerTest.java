/*
 * Drives the plug's timer screens end to end under Robolectric against the app context and the
 * StandInCloud backend. setUp logs in, adds the plug, opens its control screen and taps into the
 * timer chooser, so each test starts on that chooser. From there the tests reach the timer list
 * and the editor, assert which rows are visible, and read results back through getSHDevTimerList.
 * The private helpers lay out list rows, open the list and feed a repeat choice without driving
 * the week picker.
 */
package com.jaltatia.ipc.ui.device.linkage;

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
import com.jaltatia.ipc.core.StandInCloud;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Timers of the plug's switch: ChooseTimerSwitchActivity, opened from the device screen, then the list and the editor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTimerTest {
    /**
     * Every lookup by uuid and the device extra in setUp use this value.
     */
    static final String PLUG = "uuid-50c7bf000002";

    private SHAppContext context;
    private Activity choose;
    private Activity device;

    /**
     * Each request is followed by AppRun.idle(1) before the next step depends on its result, so
     * the device exists before its control screen is opened by uuid.
     */
    @Before
    public void setUp() {
        IpcApplication.instance.initApp();
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.cloudReqLogin("demo@example.com", "Demo1234");
        AppRun.idle(1);
        context.devReqAddDeviceByQRCode("SH:16:50-C7-BF-00-00-02", "demo@example.com", "", 0);
        AppRun.idle(1);
        device = AppRun.start(new Intent(AppRun.app(), AccessoryControlActivity.class).putExtra("extra_device_uuid", PLUG));
        AppRun.tap(device, R.id.accessory_control_timer_tv);
        choose = AppRun.next(1);
    }

    /**
     * Robolectric does not lay out a RecyclerView on its own, so it is measured and given fixed
     * bounds of 1000 by 2000. Without this, findViewHolderForAdapterPosition finds no holder for
     * the position.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call clicks the first weekday row of the chooser and returns whichever activity that
     * click started.
     */
    private Activity openList() {
        row(choose, R.id.recyclerview_weekdays, 0).performClick();
        return AppRun.next(1);
    }

    /**
     * Clicking the repeat row starts the week picker. That intent is taken from the queue, and the
     * editor receives an OK result carrying the bits directly, as if the picker had returned them.
     */
    private static void pickRepeat(Activity add, int weekBits) {
        add.findViewById(R.id.set_repeat_tv).performClick();
        Intent week = shadowOf(AppRun.app()).getNextStartedActivity();
        shadowOf(add).receiveResult(week, Activity.RESULT_OK, new Intent().putExtra("LINKAGE_ARGS_WEEK_BITS", weekBits));
    }

    /**
     * Both arrays list start, end and repeat in the same order, so entries at the same position
     * belong to the same field.
     */
    private static final int[] SET_ROWS = {R.id.set_start_time_tv, R.id.set_end_time_tv, R.id.set_repeat_tv};
    private static final int[] CLEAR_ROWS = {R.id.clear_start_time_tv, R.id.clear_end_time_tv, R.id.clear_repeat_tv};

    @Test
    public void aNewTimerShowsItsSetRowsUntilAPickAndAgainAfterAClear() {
        openList().findViewById(R.id.title_bar_right_tv).performClick();
        Activity add = AppRun.next(1);
        AppRun.assertShown(add, true, SET_ROWS);
        AppRun.assertShown(add, false, CLEAR_ROWS);
        AppRun.assertShown(add, false, R.id.start_time_tv, R.id.end_time_tv, R.id.repeat_tv);
        AppRun.pickTime(add, R.id.set_start_time_tv, 7);
        AppRun.pickTime(add, R.id.set_end_time_tv, 22);
        pickRepeat(add, 0x1f);
        AppRun.assertShown(add, false, SET_ROWS);
        AppRun.assertShown(add, true, CLEAR_ROWS);
        AppRun.assertShown(add, true, R.id.start_time_tv, R.id.end_time_tv, R.id.repeat_tv);
        // Clearing all three fields brings every set row back and hides every clear row.
        for (int clear : CLEAR_ROWS) {
            AppRun.tap(add, clear);
        }
        AppRun.assertShown(add, true, SET_ROWS);
        AppRun.assertShown(add, false, CLEAR_ROWS);
    }

    @Test
    public void aTimerIsAddedListedSwitchedOffAndDeleted() {
        Activity list = openList();
        list.findViewById(R.id.title_bar_right_tv).performClick();
        Activity add = AppRun.next(1);
        AppRun.pickTime(add, R.id.set_start_time_tv, 7);
        AppRun.pickTime(add, R.id.set_end_time_tv, 22);
        pickRepeat(add, 0x1f);
        // The title bar's right button saves; the editor finishing shows the save was accepted.
        add.findViewById(R.id.title_bar_right_tv).performClick();
        AppRun.idle(1);
        assertTrue(add.isFinishing());

        ArrayList<SHDevTimerBean> stored = context.getSHDevTimerList(PLUG);
        assertEquals(1, stored.size());
        // Action 0 holds the start time and action 1 the end time. The repeat bits 0x1f passed to
        // pickRepeat are expected back as the week-day string "1,2,3,4,5".
        assertEquals("7", stored.get(0).devTimerActionList.get(0).hour);
        assertEquals("22", stored.get(0).devTimerActionList.get(1).hour);
        assertEquals("1,2,3,4,5", stored.get(0).devTimerActionList.get(0).weekDay);

        // The list is opened again so it shows the stored timer.
        list = openList();
        row(list, R.id.recycle_device_linkage_list, 0).findViewById(R.id.linkage_enable_switch).performClick();
        AppRun.idle(1);
        assertFalse(context.getSHDevTimerList(PLUG).get(0).enable);

        // A long click opens a popup, and clicking its content view deletes the timer.
        row(list, R.id.recycle_device_linkage_list, 0).performLongClick();
        shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().performClick();
        AppRun.idle(1);
        assertTrue(context.getSHDevTimerList(PLUG).isEmpty());
    }

    @Test
    public void aFourthTimerOfTheSwitchTurnsAddOff() {
        // Timers are added through the context, one per pass. After passes 0 to 2 there are 1 to 3
        // timers, and the add button stays enabled. After pass 3 there are 4 timers, and it is
        // expected to be disabled.
        for (int i = 0; i < 4; i++) {
            ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<>();
            // String.valueOf(i) gives each timer a different value in that field.
            actions.add(new SHDevTimerBean.SHDevTimerAction(0, "1", "*", "*", "?", "*", String.valueOf(i), "0", "0"));
            context.reqAddOrUpdateSHDevTimer(new SHDevTimerBean("", true, PLUG, 1, 0, 0, -1, false, 1, 0, 1, actions), true);
            AppRun.idle(1);
            assertEquals(i < 3, openList().findViewById(R.id.title_bar_right_tv).isEnabled());
        }
    }

    @Test
    public void aTimerWithoutStartOrEndIsNotSaved() {
        openList().findViewById(R.id.title_bar_right_tv).performClick();
        Activity add = AppRun.next(1);
        add.findViewById(R.id.title_bar_right_tv).performClick();
        AppRun.idle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
        assertTrue(context.getSHDevTimerList(PLUG).isEmpty());
    }

    /**
     * Reopening the timers from the device screen is expected to show a tips dialog titled with
     * message. After the dialog tap, MainActivity is expected as the next started activity.
     */
    private void reopenShows(int message) {
        AppRun.tap(device, R.id.accessory_control_timer_tv);
        Activity again = AppRun.next(1);
        AppRun.idle(1);
        assertEquals(again.getString(message), ((TextView) AppRun.tipsDialog().findViewById(R.id.dialog_tips_title_tv)).getText().toString());
        AppRun.tapDialog(2);
        assertEquals(MainActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The same device screen is reused: the first check runs with the plug marked offline, the
     * second after the plug is removed.
     */
    @Test
    public void anOfflineOrRemovedDeviceSendsTheTimersBackToTheHomeTab() {
        StandInCloud.get().setOnline(PLUG, false);
        reopenShows(R.string.common_device_offline);
        context.devReqRemoveDevice(PLUG);
        AppRun.idle(1);
        reopenShows(R.string.common_device_not_found);
    }
}
