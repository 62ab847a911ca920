/*
 * Draws one day cell: first the highlight shapes for the start day, the first-row day, today and
 * the end day, then the day number in a color chosen by a fixed precedence, then an optional
 * marker dot below it. A single day gets a circle. When the day is selected and rightSide is set,
 * a rounded rectangle stretched size pixels to the right of x is drawn instead. Shapes are drawn
 * in order, so later ones paint over earlier ones, and the number is drawn after all of them.
 */
package com.jaltatia.datepickerlibrary.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * <p>Description: [按天显示的UI样式]</p>
 */
public class DayCellView extends BaseDayView {

    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;

    public DayCellView(Context context, AttributeSet attrs, DatePickerAttributes dpa) {
        super(context, attrs, dpa);
    }

    @Override
    public void drawDay(Canvas canvas, int year, int month, int day, int x, int y, final int row, final int column,
                        int firstDay, int days, final boolean selected, float size, boolean rightSide) {

        /* 绘制起始的圆型蒙版 */
        if (startDay != null && startDay.getDay() == day) {
            //只有开始点
            if (!selected) {
                // The circle is centered rowHeight / 8 above the baseline y, so with rowHeight 48
                // the center sits 6 px above y. The start day is matched on day of month alone.
                canvas.drawCircle(x, y - rowHeight / 8, SELECTED_CIRCLE_RADIUS, selectedCirclePaint);
            } else if (rightSide) {
                /* 绘制普通的圆角矩形蒙版 */
                canvas.drawRoundRect(new RectF(x - SELECTED_CIRCLE_RADIUS
                        , y - SELECTED_CIRCLE_RADIUS - rowHeight / 8, x + size + SELECTED_CIRCLE_RADIUS
                        , y - rowHeight / 8 + SELECTED_CIRCLE_RADIUS)
                        , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources())
                        , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources()), selectedCirclePaint);
            }
        }

        /*绘制第一行的圆角蒙版*/
        if (firstRowDay != null && firstRowDay.getDay() == day
                && firstRowDay.getMonth() == month && firstRowDay.getYear() == year
                && selected && rightSide) {
            // Each rounded rectangle takes the circle's vertical extent, from R plus rowHeight / 8
            // above y to R minus rowHeight / 8 below it. Horizontally it runs from R left of x to
            // size plus R right of it. Its corner radius is R / 2 passed through dpToPx, so R is
            // treated as dp there.
            canvas.drawRoundRect(new RectF(x - SELECTED_CIRCLE_RADIUS
                    , y - SELECTED_CIRCLE_RADIUS - rowHeight / 8, x + size + SELECTED_CIRCLE_RADIUS
                    , y - rowHeight / 8 + SELECTED_CIRCLE_RADIUS)
                    , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources())
                    , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources()), selectedCirclePaint);
        }

        /*绘制今天的蒙版*/
        if (hasToday && today == day) {
            // An unselected today gets a circle, while a selected today gets a shape only when
            // rightSide is set.
            if (selected) {
                if (rightSide) {
                    canvas.drawRoundRect(new RectF(x - SELECTED_CIRCLE_RADIUS
                            , y - SELECTED_CIRCLE_RADIUS - rowHeight / 8, x + size + SELECTED_CIRCLE_RADIUS
                            , y - rowHeight / 8 + SELECTED_CIRCLE_RADIUS)
                            , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources())
                            , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources()), todayCirclePaint);
                }
            } else {
                canvas.drawCircle(x, y - rowHeight / 8, SELECTED_CIRCLE_RADIUS, todayCirclePaint);
            }
        }

        /*绘制结束位置的蒙版*/
        if (selected && endDay != null && endDay.getDay() == day && endDay.getMonth() == month
                && endDay.getYear() == year && rightSide) {
            // The end-day mask uses todayCirclePaint, the same paint as today's mask.
            canvas.drawRoundRect(new RectF(x - SELECTED_CIRCLE_RADIUS
                    , y - SELECTED_CIRCLE_RADIUS - rowHeight / 8, x + size + SELECTED_CIRCLE_RADIUS
                    , y - rowHeight / 8 + SELECTED_CIRCLE_RADIUS)
                    , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources())
                    , DatePickerUtils.dpToPx(SELECTED_CIRCLE_RADIUS / 2, getResources()), todayCirclePaint);
        }

        // 标准过滤，过滤掉一些特殊情况
        boolean validDay = isValidDay(year, month, day);

        if (validDay) {
            /* 去除字体style */
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        } else {
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        /* 设置数字颜色 */
        if (dayMessageHandler != null && dayMessageHandler.getDayIndex(year, month, day) == 0) {
            // The first matching branch sets the color. Handler index 0 forces the normal color
            // even on start or selected days. After that come the unselected start day, selected
            // days within the start, selected days within the range from firstRowDay, today, and
            // finally the validity check.
            dayNumberPaint.setColor(normalDayTextColor);
        } else if (startDay != null && startDay.getDay() == day && !selected) {
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            dayNumberPaint.setColor(selectedDayTextColor);
        } else if (startDay != null && selected && isWithinStart(year, month
                , startDay.getDay(), day)) {
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            dayNumberPaint.setColor(selectedDayTextColor);
        } else if (selected && isWithinRange(firstRowDay.getYear(), firstRowDay.getMonth(),
                firstRowDay.getDay(), year, month, day)) {
            dayNumberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            dayNumberPaint.setColor(selectedDayTextColor);
        } else if (hasToday && today == day) {
            dayNumberPaint.setColor(normalDayTextColor);
        } else {
            // Days passing isValidDay use validDayTextColor, and all others use
            // normalDayTextColor.
            dayNumberPaint.setColor(validDay ? validDayTextColor : normalDayTextColor);
        }

        /* 绘制字体 */
        canvas.drawText(String.valueOf(day)
                , (float) x, (float) y, dayNumberPaint);

        // The dot has a 3 dp radius and sits rowHeight / 3 below the baseline. Index 2 takes its
        // color from getMaxIndex and index 1 from getMinIndex. Any other index draws no dot and
        // leaves dotColor unchanged.
        if (dayMessageHandler != null) {
            if (dayMessageHandler.getDayIndex(year, month, day) == 2) {
                dotColor = dayMessageHandler.getMaxIndex();
                dotPaint.setColor(dotColor);
                canvas.drawCircle((float) x, (float) (y + rowHeight / 3)
                        , DatePickerUtils.dpToPx(3, getResources()), dotPaint);
            }
            if (dayMessageHandler.getDayIndex(year, month, day) == 1) {
                dotColor = dayMessageHandler.getMinIndex();
                dotPaint.setColor(dotColor);
                canvas.drawCircle((float) x, (float) (y + rowHeight / 3)
                        , DatePickerUtils.dpToPx(3, getResources()), dotPaint);
            }
        }
    }
}
