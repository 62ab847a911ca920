/*
 * Lets the user reorder a home's rooms and device categories by dragging, then saves the new order
 * to the cloud. initData copies the home named in the intent into up to two sections of SortItem
 * rows. The adapter lists each section as a header followed by its items, and the drag listener
 * swaps items within one section and enables Save. Saving sends the first section's order. The
 * event handler matches replies by stored request id and, when both sections exist, sends the
 * category order after the room order succeeds. Failures go to handleSortError, which may reload
 * the home list before closing.
 */
package com.jaltatia.ipc.ui.home;

import androidx.core.view.ViewCompat;
import androidx.core.view.MotionEventCompat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.touch.DragSwipeItemTouchHelper;
import app.recycler.touch.ItemTouchCallbackImpl;
import app.recycler.touch.ItemTouchCallbackImpl.ItemTouchListener;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.ExpandableRuleAdapter;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.CategoryBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 房间拖拽排序
 */
public class GroupManagerSortActivity extends BaseActivity {
    public static final String TAG = GroupManagerSortActivity.class.getSimpleName();
    private int roomSortRequestId;
    private int groupSortRequestId;
    private int reloadRequestId;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private DragSwipeItemTouchHelper itemTouchHelper;
    private List<GroupSection> groups = new ArrayList<>();
    private SHAppContext appContext;
    private ArrayList<HomeBean> homeList;
    private HomeBean currentHome;


