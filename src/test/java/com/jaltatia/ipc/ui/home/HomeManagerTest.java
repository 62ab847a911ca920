/*
 * Walks the home and room management screens as a user would. The home tab's home picker leads to
 * the home list, a home's row leads to its room list, and long presses lead to deletion. Setup
 * runs straight through SHAppContext requests, and each test checks the stored homes and rooms
 * and, after going back to the main screen, the home name, room tabs and shown devices. When a
 * home with devices is deleted and only one other home exists, the room chooser opens directly;
 * with two other homes, a home chooser comes first.
 */
package com.jaltatia.ipc.ui.home;

import static com.jaltatia.ipc.ui.home.HomeRun.*;
import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Homes and rooms, managed from the home tab's home picker, with what they change shown on the
 * home tab afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeManagerTest {

    /**
     * The new home's result goes back to the home list, which shows a "created" dialog; once that
     * is dismissed, both the list and the main screen's home popup contain Office.
     */
    @Test
    public void createHome() {
        login(PLUG);
        ActivityController<MainActivity> main = main();
        HomeManagerHomeBrowseActivity browse = homes(main.get());
        assertTrue(shows(browse, "My Home"));
        browse.findViewById(R.id.home_manager_browse_add_btn).performClick();
        HomeManagerHomeRenameActivity create = next(HomeManagerHomeRenameActivity.class);
        enter(create, R.id.rename_edit_text, "Office");
        create.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        returnResult(create, browse);
        assertEquals("Office created", dialogTitle());
        tapDialog(TipsDialog.BUTTON_CANCEL);
        assertTrue(shows(browse, "Office"));
        back(main);
        main.get().findViewById(R.id.home_name_layout).performClick();
        assertNotNull(find(popup(), "Office"));
    }

    /**
     * An empty name and the existing name My Home are each refused with a message on the same
     * screen, and the account still has one home.
     */
    @Test
    public void homeNameIsChecked() {
        SHAppContext ctx = login(PLUG);
        homes(main().get()).findViewById(R.id.home_manager_browse_add_btn).performClick();
        HomeManagerHomeRenameActivity create = next(HomeManagerHomeRenameActivity.class);
        create.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertTrue(shows(create, "Please enter the name."));
        enter(create, R.id.rename_edit_text, "My Home");
        create.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertTrue(shows(create, "The name already exists. Please use another name."));
        assertEquals(1, ctx.getHomeList(true).size());
    }

    @Test
    public void renameHome() {
        SHAppContext ctx = login(PLUG);
        ActivityController<MainActivity> main = main();
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main.get()), "My Home");
        // The room list's title bar icon opens the same rename screen that is used to create
        // homes.
        rooms.findViewById(R.id.title_bar_right_iv).performClick();
        HomeManagerHomeRenameActivity rename = next(HomeManagerHomeRenameActivity.class);
        enter(rename, R.id.rename_edit_text, "Cottage");
        rename.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertTrue(rename.isFinishing());
        assertNotNull(home(ctx, "Cottage"));
        back(main);
        assertEquals("Cottage", ((TextView) main.get().findViewById(R.id.home_name_tv)).getText().toString());
    }

    @Test
    public void renamingADeletedHomeShowsTheNotice() {
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddHome("Office");
        idle(0);
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main().get()), "Office");
        rooms.findViewById(R.id.title_bar_right_iv).performClick();
        HomeManagerHomeRenameActivity rename = next(HomeManagerHomeRenameActivity.class);
        // The home is deleted while the rename screen is open, so the save meets a home that no
        // longer exists; confirming the notice leads back to the home list.
        ctx.cloudReqDeleteHomeGroup(home(ctx, "Office").id);
        idle(0);
        enter(rename, R.id.rename_edit_text, "Cottage");
        rename.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertEquals(rename.getString(R.string.operation_fail_for_home_deleted), dialogTitle());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        next(HomeManagerHomeBrowseActivity.class);
    }

    @Test
    public void deleteEmptyHome() {
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddHome("Office");
        idle(0);
        HomeManagerHomeBrowseActivity browse = homes(main().get());
        deleteRow(browse, "Office");
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        idle(0);
        assertNull(home(ctx, "Office"));
        assertFalse(shows(browse, "Office"));
    }

    @Test
    public void deleteHomeWithDevicesMovesThemFirst() {
        SHAppContext ctx = login(PANEL, PLUG);
        ctx.cloudReqAddHome("Office");
        idle(0);
        ctx.cloudReqAddRoom(home(ctx, "Office").id, 3, "Kitchen");
        idle(0);
        ActivityController<MainActivity> main = main();
        deleteRow(homes(main.get()), "My Home");
        assertEquals(String.format(app().getString(R.string.home_manager_delete_dialog_has_device), 2), dialogTitle());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        HomeManagerMoveDevChooseRoomActivity move = next(HomeManagerMoveDevChooseRoomActivity.class);
        row(move, "Kitchen").performClick();
        move.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        idle(0);
        next(HomeManagerHomeBrowseActivity.class);
        HomeBean office = home(ctx, "Office");
        assertEquals(1, ctx.getHomeList(true).size());
        assertEquals(2, office.roomList.get(0).deviceList.size());
        back(main);
        assertEquals("Office", ((TextView) main.get().findViewById(R.id.home_name_tv)).getText().toString());
        assertTrue(shows(main.get(), "Smart plug"));
    }

    @Test
    public void withMoreHomesTheTargetHomeIsChosenFirst() {
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddHome("Office");
        ctx.cloudReqAddHome("Cottage");
        idle(0);
        ctx.cloudReqAddRoom(home(ctx, "Cottage").id, 2, "Bedroom");
        idle(0);
        deleteRow(homes(main().get()), "My Home");
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        HomeManagerMoveDevChooseHomeActivity chooseHome = next(HomeManagerMoveDevChooseHomeActivity.class);
        // The home being deleted is left out of the target homes; with two others, the home
        // chooser comes first, then Bedroom in Cottage takes the plug.
        assertFalse(shows(chooseHome, "My Home"));
        row(chooseHome, "Cottage").performClick();
        HomeManagerMoveDevChooseRoomActivity move = next(HomeManagerMoveDevChooseRoomActivity.class);
        row(move, "Bedroom").performClick();
        move.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertNull(home(ctx, "My Home"));
        assertEquals(1, home(ctx, "Cottage").deviceList.size());
    }

    /**
     * Picking the Kitchen icon fills the name field with Kitchen. The room is stored with iconType
     * 3, the same number other tests pass to cloudReqAddRoom for Kitchen, and it appears as tab 1.
     */
    @Test
    public void addRoomWithAnIcon() {
        SHAppContext ctx = login(PLUG);
        ActivityController<MainActivity> main = main();
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main.get()), "My Home");
        rooms.findViewById(R.id.home_manager_browse_add_btn).performClick();
        HomeManagerRoomAddActivity add = next(HomeManagerRoomAddActivity.class);
        row(add, "Kitchen").performClick();
        assertEquals("Kitchen", ((TPCommonEditTextCombine) add.findViewById(R.id.room_icon_name_edit)).getText());
        add.findViewById(R.id.room_icon_confirm_tv).performClick();
        HomeManagerRoomSettingActivity setting = next(HomeManagerRoomSettingActivity.class);
        setting.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        returnResult(setting, add);
        next(HomeManagerRoomBrowseActivity.class);
        RoomBean kitchen = home(ctx, "My Home").getRoomByName("Kitchen");
        assertEquals(3, kitchen.iconType);
        back(main);
        TabLayout tabs = main.get().findViewById(R.id.home_room_tab);
        assertEquals("Kitchen", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void roomNameIsCheckedAgainstTheHomesRooms() {
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddRoom(home(ctx, "My Home").id, 3, "Kitchen");
        idle(0);
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main().get()), "My Home");
        rooms.findViewById(R.id.home_manager_browse_add_btn).performClick();
        HomeManagerRoomAddActivity add = next(HomeManagerRoomAddActivity.class);
        enter(add, R.id.room_icon_name_edit, "Kitchen");
        add.findViewById(R.id.room_icon_confirm_tv).performClick();
        assertTrue(shows(add, add.getString(R.string.common_name_exist)));
        // A duplicate room name shows the common name-exists message, and next(0) returning null
        // shows that no setting screen was started.
        assertNull(next(0));
    }

    @Test
    public void renameRoomAndChangeItsIcon() {
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddRoom(home(ctx, "My Home").id, 3, "Kitchen");
        idle(0);
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main().get()), "My Home");
        row(rooms, "Kitchen").performClick();
        // The setting screen is held as a controller so that reopen can run it again after the
        // rename, and the new name can then be read from it.
        ActivityController<HomeManagerRoomSettingActivity> setting = open(HomeManagerRoomSettingActivity.class);
        setting.get().findViewById(R.id.room_setting_name_layout).performClick();
        HomeManagerRoomRenameActivity rename = next(HomeManagerRoomRenameActivity.class);
        enter(rename, R.id.room_icon_name_edit, "Pantry");
        rename.findViewById(R.id.room_icon_confirm_tv).performClick();
        idle(0);
        reopen(setting);
        assertTrue(shows(setting.get(), "Pantry"));
        setting.get().findViewById(R.id.room_setting_icon_layout).performClick();
        rename = next(HomeManagerRoomRenameActivity.class);
        row(rename, "Gym").performClick();
        rename.findViewById(R.id.room_icon_confirm_tv).performClick();
        idle(0);
        // The Gym icon is stored as iconType 11.
        assertEquals(11, home(ctx, "My Home").getRoomByName("Pantry").iconType);
    }

    @Test
    public void deleteRoomWithDevicesAfterConfirming() {
        SHAppContext ctx = login(PLUG);
        HomeBean myHome = home(ctx, "My Home");
        ctx.cloudReqAddRoom(myHome.id, 3, "Kitchen");
        // The plug is moved into Kitchen first, so the room being deleted holds a device and the
        // delete dialog warns about it.
        idle(0);
        java.util.ArrayList<String> plug = new java.util.ArrayList<>();
        plug.add(myHome.deviceList.get(0).uuid);
        ctx.cloudReqMoveDevice(plug, myHome.id, home(ctx, "My Home").getRoomByName("Kitchen").id);
        idle(0);
        ActivityController<MainActivity> main = main();
        HomeManagerRoomBrowseActivity rooms = rooms(homes(main.get()), "My Home");
        deleteRow(rooms, "Kitchen");
        assertEquals(rooms.getString(R.string.home_manager_delete_dialog_room_has_device), dialogTitle());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        idle(0);
        // Deleting the room keeps the plug in the home: the tab bar drops to one tab and the home
        // tab still shows Smart plug.
        assertFalse(home(ctx, "My Home").hasRoom());
        back(main);
        assertEquals(1, ((TabLayout) main.get().findViewById(R.id.home_room_tab)).getTabCount());
        assertTrue(shows(main.get(), "Smart plug"));
    }

    // ---- the user's steps ----

    static HomeManagerHomeBrowseActivity homes(MainActivity main) {
        // Opens the home picker popup, then its manage item.
        main.findViewById(R.id.home_name_layout).performClick();
        popup().findViewById(R.id.home_select_manage_tv).performClick();
        idle(0);
        return next(HomeManagerHomeBrowseActivity.class);
    }

    static HomeManagerRoomBrowseActivity rooms(HomeManagerHomeBrowseActivity homes, String home) {
        row(homes, home).performClick();
        return next(HomeManagerRoomBrowseActivity.class);
    }

    /** Long press on the row, then the menu's delete item. */
    static void deleteRow(Activity activity, String text) {
        row(activity, text).performLongClick();
        popup().performClick();
        idle(0);
    }

    /**
     * Writes the text into the combined field directly rather than typing it.
     */
    static void enter(Activity activity, int id, String text) {
        ((TPCommonEditTextCombine) activity.findViewById(id)).setText(text);
    }

    /**
     * Title of the most recent tips dialog, used to check confirm prompts and notices.
     */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_title_tv)).getText().toString();
    }
}
