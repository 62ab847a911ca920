package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.tphome.R;

/**
 * Base of the home and room lists: title bar, title, list and add button. The list is reloaded
 * (refreshList, then refreshTitle) each time the screen comes back. The last touch position is
 * kept for the item menu, and touches are held back while that menu is open.
 */
public abstract class BaseHomeManagerActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView titleView;
    protected TextView addButton;
    protected HomeManagerAdapter adapter;

    protected boolean interceptTouches;
    protected float touchRawX;
    protected float touchRawY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (SHAppContext) super.appContext;
        setContentView(R.layout.bases_activity_home_manager_browse);
        titleBar = (TitleBar) findViewById(R.id.home_manager_browse_title_bar);
        titleBar.setBarColor(getResources().getColor(getStatusBarColor()));
        titleView = (TextView) findViewById(R.id.home_manager_browse_title_tv);
        addButton = (TextView) findViewById(R.id.home_manager_browse_add_btn);
        RecyclerView listView = (RecyclerView) findViewById(R.id.home_manager_browse_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeManagerAdapter(this);
        listView.setAdapter(adapter);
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
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchRawX = ev.getRawX();
            touchRawY = ev.getRawY();
        }
        if (interceptTouches) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The item menu has closed.
     */
    @Override
    public void onDismiss() {
        interceptTouches = false;
    }

    @Override
    protected int getStatusBarColor() {
        return getTitleBarColor();
    }

    @ColorRes
    protected int getTitleBarColor() {
        return R.color.title_bar_background;
    }

    protected void setupViews() {
        initTitleBar();
    }

    protected void initTitleBar() {
    }

    protected int getListItemCount() {
        return getRoomCount();
    }

    protected int getRoomCount() {
        return 0;
    }

    /**
     * Reloads the data the list shows.
     */
    public abstract void refreshList();

    /**
     * Shows the reloaded data.
     */
    public abstract void refreshTitle();

    protected abstract void bindItem(HomeManagerAdapter.BrowseViewHolder holder, int position);
}
