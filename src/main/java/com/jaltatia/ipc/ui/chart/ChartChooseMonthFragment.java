/*
 * Shows a vertical list of months for a chart, newest first, with year headers drawn by an item
 * decoration and a sticky header for the year at the top. Each adapter position maps to a year and
 * month through indexToYearMonth and yearMonthToIndex, counted back from the start month given in
 * the arguments. A tap goes through selectMonth, which asks the hosting activity's
 * OnMonthConfirmClickedListener whether the month may be chosen, repaints the old and new rows
 * with a selection payload, then reports the choice. onDrawOver records the month at the top of
 * the list, and the scroll listener passes it to OnHeaderChangedListener.
 */
package com.jaltatia.ipc.ui.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.tphome.R;

import java.util.List;

/**
 * @ClassName ChartChooseMonthFragment
 * @Description 图表的月份选择界面
 */

public class ChartChooseMonthFragment extends BaseFragment {

    /**
     * MIN_YEAR and MAX_YEAR bound only the range that createDefault passes to newInstance.
     */
    private static final int MIN_YEAR = 2000;
    private static final int MAX_YEAR = 2100;
    private static final int MIN_MONTH = 1;
    private static final int MONTHS_PER_YEAR = 12;
    private static final String KEY_START_YEAR = "start_year";
    private static final String KEY_START_MONTH = "start_month";
    private static final String KEY_END_YEAR = "end_year";
    private static final String KEY_END_MONTH = "end_month";
    private static final String KEY_ACTIVE_YEAR = "active_year";
    private static final String KEY_ACTIVE_MONTH = "active_month";

    public static final String TAG = ChartChooseMonthFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Month at the top of the list, written by onDrawOver on every draw and by scrollToMonth, and
     * read by the scroll listener. A value of 0 means not yet set, so nothing is reported before
     * the first draw.
     */
    private int headerYear;
    private int headerMonth;
    private int startMonth;
    private int startYear;
    private int endMonth;
    private int endYear;
    /**
     * Currently selected month; a row whose year and month equal these shows the highlight.
     */
    private int activeYear;
    private int activeMonth;
    private OnMonthConfirmClickedListener monthConfirmListener;
    /**
     * Marker passed as a change payload. payloads.contains compares with equals, which for a plain
     * Object is identity, so only the notifications from selectMonth take the light rebind path.
     */
    private final Object selectionPayload = new Object();
    private OnHeaderChangedListener monthScrollListener = null;


    /**
     * Must be implemented by the hosting activity, or onCreate throws. isMonthSelectable is asked
     * before a tap changes the selection, and onMonthConfirmed fires after it has.
     */
    public interface OnMonthConfirmClickedListener {
        void onMonthConfirmed(int year, int month);

        boolean isMonthSelectable(int year, int month);
    }


