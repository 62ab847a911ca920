package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

/**
 * Base of the home list and the room list: title bar, big title, the list and an add button.
 * The list is reloaded (refreshList, then refreshTitle) each time the screen shows. The last touch
 * point places the row menus; touches are held back while a menu shows, until it is dismissed.
 */
public abstract class BaseHomeManagerActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView titleView;
    protected TextView addButton;
    protected HomeManagerAdapter adapter;
    protected boolean interceptTouches;
    protected float touchRawX;
    protected float touchRawY;

    protected abstract int getListItemCount();

    protected abstract void setupViews();

    public abstract void refreshList();

    public abstract void refreshTitle();

    protected abstract void bindItem(HomeManagerAdapter.BrowseViewHolder holder, int position);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manager_browse);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        titleBar = findViewById(R.id.home_manager_browse_title_bar);
        titleView = findViewById(R.id.home_manager_browse_title_tv);
        addButton = findViewById(R.id.home_manager_browse_add_btn);
        RecyclerView recyclerView = findViewById(R.id.home_manager_browse_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeManagerAdapter(this);
        recyclerView.setAdapter(adapter);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
        refreshTitle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptTouches) {
            return true;
        }
        touchRawX = ev.getRawX();
        touchRawY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDismiss() {
        interceptTouches = false;
    }
}
