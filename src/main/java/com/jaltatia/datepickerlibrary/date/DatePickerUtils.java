/*
 * Stateless helpers for the date picker: an accessibility announcement, a scale bounce animation,
 * dp-to-pixel conversion, color darkening, theme lookups for the accent color and a dark flag, and
 * calendar arithmetic. The calendar helpers change the Calendar they are given. getWeekRange
 * leaves its argument on the last day of the week and returns both ends of the week in a map keyed
 * by the constants below.
 */
package com.jaltatia.datepickerlibrary.date;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

import com.jaltatia.datepickerlibrary.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: [DatePicker工具]</p>
 */
public class DatePickerUtils {

    public static final int ALPHA_FULL = 0xFF;
    public static final int ALPHA_SELECTED = 0xFF;

    /**
     * Keys of the map built by getWeekRange. The month values stored under them are zero-based
     * Calendar.MONTH values.
     */
    public static final String START_WEEK_YEAR_KEY = "startWeekYear";
    public static final String START_WEEK_MONTH_KEY = "startWeekMonth";
    public static final String START_WEEK_DAY_KEY = "startWeekDay";
    public static final String END_WEEK_YEAR_KEY = "endWeekYear";
    public static final String END_WEEK_MONTH_KEY = "endWeekMonth";
    public static final String END_WEEK_DAY_KEY = "endWeekDay";

    /**
     * 默认动画执行时间
     */
    public static final int ANIMATION_DURATION_MS = 544;

    //当前天透明度
    public static final int ALPHA_TODAY = 0xFF;

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * <p>Description: [无障碍语言播报]</p>
     *
     * @param view view
     * @param text 文字
     */
    @SuppressLint("NewApi")
    public static void announceText(View view, CharSequence text) {
        // A null view or null text makes this a silent no-op. Platforms below API 16 skip the
        // call, because announceForAccessibility needs that level, and this guard is what the
        // NewApi suppression relies on.
        if (isJellyBeanOrLater() && view != null && text != null) {
            view.announceForAccessibility(text);
        }
    }

    /**
     * 获取动画
     * 联动效果
     *
     * @param view       view
     * @param startScale startScale
     * @param endScale   endScale
     * @return animator
     */
    public static ObjectAnimator createBounceAnimator(View view, float startScale, float endScale) {
        // Scale goes from 1 to startScale at 27.5% of the run, to endScale at 69%, and back to 1.
        // Over 544 ms those points fall near 150 ms and 375 ms. scaleX and scaleY share the same
        // keyframes, so the view scales evenly.
        Keyframe k0 = Keyframe.ofFloat(0, 1);
        Keyframe k1 = Keyframe.ofFloat(0.275f, startScale);
        Keyframe k2 = Keyframe.ofFloat(0.69f, endScale);
        Keyframe k3 = Keyframe.ofFloat(1, 1);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setDuration(ANIMATION_DURATION_MS);
        return animator;
    }

    /**
     * <p>Description: [DP转PX]</p>
     *
     * @param dp        待转值
     * @param resources resources
     * @return px
     */
    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        // The cast truncates. For example, 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int) px;
    }

    /**
     * <p>Description: [转颜色降低亮度值]</p>
     *
     * @param color color
     * @return 深色
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is scaled, so 0.5 becomes 0.4 while hue and saturation stay the same.
        // The one-argument HSVToColor always returns an opaque color, so the input's alpha is not
        // carried over.
        hsv[2] *= 0.8f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * 获取主色系
     *
     * @param context 上下文
     * @return 主色系
     */
    @SuppressWarnings("deprecation")
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            return typedValue.data;
        } else {
            // Older platforms look up an app-defined attribute named colorAccent. If no such
            // attribute exists (id 0), or the theme does not set it, the library's own accent
            // color is returned.
            int colorAccentId = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
            if (colorAccentId == 0 || !context.getTheme().resolveAttribute(colorAccentId, typedValue, true)) {
                return ContextCompat.getColor(context, R.color.mdtp_accent_color);
            }
            return typedValue.data;
        }
    }

    /**
     * 是否是暗黑主题
     *
     * @param context   上下文
     * @param fallback  默认值
     * @return true暗 false亮
     */
    public static boolean isDarkTheme(Context context, boolean fallback) {
        return readThemeBoolean(context, R.attr.mdtp_theme_dark, fallback);
    }


    private static boolean readThemeBoolean(Context context, @AttrRes int attr, boolean fallback) {
        // The array holds one attribute, so it is read at index 0. recycle runs in finally so the
        // TypedArray is released even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * <p>Description: [重置时分秒毫秒]</p>
     *
     * @param calendar 日期
     * @return Calendar
     */
    public static Calendar clearTime(Calendar calendar) {
        // The fields are set in place on the given instance, which is also returned for chaining.
        // The date fields are left unchanged.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * <p>Description: [获取一周的范围]</p>
     *
     * @param calendar   日期
     * @param firstDayOfWeek 起始一天
     * @return 周范围
     */
    public static Map<String, Integer> getWeekRange(Calendar calendar, int firstDayOfWeek) {
        Map<String, Integer> map = new HashMap<>();
        //得到首日
        // A first day later in the week than the date's own day began the week before.
        int offset = firstDayOfWeek - calendar.get(Calendar.DAY_OF_WEEK);
        // The date moves back to the week's first day. Wednesday (4) with Monday (2) as the first
        // day gives offset -2 and lands on Monday. With Saturday (7) the offset is 3, so 3 - 7 =
        // -4 moves back to the previous Saturday.
        calendar.add(Calendar.DAY_OF_MONTH, offset > 0 ? offset - 7 : offset);
        map.put(START_WEEK_YEAR_KEY, calendar.get(Calendar.YEAR));
        map.put(START_WEEK_MONTH_KEY, calendar.get(Calendar.MONTH));
        map.put(START_WEEK_DAY_KEY, calendar.get(Calendar.DAY_OF_MONTH));
        //得到末日
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        // The end is six days after the start, so the range spans seven days and may cross a month
        // or year boundary. That is why year and month are stored for both ends.
        map.put(END_WEEK_YEAR_KEY, calendar.get(Calendar.YEAR));
        map.put(END_WEEK_MONTH_KEY, calendar.get(Calendar.MONTH));
        map.put(END_WEEK_DAY_KEY, calendar.get(Calendar.DAY_OF_MONTH));
        return map;
    }
}
