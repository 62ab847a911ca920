/*
 * Drives the smart plug's work-mode screen under Robolectric, starting from the device screen's
 * work-mode row and going through the custom, fish-tank, mosquito and geyser rule editors. Results
 * are checked both on screen and in the timer list that SHAppContext holds for PLUG. setUp logs in
 * and adds a device by QR code, and open starts the device screen for PLUG and returns the
 * work-mode screen it launches. The helpers lay out the rule lists so rows can be found by adapter
 * position, open a rule editor from the add-rule row, and pass an editor's result back to the
 * screen. saveMode is the step after which the tests read the stored timers.
 */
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
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.ipc.widget.ModeTimeItemView;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The smart plug's work modes, opened from the device screen's work-mode row. */
@RunWith(RobolectricTestRunner.class)
public class WorkModeActivityTest {
    /**
     * The device uuid passed to the device screen and used to read back the stored timers.
     */
    static final String PLUG = "uuid-50c7bf000002";

    private SHAppContext context;

    @Before
    public void setUp() {
        // Each request is followed by AppRun.idle(1), so the device request comes after the login
        // and the tests start after both.
        IpcApplication.instance.initApp();
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.cloudReqLogin("demo@example.com", "Demo1234");
        AppRun.idle(1);
        context.devReqAddDeviceByQRCode("SH:16:50-C7-BF-00-00-02", "demo@example.com", "", 0);
        AppRun.idle(1);
    }

    private Activity open() {
        // The device screen takes the device from the extra_device_uuid extra; tapping its
        // work-mode row starts the work-mode screen, which AppRun.next returns.
        Activity device = AppRun.start(new Intent(AppRun.app(), AccessoryControlActivity.class).putExtra("extra_device_uuid", PLUG));
        AppRun.tap(device, R.id.accessory_control_work_mode_tv);
        return AppRun.next(1);
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null before that; the large 4000 by 3000 bounds
        // let rows as far down as position 6 be bound at once.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Activity addRule(Activity activity, int type) {
        // Row 0 of the custom list holds the add-rule button; it opens a dialog in which the view
        // for the given rule type starts that type's editor.
        row(activity.findViewById(R.id.rv_work_mode_custom), 0).findViewById(R.id.ll_add_rule).performClick();
        AppRun.idle(0);
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        return AppRun.next(1);
    }

    private static void save(Activity editor, Activity activity) {
        // The title bar's right button saves; the editor must already be finishing before its
        // result is handed back to the work-mode screen, which then lists the rule.
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        assertTrue(editor.isFinishing());
        AppRun.returnResult(editor, activity);
    }

    private static String tipsTitle() {
        return ((TextView) AppRun.tipsDialog().findViewById(R.id.dialog_tips_title_tv)).getText().toString();
    }

    /**
     * Rules share the custom list with the add-rule row at position 0; the first test reads them
     * at positions 2, 4 and 6.
     */
    private static ModeTimeItemView rule(Activity activity, int position) {
        return row(activity.findViewById(R.id.rv_work_mode_custom), position).findViewById(R.id.mtiv_mode_rule_custom);
    }

    private static String ruleText(Activity activity, int position) {
        return rule(activity, position).getTimeTextView().getText().toString();
    }