    /**
     * Runs on the main thread for every app event, but acts only when the event id equals one of
     * the three stored request ids; a param0 of 0 is taken as success.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == roomSortRequestId) {
                if (event.param0 == 0) {
                    // Two sections means the home has both rooms and categories, so the category
                    // order in section 1 is sent only after the room order succeeded, and the
                    // loading indicator stays up until that second reply arrives.
                    if (groups.size() == 2) {
                        ArrayList<String> groupIdList = new ArrayList<>();
                        for (SortItem item : groups.get(1).group.items) {
                            groupIdList.add(item.id);
                        }
                        groupSortRequestId = appContext.cloudReqSortCategoryGroup(currentHome.id, groupIdList);
                    } else {
                        dismissLoading();
                        finish();
                    }
                } else {
                    handleSortError(event.lparam, event.param1);
                }
            } else if (event.id == groupSortRequestId) {
                if (event.param0 == 0) {
                    dismissLoading();
                    finish();
                } else {
                    handleSortError(event.lparam, event.param1);
                }
            } else if (event.id == reloadRequestId) {
                // Reached after a failure coded -83045 started a reload; the screen closes whether
                // or not the reload worked, with a toast only when it failed.
                dismissLoading();
                if (event.param0 != 0)
                    showToast(appContext.getErrorMessage(event.param1));
                finish();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager_sort);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // Paired with the unregister in onDestroy, so the handler receives replies only while this
        // activity exists.
        appContext.registerEventListener(appEventHandler);
        initData();
        initViews();
    }


    private void initData() {
        // The clone is a new list, but the HomeBean objects are shared with the app context;
        // dragging changes only the SortItem copies built below, never these beans.
        homeList = (ArrayList<HomeBean>) appContext.getHomeList(false).clone();

        String currentHomeId = getIntent().getStringExtra("home_manager_home_id");
        for (HomeBean homeBean : homeList) {
            if (homeBean.id.equals(currentHomeId)) {
                currentHome = homeBean;
                break;
            }
        }
        // The room section, when present, is always added first, so it becomes groups.get(0) and
        // is the one the save step sends first.
        if (currentHome.roomList != null && currentHome.roomList.size() > 0) {
            SortGroup group = new SortGroup();
            group.title = getString(R.string.group_manager_group_by_room);
            group.items = new ArrayList<>();
            for (final RoomBean room : currentHome.roomList) {
                SortItem item = new SortItem();
                item.id = room.id;
                item.name = room.name;
                // Falls back to 0 when hasDevice is false, so the row then shows "(0)".
                item.deviceCount = room.hasDevice() ? room.deviceList.size() : 0;
                // A default item cannot start a drag and cannot be a drop target, so it keeps its
                // position in the list.
                item.isDefault = room.isDefaultRoom();
                group.items.add(item);
            }
            GroupSection groupSection = new GroupSection(group);
            groups.add(groupSection);
        }
        if (currentHome.categoryList != null && currentHome.categoryList.size() > 0) {
            SortGroup group = new SortGroup();
            group.title = getString(R.string.group_manager_group_by_device);
            group.items = new ArrayList<>();
            for (final CategoryBean category : currentHome.categoryList) {
                SortItem item = new SortItem();
                // Categories are identified by their category field, and that value is the id sent
                // in the category sort request.
                item.id = category.category;
                item.name = category.getCategoryName();
                item.deviceCount = category.hasDevice() ? category.deviceList.size() : 0;
                group.items.add(item);
            }
            GroupSection groupSection = new GroupSection(group);
            groups.add(groupSection);
        }
    }


    private void initViews() {
        titleBar = findViewById(R.id.group_manager_sort_navigation_bar);
        titleBar.setLeftBackIcon(this);
        titleBar.setCenterText2(getString(R.string.group_manager));
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_linkage_title_color));
        titleBar.getRightText().setEnabled(false);
        titleBar.setRightText(getString(R.string.common_save), this);
        titleBar.getRightText().setEnabled(false);
        recyclerView = findViewById(R.id.group_manager_sort_rv);
        // The helper reports drags to dragCallback; drags are started by hand from the adapter's
        // long-click and handle-touch listeners.
        ItemTouchCallbackImpl touchCallback = new ItemTouchCallbackImpl(dragCallback);
        itemTouchHelper = new DragSwipeItemTouchHelper(touchCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new GroupSortAdapter());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private GroupSortAdapter adapter;


    private ItemTouchListener dragCallback = new ItemTouchListener() {
        @Override
        public void onSelectedChanged(int actionState) {

        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A direction of 0 lowers the previously raised item and forgets it; any other value
            // stores the holder and lifts it by the devicelist_sort_z dimension so it draws above
            // its neighbours.
            if (direction == 0) {
                ViewCompat.setTranslationZ(selectedViewHolder.itemView, 0.0f);
                selectedViewHolder = null;
            } else {
                selectedViewHolder = viewHolder;
                ViewCompat.setTranslationZ(viewHolder.itemView, getResources().getDimensionPixelOffset(R.dimen.devicelist_sort_z));
            }
        }

        private RecyclerView.ViewHolder selectedViewHolder;

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            // Each flat adapter position is split into {section index, child index}; for example,
            // source {0,2} and target {0,1} swap the third and second rooms.
            int[] srcPath = adapter.getFlatPosition(srcPosition);
            int[] targetPath = adapter.getFlatPosition(targetPosition);
            GroupSection group = adapter.getGroup(targetPath[0]);

            // Items may only be moved within their own group
            if (srcPath[0] != targetPath[0]) {
                return false;
            }
            // A target child index of -1 is skipped, as is a default target item. The model list
            // is swapped before the adapter is told of the move, so rebinding reads the new order.
            if (-1 != targetPath[1] && !group.group.items.get(targetPath[1]).isDefault) {
                Collections.swap(groups.get(srcPath[0]).group.items, srcPath[1], targetPath[1]);
                adapter.notifyItemMoved(srcPosition, targetPosition);
                titleBar.getRightText().setEnabled(true);
            }
            // Returns false even after a swap, because the data and the adapter have already been
            // updated here.
            return false;
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_right_tv:
                showLoading(getString(R.string.common_saving));
                ArrayList<String> list = new ArrayList<String>();
                // Ids are taken from section 0 in the order currently shown on screen.
                for (SortItem item : groups.get(0).group.items) {
                    list.add(item.id);
                }
                // A home without rooms has only the category section, whose order is sent as such.
                if (currentHome.hasRoom()) {
                    roomSortRequestId = appContext.cloudReqSortRoomGroup(currentHome.id, list);
                } else {
                    groupSortRequestId = appContext.cloudReqSortCategoryGroup(currentHome.id, list);
                }
                break;
            case R.id.title_bar_left_back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    private void handleSortError(long lparam, int errCode) {
        // This code shows a tip with the sort_fail_for_home_deleted text, and the screen closes
        // once the user acknowledges it.
        if (lparam == -83004L) {
            dismissLoading();
            TipsDialog.newInstance(getString(R.string.sort_fail_for_home_deleted), null, false, false)
                    .setButtonText(2, getString(R.string.common_known))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int whichBtn, TipsDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show(getFragmentManager(), TipsDialog.TAG);
        } else if (lparam == -83045L) {
            // This code shows the group_changed_update_info text and reloads the home list; the
            // reply arrives in the reloadRequestId branch, which closes the screen.
            showLoading(getString(R.string.group_changed_update_info));
            reloadRequestId = appContext.reqLoadList();
        } else {
            // Any other failure leaves the screen open with the unsaved order, so Save can be
            // pressed again.
            showToast(appContext.getErrorMessage(errCode));
        }
    }


    public static void start(final Context context, String homeId) {
        Intent intent = new Intent(context, GroupManagerSortActivity.class);
        // The extra key must match the one read in initData, otherwise no home is
        // matched.
        intent.putExtra("home_manager_home_id", homeId);
        context.startActivity(intent);
    }

    /**
     * A row built from a room or category; id is what the save requests send, and isDefault blocks
     * dragging it or dropping onto it.
     */
    class SortItem {
        String id;
        String name;
        int deviceCount;
        boolean isDefault;
    }

