package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.RoomIconAdapter;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

/**
 * Base of the screens that name a room and pick its icon: a bar with back, cancel, title and
 * confirm, the name field and the icons. In onCreate the subclass reads its extras
 * (onInitExtra), makes the icon adapter (createAdapter) and fills the screen (loadData).
 */
public abstract class RoomIconBaseActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TPCommonEditTextCombine nameEdit;
    protected RoomIconAdapter adapter;
    protected int selectedIconIndex;
    /**
     * Where the subclass's validator keeps its last result.
     */
    protected TPEditTextValidator.SanityCheckResult sanityResult;
    protected TextView titleTv;
    protected TextView confirmTv;
    protected TextView cancelTv;
    protected ImageView backIv;
    protected RecyclerView iconRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (SHAppContext) super.appContext;
        setContentView(R.layout.bases_activity_room_icon);
        backIv = (ImageView) findViewById(R.id.room_icon_back_iv);
        cancelTv = (TextView) findViewById(R.id.room_icon_cancel_tv);
        titleTv = (TextView) findViewById(R.id.room_icon_title_tv);
        confirmTv = (TextView) findViewById(R.id.room_icon_confirm_tv);
        nameEdit = (TPCommonEditTextCombine) findViewById(R.id.room_icon_name_edit);
        iconRecyclerView = (RecyclerView) findViewById(R.id.room_icon_rv);
        onInitExtra();
        adapter = createAdapter();
        adapter.setOnIconSelectListener(new RoomIconAdapter.OnIconSelectListener() {
            @Override
            public void onIconSelected(int position) {
                selectedIconIndex = position;
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
            }
        });
        iconRecyclerView.setLayoutManager(new GridLayoutManager(this, adapter.getSpanCount()));
        iconRecyclerView.setAdapter(adapter);
        loadData();
    }

    /**
     * Reads what the screen was started with, before the adapter is made.
     */
    protected void onInitExtra() {
    }

    protected abstract RoomIconAdapter createAdapter();

    protected abstract void loadData();

    /**
     * The picture of the selected icon.
     */
    @DrawableRes
    protected int getIconResource() {
        if (selectedIconIndex < 0 || selectedIconIndex >= adapter.getIconCount()) {
            return R.drawable.room;
        }
        return LinkageDisplayUtils.getRoomIconRes(adapter.getIconItem(selectedIconIndex).iconType, false);
    }

    /**
     * Runs the name field's check; valid also when it gives no result.
     */
    protected boolean checkInputValid() {
        TPEditTextValidator.SanityCheckResult result = nameEdit.getClearEditText().validate();
        return result == null || result.errorCode >= 0;
    }
}