    /**
     * Adds one timing, one cycle and one countdown rule, saves the mode and reopens it: the screen
     * names the custom mode and shows the rules at positions 2, 4 and 6 in the order they were
     * added. It then changes the timing rule's hour from 7 to 9 and deletes the cycle rule by long
     * press, which leaves two stored rules.
     */
    @Test
    public void customRulesOfTheThreeEditorsAreSavedShownAgainEditedAndDeleted() {
        Activity activity = open();
        AppRun.tap(activity, R.id.tv_custom);
        Activity timing = addRule(activity, R.id.layout_timing);
        // In the timing editors the hour wheel's index is the hour itself: index 7 shows as 07:00
        // after reopening, and index 9 in the edit screen is stored as hour "9".
        AppRun.pickTime(timing, R.id.set_start_time_tv, 7);
        save(timing, activity);
        Activity cycle = addRule(activity, R.id.layout_cycle);
        AppRun.pickTime(cycle, R.id.set_start_time_tv, 2);
        AppRun.pickTime(cycle, R.id.set_end_time_tv, 1);
        save(cycle, activity);
        // The countdown rule is saved without touching its wheels; after reopening, its text
        // starts with 1 and the hour unit.
        Activity countdown = addRule(activity, R.id.layout_countdown);
        AppRun.tap(countdown, R.id.view_countdown_open);
        save(countdown, activity);
        saveMode(activity);
        assertEquals(3, context.getSHDevTimerList(PLUG).size());

        Activity again = open();
        assertEquals(again.getString(R.string.work_mode_custom_mode), modeName(again));
        assertTrue(ruleText(again, 2), ruleText(again, 2).startsWith("07:00"));
        assertTrue(ruleText(again, 4), ruleText(again, 4).startsWith(again.getString(R.string.device_linkage_timer_open) + "2"));
        assertTrue(ruleText(again, 6), ruleText(again, 6).startsWith("1" + again.getString(R.string.setting_time_unit_hour)));
        rule(again, 2).getEditImageView().performClick();
        Activity edit = AppRun.next(1);
        AppRun.pickTime(edit, R.id.start_time_tv, 9);
        save(edit, again);
        assertTrue(ruleText(again, 2), ruleText(again, 2).startsWith("09:00"));
        // Long-pressing a rule opens a popup window whose content view is clicked to delete it;
        // the stored list is checked after saveMode below.
        rule(again, 4).performLongClick();
        shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().performClick();
        saveMode(again);
        ArrayList<SHDevTimerBean> stored = context.getSHDevTimerList(PLUG);
        assertEquals(2, stored.size());
        // Of the two remaining rules, the edited timing rule comes first with hour "9", and the
        // countdown rule follows with ruleType 3.
        assertEquals("9", stored.get(0).devTimerActionList.get(0).hour);
        assertEquals(3, stored.get(1).ruleType);
    }

    /**
     * Both the timing and the cycle editor start with only the set rows shown. Picking a start and
     * an end swaps each set row for its clear row and its value, and tapping clear brings the set
     * rows back. The repeat rows are checked only in the starting state.
     */
    @Test
    public void newTimingAndCycleRulesShowTheSetRowsUntilAPickAndAgainAfterAClear() {
        Activity activity = open();
        AppRun.tap(activity, R.id.tv_custom);
        for (int type : new int[]{R.id.layout_timing, R.id.layout_cycle}) {
            Activity editor = addRule(activity, type);
            AppRun.assertShown(editor, true, R.id.set_start_time_tv, R.id.set_end_time_tv, R.id.set_repeat_tv);
            AppRun.assertShown(editor, false, R.id.clear_start_time_tv, R.id.clear_end_time_tv, R.id.clear_repeat_tv,
                    R.id.start_time_tv, R.id.end_time_tv, R.id.repeat_tv);
            // Indexes 2 and 1 fill both times; the values themselves are not checked in this test.
            AppRun.pickTime(editor, R.id.set_start_time_tv, 2);
            AppRun.pickTime(editor, R.id.set_end_time_tv, 1);
            AppRun.assertShown(editor, false, R.id.set_start_time_tv, R.id.set_end_time_tv);
            AppRun.assertShown(editor, true, R.id.clear_start_time_tv, R.id.clear_end_time_tv, R.id.start_time_tv, R.id.end_time_tv);
            AppRun.tap(editor, R.id.clear_start_time_tv);
            AppRun.tap(editor, R.id.clear_end_time_tv);
            AppRun.assertShown(editor, true, R.id.set_start_time_tv, R.id.set_end_time_tv);
            AppRun.assertShown(editor, false, R.id.clear_start_time_tv, R.id.clear_end_time_tv);
        }
    }

    @Test
    public void theRepeatPickerOpensAgainAtTheCountChosen() {
        Activity activity = open();
        AppRun.tap(activity, R.id.tv_custom);
        Activity cycle = addRule(activity, R.id.layout_cycle);
        AppRun.pickTime(cycle, R.id.set_start_time_tv, 2);
        AppRun.pickTime(cycle, R.id.set_end_time_tv, 1);
        // The repeat wheel's index is the loop count: index 3 here is stored as loopCount 3.
        AppRun.pickTime(cycle, R.id.set_repeat_tv, 3);
        // opened again and confirmed as it opens: the chosen count stays
        AppRun.tap(cycle, R.id.repeat_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.wheel_picker_confirm).performClick();
        save(cycle, activity);
        saveMode(activity);
        assertEquals(3, context.getSHDevTimerList(PLUG).get(0).loopCount);
    }

