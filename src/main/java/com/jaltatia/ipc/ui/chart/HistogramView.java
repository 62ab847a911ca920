/*
 * Draws a column chart of one or two integer series across a set number of equal-width columns,
 * with axes, dashed column dividers, group labels under the axis and a highlight bubble with a
 * marker line for one selected column. Callers set columns, groups, colours and texts through
 * chained setters, then supply values with setRecInfo and setSecondRecInfo, which run updateData
 * to recompute the shared maximum and the pixel bar heights that onDraw reads. onDraw derives the
 * column width from the current view width and paints fixed layers in order, so later layers sit
 * on top. Touch handling separates taps, long presses and drags using a delayed Handler message
 * and elapsed times, and an optional HistogramDataProvider picks the column a gesture highlights
 * and supplies bubble texts. setColumnNum clears data, texts and highlight when the count changes,
 * so it must precede the data and text setters.
 */
package com.jaltatia.ipc.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;

import com.jaltatia.tphome.R;

import base.common.util.AppUtils;
import base.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {

    private static final String LOG_TAG = HistogramView.class.getSimpleName();
    /**
     * Fallback column count; with the default group interval of 7 and offset 0 the default chart
     * forms a single group starting at column 0.
     */
    private static final int DEFAULT_COLUMN_NUM = 7;
    private static final int DEFAULT_GROUP_INTERVAL = 7;
    /**
     * Default width per column in onMeasure: 7 columns at 49 dp give a 343 dp default width.
     */
    private static final int COLUMN_WIDTH_DP = 49;
    private static final int VIEW_HEIGHT_DP = 210;
    private static final int BOTTOM_OFFSET_DP = 20;
    private static final int TOP_OFFSET_DP = 32;
    /**
     * Width of one value bubble in the highlight; when both labels are shown the bubble is twice
     * this wide.
     */
    private static final int BAR_WIDTH_DP = 104;
    /**
     * A press held this long inside the touch slop selects the column under the finger, and a
     * first slop-crossing move later than this also counts as a long press.
     */
    private static final long LONG_PRESS_TIMEOUT_MS = 300;
    /**
     * Default size in dp for columnGap, gridStrokeWidth and rectGap.
     */
    private static final int DEFAULT_STROKE_DP = 1;

    ///////////////// style or data configs /////////////////
    private boolean drawAxes = true;
    private boolean drawLabels = true;
    private boolean drawGrid = true;
    private boolean drawRect = true;
    private boolean drawSecondRect = false;
    private boolean drawHighlight = false;
    private boolean showFirstLabel = true;
    /**
     * Ends up true only while drawSecondRect is true, because setSecondLabelVisible and
     * setHighlightIndex both AND it with drawSecondRect.
     */
    private boolean showSecondLabel = true;
    /**
     * A column starts a group when (column - groupOffset) is a multiple of groupInterval; that
     * decides where labels are drawn and which dividers reach the view bottom.
     */
    private int columnNum;
    private int groupInterval;
    private int groupOffset;

    // configured by user
    private int highlightColor;
    private int secondLabelColor;
    /**
     * When enabled, each first-series bar gets a vertical gradient from firstGradientStart at its
     * top to firstGradientEnd at the axis; otherwise firstSolidColor is used. It is set only from
     * the attribute.
     */
    private boolean firstGradientEnabled;
    private int firstGradientStart;
    private int firstGradientEnd;
    private int firstSolidColor;
    /**
     * Same choice for the second series; its attribute default enables the gradient, unlike the
     * first series.
     */
    private boolean secondGradientEnabled;
    private int secondGradientStart;
    private int secondGradientEnd;
    private int secondSolidColor;
    /**
     * One entry per group, consumed in group order by drawLabels, and only when unitText is empty.
     */
    private List<String> axisTexts = new ArrayList<>();
    /**
     * Pixel heights derived from firstRecInfo by setRecHeight; drawing skips the series while this
     * holds fewer than columnNum entries.
     */
    private List<Float> firstRecHeights = new ArrayList<>();
    /**
     * Raw caller values per column; negative values are kept so the bubble can show a no-data
     * text, but they get zero bar height.
     */
    private List<Integer> firstRecInfo = new ArrayList<>();
    private List<Float> secondRecHeights = new ArrayList<>();
    private List<Integer> secondRecInfo = new ArrayList<>();
    /**
     * When non-empty, labels become the 1-based column number plus this text instead of axisTexts.
     */
    private String unitText;

    ///////////////// layout or size /////////////////
    private float columnWidth;
    /**
     * Extra inset on both sides of first-series bars only, which makes them narrower than
     * second-series bars.
     */
    private float columnGap;
    /**
     * Distance from the view bottom up to the X axis; the band below the axis holds the labels.
     */
    private float bottomOffset;
    private float labelYOffset;
    private float labelXOffset;
    /**
     * Top of the axes and dividers; the highlight bubble ends 3 dp above it.
     */
    private float topOffset;
    private float barWidth;
    private float labelTextSize;
    private float gridStrokeWidth;
    /**
     * Total horizontal space between neighbouring bars, split half per side; it also sets the
     * divider stroke width and shifts labels and the highlight line right by half.
     */
    private float rectGap;
    private float highlightStrokeWidth;
    /**
     * Pixel height of a bar whose value equals maxValue.
     */
    private float maxBarHeight;

    ///////////// 绘制相关的变量 /////////////
    private int maxValue;  // 矩形图最大值
    private Paint axisPaint; // 坐标轴画笔
    private Paint labelPaint; // 文字画笔
    private Paint gridPaint; // 表格辅助线画笔（虚线）
    private Paint firstBarPaint; // 第一个图矩形的画笔
    private Paint secondBarPaint; // 第二个图矩形的画笔
    private Paint highlightPaint; // 高亮状态的画笔
    /**
     * Reused for every divider and reset before each one.
     */
    private Path linePath; // 表格辅助线的路径

    /**
     * -1 没有高亮显示
     * 其余值代表柱的索引，从0开始
     */
    private int highlightIndex = -1;

    ///////////// 管理点击事件 /////////////
    //执行长按命令的Handler
    private Handler longPressHandler;
    /**
     * Down position of the current gesture, used to measure movement against the touch slop.
     */
    private float touchDownX, touchDownY;
    private long touchDownTime = 0;
    /**
     * Zero until the first ACTION_MOVE past the slop; it is set once per gesture, so the
     * long-press or drag decision made then holds for the rest of the gesture.
     */
    private long touchMoveTime = 0;
    private TouchStateListener touchListener;

    private HistogramDataProvider dataProvider;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The Handler is created before attributes are read; message code 1 carries the touch-down x
     * as a boxed Float and selects the column there when it fires.
     */
    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //根据触控点的横坐标，判断出触控的是哪一个柱体
                        float currentX = (float) msg.obj;
                        selectColumnAt(currentX);
                        break;
                }
                // Returning true marks every message as handled, including codes other than 1.
                return true;
            }
        });
        initAttributes(context, attrs);
    }

    public HistogramView setTouchListener(TouchStateListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    /**
     * Without a provider, ACTION_UP selects nothing and the bubble shows only the values, not the
     * label texts.
     */
    public HistogramView setDataProvider(HistogramDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        return this;
    }

    /**
     * 设置直方图的数据
     *
     * @param rectInfo  直方图数据
     * @return 本身
     */
    public HistogramView setRecInfo(int[] rectInfo) {
        // Null or empty input is logged and ignored, leaving the previous data in place.
        if (rectInfo == null || rectInfo.length == 0) {
            Logger.error(LOG_TAG, "rec info is null!");
            return this;
        }

        // A length mismatch is only logged: extra values are stored but never drawn, and fewer
        // than columnNum values make drawRecRects skip the whole series.
        if (rectInfo.length != columnNum) {
            Logger.warn(LOG_TAG, "set column num before set rec info!");
        }
        firstRecInfo.clear();
        for (int value : rectInfo) {
            firstRecInfo.add(value);
        }
        // Both height lists are rebuilt because a new first-series value can change the shared
        // scale of the second series; no redraw is requested here.
        updateData(firstRecInfo, secondRecInfo);
        return this;
    }

    public HistogramView setSecondRecInfo(int[] rectInfo) {
        if (rectInfo == null || rectInfo.length == 0) {
            Logger.error(LOG_TAG, "second rec info is null!");
            return this;
        }

        // Same length rule as the first series, checked against drawSecondRecRects.
        if (rectInfo.length != columnNum) {
            Logger.warn(LOG_TAG, "set column num before set second rec info!");
        }
        secondRecInfo.clear();
        for (int value : rectInfo) {
            secondRecInfo.add(value);
        }
        updateData(firstRecInfo, secondRecInfo);
        return this;
    }

    /**
     * Only stores the colours; they apply at the next onDraw and only while firstGradientEnabled
     * is true.
     */
    public HistogramView setRecGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        firstGradientStart = startColor;
        firstGradientEnd = endColor;
        return this;
    }

    public HistogramView setSecondGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        secondGradientStart = startColor;
        secondGradientEnd = endColor;
        return this;
    }

    /**
     * 设置底部文字的单位后缀，设置后底部文字为“序号+单位”
     *
     * @param unitText 单位文字
     * @return 本身
     */
    public HistogramView setUnitText(String unitText) {
        // A non-empty unit makes drawLabels ignore axisTexts; setColumnNum resets the unit to
        // empty when the count changes.
        this.unitText = unitText;
        return this;
    }

    /**
     * 设置每个组块对应的文字信息
     *
     * @param texts 文字内容
     * @return 本身
     */
    public HistogramView setAxisTexts(String[] texts) {
        if (texts == null) {
            Logger.error(LOG_TAG, "axis text is null!");
            return this;
        }
        // Expects one text per full group: 24 columns, offset 0 and 6 per group need 4 texts. A
        // shortfall is only logged here; drawLabels stops at the first group without a text.
        if (texts.length < (columnNum - groupOffset) / groupInterval) {
            Logger.warn(LOG_TAG, "set group and column info before set axis text!");
        }
        axisTexts.clear();
        for (String text : texts) {
            axisTexts.add(text);
        }
        return this;
    }

    /**
     * 是否要显示底部文字
     *
     * @param drawLabels 是否显示
     * @return 本身
     */
    public HistogramView setLabelVisible(boolean drawLabels) {
        this.drawLabels = drawLabels;
        return this;
    }

    public HistogramView setFirstLabelVisible(boolean showFirst) {
        showFirstLabel = showFirst;
        return this;
    }

    public HistogramView setSecondLabelVisible(boolean showSecond) {
        // Order matters: turning the second series on with setSecondRectVisible must come first,
        // or the second label stays hidden.
        if(!drawSecondRect && showSecond){
            Logger.warn(LOG_TAG, "show second rectangle before show second label!");
        }
        showSecondLabel = showSecond && drawSecondRect;
        return this;
    }

    /**
     * Sets the first series' solid colour, used only while firstGradientEnabled is false.
     */
    public HistogramView setSecondFirstSolidColor(@ColorInt int first) {
        firstSolidColor = first;
        return this;
    }

    public HistogramView setSecondSolidColor(@ColorInt int second) {
        secondSolidColor = second;
        return this;
    }

    /**
     * 用来设置第一个图表格子的显示与否
     *
     * @param drawRect 是否显示
     * @return 本身
     */
    public HistogramView setRectVisible(boolean drawRect) {
        // Visibility changes the maximum because calcMaxValue ignores hidden series, so heights
        // are recomputed.
        this.drawRect = drawRect;
        updateData(firstRecInfo, secondRecInfo);
        return this;
    }

    /**
     * 用来设置第二个图表格子的显示与否
     *
     * @param drawSecondRect 是否显示
     * @return 本身
     */
    public HistogramView setSecondRectVisible(boolean drawSecondRect) {
        this.drawSecondRect = drawSecondRect;
        updateData(firstRecInfo, secondRecInfo);
        return this;
    }

    /**
     * 返回点击的格子索引序号
     *
     * @return -1表示无高亮，其它情况代表对应索引的格子
     */
    public int getColumnIndex() {
        // Returns -1 after a reset or setHighlightIndex(false, ...); the stored index is not range
        // checked.
        return highlightIndex;
    }

    /**
     * Column width is recomputed from the current width on every draw, so 700 px and 7 columns
     * give 100 px columns; the touch code reuses this value for hit testing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算每个柱形块的宽度
        columnWidth = (float) this.getWidth() / columnNum;
        Logger.debug(LOG_TAG, "onDraw: mColumnNum = " + columnNum
                + "; mColumnWidth = " + columnWidth);

        // 绘制坐标轴
        if (drawAxes) {
            drawAxes(canvas);
        }

        // 绘制网格表格辅助线
        if (drawGrid) {
            drawGridLines(canvas);
        }

        // 绘制柱形块（第一个图）
        if (drawRect) {
            drawRecRects(canvas);
        }

        // 绘制柱形块（第二个图）
        if (drawSecondRect) {
            // Second-series bars are drawn afterwards and wider, so a first-series bar stays
            // visible only where it rises above the second bar in its column.
            drawSecondRecRects(canvas);
        }

        // 绘制底部文字
        if (drawLabels) {
            drawLabels(canvas);
        }

        // 绘制高亮情况
        if (drawHighlight) {
            // Drawn last so the bubble and marker line overlay every other layer.
            drawHighlight(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has already set a size, which is kept when neither dimension is AT_MOST,
        // such as for EXACTLY sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取宽高的测量模式和大小
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // 默认View宽度
        int defaultWidth = AppUtils.dpToPx(COLUMN_WIDTH_DP,getContext()) * columnNum;

        // 默认View高度
        int defaultHeight = AppUtils.dpToPx(VIEW_HEIGHT_DP,getContext());

        // Any AT_MOST dimension falls back to its default, 49 dp per column for width and 210 dp
        // for height, without comparing it to the parent's limit.
        if (wMode == MeasureSpec.AT_MOST && hMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight); //设置默认宽高
        } else if (wMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, hSize); //设置默认宽度
        } else if (hMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, defaultHeight); //设置默认高度
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts a gesture and schedules the long-press message; if the finger stays
                // inside the slop for 300 ms the handler selects the column at the original down
                // x.
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                //发出一个长按命令
                Message message = Message.obtain();
                message.what = 1;

                //发送触控点的横坐标
                message.obj = event.getX();
                //命令的执行有一定的延迟
                longPressHandler.sendMessageDelayed(message, LONG_PRESS_TIMEOUT_MS);

                //请求父控件不要拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // The listener is told at each touch down that no drag is in progress.
                if (touchListener != null) {
                    touchListener.onDragStateChanged(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isMove = false;
                //这边是判断是否移动了一定的距离
                double gap = Math.sqrt((event.getX() - touchDownX) * (event.getX() - touchDownX) + (event.getY() - touchDownY) * (event.getY() - touchDownY));
                ViewConfiguration configuration = ViewConfiguration.get(getContext());
                if (gap > configuration.getScaledTouchSlop()) {
                    isMove = true;
                }
                if (isMove) {
                    //一旦判断为不是点击就把长按消息取消掉
                    longPressHandler.removeMessages(1);
                    // If the first slop-crossing move comes at least 300 ms after down, the
                    // gesture is a held drag that reselects the column under the finger on each
                    // move; otherwise the parent may intercept and scroll, and the listener hears
                    // that a drag started.
                    if (touchMoveTime == 0) {
                        touchMoveTime = System.currentTimeMillis();
                    }
                    //判断是不是长按
                    if (touchMoveTime - touchDownTime >= LONG_PRESS_TIMEOUT_MS) {
                        //如果是长按，就选中触控点所在的柱体
                        selectColumnAt(event.getX());
                    } else {
                        //否则允许父控件拦截，交给父控件处理滑动
                        getParent().requestDisallowInterceptTouchEvent(false);
                        if (touchListener != null) {
                            touchListener.onDragStateChanged(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //一旦抬起手指就立马取消长按事件
                longPressHandler.removeMessages(1);

                // Without a provider, lifting the finger changes nothing except clearing the touch
                // state.
                if (dataProvider != null) {
                    int column = getColumnIndexAt(event.getX());
                    // The provider may redirect the gesture: -1 lets the view pick the touched
                    // column, while a non-negative value names the column to highlight.
                    int controlledTapColumn = dataProvider.resolveTappedColumn(this, column);
                    // A quick tap has no slop-crossing move and ends within 300 ms; it selects the
                    // touched column only when the provider returned -1, ignoring a non-negative
                    // answer. Long presses and drags instead highlight the provider's column when
                    // it is non-negative.
                    if (touchMoveTime == 0 && System.currentTimeMillis() - touchDownTime < LONG_PRESS_TIMEOUT_MS) {
                        if (controlledTapColumn == -1) {
                            selectColumnAt(event.getX());
                        }
                    } else if(controlledTapColumn >= 0) {
                        setHighlightIndex(true, controlledTapColumn).invalidate();
                    }
                }
                // Cleared on lift so the next gesture starts its timing and movement checks
                // afresh.
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                longPressHandler.removeMessages(1);
                resetTouchState();
                break;

        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Skips redraw when the column is already highlighted, so held drags invalidate only when the
     * finger crosses into another column.
     */
    private void selectColumnAt(float x) {
        int column = getColumnIndexAt(x);
        if (column != -1 && column != highlightIndex) {
            setHighlightIndex(true, column).invalidate();
        }
    }

    private void drawRecRects(Canvas canvas) {
        // Needs one height per column; a shorter list skips the whole series instead of drawing
        // part of it.
        if (firstRecHeights.size() < columnNum) {
            return;
        }
        float yy = getHeight() - bottomOffset;
        for (int i = 0; i < columnNum; i++) {
            // Bars grow upward from the axis: view height 300, bottomOffset 20 and bar height 75
            // place the top at 205.
            float y = getHeight() - bottomOffset - firstRecHeights.get(i);

            if (firstGradientEnabled) {
                // The gradient spans each bar's own height, so short and tall bars alike show the
                // full colour range.
                firstBarPaint.setShader(new LinearGradient(0, y, 0, yy,
                        new int[]{firstGradientStart, firstGradientEnd}, null, Shader.TileMode.CLAMP));
            } else {
                firstBarPaint.setShader(null);
                firstBarPaint.setColor(firstSolidColor);
            }

            // Each side is inset by columnGap plus half of rectGap: with 100 px columns, columnGap
            // 3 and rectGap 3, column 1 spans 104.5 to 195.5.
            canvas.drawRect(
                    i * columnWidth + columnGap + rectGap / 2.0f,
                    y,
                    (i + 1) * columnWidth - columnGap - rectGap / 2.0f,
                    yy,
                    firstBarPaint);
        }
    }

    private void drawSecondRecRects(Canvas canvas) {
        if (secondRecHeights.size() < columnNum) {
            return;
        }
        float bottom = getHeight() - bottomOffset;
        for (int i = 0; i < columnNum; i++) {
            float top = getHeight() - bottomOffset - secondRecHeights.get(i);

            if (secondGradientEnabled) {
                secondBarPaint.setShader(new LinearGradient(0, top, 0, bottom,
                        new int[]{secondGradientStart, secondGradientEnd}, null, Shader.TileMode.CLAMP));
            } else {
                secondBarPaint.setShader(null);
                secondBarPaint.setColor(secondSolidColor);
            }

            // Only half of rectGap is inset, so with 100 px columns and rectGap 3 column 1 spans
            // 101.5 to 198.5.
            canvas.drawRect(
                    i * columnWidth + rectGap / 2.0f,
                    top,
                    (i + 1) * columnWidth - rectGap / 2.0f,
                    bottom,
                    secondBarPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        float textOffset = labelPaint.getFontMetrics().ascent;
        // Subtracting the negative ascent puts the text's top, not its baseline, labelYOffset
        // below the axis line.
        float y = getHeight() - bottomOffset + labelYOffset - textOffset;
        int group = 0;
        for (int i = 0; i < columnNum; i++) {
            // Labels appear only at group starts, counted so the n-th group start uses the n-th
            // axis text.
            if (isGroupStart(i)) {
                group++;
                // draw label text
                float x = i * columnWidth + labelXOffset + rectGap / 2.0f;
                if (!TextUtils.isEmpty(unitText)) {
                    // With a unit, column 0 and unit h give the label 1h.
                    canvas.drawText((i + 1) + unitText, x, y, labelPaint);
                } else {
                    // The first group without a text stops all remaining labels for this draw.
                    if (axisTexts.size() < group) {
                        Logger.error(LOG_TAG, "text not equals to group num");
                        return;
                    }
                    canvas.drawText(axisTexts.get(group - 1), x, y, labelPaint);
                }
            }
        }
    }

    /**
     * Scans the column ranges, each closed on the left and open on the right, then clamps outside
     * positions: with 7 columns of 100 px, x 250 gives 2, x -5 gives 0 and x 700 gives 6.
     */
    private int getColumnIndexAt(float x) {
        int column = -1;
        for (int i = 0; i < columnNum; i++) {
            if (x >= i * columnWidth && x < (i + 1) * columnWidth) {
                column = i;
                break;
            }
        }
        if (x < 0) {
            column = 0;
        } else if (x >= columnNum * columnWidth) {
            column = columnNum - 1;
        }
        return column;
    }

    /**
     * 设置X轴组块的划分方式
     *
     * @param index    第一个组块起始格子的序号，从0开始
     * @param groupNum 每个组块包含的格子数
     * @return 本身
     */
    public HistogramView setGroupInfo(int groupNum, int index) {
        // Changes only where group labels and full-height dividers fall; existing axisTexts are
        // not rechecked.
        groupOffset = index;
        groupInterval = groupNum;
        return this;
    }

    /**
     * Java's remainder keeps the dividend's sign, so columns before groupOffset never start a
     * group: with offset 1 and interval 7, columns 1 and 8 start groups while column 0 gives -1.
     */
    private boolean isGroupStart(int columnId) {
        return (columnId - groupOffset) % groupInterval == 0;
    }

    /**
     * 设置总共有几个列
     *
     * @param columnNum 总列数，比如一天24个时间也就是24列
     * @return 本身
     */
    public HistogramView setColumnNum(int columnNum) {
        // An unchanged count returns early and keeps the data; a new count clears data, texts,
        // unit and highlight through resetState.
        if(this.columnNum == columnNum){
            return this;
        }
        this.columnNum = columnNum;
        resetState();
        return this;
    }

    /**
     * The drawHighlight and label flags are left as they are; with highlightIndex at -1 the
     * highlight draws nothing.
     */
    private void resetState(){
        unitText = "";
        axisTexts.clear();
        highlightIndex = -1;
        firstRecHeights.clear();
        secondRecHeights.clear();
        firstRecInfo.clear();
        secondRecInfo.clear();
    }

    public boolean isSecondRectVisible() {
        return this.drawSecondRect;
    }


    /**
     * Scales each value linearly against maxValue: value 30 with maxValue 60 and maxBarHeight 150
     * px gives 75 px. Zero or negative values, or a zero maximum, give height 0 and avoid dividing
     * by zero.
     */
    private void setRecHeight(List<Integer> recInfo) {
        firstRecHeights.clear();
        float barHeight;
        for (int info : recInfo) {
            if (maxValue <= 0 || info <= 0) {
                barHeight = 0;
            } else {
                barHeight = (float) info / maxValue * maxBarHeight;
            }
            firstRecHeights.add(barHeight);
        }
    }

    /**
     * Same scaling as setRecHeight against the shared maximum, so both series share one vertical
     * scale.
     */
    private void setSecondRecHeight(List<Integer> recInfo) {
        secondRecHeights.clear();
        float barHeight;
        for (int info : recInfo) {
            if (maxValue <= 0 || info <= 0) {
                barHeight = 0;
            } else {
                barHeight = (float) info / maxValue * maxBarHeight;
            }
            secondRecHeights.add(barHeight);
        }
    }

    /**
     * Takes the largest value among visible series only: first [3, 8, 5] and second [10] give 8
     * while the second series is hidden and 10 once it is shown.
     */
    private void calcMaxValue(List<Integer> firstRecInfo, List<Integer> secondRecInfo) {
        maxValue = 0;
        int tempMax;
        if (drawRect && firstRecInfo != null && firstRecInfo.size() != 0) {
            tempMax = firstRecInfo.get(0);
            for (int info : firstRecInfo) {
                if (tempMax < info) {
                    tempMax = info;
                }
            }
            maxValue = tempMax;
        }

        if (drawSecondRect && secondRecInfo != null && secondRecInfo.size() != 0) {
            tempMax = secondRecInfo.get(0);
            for (int info : secondRecInfo) {
                if (tempMax < info) {
                    tempMax = info;
                }
            }
            if (maxValue < tempMax) {
                maxValue = tempMax;
            }
        }

        // A visible series of only negative values would leave a negative maximum; clamping to 0
        // makes every height zero.
        if (maxValue < 0) {
            maxValue = 0;
        }

        Logger.debug(LOG_TAG, "calMaxRecInfo: mMaxInfo = " + maxValue
                + "; mDrawRectangle = " + drawRect
                + "; mDrawSecondRectangle = " + drawSecondRect);
    }

    /**
     * Reads styled attributes by raw index into the HistogramView styleable array with dp-based
     * defaults, then builds the paints that depend on those sizes and colours; the TypedArray is
     * recycled only after the last read.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // 以下数字为 HistogramView 样式属性的索引
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HistogramView);
        columnNum = ta.getInt(6, DEFAULT_COLUMN_NUM);
        columnGap = ta.getDimension(7, AppUtils.dpToPx(DEFAULT_STROKE_DP,context));
        groupInterval = ta.getInt(9, DEFAULT_GROUP_INTERVAL);
        groupOffset = ta.getInt(10, 0);
        bottomOffset = ta.getDimension(5,
                AppUtils.dpToPx(BOTTOM_OFFSET_DP,context));
        labelYOffset = ta.getDimension(2,
                AppUtils.dpToPx(7,context));
        labelXOffset = ta.getDimension(1,
                AppUtils.dpToPx(2,context));
        labelTextSize = ta.getDimension(3,
                AppUtils.dpToPx(11,context));
        topOffset = ta.getDimension(12,
                AppUtils.dpToPx(TOP_OFFSET_DP,context));
        barWidth = ta.getDimension(14,
                AppUtils.dpToPx(BAR_WIDTH_DP,context));
        gridStrokeWidth = ta.getDimension(4,
                AppUtils.dpToPx(DEFAULT_STROKE_DP,context));
        rectGap = ta.getDimension(8,
                AppUtils.dpToPx(DEFAULT_STROKE_DP,context));
        highlightStrokeWidth = ta.getDimension(24,
                AppUtils.dpToPx(2,context));
        // The default fills 198 dp minus the top and bottom offsets, which with their 32 dp and 20
        // dp defaults leaves 146 dp; it needs both offsets read beforehand.
        maxBarHeight = ta.getDimension(17,
                AppUtils.dpToPx(VIEW_HEIGHT_DP - 12, context) - topOffset - bottomOffset);

        highlightColor = ta.getColor(11,
                getResources().getColor(R.color.theme_highlight_on_bright_bg));
        secondLabelColor = ta.getColor(13,
                getResources().getColor(R.color.flow_label_second_color_blue));

        firstGradientEnabled = ta.getBoolean(19, false);
        firstSolidColor = ta.getColor(15,
                getResources().getColor(R.color.theme_highlight_on_bright_bg));
        firstGradientStart = ta.getColor(18,
                getResources().getColor(R.color.flow_rectangle_start_color_blue));
        firstGradientEnd = ta.getColor(16,
                getResources().getColor(R.color.flow_rectangle_end_color_blue));

        secondGradientEnabled = ta.getBoolean(23, true);
        secondSolidColor = ta.getColor(20,
                getResources().getColor(R.color.theme_highlight_on_bright_bg));
        secondGradientStart = ta.getColor(22,
                getResources().getColor(R.color.flow_rectangle_start_color_blue));
        secondGradientEnd = ta.getColor(21,
                getResources().getColor(R.color.flow_rectangle_end_color_blue));
        int labelColor = ta.getColor(0,
                getResources().getColor(R.color.black_28));

        /************ 初始化绘制线的路径、坐标轴的画笔、表格辅助线的画笔 ************/
        linePath = new Path();
        int axisColor = getResources().getColor(R.color.light_gray_3);
        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(gridStrokeWidth);

        // 虚线表格的画笔
        int gridColor = getResources().getColor(R.color.light_gray_4);
        // Dividers use rectGap as stroke width and dash 15 px on, 5 px off.
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(rectGap);
        PathEffect effects = new DashPathEffect(new float[]{15, 5}, 0);
        gridPaint.setPathEffect(effects);

        /************ 初始化文字画笔 ************/
        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);

        /************ 初始化第一个柱状图的画笔 ************/
        firstBarPaint = new Paint();
        firstBarPaint.setColor(firstSolidColor);

        // 初始化第二个柱状图的画笔
        secondBarPaint = new Paint();
        secondBarPaint.setColor(secondSolidColor);

        /* 初始化高亮画笔 */
        highlightPaint = new Paint();
        // Colour, shader and text size of this paint are set at each use during drawing.
        highlightPaint.setStrokeWidth(highlightStrokeWidth);

        ta.recycle();
    }

    /**
     * Centres a span on centerX and shifts it to stay inside the view: centre 50 with width 208
     * gives 0 to 208, and in a 700 px view centre 680 gives 492 to 700.
     */
    private float[] computeBarRange(float centerX, float width){
        float left = Math.max(0, centerX - width / 2f);
        float right = left + width;
        if(right > getWidth()){
            right = getWidth();
            left = right - width;
        }
        return new float[]{left, right};
    }

    /**
     * Fills a rounded rectangle from the view top down to bottom with 2 dp corners. For the split
     * bubble it sets a shader on highlightPaint with stops at 0.499 and 0.501, a hard middle edge
     * between secondLabelColor and highlightColor; the solid case uses the colour and null shader
     * the caller set.
     */
    private void drawRoundBar(Canvas canvas, Paint paint, float xLeft, float xRight, float bottom, boolean solidColor) {
        if(!solidColor) {
            // 左半边为第二个标签的颜色，右半边为高亮颜色
            highlightPaint.setShader(new LinearGradient(xLeft, 0, xRight, 0,
                    new int[]{secondLabelColor, highlightColor},
                    new float[]{0.499f, 0.501f},
                    Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(new RectF(xLeft, 0, xRight, bottom),
                AppUtils.dpToPx(2,getContext()), AppUtils.dpToPx(2,getContext()), paint);
    }

    /**
     * Writes white text inside one barWidth-wide bubble starting at left: provider label and
     * optional sub label on the left, and on the right a no-data text for a negative value or the
     * value followed by a unit string. Each y is a top offset minus the font ascent.
     */
    private void drawValueLabel(Canvas canvas, float left, boolean second){
        float offset = AppUtils.dpToPx(3,getContext());

        // 标签文字为白色
        highlightPaint.setShader(null);
        // The split shader left by drawRoundBar is cleared first, otherwise it would colour the
        // text.
        int bgColor = Color.WHITE;
        highlightPaint.setColor(bgColor);
        highlightPaint.setTextSize(AppUtils.dpToPx(9,getContext()));
        float dateOffsetY = highlightPaint.getFontMetrics().ascent;
        if(dataProvider != null){
            int column = highlightIndex;
            String subText = second ? dataProvider.getSecondSubLabelText(column) : dataProvider.getSubLabelText(column);
            float dateViewY;
            // With no sub label the main label's top sits at 10 dp; with one it moves up to 4 dp
            // and the sub label's baseline sits 4 dp plus the descent above the bubble's bottom
            // edge.
            if(TextUtils.isEmpty(subText)){
                dateViewY = AppUtils.dpToPx(10,getContext());
            } else {
                dateViewY = AppUtils.dpToPx(4,getContext());

                float subLabelY = topOffset - offset
                        - AppUtils.dpToPx(4,getContext())
                        - highlightPaint.getFontMetrics().descent;
                canvas.drawText(subText, left + AppUtils.dpToPx(8,getContext()), subLabelY, highlightPaint);
            }
            dateViewY -= dateOffsetY;
            String labelText = second ? dataProvider.getSecondLabelText(column) : dataProvider.getLabelText(column);
            canvas.drawText(labelText, left + AppUtils.dpToPx(8,getContext()), dateViewY, highlightPaint);
        }

        List<Integer> infoList = second ? secondRecInfo : firstRecInfo;
        // Reads the highlighted column's raw value from the chosen series; a negative value is
        // shown as no data.
        int info = infoList.get(highlightIndex);
        if(info < 0){
            highlightPaint.setTextSize(AppUtils.dpToPx(13,getContext()));
            float noDataOffset = highlightPaint.getFontMetrics().ascent;
            float noDataY = AppUtils.dpToPx(8,getContext()) - noDataOffset;
            canvas.drawText(getResources().getString(R.string.chart_no_data),
                    left + AppUtils.dpToPx(55,getContext()), noDataY, highlightPaint);
            return;
        }

        // 在标签右侧绘制单位文字
        highlightPaint.setTextSize(AppUtils.dpToPx(9,getContext()));
        float person1YOffset = highlightPaint.getFontMetrics().ascent;
        float person1Y = AppUtils.dpToPx(10,getContext()) - person1YOffset;

        String personText = getResources().getString(R.string.chart_person);
        float textWidth = highlightPaint.measureText(personText);

        // The unit string is right aligned 8 dp inside the bubble's right edge and the value 2 dp
        // to its left: left 0, barWidth 300, unit width 20 and an 8 px margin put the unit at 272.
        float person1X = left + barWidth - AppUtils.dpToPx(8,getContext()) - textWidth;
        canvas.drawText(personText, person1X, person1Y, highlightPaint);

        /***************** 在单位文字左侧绘制数值 *****************/
        highlightPaint.setTextSize(AppUtils.dpToPx(17,getContext()));
        float countOffsetY = highlightPaint.getFontMetrics().ascent;
        float countY = AppUtils.dpToPx(4,getContext()) - countOffsetY;

        // 要显示的数值
        String countText = info + "";
        textWidth = highlightPaint.measureText(countText);
        float countX = person1X - AppUtils.dpToPx(2,getContext()) - textWidth;

        canvas.drawText(countText, countX, countY, highlightPaint);
    }


    private void drawAxes(Canvas canvas) {
        // draw Y axis
        canvas.drawLine(gridStrokeWidth / 2, topOffset, gridStrokeWidth / 2, getHeight(), axisPaint);
        // Both vertical lines are inset by half the stroke so the whole stroke stays inside the
        // view; they run from topOffset through the label band to the view bottom.
        canvas.drawLine(getWidth() - gridStrokeWidth / 2, topOffset, getWidth() - gridStrokeWidth / 2, getHeight(), axisPaint);
        // draw X axis
        canvas.drawLine(0, getHeight() - bottomOffset, getWidth(), getHeight() - bottomOffset, axisPaint);
    }

    /**
     * Draws only when highlightIndex has a height in both series, so a second-series height list
     * is needed even while that series is hidden. With both labels on, a double-width split bubble
     * shows second-series values on its left half and first-series values on its right; otherwise
     * one bubble in the matching colour.
     */
    private void drawHighlight(Canvas canvas) {
        if (highlightIndex < firstRecHeights.size() && highlightIndex < secondRecHeights.size() && highlightIndex >= 0) {

            // 高亮颜色
            highlightPaint.setShader(null);
            highlightPaint.setColor(highlightColor);
            // 高亮竖直线的横坐标
            float x = columnWidth * highlightIndex + columnWidth / 2 + rectGap / 2;
            // The marker line runs at the column centre shifted by half of rectGap: column 2 of
            // 100 px with rectGap 3 gives 251.5. The bubble ends 3 dp above topOffset.
            float textOffsetY = AppUtils.dpToPx(3,getContext());
            if(showSecondLabel && showFirstLabel){
                float[] range = computeBarRange(x, barWidth * 2);
                drawRoundBar(canvas, highlightPaint, range[0], range[1], topOffset - textOffsetY, false);
                drawValueLabel(canvas, range[0], true);
                drawValueLabel(canvas, range[0] + barWidth, false);
                // drawValueLabel leaves the paint white, so the colour is restored before the
                // marker line.
                highlightPaint.setColor(highlightColor);
            } else if (showFirstLabel){
                // 在这里绘制高亮第一个矩形
                float[] range = computeBarRange(x, barWidth);
                drawRoundBar(canvas, highlightPaint, range[0], range[1], topOffset - textOffsetY, true);
                drawValueLabel(canvas, range[0], false);
                highlightPaint.setColor(highlightColor);
            } else if (showSecondLabel){
                highlightPaint.setShader(null);
                // A second-only bubble is filled solid in secondLabelColor, and the marker line
                // keeps that colour.
                highlightPaint.setColor(secondLabelColor);

                float[] range = computeBarRange(x, barWidth);
                drawRoundBar(canvas, highlightPaint, range[0], range[1], topOffset - textOffsetY, true);
                drawValueLabel(canvas, range[0], true);
                highlightPaint.setColor(secondLabelColor);
            }

            // 被点击到柱体的最大高度
            float bottomY;
            // The line stops 2 dp above the taller bar in the column, counting the second bar only
            // while it is visible.
            if (drawSecondRect) {
                bottomY = Math.max(firstRecHeights.get(highlightIndex),
                        secondRecHeights.get(highlightIndex));
            } else {
                bottomY = firstRecHeights.get(highlightIndex);
            }
            float endY = getHeight() - bottomOffset - bottomY
                    - AppUtils.dpToPx(2, getContext());
            canvas.drawLine(x, topOffset - textOffsetY, x, endY, highlightPaint);
        }
    }

    /**
     * Draws dashed dividers only at inner boundaries 1 to columnNum - 1; boundaries that start a
     * group run to the view bottom and split the label band, the rest stop at the X axis.
     */
    private void drawGridLines(Canvas canvas) {
        for (int i = 1; i < columnNum; i++) {
            linePath.reset();
            linePath.moveTo(i * columnWidth, topOffset);
            if (isGroupStart(i)) {
                linePath.lineTo(i * columnWidth, getHeight());
            } else {
                linePath.lineTo(i * columnWidth, getHeight() - bottomOffset);
            }
            canvas.drawPath(linePath, gridPaint);
        }
    }

    /***** 设置数据 ******/
    private void updateData(List<Integer> firstRecInfo, List<Integer> secondRecInfo) {
        calcMaxValue(firstRecInfo, secondRecInfo);
        setRecHeight(firstRecInfo);
        setSecondRecHeight(secondRecInfo);
    }

    /**
     * 设置点击事件要显示的颜色
     *
     * @param background 高亮颜色
     * @param label      第二个标签的颜色
     * @return 本身
     */
    public HistogramView setHighlightColors(@ColorInt int background, @ColorInt int label) {
        // Background sets the bubble and marker colour; label colours the second-series half and
        // second-only bubble.
        highlightColor = background;
        secondLabelColor = label;
        return this;
    }

    /**
     * Toggles the dashed dividers from the next draw.
     */
    public HistogramView setGridVisibleUnused(boolean drawGrid) {
        this.drawGrid = drawGrid;
        return this;
    }

    /**
     * Passing true with -1 is ignored and keeps the current highlight; other indices are stored
     * unchecked and drawHighlight skips those without heights. A provider re-decides the label
     * flags per column, and the second label still needs the second series visible. Passing false
     * clears the highlight; callers chain invalidate() to redraw.
     */
    public HistogramView setHighlightIndex(boolean high, int index) {
        if (high) {
            if (index == -1) {
                return this;
            }
            if(dataProvider != null){
                showFirstLabel = dataProvider.shouldShowFirstLabel(this, index);
                showSecondLabel = dataProvider.shouldShowSecondLabel(this, index);
                showSecondLabel = showSecondLabel && drawSecondRect;
            }
            highlightIndex = index;
        } else {
            highlightIndex = -1;
        }
        drawHighlight = high;
        return this;
    }

    /**
     * Per-column decisions and texts for the highlight: resolveTappedColumn redirects gestures as
     * handled in onTouchEvent, the two should-show methods pick which bubble parts appear, and the
     * text methods fill the bubble, where an empty sub label moves the main label down.
     */
    interface HistogramDataProvider{
        int resolveTappedColumn(HistogramView histogramView, int column);
        boolean shouldShowFirstLabel(HistogramView histogramView, int column);
        boolean shouldShowSecondLabel(HistogramView histogramView, int column);

        String getLabelText(int column);
        String getSubLabelText(int column);
        String getSecondLabelText(int column);
        String getSecondSubLabelText(int column);
    }

    /**
     * Receives false at each touch down and true when a quick move hands scrolling to the parent.
     */
    interface TouchStateListener{
        void onDragStateChanged(boolean drag);
    }

    /**
     * Runs on both lift and cancel; zeroed times let the next gesture repeat the tap, long-press
     * and drag checks.
     */
    private void resetTouchState() {
        touchDownX = 0;
        touchDownY = 0;
        touchDownTime = touchMoveTime = 0;
    }
}
