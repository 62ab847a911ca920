package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Base of the screens that pick where the devices of a deleted home go: title bar, a line that
 * says what to choose, and the list of places. loadData runs once the subclass's onCreate is done.
 */
public abstract class BaseMoveDeviceActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView chooseText;
    protected ArrayList<HomeBean> places = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    /**
     * The same adapter as adapter.
     */
    protected RecyclerView.Adapter placeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (SHAppContext) super.appContext;
        setContentView(R.layout.bases_activity_move_device);
        titleBar = (TitleBar) findViewById(R.id.move_device_title_bar);
        chooseText = (TextView) findViewById(R.id.move_device_choose_tv);
        RecyclerView listView = (RecyclerView) findViewById(R.id.move_device_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        placeAdapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadData();
    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void loadData();
}
