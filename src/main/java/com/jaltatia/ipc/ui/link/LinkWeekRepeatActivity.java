/*
 * Edits which weekdays a linkage repeats on, stored as a bitmask in which bit i stands for
 * IpcAppSettings.weekDayNames[i]. The mask comes in through the intent, each tapped row flips its
 * bit and redraws that row, and leaving the screen through back or the title back icon returns the
 * current mask as RESULT_OK.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.widget.ColorDividerItemDecoration;
import com.jaltatia.tphome.R;

public class LinkWeekRepeatActivity extends BaseActivity {
    public static final String TAG = LinkWeekRepeatActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private WeekdayAdapter adapter;
    /**
     * Bit i corresponds to row i. It is 0 when the caller passes no mask.
     */
    private int weekBits;

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar_link_repeat);
        titleBar.setCenterText2(getString(R. string.linkage_repeat));
        // Back icon clicks go through onClick to onBackPressed, so both exits return the mask.
        titleBar.getLeftIv().setOnClickListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_weekdays);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Zero change duration makes a toggled row redraw at once instead of cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ColorDividerItemDecoration dec = new ColorDividerItemDecoration(
                getResources().getDrawable(R.drawable.divider_devicelist_list),
                getResources().getDimensionPixelOffset(R.dimen.common_distance),
                getResources().getColor(R.color.white)
        );
        recyclerView.addItemDecoration(dec);
        adapter = new WeekdayAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The result is set before super.onBackPressed finishes the activity. It is always RESULT_OK,
     * even when nothing changed.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("LINKAGE_ARGS_WEEK_BITS", weekBits));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_week_repeat);
        if(getIntent().hasExtra("LINKAGE_ARGS_WEEK_BITS")){
            weekBits = getIntent().getIntExtra("LINKAGE_ARGS_WEEK_BITS", 0);
        }
        initViews();
    }


    public static void startForResult(Activity context, int weekDays, int requestCode) {
        Intent intent = new Intent(context, LinkWeekRepeatActivity.class);
        intent.putExtra("LINKAGE_ARGS_WEEK_BITS", weekDays);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Example: weekBits 5 (binary 101) has offsets 0 and 2 set and offset 1 clear.
     */
    private boolean isWeekdaySet(int weekBits, int offset) {
        return (weekBits & (1 << offset)) != 0;
    }

    /**
     * Subtracting is the same as clearing here because the bit is known to be set. For example, 5
     * toggled at offset 2 gives 1, and 5 toggled at offset 1 gives 7. Only that row is refreshed,
     * since the row position equals the bit offset.
     */
    private void toggleWeekday(int offset) {
        if (isWeekdaySet(weekBits, offset)) {
            weekBits -= 1 << offset;
        } else {
            weekBits |= 1 << offset;
        }
        adapter.notifyItemChanged(offset);
    }



    /**
     * Row count and labels come from weekDayNames, so bits at offsets past its length are kept in
     * the mask but never shown.
     */
    class WeekdayAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WeekdayViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.item_list_weekdays, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WeekdayViewHolder) {
                ((WeekdayViewHolder) holder).tvContent.setText(IpcAppSettings.weekDayNames[position]);
                ((WeekdayViewHolder) holder).ivSelect
                        .setVisibility(isWeekdaySet(weekBits, position) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return IpcAppSettings.weekDayNames.length;
        }

        class WeekdayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvContent;
            ImageView ivSelect;

            WeekdayViewHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
                ivSelect = (ImageView) itemView.findViewById(R.id.iv_item_select);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                toggleWeekday(getLayoutPosition());
            }
        }
    }
}
