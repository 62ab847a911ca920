/*
 * Robolectric tests of making, editing, running, renaming and deleting linkages through the link
 * tab, a device's linkage list and the editor. Every test starts logged in with one device added
 * by setUp. The private step methods chain: editor opens the add row and picks a trigger type,
 * withPlugOn fills the then-part, saveAs goes through naming and returns the detail, and edit
 * reopens the editor. Screens are built by hand from intents recorded on the application's shadow,
 * and assertions read bar-joined view texts and the context's device and linkage lists.
 */
package com.jaltatia.ipc.ui.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.linkage.ui.LinkageDetailAdapter;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.core.StandInCloud;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageJNI;
import com.jaltatia.ipc.ui.device.linkage.DeviceLinkageActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.tphome.AppRun;
import com.jaltatia.tphome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Linkages from the link tab, against the stand-in with the smart plug added to the account. */
@RunWith(RobolectricTestRunner.class)
public class LinkageFlowTest {

    /**
     * Device ids used where the context and StandInCloud take a uuid, as opposed to the codes
     * passed to devReqAddDeviceByQRCode.
     */
    private static final String PANEL = "uuid-50c7bf000001";
    private static final String PLUG = "uuid-50c7bf000002";

    private Application app;
    private SHAppContext context;

    @Before
    public void setUp() {
        // Each test starts with the app initialised, the demo account logged in and one device
        // added by code. Each request is idled so it completes before the next, and tests needing
        // more devices add them the same way.
        app = RuntimeEnvironment.getApplication();
        IpcApplication.instance.initApp();
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.cloudReqLogin("demo@example.com", "Demo1234");
        idle();
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-02", "demo@example.com", "demo", 0);
        idle();
    }

    @Test
    public void manualLinkageIsMadeInTheEditorAndListedOnTheTab() {
        makeInEditor();
        // The tab lists the saved linkage by its name. The stored linkage has type 0 for a manual
        // trigger, and its first action's first attribute holds "1", the on setting picked in
        // withPlugOn.
        assertTrue(texts(linkTab().getWindow().getDecorView()).contains("|Plug on|"));
        LinkageItemBean saved = context.getLinkageList(true).get(0);
        assertEquals(0, saved.linkageType);
        assertEquals("1", saved.linkageThenBean.actionList.get(0).listAttribute.get(0).value);
    }