    class SortGroup {
        String title;
        List<SortItem> items;
    }

    /**
     * Shows every section as a header row followed by its item rows, and starts drags from item
     * rows that are not default.
     */
    class GroupSortAdapter extends ExpandableRuleAdapter<GroupSection, GroupHeaderViewHolder, GroupItemViewHolder> {
        /**
         * The sections are copied into groupItems once, at construction. getGroup and getGroupCount
         * read groups directly.
         */
        public GroupSortAdapter() {
            for (GroupSection section : groups) {
                groupItems.add(section);
            }
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * Delegates to the base class and returns the {section index, child index} pair that
         * onMove relies on.
         */
        public int[] getFlatPosition(int p) {
            return getGroupChildPosition(p);
        }

        @Override
        public GroupHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(GroupManagerSortActivity.this).inflate(R.layout.list_item_home_manager_room_setting_group, parent, false);
            return new GroupHeaderViewHolder(root);
        }


        @Override
        public GroupSection getGroup(int flatGroupPosition) {
            return groups.get(flatGroupPosition);
        }

        @Override
        public GroupItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(GroupManagerSortActivity.this).inflate(R.layout.item_group_manager_sort_group, parent, false);
            return new GroupItemViewHolder(root);
        }

        @Override
        public void onBindGroupViewHolder(GroupHeaderViewHolder groupViewHolder, GroupSection group, boolean expand) {
            groupViewHolder.homeNameTv.setText(group.group.title);
        }

        @Override
        public void onBindChildViewHolder(GroupItemViewHolder itemViewHolder, GroupSection group, int flatGroupWithItemPostion) {
            final SortItem item = group.group.items.get(flatGroupWithItemPostion);
            // Shows the name with the device count in brackets; for example, a room named
            // "Kitchen" with 3 devices reads "Kitchen(3)".
            itemViewHolder.itemName.setText(item.name.concat("(").concat(String.valueOf(item.deviceCount)).concat(")"));
            // INVISIBLE rather than GONE keeps the row's layout the same for default items, which
            // simply have no visible handle.
            itemViewHolder.moveImage.setVisibility(item.isDefault ? View.INVISIBLE : View.VISIBLE);
            final GroupItemViewHolder holder = itemViewHolder;
            // The listeners are set again on each bind, so they capture the item and holder the
            // recycled view currently shows.
            itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!item.isDefault) {
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
            itemViewHolder.moveImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A masked action of 0 is ACTION_DOWN, so touching the handle starts a drag at
                    // once without a long press; returning false leaves the touch unconsumed.
                    if (MotionEventCompat.getActionMasked(event) == 0 && !item.isDefault) {
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Adapts a SortGroup to the base adapter's group contract, with its item count as the number
     * of children.
     */
    class GroupSection implements ExpandableRuleAdapter.ExpandableGroup {
        SortGroup group;

        GroupSection(SortGroup group) {
            this.group = group;
        }

        @Override
        public int getChildCount() {
            return this.group.items.size();
        }

        @Override
        public boolean isCollapsed() {
            // Sections never collapse, so every item always has its own flat adapter position.
            return false;
        }
    }


    /**
     * Header row that shows only the section title.
     */
    class GroupHeaderViewHolder extends ExpandableRuleAdapter.GroupViewHolderBase {
        TextView homeNameTv;

        public GroupHeaderViewHolder(View itemView) {
            super(itemView);
            homeNameTv = itemView.findViewById(R.id.listitem_home_manager_room_setting_home_name_tv);
        }
    }

    /**
     * Item row holding the drag handle and the text with the name and device count.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {
        ImageView moveImage;
        TextView itemName;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            moveImage = itemView.findViewById(R.id.group_move_image);
            itemName = itemView.findViewById(R.id.group_item_name);
        }
    }
}