    /**
     * Three refusals are checked. A timing rule with no time set shows the not-set tip and stays
     * open. A cycle rule with a zero end time shows the close tip, and after that dialog's button
     * 1 the editor finishes with RESULT_CANCELED. Ten stored rules make the add-rule button show
     * the maximum-count toast.
     */
    @Test
    public void theEditorsAndTheListRefuseIncompleteOrSurplusRules() {
        Activity activity = open();
        AppRun.tap(activity, R.id.tv_custom);
        Activity timing = addRule(activity, R.id.layout_timing);
        AppRun.tap(timing, R.id.title_bar_right_tv);
        assertEquals(timing.getString(R.string.device_timer_not_set_tip), tipsTitle());
        assertFalse(timing.isFinishing());

        Activity cycle = addRule(activity, R.id.layout_cycle);
        AppRun.pickTime(cycle, R.id.set_start_time_tv, 2);
        AppRun.pickTime(cycle, R.id.set_end_time_tv, 0); // 0 h 0 min
        AppRun.tap(cycle, R.id.title_bar_right_tv);
        assertEquals(cycle.getString(R.string.device_timer_not_set_close_tip), tipsTitle());
        AppRun.tapDialog(1);
        assertTrue(cycle.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cycle).getResultCode());

        Activity countdown = addRule(activity, R.id.layout_countdown);
        // The hour wheel is set to 0 by calling the activity's listener directly; the minute wheel
        // then moves to position 1, so zero hours comes with a nonzero minute position rather than
        // 0 and 0.
        WheelPicker hours = countdown.findViewById(R.id.wheelpicker_hour);
        ((WheelPicker.OnItemSelectedListener) countdown).onItemSelected(hours, "0", 0);
        assertEquals(1, ((WheelPicker) countdown.findViewById(R.id.wheelpicker_min)).getCurrentItemPosition());

