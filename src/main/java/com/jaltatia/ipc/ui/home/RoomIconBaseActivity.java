package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.IconInfoHolder;
import com.jaltatia.ipc.common.RoomIconAdapter;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

/**
 * Base of the screens that name a room and pick its icon. onCreate reads the extras (onInitExtra),
 * makes the icon list (createAdapter) and fills the screen (loadData), in that order. Picking an
 * icon names the room after it while the name row shows.
 */
public abstract class RoomIconBaseActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TPCommonEditTextCombine nameEdit;
    protected RoomIconAdapter adapter;
    protected int selectedIconIndex;
    protected TPEditTextValidator.SanityCheckResult sanityResult;
    protected TextView titleTv;
    protected TextView confirmTv;
    protected TextView cancelTv;
    protected ImageView backIv;
    protected RecyclerView iconRecyclerView;

    protected abstract RoomIconAdapter createAdapter();

    protected abstract void loadData();

    protected void onInitExtra() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_icon);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        titleTv = findViewById(R.id.room_icon_title_tv);
        confirmTv = findViewById(R.id.room_icon_confirm_tv);
        cancelTv = findViewById(R.id.room_icon_cancel_tv);
        backIv = findViewById(R.id.room_icon_back_iv);
        nameEdit = findViewById(R.id.room_icon_name_edit);
        iconRecyclerView = findViewById(R.id.room_icon_recyclerview);
        onInitExtra();
        adapter = createAdapter();
        adapter.setOnIconSelectedListener(new RoomIconAdapter.OnIconSelectedListener() {
            @Override
            public void onIconSelected(int index, boolean byUser) {
                selectedIconIndex = index;
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
                if (byUser && nameEdit.getVisibility() == View.VISIBLE) {
                    nameEdit.setText(adapter.getIconItem(index).name);
                }
            }
        });
        iconRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        iconRecyclerView.setAdapter(adapter);
        loadData();
    }

    /**
     * The selected icon in its normal look (the room type 0 icon when none is selected).
     */
    protected int getIconResource() {
        IconInfoHolder.IconInfo item = adapter.getIconItem(selectedIconIndex);
        return LinkageDisplayUtils.getRoomIconRes(item != null ? item.iconType : 0, false);
    }

    /**
     * Runs the name row's validator (a hidden row is not checked) and shows its error.
     */
    protected boolean checkInputValid() {
        if (nameEdit.getVisibility() != View.VISIBLE) {
            return true;
        }
        TPEditTextValidator.SanityCheckResult result = nameEdit.getClearEditText().validate();
        if (result != null && result.errorCode < 0) {
            nameEdit.showError(result.errorMsg, R.color.white);
            return false;
        }
        return true;
    }
}
