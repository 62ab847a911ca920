/*
 * Draws a horizontal range selector. It shows two handle bitmaps outside the left and right
 * boundaries, bars above and below the selected span, translucent masks beyond the handles, a
 * cursor line held between the boundaries, and a label bubble over the handle being dragged.
 * onMeasure centres both boundaries whenever the width changes. onTouchEvent picks a handle on
 * ACTION_DOWN. On each single-finger ACTION_MOVE it moves that handle, keeping it inside the
 * padded view and a minimum span away from the other boundary, and reports the position to a
 * DragListener. onDraw renders purely from these shared boundary, vertical-bound and drag-state
 * fields. Callers supply the vertical bounds and the label strings.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import base.common.util.AppUtils;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

public class SelectionRect extends View {
    /**
     * Source-only marker placed on dragerDirection; it declares no allowed values itself, so
     * nothing limits the field to DIRECTION_LEFT or DIRECTION_RIGHT.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DragDirection {}

    public static final int DIRECTION_LEFT = 0;

    public static final int DIRECTION_RIGHT = 1;

    /**
     * Source-only marker placed on dragState; like DragDirection, it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DragState {}

    public static final int STATE_DRAG_START = 0;

    public static final int STATE_DRAG_END = 1;

    /**
     * Both STATE_DRAG_START and STATE_DRAG_MOVE make onDraw show the label bubble; only
     * STATE_DRAG_END hides it.
     */
    public static final int STATE_DRAG_MOVE = 2;

    private final String TAG = SelectionRect.class.getSimpleName();

    private DragListener dragListener;

    private final int maskColorRes = R.color.black_60;

    private final int blackColorRes = R.color.black;

    private final int yellowColorRes = R.color.yellow;

    /**
     * Field initializers run after the View super constructor, so getContext() is already set when
     * these dp values are converted to pixels.
     */
    private final int defaultTextSize = AppUtils.dpToPx(9, getContext());

    private final int defaultBorderWidth = AppUtils.dpToPx(2, getContext());

    private final int defaultTextPadding = AppUtils.dpToPx(12, getContext());

    /**
     * Vertical gap between the bottom of the label bubble and the top bar.
     */
    private final int textPadding = AppUtils.dpToPx(2, getContext());

    private final int defaultStrokeWidth = AppUtils.dpToPx(3, getContext());

    private final int defaultDragerMargin = AppUtils.dpToPx(2, getContext());


    private int validRightBoundaryX;     // 可以拖拽的右边界
    private int validLeftBoundaryX;      // 可以拖拽的左边界
    private int validTop;                // 有效的顶部
    private int validBottom;             // 有效的底部
    /**
     * onDraw clamps this into [validLeftBoundaryX, validRightBoundaryX] and writes the clamped
     * value back, so getCursorPosition reflects the last draw rather than the last value set.
     */
    private int cursorPosition;

    /**
     * Label texts drawn in the bubble over the held handle; they start empty.
     */
    private String leftBoundaryValue;
    private String rightBoundaryValue;

    /**
     * Static, so it is converted with the application context instead of a view context.
     */
    public static final int DEFAULT_MIN_SELECT_LENGTH = AppUtils.dpToPx(40, IpcApplication.instance);
    /**
     * After setMinSelectLength this includes dragerWidth, and drags keep the boundaries
     * (minSelectLength - dragerWidth) * 2 apart, which is twice the length that was passed.
     */
    private int minSelectLength = DEFAULT_MIN_SELECT_LENGTH;
    private int contentPadding;   // 矩形自己的padding长度，其实只用到了左右两边的
    private int textSize;
    private int textColor;

    private int lineColor;

    private int borderWidth;      // 矩形上下边的宽度
    private int borderColor;
    /**
     * Replaced on each ACTION_DOWN, so that the held handle shows its pressed image and the other
     * handle shows its normal one.
     */
    private Bitmap leftDragerBitmap;
    private Bitmap rightDragerBitmap;
    private Bitmap textContainerBitmap;

    private int viewWidth;
    private int viewHeight;
    /**
     * Taken from the left bitmap only, and used as the width of both handles.
     */
    private int dragerWidth;
    private int defaultStrokeSize;

    private Paint borderPaint;
    private Paint dragerPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private Paint maskPaint;
    private Paint linePaint;

    private
    @DragDirection
    int dragerDirection;

    private
    @DragState
    int dragState;

    // 0：单指按下，1：第二根手指按下，2：初始状态或第二根手指抬起
    private int touchState;

    /**
     * Distance from the boundary to the finger at ACTION_DOWN, added back on every move so the
     * handle keeps its grip point instead of jumping under the finger.
     */
    private float leftTouchOffset;
    private float rightTouchOffset;

    public int getCurrentDragerDirection() {
        return dragerDirection;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public int getDragerIconWidth() {
        return dragerWidth;
    }

    /**
     * Reference point for every listener value. Drags clamp at getPaddingLeft() + contentPadding +
     * dragerWidth, so with zero left padding the reported left value bottoms out at 0.
     */
    public int getMinimumValidLeftBoundaryX() {
        return contentPadding + dragerWidth;
    }

    public int getValidLeftBoundaryX() {
        return validLeftBoundaryX;
    }

    public int getValidRightBoundaryX() {
        return validRightBoundaryX;
    }

    /**
     * 设置选择框的左右边界，光标移到左边界
     *
     * @param left  左边界的坐标
     * @param right 右边界的坐标
     */
    public void setValidBoundaries(int left, int right) {
        // Neither order nor minimum span is checked here. A later onMeasure at a new width
        // re-centres both boundaries and overwrites these values.
        this.validLeftBoundaryX = left;
        this.validRightBoundaryX = right;
        // The cursor jumps to the new left boundary.
        cursorPosition = validLeftBoundaryX;
        invalidate();
    }

    /**
     * 设置可选择区域垂直方向坐标
     *
     * @param top    垂直方向上的上坐标
     * @param bottom 垂直方向上的下坐标
     */
    public void setVerticalBounds(int top, int bottom) {
        // Bars are drawn borderWidth outside these lines, and ACTION_DOWN also accepts touches
        // within borderWidth beyond them.
        validTop = top;
        validBottom = bottom;
        invalidate();
    }


    /**
     * 设置光标位置
     *
     * @param cursorPosition 光标的横坐标
     * @param redraw 是否立即重绘
     */
    public void setCursorPosition(int cursorPosition, boolean redraw){
        // No clamping happens here; onDraw pulls the value back between the boundaries on the next
        // draw.
        this.cursorPosition = cursorPosition;
        if(redraw){
            invalidate();
        }
    }

    public SelectionRect(Context context) {
        this(context, null);
    }

    public SelectionRect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are set first and then overridden by whichever styleable attributes are present;
     * the paints take their colours and sizes afterward, so attributes have to be read before the
     * paints are built.
     */
    public SelectionRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndex yields only the attributes actually set in XML. An attribute left out keeps the
        // default assigned before the loop.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SelectionRect);
        borderColor = getResources().getColor(blackColorRes);
        borderWidth = defaultBorderWidth;
        textColor = getResources().getColor(maskColorRes);
        textSize = defaultTextSize;
        lineColor = getResources().getColor(yellowColorRes);
        contentPadding = defaultTextPadding;
        for (int i = 0; i < arr.length(); i++) {
            int ty = arr.getIndex(i);
            switch (ty) {
                case 0:
                    borderColor = arr.getColor(ty, getResources().getColor(blackColorRes));
                    break;
                case 1:
                    borderWidth = arr.getDimensionPixelOffset(ty, defaultBorderWidth);
                    break;
                case 2:
                    textColor = arr.getColor(ty, getResources().getColor(maskColorRes));
                    break;
                case 3:
                    textSize = arr.getDimensionPixelOffset(ty, defaultTextSize);
                    break;
                case 4:
                    lineColor = arr.getColor(ty, getResources().getColor(yellowColorRes));
                    break;
                case 5:
                    contentPadding = arr.getDimensionPixelOffset(ty, defaultTextPadding);
                    break;
            }
        }
        arr.recycle();
        // The left handle starts with its pressed image, matching the initial DIRECTION_LEFT.
        leftDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_left_drager_prs);
        rightDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_right_drager_nor);
        textContainerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_text_container);

        dragerWidth = leftDragerBitmap.getWidth();
        defaultStrokeSize = defaultStrokeWidth;

        borderPaint = new Paint(Paint.DITHER_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        dragerPaint = new Paint(Paint.DITHER_FLAG);
        dragerPaint.setAntiAlias(true);

        labelPaint = new Paint(Paint.DITHER_FLAG);
        labelPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.DITHER_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        maskPaint = new Paint(Paint.DITHER_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(getResources().getColor(R.color.white_60));

        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(defaultStrokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        // dragState starts as STATE_DRAG_END, so no label is drawn until the first press.
        dragerDirection = DIRECTION_LEFT;
        dragState = STATE_DRAG_END;
        touchState = 2;

        leftBoundaryValue = "";
        rightBoundaryValue = "";
        leftTouchOffset = 0;
        rightTouchOffset = 0;
}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 给左右两个拖拽按钮赋图片和坐标位置
        canvas.drawBitmap(leftDragerBitmap, validLeftBoundaryX - dragerWidth, validTop - borderWidth, dragerPaint);
        canvas.drawBitmap(rightDragerBitmap, validRightBoundaryX, validTop - borderWidth, dragerPaint);

        // 给可选区域上方画线
        canvas.drawRect(validLeftBoundaryX, validTop - borderWidth, validRightBoundaryX, validTop, borderPaint);
        // 给可选区域下方画线
        canvas.drawRect(validLeftBoundaryX, validBottom, validRightBoundaryX, validBottom + borderWidth, borderPaint);

        // 给不可选区域画蒙层
        canvas.drawRect(0, validTop, validLeftBoundaryX - dragerWidth, validBottom, maskPaint);
        // The masks stop dragerWidth short of each boundary so they never cover the handles, and
        // they span only validTop to validBottom.
        canvas.drawRect(validRightBoundaryX + dragerWidth, validTop, viewWidth, validBottom, maskPaint);

        // 光标位置限制在左右边界之间
        this.cursorPosition = Math.max(validLeftBoundaryX, cursorPosition);
        this.cursorPosition = Math.min(validRightBoundaryX, cursorPosition);
        canvas.drawLine(cursorPosition, validTop, cursorPosition, validBottom, linePaint);

        // The label is shown only while a handle is held or moving.
        if (dragState == STATE_DRAG_START || dragState == STATE_DRAG_MOVE) {
            // Subtracting (top + bottom) / 2 moves the baseline so the glyph box is centred on a
            // target y. That target is 3/7 of the way down the bubble, in integer math. For a
            // bubble whose top is at 50 with height 70, 70 * 3 / 7 = 30, so the text centres at y
            // 80.
            float top = textPaint.getFontMetrics().top;
            float bottom = textPaint.getFontMetrics().bottom;
            if (dragerDirection == DIRECTION_LEFT) {
                // The bubble is centred horizontally on the boundary, with its bottom textPadding
                // above the top bar.
                canvas.drawBitmap(textContainerBitmap, validLeftBoundaryX - textContainerBitmap.getWidth() / 2,
                        validTop - borderWidth - textContainerBitmap.getHeight() - textPadding,
                        labelPaint);
                // The text is centred on the boundary by subtracting half its measured width.
                canvas.drawText(leftBoundaryValue, validLeftBoundaryX - textPaint.measureText(leftBoundaryValue) / 2, -(top + bottom) / 2 + validTop - borderWidth - textContainerBitmap.getHeight() + textContainerBitmap.getHeight() * 3 / 7 - textPadding, textPaint);
            } else if (dragerDirection == DIRECTION_RIGHT) {
                canvas.drawBitmap(textContainerBitmap, validRightBoundaryX - textContainerBitmap.getWidth() / 2,
                        validTop - borderWidth - textContainerBitmap.getHeight() - textPadding,
                        labelPaint);
                canvas.drawText(rightBoundaryValue, validRightBoundaryX - textPaint.measureText(rightBoundaryValue) / 2, -(top + bottom) / 2 + validTop - borderWidth - textContainerBitmap.getHeight() + textContainerBitmap.getHeight() * 3 / 7 - textPadding, textPaint);
            }
        }
    }

    /**
     * There is no invalidate here; the new label shows on the next draw, such as the one at the
     * end of each onTouchEvent.
     */
    public void setLeftBoundaryValue(String leftBoundaryValue) {
        this.leftBoundaryValue = leftBoundaryValue;
    }

    public void setRightBoundaryValue(String rightBoundaryValue) {
        this.rightBoundaryValue = rightBoundaryValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size super computes is overwritten below, so the view takes the exact spec sizes
        // whatever the spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // In spite of their names, height holds the width spec size and width holds the height
        // spec size, so the measured dimension and viewWidth/viewHeight end up the right way
        // round.
        int height = MeasureSpec.getSize(widthMeasureSpec);
        int width = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(height, width);
        // Compared before viewWidth is updated; on the first measure viewWidth is 0, so any
        // nonzero width counts as a resize.
        boolean resized = viewWidth != height;
        this.viewHeight = width;
        this.viewWidth = height;

        // Re-centres at exactly the minimum span when the width changes, so a measure at the same
        // size keeps the selection. For viewWidth 1000, minSelectLength 120 and dragerWidth 30,
        // left = 410 and right = 590, a gap of 180 = (120 - 30) * 2.
        if (resized) {
            validLeftBoundaryX = viewWidth / 2 - minSelectLength + dragerWidth;
            validRightBoundaryX = viewWidth / 2 + minSelectLength - dragerWidth;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true at the end keeps this view receiving the rest of the gesture. The early
        // returns hand the result of super instead, and if that is false on ACTION_DOWN, later
        // events of the gesture are not delivered here.
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // The left handle is chosen within minSelectLength of its outer edge, and the right
            // handle within minSelectLength of the right handle's outer edge; the left handle wins
            // where the two zones meet. With left 410, right 590, dragerWidth 30 and
            // minSelectLength 120, the zones are 380..500 and 500..620, so x 500 picks left; a
            // wider span leaves a gap in the middle that is passed on to super.
            case MotionEvent.ACTION_DOWN :
                // 先判断是否在可点区域内
                if (event.getX() < validLeftBoundaryX - dragerWidth || event.getX() > validRightBoundaryX + dragerWidth || event.getY() < validTop - borderWidth || event.getY() > validBottom + borderWidth)
                    return super.onTouchEvent(event);
                // 判断是拖左边的属性区域还是拖右边的属性区域
                if (event.getX() >= (validLeftBoundaryX - dragerWidth) && event.getX() <= (validLeftBoundaryX - dragerWidth + minSelectLength))
                    dragerDirection = DIRECTION_LEFT;
                else if (event.getX() >= (validRightBoundaryX + dragerWidth - minSelectLength) && event.getX() <= (validRightBoundaryX + dragerWidth))
                    dragerDirection = DIRECTION_RIGHT;
                else return super.onTouchEvent(event);
                // The starting position is reported at the press, before any movement.
                if (dragerDirection == DIRECTION_LEFT) {
                    if (dragListener != null){
                        dragListener.onLeftDragMove(validLeftBoundaryX - getMinimumValidLeftBoundaryX());
                    }
                } else if (dragerDirection == DIRECTION_RIGHT) {
                    if (dragListener != null){
                        dragListener.onRightDragMove(validRightBoundaryX - getMinimumValidLeftBoundaryX());
                    }
                }
                // 变为拖拽开始状态
                dragState = STATE_DRAG_START;
                // 被按下的拖拽按钮换成按下状态的图片
                if (dragerDirection == DIRECTION_LEFT) {
                    // Each press decodes fresh bitmaps from resources.
                    leftDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_left_drager_prs);
                    rightDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_right_drager_nor);
                    // For a boundary at 410 and a finger at 395 the offset is 15, so moving the
                    // finger to 445 puts the boundary at 460.
                    leftTouchOffset = validLeftBoundaryX - event.getX();
                } else {
                    leftDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_left_drager_nor);
                    rightDragerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_delay_right_drager_prs);
                    rightTouchOffset = validRightBoundaryX - event.getX();
                }
                // State 0 marks a single-finger drag that started on a handle.
                touchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN :
                // A second finger switches state only after a handle press, and moves are ignored
                // from then on.
                if (touchState == 0){
                    touchState = 1;
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE :
                // With two fingers down the handle stays where it is.
                if (touchState == 1)
                    return super.onTouchEvent(event);
                // 拖动时限制在有效范围内，并保证最小选择长度
                if (dragerDirection == DIRECTION_LEFT) {
                    // The finger is compared against each bound minus the offset, so the clamp
                    // applies to the boundary the finger would produce. The lower bound is
                    // getPaddingLeft() + contentPadding + dragerWidth, leaving room for the
                    // handle; the upper bound keeps the minimum span below the right boundary.
                    if (event.getX() <= getPaddingLeft() + contentPadding + dragerWidth - leftTouchOffset)
                        validLeftBoundaryX = getPaddingLeft() + contentPadding + dragerWidth;
                    else if (event.getX() >= (validRightBoundaryX - (minSelectLength - dragerWidth) * 2 - leftTouchOffset))
                        validLeftBoundaryX = validRightBoundaryX - (minSelectLength - dragerWidth) * 2;
                    else
                        validLeftBoundaryX = (int) (event.getX() + leftTouchOffset);
                    if (dragListener != null){
                        dragListener.onLeftDragMove(validLeftBoundaryX - getMinimumValidLeftBoundaryX());
                    }
                }
                else if (dragerDirection == DIRECTION_RIGHT) {
                    // This mirrors the left case: the right handle is drawn to the right of its
                    // boundary, so the upper bound subtracts dragerWidth, and the lower bound
                    // keeps the minimum span above the left boundary.
                    if (event.getX() >= viewWidth - getPaddingRight() - contentPadding - dragerWidth - rightTouchOffset)
                        validRightBoundaryX = viewWidth - getPaddingRight() - contentPadding - dragerWidth;
                    else if (event.getX() <= ((minSelectLength - dragerWidth) * 2 + validLeftBoundaryX -rightTouchOffset))
                        validRightBoundaryX = (minSelectLength - dragerWidth) * 2 + validLeftBoundaryX;
                    else
                        validRightBoundaryX = (int) (event.getX() + rightTouchOffset);
                    if (dragListener != null){
                        dragListener.onRightDragMove(validRightBoundaryX - getMinimumValidLeftBoundaryX());
                    }
                }
                // 变为拖动过程中的状态
                dragState = STATE_DRAG_MOVE;
                break;
            case MotionEvent.ACTION_POINTER_UP :
                // Lifting the second finger sets state 2 rather than 0, and ACTION_MOVE skips only
                // state 1, so the held handle follows moves again with the same offset.
                if (touchState == 1){
                    touchState = 2;
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                // Bitmaps and touchState are left as they are. ACTION_CANCEL ends the drag the
                // same way as ACTION_UP.
                dragState = STATE_DRAG_END;
                // The final position of whichever handle was last chosen is reported, with the
                // same reference point as the move callbacks.
                if (dragerDirection == DIRECTION_LEFT) {
                    if (dragListener != null)
                        dragListener.onLeftDragEnd(validLeftBoundaryX - getMinimumValidLeftBoundaryX());
                }
                else if (dragerDirection == DIRECTION_RIGHT) {
                    if (dragListener != null)
                        dragListener.onRightDragEnd(validRightBoundaryX - getMinimumValidLeftBoundaryX());
                }
                break;
        }
        // Every event redraws, including ones that changed nothing.
        invalidate();
        return true;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnTouchActionListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Non-positive lengths are ignored. The new value does not move the current boundaries; it
     * applies to the next drag or the next resize.
     */
    public void setMinSelectLength(int length) {
        if (length <= 0)
            return;
        minSelectLength = length + dragerWidth;
    }

    /**
     * The move callbacks fire on the press and on each single-finger move; the end callbacks fire
     * on ACTION_UP or ACTION_CANCEL. The parameter names have no meaning: each callback receives
     * its own handle's value.
     */
    public interface DragListener {
        // 回调的值是相对于最小左边界的坐标
        public void onLeftDragMove(int rightValue);
        public void onLeftDragEnd(int rightValue);
        public void onRightDragMove(int leftValue);
        public void onRightDragEnd(int leftValue);
    }
}