        ArrayList<SHDevTimerBean> rules = new ArrayList<>();
        // The ten rules differ only in the value i passed to the constructor, and they are stored
        // through SHAppContext rather than through the screen.
        for (int i = 0; i < 10; i++) {
            ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<>();
            actions.add(new SHDevTimerBean.SHDevTimerAction(0, "1", "", "", "", "", "1", "0", "0"));
            rules.add(new SHDevTimerBean("", true, PLUG, 1, 0, i, 0, true, 3, 1, 1, actions));
        }
        context.reqAddSHDevTimers(rules);
        AppRun.idle(1);
        Activity full = open();
        row(full.findViewById(R.id.rv_work_mode_custom), 0).findViewById(R.id.ll_add_rule).performClick();
        assertEquals(full.getString(R.string.work_mode_rule_exceed_max_num), AppRun.toast());
    }

    private static void edit(Activity activity, int itemId) {
        ModeTimeItemView item = activity.findViewById(itemId);
        item.performClick();
        item.getEditImageView().performClick();
    }

    /**
     * Stored timers are read only after this returns; the screen must be closing once the save has
     * run.
     */
    private static void saveMode(Activity activity) {
        AppRun.tap(activity, R.id.title_bar_right_tv);
        AppRun.idle(1);
        assertTrue(activity.isFinishing());
    }

    private static String modeName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_mode_name)).getText().toString();
    }

    /**
     * Row 1 of the mode list picks the fish-tank mode and its oxygen-pump time is edited; after
     * reopening, the mode name, the pump's selection and its time show again. The mode-name dialog
     * then switches to the mosquito mode at scene row 3, whose night time is set to 6 hours on its
     * wheel dialog, and after that to the scene at row 4.
     */
    @Test
    public void fishtankAndMosquitoTimesAreEditedSavedAndShownAgain() {
        Activity activity = open();
        row(activity.findViewById(R.id.rv_work_mode), 1).performClick();
        AppRun.idle(0);
        edit(activity, R.id.mti_mode_fishtank_oxygen_pump);
        Activity cycle = AppRun.next(1);
        AppRun.pickTime(cycle, R.id.start_time_tv, 1); // on 1 h 30 min, off 30 min
        save(cycle, activity);
        saveMode(activity);

        Activity again = open();
        assertEquals(again.getString(R.string.work_mode_fish_tank_mode), modeName(again));
        ModeTimeItemView pump = again.findViewById(R.id.mti_mode_fishtank_oxygen_pump);
        assertTrue(pump.isSelected());
        String on = again.getString(R.string.device_linkage_timer_open);
        assertTrue(pump.getTimeTextView().getText().toString().startsWith(on + "1" + again.getString(R.string.setting_time_unit_hour) + "30"));

        AppRun.tap(again, R.id.tv_mode_name);
        View scene = row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_scenes), 3);
        assertEquals(again.getString(R.string.work_mode_mosquito_mode), ((TextView) scene.findViewById(R.id.tv_scene)).getText().toString());
        scene.performClick();
        AppRun.idle(0);
        edit(again, R.id.mti_mode_mosquito_night);
        // The night item's edit opens a dialog that is itself a WheelDataSource; position 6 on its
        // first wheel becomes the 6 hours shown after reopening.
        WheelDataSource picker = (WheelDataSource) ShadowDialog.getLatestDialog();
        picker.getWheelPickers().get(0).setSelectedItemPosition(6);
        picker.findViewById(R.id.wheel_picker_confirm).performClick();
        saveMode(again);

        Activity third = open();
        assertEquals(third.getString(R.string.work_mode_mosquito_mode), modeName(third));
        ModeTimeItemView night = third.findViewById(R.id.mti_mode_mosquito_night);
        assertTrue(night.isSelected());
        assertTrue(night.getTimeTextView().getText().toString().startsWith("6" + third.getString(R.string.setting_time_unit_hour)));

        AppRun.tap(third, R.id.tv_mode_name); // the popup's last scene: the plain mode, no timers
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_scenes), 4).performClick();
        AppRun.idle(1);
        assertEquals(third.getString(R.string.work_mode), modeName(third));
        // No saveMode runs here: choosing that scene followed by AppRun.idle(1) is what leaves
        // PLUG with no stored timers.
        assertTrue(context.getSHDevTimerList(PLUG).isEmpty());
    }

    /**
     * Starting from the plain mode, row 0 of the mode list picks the geyser mode. Saving after the
     * morning edit stores three rules, the first with sceneType 1 and the second being the morning
     * rule.
     */
    @Test
    public void aChosenModeWithAnEditedRuleIsSavedAndShownAgain() {
        Activity activity = open();
        assertEquals(activity.getString(R.string.work_mode), modeName(activity));
        row(activity.findViewById(R.id.rv_work_mode), 0).performClick(); // the geyser
        AppRun.idle(0);
        edit(activity, R.id.mti_mode_geyser_morning);
        Activity morning = AppRun.next(1);
        AppRun.pickTime(morning, R.id.start_time_tv, 1); // the wheel holds the morning hours 4-11 only
        save(morning, activity);
        // Choosing the morning rule leaves the 24-hour rule unselected.
        assertFalse(activity.findViewById(R.id.mti_mode_geyser_24_hr).isSelected());
        saveMode(activity);

        ArrayList<SHDevTimerBean> stored = context.getSHDevTimerList(PLUG);
        assertEquals(3, stored.size());
        assertEquals(1, stored.get(0).sceneType);
        // The morning wheel starts at 4, so index 1 picked above is stored as hour "5".
        assertEquals("5", stored.get(1).devTimerActionList.get(0).hour);
        Activity again = open();
        assertEquals(again.getString(R.string.work_mode_geyser_mode), modeName(again));
        assertTrue(again.findViewById(R.id.mti_mode_geyser_morning).isSelected());
        assertFalse(again.findViewById(R.id.mti_mode_geyser_24_hr).isSelected());
    }

    @Test
    public void resetBringsBackTheModesDefaultRules() {
        Activity activity = open();
        row(activity.findViewById(R.id.rv_work_mode), 0).performClick();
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
