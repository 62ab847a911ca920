/*
 * Sets up the shared move-device screen for its subclasses. onCreate lays out the title bar, the
 * prompt text and a vertical list whose adapter comes from createAdapter, and onPostCreate then
 * calls loadData. Because onPostCreate runs after onCreate has finished, including a subclass's
 * own work after its super call, loadData can use values the subclass read there.
 */
package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Base of the two steps that move a deleted home's devices: a prompt over a list of places (homes,
 * then rooms). loadData runs once the subclass has read its extras.
 */
public abstract class BaseMoveDeviceActivity extends BaseActivity {

    protected SHAppContext appContext;
    protected TitleBar titleBar;
    protected TextView chooseText;
    /**
     * Created empty at construction, so it is never null and can be used by createAdapter before
     * any data arrives.
     */
    protected ArrayList<HomeBean> places = new ArrayList<>();
    protected RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void loadData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manager_move_device);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        titleBar = findViewById(R.id.move_device_title_bar);
        chooseText = findViewById(R.id.move_device_choose_tv);
        RecyclerView recyclerView = findViewById(R.id.move_device_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This runs inside the base onCreate, before a subclass's code after its super.onCreate
        // call, so createAdapter must not rely on fields that code sets.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadData();
    }
}
