/*
 * Sorts rooms or device categories on the group-manager screen by sending raw touch events to its
 * list, then saves with the title bar button. It checks the new order in the home that
 * SHAppContext stores and, for rooms, on the main screen's room tabs. sortScreen reaches the
 * screen through the home tab's menu, and drag finds rows by their text, which carries a count in
 * parentheses.
 */
package com.jaltatia.ipc.ui.home;

import static com.jaltatia.ipc.ui.home.HomeRun.*;
import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rooms and device categories sorted by dragging their handles, opened from the home tab's
 * grouping menu; the saved order is the order of the home tab's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerSortTest {

    @Test
    public void dragARoomUpAndSave() {
        SHAppContext ctx = login(PLUG);
        String homeId = home(ctx, "My Home").id;
        ctx.cloudReqAddRoom(homeId, 3, "Kitchen");
        ctx.cloudReqAddRoom(homeId, 4, "Study");
        idle(0);
        ActivityController<MainActivity> main = main();
        GroupManagerSortActivity sort = sortScreen(main.get());
        // Study's row is dragged onto Kitchen's place, so Study becomes the first stored room and
        // tab 1 on the home tab.
        drag(sort, "Study(0)", "Kitchen(0)");
        sort.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertTrue(sort.isFinishing());
        assertEquals("Study", home(ctx, "My Home").roomList.get(0).name);
        back(main);
        assertEquals("Study", ((TabLayout) main.get().findViewById(R.id.home_room_tab)).getTabAt(1).getText().toString());
    }

    @Test
    public void aHomeWithoutRoomsSavesItsCategoryOrder() {
        SHAppContext ctx = login(PANEL, PLUG);
        GroupManagerSortActivity sort = sortScreen(main().get());
        // A home without rooms lists categories; moving the adapter category above the switch
        // category makes SMARTHOME.ADAPTOR first in the stored list.
        drag(sort, app().getString(R.string.sh_category_group_name_adapter) + "(1)", app().getString(R.string.sh_category_group_name_switch) + "(1)");
        sort.findViewById(R.id.title_bar_right_tv).performClick();
        idle(0);
        assertTrue(sort.isFinishing());
        HomeBean home = home(ctx, "My Home");
        assertEquals("SMARTHOME.ADAPTOR", home.categoryList.get(0).category);
    }

    private static GroupManagerSortActivity sortScreen(MainActivity main) {
        main.findViewById(R.id.home_more_room_iv).performClick();
        popup().findViewById(R.id.group_by_manage_tv).performClick();
        idle(0);
        return next(GroupManagerSortActivity.class);
    }

    /** Holds the row's handle and moves it just above the other row, then lets go. */
    private static void drag(GroupManagerSortActivity sort, String row, String above) {
        RecyclerView list = sort.findViewById(R.id.group_manager_sort_rv);
        View moved = row(sort, row);
        View handle = moved.findViewById(R.id.group_move_image);
        // The press lands on the handle's centre in the list's coordinates: the row's offset, plus
        // the handle's offset within the row, plus half the handle's size.
        float x = moved.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = moved.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The end point is the handle's y shifted by the distance between the two rows' tops, less
        // 2 pixels; for example, tops of 300 and 150 with a handle centre at 330 give 330 + 150 -
        // 300 - 2 = 178.
        float to = y + row(sort, above).getTop() - moved.getTop() - 2;
        long t = SystemClock.uptimeMillis();
        // Every event uses t as its down and event time, and the one-pixel move comes before the
        // long jump.
        float[][] steps = {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 1}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (float[] step : steps) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], x, step[1], 0));
            idle(0);
        }
        idle(1);
    }
}