    @Test
    public void keyThenMotionSensorTriggerIsSavedAndListed() {
        // Two more devices are added before the key linkage is made; the edit later picks "Body
        // sensor" from the trigger picker.
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-01", "demo@example.com", "demo", 0);
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-05", "demo@example.com", "demo", 0);
        idle();
        LinkageDetailActivity detail = keyTurnsThePlugOn();
        assertTrue(texts(linkTab().getWindow().getDecorView()).contains("|Key|"));
        LinkageItemBean saved = context.getLinkageList(true).get(0);
        // A device trigger saves as type 2, with the chosen button stored as resource "102".
        assertEquals(2, saved.linkageType);
        assertEquals("102", saved.linkageIfBean.listIFAction.get(0).resource);
        // edited: the trigger becomes the motion sensor, no one moving for 5 minutes
        detail.findViewById(R.id.tv_linkage_detail_edit).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_device);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Body sensor");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5 min");
        ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        next(LinkageDetailActivity.class);
        saved = context.getLinkageList(true).get(0);
        assertEquals(2, saved.linkageType);
        // The 5 min choice is stored as 300 in iDelay, that is 5 × 60 seconds.
        assertEquals(300, saved.linkageIfBean.listIFAction.get(0).iDelay);
        assertEquals("2", saved.linkageIfBean.listIFAction.get(0).value1);
    }

    @Test
    public void theEditorsTestButtonRunsTheActionsAndShowsTheirResults() {
        // The test button runs the editor's actions without saving. The results start with the
        // success title, the plug's first switch is 1 in the context, and the linkage list stays
        // empty.
        LinkAddOrEditActivity editor = withPlugOn(editor(R.id.layout_type_manual));
        editor.findViewById(R.id.tv_test_link).performClick();
        idle();
        LinkageTestActivity test = next(LinkageTestActivity.class);
        RecyclerView rows = test.findViewById(R.id.rv_test_linkage);
        layout(rows);
        assertTrue(texts(rows).startsWith(test.getString(R.string.linkage_exec_succeed) + "|"));
        // the device's name and its action's status read as words
        assertTrue(texts(rows), texts(rows).contains("|Smart plug on|"));
        assertEquals(1, context.getDeviceList(true).get(0).switchStatus[0]);
        assertTrue(context.getLinkageList(true).isEmpty());
    }

    @Test
    public void saveErrorsOfAnEditedLinkage() {
        // The panel is added so a second linkage can take its button. Three save failures of an
        // edited linkage then follow in turn, each tip dismissed with AppRun.tapDialog(2).
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-01", "demo@example.com", "demo", 0);
        idle();
        LinkageDetailActivity detail = makeInEditor();
        // The saved linkage is reused to build a second one. With linkageId set to 0 it is saved
        // again as Other, triggered by the panel's resource 102, while id keeps the first
        // linkage's id for later lookups.
        LinkageItemBean other = context.getLinkageList(true).get(0);
        long id = other.linkageId;
        LinkageIfBean.IFAction button2 = new LinkageIfBean.IFAction();
        button2.uuid = PANEL;
        button2.resource = "102";
        other.linkageId = 0;
        other.linkageName = "Other";
        // The chained assignment sets both the linkage type and the trigger's ifType to 2, the
        // device-trigger type.
        other.linkageType = other.linkageIfBean.ifType = 2;
        other.linkageIfBean.listIFAction = new ArrayList<>(Collections.singletonList(button2));
        context.reqAddOrUpdateLinkage(other, new LinkageJNI().getJniPointer(), false);
        idle();
        // -83044: the button already runs "Other"; cover takes it over
        LinkAddOrEditActivity editor = edit(detail);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_device);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Panel switch");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Button 2");
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        // Saving the first linkage with the same button raises the conflict tip naming Button 2.
        // Confirming moves resource 102 to the first linkage and leaves the second listed linkage
        // with no trigger actions.
        assertEquals(editor.getString(R.string.linkage_key_conflict_force_cover_single_click, "Button 2"), tipsTitle());
        AppRun.tapDialog(2);
        assertEquals("102", context.getLinkageById(id).linkageIfBean.listIFAction.get(0).resource);
        assertTrue(context.getLinkageList(true).get(1).linkageIfBean.listIFAction.isEmpty());
        // -83017: the plug left the account meanwhile; re-edit drops its action
        detail = next(LinkageDetailActivity.class);
        editor = edit(detail);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_manual);
        context.devReqRemoveDevice(PLUG);
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        reeditDropsThePlug(editor);
        // -83019: deleted meanwhile, saved as new; -83021: but 256 linkages are there already
        editor = edit(detail);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_manual);
        context.reqDeleteLinkage(id);
        // i runs from 1 to 255, so Other plus 255 fillers make 256 stored linkages. Saving the
        // deleted linkage as new then hits the limit that linkage_max_num is formatted with.
        for (int i = 1; i < 256; i++) {
            LinkageItemBean filler = new LinkageItemBean();
            filler.linkageName = "Filler " + i;
            context.reqAddOrUpdateLinkage(filler, new LinkageJNI().getJniPointer(), false);
        }
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertEquals(editor.getString(R.string.linkage_detail_no_exist), tipsTitle());
        AppRun.tapDialog(2);
        assertEquals(editor.getString(R.string.linkage_max_num, 256), tipsTitle());
        AppRun.tapDialog(2);
        // After the limit tip the user lands on MainActivity with TAB_INDEX_EXTRA 1, the index
        // linkTab uses for the link tab.
        assertEquals(1, next(MainActivity.class).getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, -1));
    }

    private void reeditDropsThePlug(LinkAddOrEditActivity editor) {
        // The device-deleted tip must come first; once it is dismissed the editor's list is laid
        // out so its rows can be counted.
        assertEquals(editor.getString(R.string.linkage_reedit_for_device_deleted), tipsTitle());
        AppRun.tapDialog(2);
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        // With the plug's action dropped the list holds 4 rows, and no text in it names the plug.
        assertEquals(4, list.getChildCount());
        assertFalse(texts(list).contains("Smart plug"));
    }

    @Test
    public void savedAsNewAfterADeleteElsewhereTheReeditDropsTheDeviceGoneMeanwhile() {
        // Both the linkage and the plug disappear while the editor is open. The save reports the
        // missing linkage first, then the re-edit for the removed device.
        LinkageDetailActivity detail = makeInEditor();
        LinkAddOrEditActivity editor = edit(detail);
        context.reqDeleteLinkage(context.getLinkageList(true).get(0).linkageId);
        context.devReqRemoveDevice(PLUG);
        idle();
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertEquals(editor.getString(R.string.linkage_detail_no_exist), tipsTitle());
        AppRun.tapDialog(2);
        reeditDropsThePlug(editor);
    }

    @Test
    public void aDevicesLinkagesFromTheHomeTab() {
        makeInEditor();
        // The main screen opens without TAB_INDEX_EXTRA, so the plug's row is reached from the
        // home tab, then its control screen and then its linkage list.
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        tapText(home.getWindow().getDecorView(), "Smart plug");
        AccessoryControlActivity device = next(AccessoryControlActivity.class);
        device.findViewById(R.id.accessory_control_linkage_tv).performClick();
        idle();
        DeviceLinkageActivity linkages = next(DeviceLinkageActivity.class);
        RecyclerView list = linkages.findViewById(R.id.recycle_device_linkage_list);
        layout(list);
        assertTrue(texts(linkages.getWindow().getDecorView()).contains("|Plug on|"));
        // The row's action button runs the linkage, shown by the success toast and the plug's
        // first switch turning 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linkage_item_action_btn).performClick();
        idle();
        assertEquals(linkages.getString(R.string.linkage_execute_suc), AppRun.toast());
        assertEquals(1, context.getDeviceList(true).get(0).switchStatus[0]);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Clicking the row opens the detail, with the linkage id in the LINKAGE_ARGS_LINKAGE_ID
        // extra.
        assertEquals(context.getLinkageList(true).get(0).linkageId, next(LinkageDetailActivity.class).getIntent().getLongExtra("LINKAGE_ARGS_LINKAGE_ID", 0));
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press shows a popup; clicking its content and then tapDialog(2) leaves the
        // context with no linkages.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        idle();
        AppRun.tapDialog(2);
        assertTrue(context.getLinkageList(true).isEmpty());
        layout(list);
        // With no linkages left, position 0 holds the add button, which starts MainActivity on tab
        // index 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linkage_add_btn).performClick();
        assertEquals(1, next(MainActivity.class).getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, -1));
    }

    @Test
    public void aTimingTriggerWithItsTimeAndRepeatDays() {
        LinkAddOrEditActivity editor = editor(R.id.layout_type_timing);
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        // Option one of the timing row opens a wheel picker. Position 7 of its first wheel is
        // saved below as iHour 7.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_if_option_one).performClick();
        WheelDataSource picker = (WheelDataSource) ShadowDialog.getLatestDialog();
        picker.getWheelPickers().get(0).setSelectedItemPosition(7);
        picker.findViewById(R.id.wheel_picker_confirm).performClick();
        idle();
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_if_option_two).performClick();
        idle();
        LinkWeekRepeatActivity repeat = next(LinkWeekRepeatActivity.class);
        RecyclerView days = repeat.findViewById(R.id.recyclerview_weekdays);
        layout(days);
        // Positions 0 and 2 are ticked and saved as listIfDay [1, 3], each position plus one, with
        // ifRepeatType 2.
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        repeat.onBackPressed();
        // The repeat screen's result code and intent are passed back to the editor by hand through
        // receiveResult, paired with the intent the editor started for result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        idle();
        saveAs(withPlugOn(editor), "Morning");
        LinkageItemBean saved = context.getLinkageList(true).get(0);
        // A timing trigger saves as type 1.
        assertEquals(1, saved.linkageType);
        assertEquals(7, saved.linkageIfBean.iHour);
        assertEquals(2, saved.linkageIfBean.ifRepeatType);
        assertEquals("[1, 3]", saved.linkageIfBean.listIfDay.toString());
    }

    @Test
    public void theTabAddsASecondLinkageUnderANameNotTaken() {
        makeInEditor();
        // With one linkage already listed, the tab's link_fragment_add_tv starts the second one.
        linkTab().findViewById(R.id.link_fragment_add_tv).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        trigger(editor, R.id.tv_select_trigger, R.id.layout_type_manual);
        withPlugOn(editor).findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        LinkSetNameActivity naming = next(LinkSetNameActivity.class);
        TPCommonEditTextCombine name = naming.findViewById(R.id.tpedit_name);
        name.setText("Plug on");
        naming.findViewById(R.id.tv_save_name).performClick();
        idle();
        // Reusing "Plug on" shows the name-taken hint under the field and saves nothing. A new
        // name then makes the second linkage.
        assertEquals(naming.getString(R.string.common_name_exist_use_other_name), name.getUnderHintTv().getText().toString());
        assertEquals(1, context.getLinkageList(true).size());
        name.setText("Plug again");
        naming.findViewById(R.id.tv_save_name).performClick();
        idle();
        assertEquals(2, context.getLinkageList(true).size());
    }

    @Test
    public void theTabRunsAManualLinkage() {
        makeInEditor();
        // The plug's first switch starts at 0, and one run of the manual linkage sets it to 1.
        assertEquals(0, context.getDeviceList(true).get(0).switchStatus[0]);
        linkTab().findViewById(R.id.linkage_item_action_btn).performClick();
        idle();
        assertEquals(1, context.getDeviceList(true).get(0).switchStatus[0]);
        // the plug lost its power: the run's results page shows its action failed
        StandInCloud.get().setOnline(PLUG, false);
        linkTab().findViewById(R.id.linkage_item_action_btn).performClick();
        idle();
        // Unlike the first run, this one starts LinkageExecActivity. Its rows begin with the
        // failed title followed by a bar.
        LinkageExecActivity results = next(LinkageExecActivity.class);
        RecyclerView rows = results.findViewById(R.id.rv_test_linkage);
        layout(rows);
        assertTrue(texts(rows).startsWith(results.getString(R.string.linkage_exec_failed) + "|"));
    }

    @Test
    public void aLongPressOnTheTabDeletesTheLinkage() {
        makeInEditor();
        RecyclerView list = linkTab().findViewById(R.id.link_fragment_list);
        layout(list);
        // A long press opens a select dialog; confirming it deletes the only linkage.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_confirm_tv).performClick();
        idle();
        assertTrue(context.getLinkageList(true).isEmpty());
    }

    @Test
    public void theTabShowsALinkageSavedRenamedOrDeletedOnReturn() {
        // The controller is kept so the main screen can be paused and resumed as on a return from
        // the screens pushed above it. TAB_INDEX_EXTRA 1 opens it on the link tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.TAB_INDEX_EXTRA, 1)).setup();
        idle();
        main.get().findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        trigger(editor, R.id.tv_select_trigger, R.id.layout_type_manual);
        LinkageDetailActivity detail = saveAs(withPlugOn(editor), "Plug on");
        // After each resume cycle the tab must show the current name: first the saved "Plug on",
        // then "Evening" after the rename.
        main.pause().stop().restart().start().resume();
        idle();
        assertTrue(texts(main.get().getWindow().getDecorView()).contains("|Plug on|"));
        rename(detail, "Evening");
        main.pause().stop().restart().start().resume();
        idle();
        assertTrue(texts(main.get().getWindow().getDecorView()).contains("|Evening|"));
        // deleted on another screen, then the tab is shown again by switching tabs
        context.reqDeleteLinkage(context.getLinkageList(true).get(0).linkageId);
        main.get().findViewById(R.id.main_activity_tab_home_layout).performClick();
        idle();
        main.get().findViewById(R.id.main_activity_tab_link_layout).performClick();
        idle();
        assertFalse(texts(main.get().getWindow().getDecorView()).contains("|Evening|"));
    }

    @Test
    public void theDetailRenamesTheLinkage() {
        LinkageDetailActivity detail = makeInEditor();
        rename(detail, "Evening");
        assertEquals("Evening", context.getLinkageList(true).get(0).linkageName);
    }

    @Test
    public void saveAsksForATriggerADeviceAndItsStateAndADeviceIsRemoved() {
        // Saving with no trigger asks for one, and with a trigger but no device asks for a device.
        // Once a device is chosen but its state is not set, saving starts no screen and the state
        // view at position 3 shows as selected.
        linkTab().findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(editor.getString(R.string.linkage_select_trigger_please)));
        trigger(editor, R.id.tv_select_trigger, R.id.layout_type_manual);
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(editor.getString(R.string.linkage_select_one_device)));
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Smart plug");
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        layout(list);
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_light_status_one).isSelected());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Removing the device turns position 3 back into the add row of type TYPE_ADD.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_remove_device).performClick();
        idle();
        layout(list);
        assertFalse(texts(list).contains("Smart plug"));
        assertEquals(LinkageDetailAdapter.TYPE_ADD, list.findViewHolderForAdapterPosition(3).getItemViewType());
    }

    @Test
    public void theEditorShowsOnlyTheViewsOfItsTriggerAndActions() {
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-01", "demo@example.com", "demo", 0);
        idle();
        linkTab().findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        // Groups of view ids that AppRun.assertShown checks together on the trigger row.
        int[] type = {R.id.layout_if_type, R.id.iv_selected_icon, R.id.tv_selected_type};
        int[] options = {R.id.view_if_option_one, R.id.view_if_option_two};
        // no trigger: only the row that asks for one; no header offers a device yet
        AppRun.assertShown(row(list, 0), false, R.id.linkage_group_add_device_tv);
        // Before any trigger is picked, the trigger row shows only tv_select_trigger. A manual
        // trigger shows the type views, and timing and device triggers also show the options.
        AppRun.assertShown(row(list, 1), true, R.id.tv_select_trigger);
        AppRun.assertShown(row(list, 1), false, type);
        AppRun.assertShown(row(list, 1), false, options);
        AppRun.assertShown(row(list, 2), false, R.id.linkage_group_add_device_tv);
        trigger(editor, R.id.tv_select_trigger, R.id.layout_type_manual);
        AppRun.assertShown(row(list, 1), true, type);
        AppRun.assertShown(row(list, 1), false, options);
        AppRun.assertShown(row(list, 1), false, R.id.tv_select_trigger);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_timing);
        AppRun.assertShown(row(list, 1), true, options);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_device);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Panel switch");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Button 2");
        AppRun.assertShown(row(list, 1), true, type);
        AppRun.assertShown(row(list, 1), true, options);
        // the plug set on: the Then header offers another device, the If header still none
        withPlugOn(editor);
        AppRun.assertShown(row(list, 0), false, R.id.linkage_group_add_device_tv);
        AppRun.assertShown(row(list, 2), true, R.id.linkage_group_add_device_tv);
        // its switch's dialog marks the stored setting only
        row(list, 3).findViewById(R.id.view_light_status_one).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppRun.assertShown(dialog, true, R.id.iv_switch_on);
        AppRun.assertShown(dialog, false, R.id.iv_switch_no_set, R.id.iv_switch_off, R.id.iv_switch_toggle);
    }

    @Test
    public void anOfflineActionDeviceShowsNoSwitchRows() {
        LinkageDetailActivity detail = makeInEditor();
        // The plug goes offline after saving, so the reopened editor's action row shows the
        // offline icon in place of the switch state.
        StandInCloud.get().setOnline(PLUG, false);
        RecyclerView list = edit(detail).findViewById(R.id.recyclerview_create_linkage);
        AppRun.assertShown(row(list, 3), true, R.id.iv_dev_offline);
        AppRun.assertShown(row(list, 3), false, R.id.view_light_status_one);
    }

    /** An offline trigger device's warning hides its state row; a timing trigger then shows both rows and no warning. */
    @Test
    public void aTimingTriggerReplacingAnOfflineTriggerDeviceShowsBothRows() {
        context.devReqAddDeviceByQRCode("50-C7-BF-00-00-01", "demo@example.com", "demo", 0);
        idle();
        LinkageDetailActivity detail = keyTurnsThePlugOn();
        StandInCloud.get().setOnline(PANEL, false);
        LinkAddOrEditActivity editor = edit(detail);
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        AppRun.assertShown(row(list, 1), true, R.id.tv_if_device_abnormal);
        AppRun.assertShown(row(list, 1), false, R.id.view_if_option_two);
        trigger(editor, R.id.layout_if_type, R.id.layout_type_timing);
        AppRun.assertShown(row(list, 1), true, R.id.view_if_option_one, R.id.view_if_option_two);
        AppRun.assertShown(row(list, 1), false, R.id.tv_if_device_abnormal);
    }

    @Test
    public void theDevicePickerMarksAnOfflineDevice() {
        // The plug is offline before the editor opens, so its entry in the device picker carries
        // an Offline label.
        StandInCloud.get().setOnline(PLUG, false);
        tapText(row(editor(R.id.layout_type_manual).findViewById(R.id.recyclerview_create_linkage), 3), "Add device");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|Offline|"));
    }

    // ---- the user's steps ----

    /** Add row, trigger manual, the plug switched on, next, named "Plug on", saved. */
    private LinkageDetailActivity makeInEditor() {
        LinkAddOrEditActivity editor = editor(R.id.layout_type_manual);
        return saveAs(withPlugOn(editor), "Plug on");
    }

    /** The panel's button 2 as the trigger, the plug switched on, saved as "Key". */
    private LinkageDetailActivity keyTurnsThePlugOn() {
        LinkAddOrEditActivity editor = editor(R.id.layout_type_device);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Panel switch");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Button 2");
        return saveAs(withPlugOn(editor), "Key");
    }

    /** The link tab's add row, then the trigger row and the given trigger type. */
    private LinkAddOrEditActivity editor(int triggerType) {
        linkTab().findViewById(R.id.linkage_add_btn).performClick();
        idle();
        LinkAddOrEditActivity editor = next(LinkAddOrEditActivity.class);
        // tv_select_trigger is what the trigger row offers before any trigger is picked; later
        // changes click layout_if_type instead.
        trigger(editor, R.id.tv_select_trigger, triggerType);
        return editor;
    }

    /** The trigger row's view, then a trigger type in the type picker. */
    private static void trigger(LinkAddOrEditActivity editor, int rowView, int triggerType) {
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        layout(list);
        // Position 1 holds the trigger row in every test here. The list is laid out first so that
        // position's view holder exists.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(rowView).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(triggerType).performClick();
        idle();
    }

    /** The then-part: the plug added and its switch set on. */
    private LinkAddOrEditActivity withPlugOn(LinkAddOrEditActivity editor) {
        RecyclerView list = editor.findViewById(R.id.recyclerview_create_linkage);
        // Position 3 starts as the add-device row, and the picker dialog that opens lists devices
        // by name.
        tapText(row(list, 3), "Add device");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Smart plug");
        layout(list);
        // Clicking the state view opens the switch dialog, where layout_switch_on stores the on
        // setting.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_light_status_one).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_switch_on).performClick();
        idle();
        return editor;
    }

    /** The detail's name row, the new name typed, saved. */
    private void rename(LinkageDetailActivity detail, String name) {
        detail.findViewById(R.id.tv_linkage_detail_name).performClick();
        idle();
        named(name);
    }

    /** The naming page that opened, the name typed, saved. */
    private LinkSetNameActivity named(String name) {
        LinkSetNameActivity naming = next(LinkSetNameActivity.class);
        ((TPCommonEditTextCombine) naming.findViewById(R.id.tpedit_name)).setText(name);
        naming.findViewById(R.id.tv_save_name).performClick();
        idle();
        return naming;
    }

    /** Next, the name typed, saved: the detail page of the saved linkage. */
    private LinkageDetailActivity saveAs(LinkAddOrEditActivity editor, String name) {
        editor.findViewById(R.id.title_bar_right_tv).performClick();
        idle();
        LinkSetNameActivity naming = named(name);
        // The naming screen's result is passed back to the editor by hand, after which the editor
        // starts the detail screen that next builds.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        idle();
        return next(LinkageDetailActivity.class);
    }

    // ---- helpers ----

    private static String tipsTitle() {
        // Title of the tips dialog that AppRun.tipsDialog returns.
        return ((TextView) AppRun.tipsDialog().findViewById(R.id.dialog_tips_title_tv)).getText().toString();
    }

    private LinkAddOrEditActivity edit(LinkageDetailActivity detail) {
        detail.findViewById(R.id.tv_linkage_detail_edit).performClick();
        idle();
        return next(LinkAddOrEditActivity.class);
    }

    private MainActivity linkTab() {
        // TAB_INDEX_EXTRA 1 selects the link tab, and each call builds a new MainActivity.
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.TAB_INDEX_EXTRA, 1));
    }

    private <T extends Activity> T next(Class<T> type) {
        // Takes a started intent from the application's shadow, so a screen is consumed once. A
        // missing or different screen fails the test before anything is built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and idle then lets the screen's first requests
        // complete.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out before reading a holder, since findViewHolderForAdapterPosition only
        // finds rows that are laid out.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View view) {
        // A fixed exact size of 1080 by 1920 lets the RecyclerView lay out its children without a
        // real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Clicks the clickable view that holds the text. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the text to the nearest ancestor with a click listener, since the listener
        // may sit on a container rather than on the text.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Unlike HomeRun.find, this also matches views that are not visible. It returns the first
        // exact text match, depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins the texts of visible TextViews depth first, each followed by a bar, so "|name|"
     * matches one whole text. The first text has no bar before it, which is why results checks use
     * startsWith(title + "|"). A hidden view adds nothing for itself or its children.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void idle() {
        // Runs the main looper's tasks due within the next two seconds, covering posted work and
        // short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
