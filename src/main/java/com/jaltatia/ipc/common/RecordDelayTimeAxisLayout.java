/*
 * Draws a recording time axis that can be scrolled and zoomed, with a draggable selection strip
 * and pull-to-load panels at both ends. initViews inflates the layout and registers this class as
 * the listener of the scroll view, the scale view and the selection rectangle, so all gestures
 * come back here. Pixel offsets become seconds through TimeAxisScaleView, and mCursorTime, the
 * time at the scroll origin, is the base for the cursor and the selection boundaries. Three flags
 * tell a seek scroll, a programmatic scroll and a user scroll apart. A user scroll also posts a
 * delayed message, and TimeHandler reports onTimeSettled once the offset has stopped changing.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;
import base.common.util.AppUtils;
import base.common.util.Logger;

import java.util.ArrayList;

/**
 * 录播的时间轴
 */
public class RecordDelayTimeAxisLayout extends FrameLayout implements TimeAxisHorizontalScrollView.OnLoadingMoreListener,
        TimeAxisHorizontalScrollView.ScrollViewListener, TimeAxisScaleView.ScaleViewListener, SelectionRect.DragListener {
    protected static final int TIME_AXIS_HEIGHT = 56;
    protected static final int MIN_ZOOM_RATIO = 1;
    protected static final int TICK_MINUTES = 60;
    protected static final int SECONDS_PER_DAY = 86400;
    protected static final int SEGMENT_COUNT = 3;
    /**
     * Screen width minus 48 dp, computed once when the class loads, from the application instance.
     * The selection helpers use it to shift ranges away from the exact screen centre.
     */
    protected static final int CENTER_OFFSET = AppUtils.getScreenSize(IpcApplication.instance)[0] - AppUtils.dp2px(48,
            IpcApplication.instance);
    /**
     * 加载框的拉动阈值
     */
    protected static final int LOADING_PULL_THRESHOLD = AppUtils.dp2px(48, IpcApplication.instance);
    protected static final int SCALE_STEP = 16;
    protected static final int TICK_COUNT = 9;
    protected static final double MIN_SCALE = 1.0f;
    protected static final float DEFAULT_SCALE = 1.0f;
    /**
     * Passed to the scale view in initViews as its upper zoom limit.
     */
    protected static final float MAX_ZOOM_RATIO = 288.0f;
    protected static final int LABEL_TEXT_SIZE = 14;
    protected static final int LABEL_INTERVAL = 3;
    protected static final int TICK_DIVISIONS = 6;
    /**
     * 默认TimeAxisScaleView的初始当前时间
     */
    private static final int DEFAULT_CURRENT_TIME = 36 * 3600;


    private static final String TAG = RecordDelayTimeAxisLayout.class.getSimpleName();

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int TIPS_WIDTH = (int) (134 * MIN_ZOOM_RATIO);
    public static final int SECONDS_OF_HALF_HOUR = 1800;
    public static final int SECONDS_OF_TWO_MINUTES = 120;


    private RecordDelayTimeAxisLayout.TimeChangedListener mTimeChangedListener;
    private RecordDelayTimeAxisLayout.LoadingListener mLoadingListener;
    private SelectionRect.DragListener mSelectionRectListener;
    private TimeAxisHorizontalScrollView mTimeAxisHorizontalScrollView;
    private TimeAxisScaleView mTimeAxisScaleView;
    private SelectionRect mSelectionRect;
    private RelativeLayout mLeftLoadingLayout;
    private RelativeLayout mRightLoadingLayout;
    private LinearLayout mLoadingViewContainer;

    private TextView mRightLoadingTv;
    private TextView mLeftLoadingTv;
    private RoundProgressBar mLeftLoadingProgressBar;
    private RoundProgressBar mRightLoadingProgressBar;
    /**
     * 获取当前播放指针需要用它的getCurrentTime()方法
     */
    private int mCurrentTime;
    /**
     * Seconds at the scroll view's left offset: getTimeByPosition(scrollX) in onScrollChanged. It
     * is the base that selection and cursor pixel offsets are added to.
     */
    private int mCursorTime;

    /**
     * Keeps the value passed to setCurrentTime. A seek scroll recomputes mCursorTime from pixels,
     * so onScrollChanged restores mCurrentTime from this copy instead of from the rounded pixel
     * time.
     */
    private int mCurrentTimeBackup;

    /**
     * Receives only the scroll-settle messages posted by onScrollChanged.
     */
    private Handler mHandler;
    /**
     * Absolute seconds of the selection's left edge: mCursorTime plus the edge's pixel offset
     * converted to time.
     */
    private long mLeftBoundaryTime;
    private long mRightBoundaryTime;
    // 默认选中时间段长度
    private int mDefaultSelectTimeInterval = 2 * SECONDS_PER_MINUTE;
    /**
     * Set between onTouchDown and onTouchUp. While it is set, onScrollChanged ignores scrolls and
     * setCurrentTime does not move the axis.
     */
    private boolean mIsTouching = false;
    /**
     * Set on each handled scroll and cleared when a seek or programmatic scroll lands or a user
     * scroll settles. setCurrentTime does not scroll while it is set.
     */
    private boolean mIsScrollingByUser = false;
    /**
     * Marks the next onScrollChanged as caused by onScrollToCursor, so that scroll leaves
     * mCurrentTime alone and sends no notification.
     */
    private boolean mIsProgrammaticScroll = false;
    /**
     * Marks the next onScrollChanged as the scroll started by setCurrentTime.
     */
    private boolean mIsSeekingToCurrent = false;

    public RecordDelayTimeAxisLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public RecordDelayTimeAxisLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecordDelayTimeAxisLayout(Context context) {
        super(context);
        initViews(context);
    }

    public int getCurrentDragerDirection() {
        return mSelectionRect.getCurrentDragerDirection();
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * The cursor's pixel position is measured from the selection's minimum valid left x and
     * converted to seconds, then added to the scroll-origin time. Example: with mCursorTime 3600
     * and an offset worth 90 seconds, the result is 3690.
     */
    public long getCursorTime() {
        int drgCursorPostion = mSelectionRect.getCursorPosition();
        int drgCursorValueInSeconds = mTimeAxisScaleView.getTimeByPosition(drgCursorPostion
                - mSelectionRect.getMinimumValidLeftBoundaryX());
        return (long) mCursorTime + drgCursorValueInSeconds;
    }

    public int getDefaultSelectTimeInterval() {
        return mDefaultSelectTimeInterval;
    }

    public long getLeftBoundaryTime() {
        return mLeftBoundaryTime;
    }

    public long getReferenceDayInSeconds() {
        return mTimeAxisScaleView.getReferenceDayInSeconds();
    }

    public long getRightBoundaryTime() {
        return mRightBoundaryTime;
    }

    /**
     * Seconds between the selection's minimum valid left x and the middle of the screen, at the
     * current zoom.
     */
    public int getSecondsOfHalfScreenWidth() {
        return mTimeAxisScaleView.getTimeByPosition(AppUtils.getScreenSize(getContext())[0] / 2
                - mSelectionRect.getMinimumValidLeftBoundaryX());
    }

    /**
     * Margin -LOADING_PULL_THRESHOLD puts the left panel just outside the left edge, matching the
     * rest position that onPullRight uses.
     */
    public void hideLeftLoading() {
        mLeftLoadingProgressBar.setVisibility(GONE);
        mLeftLoadingLayout.setVisibility(INVISIBLE);
        setLoadingLayoutMargins(mLeftLoadingLayout, -LOADING_PULL_THRESHOLD, 0);
    }

    public void hideRightLoading() {
        mRightLoadingProgressBar.setVisibility(GONE);
        mRightLoadingLayout.setVisibility(INVISIBLE);
        setLoadingLayoutMargins(mRightLoadingLayout, 0, -LOADING_PULL_THRESHOLD);
    }

    /**
     * Runs after the scale view has been laid out, so pixel conversions use its measured size. The
     * right edge sits at half the screen plus half of CENTER_OFFSET. The left edge lies
     * mDefaultSelectTimeInterval (120 s) earlier. Example: a 1080 px screen with 48 dp = 144 px
     * gives CENTER_OFFSET 936 and a right edge at 540 + 468 = 1008.
     */
    public void selectDefaultInterval() {
        mTimeAxisScaleView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = AppUtils.getScreenSize(getContext())[0];
                mSelectionRect.setSelectedRange(screenWidth / 2 + CENTER_OFFSET / 2
                                - mTimeAxisScaleView.getPositionByTime(mDefaultSelectTimeInterval),
                        screenWidth / 2 + CENTER_OFFSET / 2);
            }
        });
    }

    /**
     * Centres the selection on the screen middle, with half the default interval (60 s) converted
     * to pixels on each side.
     */
    public void selectHalfDefaultInterval() {
        mTimeAxisScaleView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = AppUtils.getScreenSize(getContext())[0];
                mSelectionRect.setSelectedRange(screenWidth / 2 - mTimeAxisScaleView.getPositionByTime(mDefaultSelectTimeInterval / 2),
                        screenWidth / 2 + mTimeAxisScaleView.getPositionByTime(mDefaultSelectTimeInterval / 2));
            }
        });
    }

    /**
     * Posted so the scale view's record area top and bottom are known. The selection's vertical
     * limits and both panels' margins then follow that area, and the panels are pushed 48 dp off
     * each side.
     */
    public void resetLoadingLayouts() {
        mSelectionRect.post(new Runnable() {
            @Override
            public void run() {
                mSelectionRect.setVerticalBoundary(mTimeAxisScaleView.getRecordAreaTop(), mTimeAxisScaleView.getRecordAreaBottom());
                int loadWidth = AppUtils.dp2px(48, getContext());
                setLoadingLayoutMargins(mLeftLoadingLayout, -loadWidth, 0);
                setLoadingLayoutMargins(mRightLoadingLayout, 0, -loadWidth);
            }
        });
    }

    /**
     * Selection edges are converted relative to the minimum valid left x, the same origin used by
     * getCursorTime. This keeps the boundary times and the cursor time consistent.
     */
    public void updateBoundaries() {
        setLeftBoundary(mSelectionRect.getValidLeftBoundaryX() - mSelectionRect.getMinimumValidLeftBoundaryX());
        setRightBoundary(mSelectionRect.getValidRightBoundaryX() - mSelectionRect.getMinimumValidLeftBoundaryX());
        if (mTimeChangedListener != null) {
            mTimeChangedListener.onBoundariesUpdated();
        }
    }

    /**
     * The blank width is set before super.onMeasure so the children are measured with it. An
     * UNSPECIFIED width skips it, and a null scale view skips it too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mTimeAxisScaleView != null && widthMode != View.MeasureSpec.UNSPECIFIED) {
            mTimeAxisScaleView.setBlankWidth(AppUtils.dp2px(24, getContext()));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reverses onSaveInstanceState: each flattened array is split back into [start, end] pairs. An
     * odd trailing element is dropped, because the loop runs length / 2 times.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState ss = (com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState) state;
        setCurrentTime(ss.currentTime);
        mTimeAxisScaleView.setZoomRatio(ss.zoomRatio);
        // ss.recordTimes 转成 ArrayList<int[]>
        int[] recordTimes = ss.recordTimes;
        ArrayList<int[]> recordTimesArray = new ArrayList<>(recordTimes.length / 2 + 1);
        for (int i = 0; i < recordTimes.length / 2; i++) {
            recordTimesArray.add(new int[]{recordTimes[2 * i], recordTimes[2 * i + 1]});
        }
        mTimeAxisScaleView.setRecordTimes(recordTimesArray);
        // ss.motionDetectTimes 转成 ArrayList<int[]>
        int[] motionDetectTimes = ss.motionDetectTimes;
        ArrayList<int[]> motionDetectTimesArray = new ArrayList<>(motionDetectTimes.length / 2 + 1);
        for (int i = 0; i < motionDetectTimes.length / 2; i++) {
            motionDetectTimesArray.add(new int[]{motionDetectTimes[2 * i], motionDetectTimes[2 * i + 1]});
        }
        mTimeAxisScaleView.setMotionDetectTimes(motionDetectTimesArray);
        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Each list is flattened as start, end pairs. Example: [[10,20],[30,40]] becomes
        // [10,20,30,40]. Elements past index 1 of any entry are not kept.
        com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState ss = new com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState(superState);
        ss.currentTime = mCurrentTime;
        ss.zoomRatio = mTimeAxisScaleView.getZoomRatio();
        // RecordTimes 转成数组
        ArrayList<int[]> recordTimes = mTimeAxisScaleView.getRecordTimes();
        int[] recordTimesArray = new int[recordTimes.size() * 2];
        for (int i = 0; i < recordTimes.size(); i++) {
            recordTimesArray[2 * i] = recordTimes.get(i)[0];
            recordTimesArray[2 * i + 1] = recordTimes.get(i)[1];
        }
        ss.recordTimes = recordTimesArray;
        // MotionDetectTimes 转成数组
        ArrayList<int[]> motionDetectTimes = mTimeAxisScaleView.getMotionDetectTimes();
        int[] motionDeTimesArray = new int[motionDetectTimes.size() * 2];
        for (int i = 0; i < motionDetectTimes.size(); i++) {
            motionDeTimesArray[2 * i] = motionDetectTimes.get(i)[0];
            motionDeTimesArray[2 * i + 1] = motionDetectTimes.get(i)[1];
        }
        ss.motionDetectTimes = motionDeTimesArray;
        return ss;
    }

    public void setCanLoadLeftMore(boolean b) {
        mTimeAxisHorizontalScrollView.setCanLoadLeftMore(b);
    }

    public void setCanLoadRightMore(boolean b) {
        mTimeAxisHorizontalScrollView.setCanLoadRightMore(b);
    }

    /**
     * The cursor is clamped to 0 through 259200 (three days). When the axis is already at the
     * target offset, no scroll change follows, so the listener is told here. Otherwise the seek
     * flag lets onScrollChanged report mCurrentTime once the scroll lands. During a touch or a
     * user scroll, only the fields change.
     */
    public void setCurrentTime(int currentTime) {
        this.mCurrentTime = currentTime;
        mCurrentTimeBackup = currentTime;
        mCursorTime = currentTime;
        mCursorTime = Math.max(0, mCursorTime);
        mCursorTime = Math.min(SECONDS_PER_DAY * 3, mCursorTime);
        if (!mIsScrollingByUser && !mIsTouching) {
            int scrollPixelX = mTimeAxisScaleView.getPositionByTime(mCursorTime);
            if (scrollPixelX == mTimeAxisHorizontalScrollView.getScrollX()) {
                if (mTimeChangedListener != null) {
                    mTimeChangedListener.onTimeChanged(mCurrentTime, false);
                }
            } else {
                mIsSeekingToCurrent = true;
                mTimeAxisHorizontalScrollView.scrollTo(scrollPixelX, 0);
            }
        }
    }

    public void setCursorToLeft(boolean isAnimation) {
        mSelectionRect.moveCursorTo(mSelectionRect.getValidLeftBoundaryX(), isAnimation);
    }

    public void setCursorToRight(boolean isAnimation) {
        mSelectionRect.moveCursorTo(mSelectionRect.getValidRightBoundaryX(), isAnimation);
    }

    public void setIOnTimeChangedListener(RecordDelayTimeAxisLayout.TimeChangedListener onTimeChangedListener) {
        this.mTimeChangedListener = onTimeChangedListener;
    }

    /**
     * A null or empty list is ignored and the previous data stays. Clearing goes through
     * clearRecordTimes, which passes null.
     */
    public void setMotionDetectTimes(ArrayList<int[]> recordTimes) {
        if (recordTimes == null || recordTimes.size() == 0) {
            return;
        }
        if (mTimeAxisScaleView != null) {
            mTimeAxisScaleView.setMotionDetectTimes(recordTimes);
        }
    }

    public void setOnLoadingListener(RecordDelayTimeAxisLayout.LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public void setRecordDays(int recordDays) {
        mTimeAxisScaleView.setRecordDays(recordDays);
    }

    public void setRecordTimes(ArrayList<int[]> recordTimes) {
        if (recordTimes == null || recordTimes.size() == 0) {
            return;
        }
        if (mTimeAxisScaleView != null) {
            mTimeAxisScaleView.setRecordTimes(recordTimes);
        }

    }

    public void setReferenceDayInSeconds(long referenceDayInSeconds) {
        mTimeAxisScaleView.setReferenceDayInSeconds(referenceDayInSeconds);
    }

    /**
     * Only INIT has an effect: it clears both interval lists and seeks to DEFAULT_CURRENT_TIME.
     * The other states do nothing here.
     */
    public void setState(com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.LoadState state) {
        switch (state) {
            case INIT:
                clearTimeAxis();
                setCurrentTime(DEFAULT_CURRENT_TIME);
                break;
        }
    }

    /**
     * Set zoom ratio of TimeAxisScaleView
     */
    public void setZoomRatio(float zoomRatio) {
        mTimeAxisScaleView.setZoomRatio(zoomRatio);
    }

    public int convertTimeToPosition(int value) {
        return mTimeAxisScaleView.getPositionByTime(value);
    }

    public void clearRecordTimes() {
        if (mTimeAxisScaleView != null) {
            mTimeAxisScaleView.setRecordTimes(null);
            mTimeAxisScaleView.setMotionDetectTimes(null);
        }
    }

    /**
     * Only the difference endTime - beginTime is used, as a pixel shift from a point CENTER_OFFSET
     * / 6 left of the screen middle. The selection then spans mDefaultSelectTimeInterval to the
     * right of that point.
     */
    public void selectTimeRange(final long beginTime, final long endTime) {
        mTimeAxisScaleView.post(new Runnable() {
            @Override
            public void run() {
                float screenSize = AppUtils.getScreenSize(getContext())[0] / 2 - CENTER_OFFSET / 6;
                int left = (int) screenSize + mTimeAxisScaleView.getPositionByTime((int) (endTime - beginTime));
                int right = left + mTimeAxisScaleView.getPositionByTime(mDefaultSelectTimeInterval);
                mSelectionRect.setSelectedRange(left, right);
            }
        });
    }

    /**
     * Inverse of getCursorTime: seconds past the scroll-origin time become pixels from the minimum
     * valid left x. Play times before mCursorTime leave the cursor where it is.
     */
    public void seekToPlayTime(final int playSeconds, boolean isAnimation) {
        Logger.debug(TAG, "playTime:" + playSeconds + ", mCursorTime:" + mCursorTime);
        if (playSeconds >= mCursorTime) {
            int left = mTimeAxisScaleView.getPositionByTime(playSeconds - mCursorTime) + mSelectionRect
                    .getMinimumValidLeftBoundaryX();
            mSelectionRect.moveCursorTo(left, isAnimation);
        }
    }

    private void clearTimeAxis() {
        if (mTimeAxisScaleView != null) {
            mTimeAxisScaleView.setRecordTimes(null);
            mTimeAxisScaleView.setMotionDetectTimes(null);
        }
    }

    /**
     * Hours wrap modulo 24 because the axis spans several days. Example: 93784 s gives 26 h and 3
     * min, shown as "02:03".
     */
    private String formatTime(long totalSeconds) {
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds % 3600) / 60);
        return String.format("%02d:%02d", hours % 24, minutes);
    }

    /**
     * The Handler is bound to the looper of the thread that builds the view. setState(INIT) must
     * come last, because it uses the scale view and scroll view found above.
     */
    private void initViews(Context context) {
        mHandler = new com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.TimeHandler();
        View root = LayoutInflater.from(context).inflate(R.layout.view_record_delay_axis_xml, this, true);
        mTimeAxisHorizontalScrollView = root
                .findViewById(R.id.record_delay_time_axis_scrollview);
        mTimeAxisScaleView = root.findViewById(R.id.record_delay_time_axis_scaleview);
        mSelectionRect = root.findViewById(R.id.selection_rect_view);
        mLeftLoadingLayout = root.findViewById(R.id.left_loading_layout);
        mRightLoadingLayout = root.findViewById(R.id.right_loading_layout);
        mLeftLoadingTv = root.findViewById(R.id.left_loading_tv);
        mRightLoadingTv = root.findViewById(R.id.right_loading_tv);
        mLeftLoadingProgressBar = root.findViewById(R.id.left_loading_progress_bar);
        mRightLoadingProgressBar = root.findViewById(R.id.right_loading_progress_bar);
        mLoadingViewContainer = root.findViewById(R.id.loading_view_container);
        mTimeAxisHorizontalScrollView.setScrollViewListener(this);
        mTimeAxisHorizontalScrollView.setOnLoadingMoreListener(this);
        mSelectionRect.setOnTouchActionListener(this);
        mTimeAxisScaleView.setScaleViewListener(this);
        mTimeAxisScaleView.setMaxZoomRatio(MAX_ZOOM_RATIO);
        setState(RecordDelayTimeAxisLayout.LoadState.INIT);
    }

    /**
     * Converts the edge's pixel offset to seconds, adds the scroll-origin time, and shows the
     * result as HH:mm on the selection rectangle.
     */
    private void setLeftBoundary(int value) {
        int time = mTimeAxisScaleView.getTimeByPosition(value);
        mLeftBoundaryTime = mCursorTime + time;
        mSelectionRect.setLeftBoundaryValue(formatTime(mLeftBoundaryTime));
    }

    /**
     * Requires the panels' layout params to be LinearLayout params. Top and bottom follow the
     * scale view's record area, and a negative start or end margin slides the panel off that side.
     */
    private void setLoadingLayoutMargins(RelativeLayout layoutView, int start, int end) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
        layoutParams.topMargin = mTimeAxisScaleView.getRecordAreaTop();
        layoutParams.bottomMargin = mTimeAxisScaleView.getRecordAreaBottom();
        layoutParams.leftMargin = start;
        layoutParams.rightMargin = end;
        layoutView.setLayoutParams(layoutParams);
    }

    private void setRightBoundary(int value) {
        int time = mTimeAxisScaleView.getTimeByPosition(value);
        mRightBoundaryTime = mCursorTime + time;
        mSelectionRect.setRightBoundaryValue(formatTime(mRightBoundaryTime));
    }

    /**
     * Scrolls while mIsTouching is set are ignored entirely. A negative offset, or an axis with no
     * valid length, maps to time 0.
     */
    @Override
    public void onScrollChanged(TimeAxisHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {

        if (mTimeAxisScaleView == null) {
            return;
        }
        if (mIsTouching) {
            return;
        }
        // After the time is computed, one of three branches runs. A seek scroll restores the
        // requested time. A programmatic scroll only clears its flag. A user scroll moves the
        // current time with the axis and reports it as changed by scrolling.
        mIsScrollingByUser = true;
        if (l < 0 || mTimeAxisScaleView.getValidLength() == 0) {
            mCursorTime = 0;
        } else {
            mCursorTime = mTimeAxisScaleView.getTimeByPosition(l);
        }
        if (mIsSeekingToCurrent) {
            mIsSeekingToCurrent = false;
            mIsScrollingByUser = false;
            mCurrentTime = mCurrentTimeBackup;
            if (mTimeChangedListener != null) {
                mTimeChangedListener.onTimeChanged(mCurrentTime, false);
            }
        } else if (mIsProgrammaticScroll) {
            mIsProgrammaticScroll = false;
            mIsScrollingByUser = false;
        } else {
            mCurrentTime = mCursorTime;
            if (mTimeChangedListener != null) {
                mTimeChangedListener.onTimeChanged(mCurrentTime, true);
            }
            // detect scroll settle
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, l, mCursorTime), 200);
        }
    }

    /**
     * Re-scrolls the axis to the clamped cursor time. The programmatic flag makes the resulting
     * scroll callback keep mCurrentTime and send no notification.
     */
    @Override
    public void onScrollToCursor() {
        mCursorTime = Math.max(0, mCursorTime);
        mCursorTime = Math.min(SECONDS_PER_DAY * 3, mCursorTime);
        int scrollPixelX = mTimeAxisScaleView.getPositionByTime(mCursorTime);
        mIsProgrammaticScroll = true;
        mTimeAxisHorizontalScrollView.scrollTo(scrollPixelX, 0);
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingDismissed() {

    }

    @Override
    public void onTouchDown() {
        if (!mIsTouching) {
            mIsTouching = true;
        }
    }

    /**
     * Replaying setCurrentTime realigns the axis, since scrolls during the touch were ignored. The
     * boundaries are then recomputed from the selection's final edges.
     */
    @Override
    public void onTouchUp() {
        if (mIsTouching) {
            mIsTouching = false;
        }
        // 手指放开时，重新定位当前时间并更新边界
        setCurrentTime(mCurrentTime);
        updateBoundaries();
    }

    /**
     * At the new zoom the same time maps to a different pixel, so setCurrentTime scrolls again to
     * keep the current time in place.
     */
    @Override
    public void onZoomChanged(float zoomRatio) {
        mTimeAxisScaleView.setZoomScale(zoomRatio);
        setCurrentTime(mCurrentTime);
        if (mTimeChangedListener != null) {
            mTimeChangedListener.onZoomRatioChanged();
        }
    }

    /**
     * During a drag only the stored time changes. The HH:mm label is updated on release, through
     * setLeftBoundary.
     */
    @Override
    public void onLeftDragerMoving(int offset) {
        int time = mTimeAxisScaleView.getTimeByPosition(offset);
        mLeftBoundaryTime = mCursorTime + time;
        if (mLoadingListener != null) {
            mLoadingListener.onLeftBoundaryChanging();
        }
    }

    @Override
    public void onRightDragerMoving(int offset) {
        int time = mTimeAxisScaleView.getTimeByPosition(offset);
        mRightBoundaryTime = mCursorTime + time;
        if (mLoadingListener != null) {
            mLoadingListener.onRightBoundaryChanging();
        }

    }

    @Override
    public void onLeftDragerReleased(int offset) {
        setLeftBoundary(offset);

        if (mLoadingListener != null) {
            mLoadingListener.onLeftBoundaryChanged();
        }
    }

    @Override
    public void onRightDragerReleased(int offset) {
        setRightBoundary(offset);

        if (mLoadingListener != null) {
            mLoadingListener.onRightBoundaryChanged();
        }
    }

    /**
     * A positive xOffset is a rightward pull that brings in the left panel. It is ignored while a
     * load is showing its progress bar. Below the threshold, the margin is xOffset - threshold.
     * With a threshold of 144 and a pull of 48, the margin is -96. At or past the threshold the
     * panel is fully shown with the release text, and a negative offset hides it.
     */
    @Override
    public void onPullRight(float xOffset) {
        if (mLeftLoadingProgressBar.getVisibility() == VISIBLE) {
            return;
        }
        mLeftLoadingTv.setVisibility(VISIBLE);
        if (xOffset >= 0 && xOffset < LOADING_PULL_THRESHOLD) {
            mLeftLoadingTv.setText(getContext().getString(R.string.record_download_pull_right_loading));
            setLoadingLayoutMargins(mLeftLoadingLayout, (int) (xOffset - LOADING_PULL_THRESHOLD), 0);
            mLeftLoadingLayout.setVisibility(View.VISIBLE);
        } else if (xOffset >= LOADING_PULL_THRESHOLD) {
            mLeftLoadingTv.setText(getContext().getString(R.string.record_download_release_loading));
            mLeftLoadingLayout.setVisibility(View.VISIBLE);
            setLoadingLayoutMargins(mLeftLoadingLayout, 0, 0);
        } else {
            mLeftLoadingLayout.setVisibility(View.INVISIBLE);
            mLeftLoadingProgressBar.setVisibility(GONE);
            setLoadingLayoutMargins(mLeftLoadingLayout, -LOADING_PULL_THRESHOLD, 0);
        }

    }

    /**
     * Leftward pulls arrive as negative offsets. A pull of at least the threshold swaps the text
     * for the progress bar and requests more on the right. A shorter pull returns the panel to its
     * hidden rest.
     */
    @Override
    public void onPullLeftReleased(float xOffset) {
        if (-xOffset >= LOADING_PULL_THRESHOLD) {
            mRightLoadingProgressBar.setVisibility(VISIBLE);
            mRightLoadingTv.setVisibility(GONE);
            if (mLoadingListener != null) {
                mLoadingListener.onLoadRightMore();
            }
        } else {
            mRightLoadingProgressBar.setVisibility(View.GONE);
            mRightLoadingLayout.setVisibility(INVISIBLE);
            setLoadingLayoutMargins(mRightLoadingLayout, 0, -LOADING_PULL_THRESHOLD);
        }
    }

    /**
     * Mirror of onPullRight for the right panel. The right margin is -threshold - xOffset, so
     * xOffset -48 gives -96 when the threshold is 144. An offset of exactly 0 falls into the
     * hiding branch, because the first test is strict.
     */
    @Override
    public void onPullLeft(float xOffset) {
        if (mRightLoadingProgressBar.getVisibility() == VISIBLE) {
            return;
        }
        mRightLoadingTv.setVisibility(VISIBLE);
        if (-xOffset > 0 && -xOffset < LOADING_PULL_THRESHOLD) {
            mRightLoadingTv.setText(getContext().getString(R.string.record_download_pull_left_loading));
            setLoadingLayoutMargins(mRightLoadingLayout, 0, (int) (-LOADING_PULL_THRESHOLD - xOffset));
            mRightLoadingLayout.setVisibility(View.VISIBLE);

        } else if (-xOffset >= LOADING_PULL_THRESHOLD) {
            mRightLoadingTv.setText(getContext().getString(R.string.record_download_release_loading));
            mRightLoadingLayout.setVisibility(View.VISIBLE);
            setLoadingLayoutMargins(mRightLoadingLayout, 0, 0);
        } else {
            mRightLoadingLayout.setVisibility(View.INVISIBLE);
            mRightLoadingProgressBar.setVisibility(View.GONE);
            setLoadingLayoutMargins(mRightLoadingLayout, 0, -LOADING_PULL_THRESHOLD);
        }
    }

    /**
     * Hides the pull text while loading, so the progress bar alone marks the pending request until
     * hideLeftLoading.
     */
    @Override
    public void onPullRightReleased(float xOffset) {
        if (xOffset >= LOADING_PULL_THRESHOLD) {
            mLeftLoadingProgressBar.setVisibility(VISIBLE);
            mLeftLoadingTv.setVisibility(GONE);
            if (mLoadingListener != null) {
                mLoadingListener.onLoadLeftMore();
            }
        } else {
            mLeftLoadingProgressBar.setVisibility(View.GONE);
            mLeftLoadingLayout.setVisibility(INVISIBLE);
            setLoadingLayoutMargins(mLeftLoadingLayout, -LOADING_PULL_THRESHOLD, 0);
        }
    }

    public enum LoadState {
        INIT, LOADING, TIPS, DATA
    }

    /**
     * The Changing calls fire on every drag step and the Changed calls on release. The load calls
     * fire when a pull is released past LOADING_PULL_THRESHOLD.
     */
    public interface LoadingListener {
        void onLeftBoundaryChanging();

        void onLoadLeftMore();

        void onLoadRightMore();

        void onRightBoundaryChanging();

        void onRightBoundaryChanged();

        void onLeftBoundaryChanged();
    }

    /**
     * onTimeChanged gets changedByScrolling true only for user scrolls. onTimeSettled comes from
     * TimeHandler once the axis has stopped.
     */
    public interface TimeChangedListener {
        void onZoomRatioChanged();

        void onTimeSettled(int timeInSeconds);

        void onTimeChanged(int timeInSeconds, boolean changedByScrolling);

        void onBoundariesUpdated();

    }

    public static class SavedState extends BaseSavedState {

        public static final Creator<com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState> CREATOR = new Creator<com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState>() {
            @Override
            public com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState createFromParcel(Parcel in) {
                return new com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState(in);
            }

            @Override
            public com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState[] newArray(int size) {
                return new com.jaltatia.ipc.common.RecordDelayTimeAxisLayout.SavedState[size];
            }
        };
        int currentTime;
        float zoomRatio;
        int[] recordTimes;
        int[] motionDetectTimes;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The writes must stay in the same order as the reads in SavedState(Parcel), or the fields
         * will come back mismatched.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentTime);
            out.writeFloat(zoomRatio);
            out.writeIntArray(recordTimes);
            out.writeIntArray(motionDetectTimes);
        }

        public SavedState(Parcel in) {
            super(in);
            currentTime = in.readInt();
            zoomRatio = in.readFloat();
            recordTimes = in.createIntArray();
            motionDetectTimes = in.createIntArray();
        }
    }

    /**
     * Any message whose offset no longer matches scrollX is ignored, because a later message from
     * a newer scroll will follow. On a match, all pending messages are cleared. The time recorded
     * at posting becomes current, the user-scroll flag is released, and the boundaries are
     * recomputed.
     */
    private class TimeHandler extends Handler {
        public static final int WHAT_SCROLL_SETTLED = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SCROLL_SETTLED && msg.arg1 == mTimeAxisHorizontalScrollView.getScrollX()) {
                removeCallbacksAndMessages(null);
                mCurrentTime = msg.arg2;
                if (mTimeChangedListener != null) {
                    mTimeChangedListener.onTimeSettled(msg.arg2);
                }
                mIsScrollingByUser = false;
                updateBoundaries();
            }
        }
    }
}