    private static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        ImageView tickerView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.listitem_chart_choose_month_tv);
            tickerView = (ImageView) itemView.findViewById(R.id.listitem_chart_choose_month_ticker_iv);
        }

        /**
         * Highlights the text and shows the tick for the selected row. INVISIBLE rather than GONE
         * keeps the row's layout the same either way.
         */
        void updateSelectionState(boolean selected) {
            if (selected) {
                monthText.setTextColor(itemView.getContext().getResources().getColor(R.color.theme_highlight_on_bright_bg));
                tickerView.setVisibility(View.VISIBLE);
            } else {
                monthText.setTextColor(itemView.getContext().getResources().getColor(R.color.black));
                tickerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthViewHolder> {

        @Override
        public void onBindViewHolder(final MonthViewHolder holder, int position) {
            int[] yearMonth = indexToYearMonth(position);
            holder.monthText.setText(getString(R.string.chart_choose_month_fragment_title_month, yearMonth[1]));
            holder.updateSelectionState(yearMonth[0] == activeYear && yearMonth[1] == activeMonth);
            // The listener reads the holder's position at click time rather than capturing
            // position, so a recycled holder reports the row it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMonth(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public void onBindViewHolder(MonthViewHolder holder, int position, List<Object> payloads) {
            // A selection payload only recolours the row; any other call goes to super, which runs
            // the full bind above.
            if (payloads.contains(selectionPayload)) {
                int[] yearMonth = indexToYearMonth(position);
                holder.updateSelectionState(yearMonth[0] == activeYear && yearMonth[1] == activeMonth);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_chart_choose_month, parent, false));
        }

        @Override
        public int getItemCount() {
            // The end month's index is the last position; the default range gives 12 * 100 + 12 -
            // 1 + 1 = 1212 items.
            return yearMonthToIndex(endYear, endMonth) + 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof OnMonthConfirmClickedListener) {
            monthConfirmListener = (OnMonthConfirmClickedListener) activity;
        } else {
            // Without a host listener no tap could be checked or reported, so the fragment fails
            // at creation.
            throw new RuntimeException(activity.toString()
                    + " must implement OnMonthConfirmClickedListener");
        }

        // Without arguments every bound stays 0; newInstance always sets them.
        if (getArguments() != null) {
            startYear = getArguments().getInt(KEY_START_YEAR);
            startMonth = getArguments().getInt(KEY_START_MONTH);
            endYear = getArguments().getInt(KEY_END_YEAR);
            endMonth = getArguments().getInt(KEY_END_MONTH);
            activeYear = getArguments().getInt(KEY_ACTIVE_YEAR);
            activeMonth = getArguments().getInt(KEY_ACTIVE_MONTH);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_choose_month, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chart_choose_month_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MonthAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new YearHeaderDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerMonth != 0 && headerYear != 0 && monthScrollListener != null) {
                    monthScrollListener.onHeaderChanged(headerYear, headerMonth);
                }
            }
        });
        // Targets the row just above the active month so one newer month stays in view, clamped to
        // 0 when the active month is the first row.
        recyclerView.scrollToPosition(Math.max(yearMonthToIndex(activeYear, activeMonth) - 1, 0));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap after detaching finds no listener, and selectMonth returns without
        // changing anything.
        monthConfirmListener = null;
    }

    private void selectMonth(int position) {
        int[] yearMonth = indexToYearMonth(position);
        // Tapping the current month does nothing and sends no confirmation.
        if (activeYear == yearMonth[0] && activeMonth == yearMonth[1]) {
            return;
        }

        int preActiveYear = activeYear;
        int preActiveMonth = activeMonth;
        if (monthConfirmListener != null) {
            if (!monthConfirmListener.isMonthSelectable(yearMonth[0], yearMonth[1])) {
                return;
            }
        } else {
            return;
        }

        activeYear = yearMonth[0];
        activeMonth = yearMonth[1];
        // Both rows are notified with the payload, so the previous one loses its highlight and the
        // new one gains it without the month text being rebound.
        adapter.notifyItemChanged(yearMonthToIndex(preActiveYear, preActiveMonth), selectionPayload);
        adapter.notifyItemChanged(yearMonthToIndex(activeYear, activeMonth), selectionPayload);

        // Reported only after activeYear and activeMonth already hold the new month and both rows
        // are refreshed.
        monthConfirmListener.onMonthConfirmed(activeYear, activeMonth);
    }

    // Items run backwards in time from the start month
    private int[] indexToYearMonth(int index) {
        // Works in blocks of 12 from the start month: when the offset within the block reaches
        // startMonth, the month wraps into the previous year. With startYear Y and startMonth 3,
        // index 5 gives offset 5 ≥ 3, so the month is 3 - 5 + 12 = 10 and the year is Y - 0 - 1.
        int[] yearMonth = new int[2];
        int monthIndex = index % MONTHS_PER_YEAR;
        boolean needNewYear = monthIndex >= startMonth;
        yearMonth[1] = startMonth - monthIndex + (needNewYear ? MONTHS_PER_YEAR : 0);
        yearMonth[0] = startYear - index / MONTHS_PER_YEAR - (needNewYear ? 1 : 0);
        return yearMonth;
    }

    /**
     * Requires the view to exist, since adapter and recyclerView are set in onCreateView. Unlike a
     * tap, it neither asks isMonthSelectable nor calls onMonthConfirmed. It rebinds every row so
     * the old highlight is cleared.
     */
    public void scrollToMonth(int year, int month) {
        headerYear = year;
        headerMonth = month;
        activeYear = year;
        activeMonth = month;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(Math.max(yearMonthToIndex(activeYear, activeMonth) - 1, 0));
    }

    private int yearMonthToIndex(int year, int month) {
        // Inverse of indexToYearMonth: months between the two dates, so month 10 of year Y - 1
        // with startMonth 3 gives 12 * 1 + 3 - 10 = 5.
        return MONTHS_PER_YEAR * (startYear - year) + startMonth - month;
    }

    public void setMonthScrollListener(OnHeaderChangedListener listener) {
        monthScrollListener = listener;
    }

    public static ChartChooseMonthFragment newInstance(int startYear, int startMonth, int endYear, int endMonth, int activeYear, int activeMonth) {
        ChartChooseMonthFragment fragment = new ChartChooseMonthFragment();
        // Each date is packed as year << 4 | month, which keeps dates in order because a valid
        // month (1 to 12) fits in four bits. The month range checks come first, so only valid
        // months are packed. The range must satisfy end ≤ active ≤ start; otherwise the call logs
        // and returns null, which callers must handle.
        if (startMonth < MIN_MONTH || startMonth > MONTHS_PER_YEAR || endMonth < MIN_MONTH || endMonth > MONTHS_PER_YEAR || activeMonth < MIN_MONTH || activeMonth > MONTHS_PER_YEAR
                || (startYear << 4 | startMonth) < (endYear << 4 | endMonth)
                || (activeYear << 4 | activeMonth) > (startYear << 4 | startMonth) || (activeYear << 4 | activeMonth) < (endYear << 4 | endMonth)) {
            Logger.e(TAG, "Illegal argument");
            return null;
        }
        Bundle args = new Bundle();
        args.putInt(KEY_START_YEAR, startYear);
        args.putInt(KEY_START_MONTH, startMonth);
        args.putInt(KEY_END_YEAR, endYear);
        args.putInt(KEY_END_MONTH, endMonth);
        args.putInt(KEY_ACTIVE_YEAR, activeYear);
        args.putInt(KEY_ACTIVE_MONTH, activeMonth);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChartChooseMonthFragment createDefault(int activeYear, int activeMonth) {
        // Spans month 12 of MAX_YEAR back to month 1 of MIN_YEAR, so any active month in that
        // range is accepted.
        return newInstance(MAX_YEAR, MONTHS_PER_YEAR, MIN_YEAR, MIN_MONTH, activeYear, activeMonth);
    }

    private class YearHeaderDecoration extends RecyclerView.ItemDecoration {

        private Paint textPaint;
        private Paint backgroundPaint;
        private int textHeight;
        private int headerHeight;

        /**
         * Uses getActivity, so it must be built while the fragment is attached, as it is in
         * onCreateView.
         */
        YearHeaderDecoration() {
            super();
            textPaint = new Paint();
            textPaint.setColor(getActivity().getResources().getColor(R.color.black_54));
            textPaint.setTextSize(AppUtils.spToPx(13, getActivity()));

            backgroundPaint = new Paint();
            backgroundPaint.setColor(getActivity().getResources().getColor(R.color.light_gray_5));

            headerHeight = AppUtils.dp2px(38,getActivity());

            Rect rect = new Rect();
            // Measures only the first character of the sample text. textHeight is used to centre
            // the year label vertically in the header band.
            textPaint.getTextBounds("default", 0, 1, rect);
            textHeight = rect.height();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int adapterPosition = parent.getChildAdapterPosition(view);
            // Reserves room for a year header above the first row and above each month-12 row,
            // which starts a new year because the list runs backwards.
            if (adapterPosition == 0) {
                outRect.set(0, headerHeight, 0, 0);
            } else {
                outRect.set(0, (indexToYearMonth(adapterPosition)[1] == MONTHS_PER_YEAR ? headerHeight : 0), 0, 0);
            }
        }


        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int adapterPosition = parent.getChildAdapterPosition(view);
                int[] yearMonth = indexToYearMonth(adapterPosition);

                // Paints the band in the space above the view that getItemOffsets reserved; the
                // first child on screen is included as well.
                if (i <= 0 || yearMonth[1] == MONTHS_PER_YEAR) {
                    canvas.drawRect(0, view.getTop() - headerHeight - parent.getPaddingTop(), parent.getRight(), view.getTop() - parent.getPaddingTop(), backgroundPaint);
                    // The baseline sits (headerHeight - textHeight) / 2 above the view's top minus
                    // its margin, which centres the label in the band.
                    canvas.drawText(getString(R.string.chart_choose_month_fragment_title_year, yearMonth[0]), view.getPaddingLeft() + AppUtils.dp2px(16, getActivity()), view.getTop() - ((RecyclerView.LayoutParams)view.getLayoutParams()).topMargin - (headerHeight - textHeight) / 2, textPaint);
                }
            }
        }


        // Sticky year header, pushed up when the next year's header arrives
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);

            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            // An empty list has no first visible item, so nothing is drawn and the header fields
            // keep their last values.
            if (firstVisible == -1) return;
            View firstView = parent.findViewHolderForAdapterPosition(firstVisible).itemView;
            int[] yearMonth = indexToYearMonth(firstVisible);
            // These fields are what the scroll listener reports after the next scroll.
            headerYear = yearMonth[0];
            headerMonth = yearMonth[1];
            boolean restore = false;
            // When the next row starts another year and the first row ends above headerHeight, the
            // canvas shifts up by the gap so the incoming header pushes this one out. With
            // headerHeight 100 and the first row ending at 60, the header is drawn 40 pixels
            // higher.
            if (indexToYearMonth(firstVisible + 1)[0] != yearMonth[0] && firstView.getHeight() + firstView.getTop() < headerHeight) {
                canvas.save();
                canvas.translate(0,  firstView.getHeight() + firstView.getTop() - headerHeight);
                restore = true;
            }

            canvas.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop()+ headerHeight, backgroundPaint);
            canvas.drawText(getString(R.string.chart_choose_month_fragment_title_year, yearMonth[0]), firstView.getPaddingLeft() + AppUtils.dp2px(16, getActivity()), parent.getPaddingTop() + headerHeight - (headerHeight - textHeight) / 2, textPaint);

            // Balances the save above; restore runs only when save did.
            if (restore) canvas.restore();
        }
    }

    /**
     * Set through setMonthScrollListener; it receives the top year and month after each scroll,
     * once a draw or scrollToMonth has set them.
     */
    interface OnHeaderChangedListener {
        void onHeaderChanged(int year, int month);
    }
}
