/*
 * First step of moving devices out of a home: lists every home except the source one, and tapping
 * a home opens the room chooser with both the source and target ids. The source id comes from the
 * launch extra and is read in onCreate. loadData fills the inherited places list that the adapter
 * binds from.
 */
package com.jaltatia.ipc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerMoveDevChooseHomeActivity extends BaseMoveDeviceActivity {

    private String sourceHomeId;

    public static void launch(Context context, String sourceHomeId) {
        Intent intent = new Intent(context, HomeManagerMoveDevChooseHomeActivity.class);
        intent.putExtra("home_manager_home_out_id", sourceHomeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        sourceHomeId = getIntent().getStringExtra("home_manager_home_out_id");
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new HomeAdapter();
    }

    @Override
    protected void loadData() {
        // The back icon is hidden and replaced by a cancel text that finishes the screen.
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setCenterText(getString(R.string.home_manager_move_device));
        chooseText.setText(getString(R.string.home_manager_choose_move_in_home));

        // The clone is a shallow copy, so removing the source home leaves the list returned by
        // getHomeList unchanged.
        places = (ArrayList<HomeBean>) appContext.getHomeList(true).clone();
        for (HomeBean homeBean : places) {
            if (homeBean.id.equals(sourceHomeId)) {
                // Removing inside the for-each is followed at once by break, so iteration never
                // resumes over the modified list.
                places.remove(homeBean);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;
        }
    }


    protected class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            HomeBean home = places.get(position);
            holder.iconView.setImageResource(R.drawable.home_set_blue);
            holder.nameView.setText(home.name);
            holder.childView.setText(LinkageDisplayUtils.getHomeSummary(HomeManagerMoveDevChooseHomeActivity.this, home));
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HomeManagerMoveDevChooseHomeActivity.this)
                    .inflate(R.layout.list_item_home_manager_browse, parent, false);
            final HomeViewHolder holder = new HomeViewHolder(view);
            // The listener is attached once per holder and reads getAdapterPosition at click time,
            // so a recycled holder always targets the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeManagerMoveDevChooseRoomActivity.start(HomeManagerMoveDevChooseHomeActivity.this, sourceHomeId, places.get(holder.getAdapterPosition()).id);
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return places.size();
        }

        class HomeViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView childView;
            ImageView iconView;

            public HomeViewHolder(View itemView) {
                super(itemView);
                // The ids must exist in list_item_home_manager_browse, the layout inflated in
                // onCreateViewHolder.
                nameView = (TextView) itemView.findViewById(R.id.item_home_browse_name_tv);
                childView = (TextView) itemView.findViewById(R.id.item_home_browse_child_tv);
                iconView = (ImageView) itemView.findViewById(R.id.item_home_browse_iv);
            }
        }
    }
    private static final String LOG_TAG = HomeManagerMoveDevChooseHomeActivity.class.getSimpleName();
}
