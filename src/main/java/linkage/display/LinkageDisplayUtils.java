/*
 * Turns linkage, timer, device and home data into user-facing text, spans, icon resource ids and
 * small dialogs or popups, and offers one thread-pool factory. Every member is a stateless static,
 * and string resources are read through the given Context. Weekday selections are carried as
 * seven-bit masks: toRepeatMask and toWeekDayList convert between a list of days and a mask, and
 * describeRepeat turns a mask into text. The timer helpers share one rule: a one-off action has
 * weekDay "?" and a date written by resetTimerDates. hasPendingTodayAction later compares against
 * that date, so getTimerRepeatText shows "today" or "tomorrow".
 */
package linkage.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean;
import com.jaltatia.ipc.ui.account.AccountAgreementActivity;
import com.jaltatia.ipc.ui.home.HomeManagerHomeBrowseActivity;
import com.jaltatia.ipc.ui.home.HomeManagerRoomBrowseActivity;
import com.jaltatia.ipc.widget.SHDeviceIconView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LinkageDisplayUtils {

    /**
     * Bit i of a mask stands for weekday i+1 and for IpcAppSettings.weekDayNames[i]. Bits 0 to 4
     * (days 1 to 5) form the workday mask and bits 5 and 6 (days 6 and 7) the weekend mask.
     * Workday OR weekend equals the everyday mask.
     */
    public static final int NO_REPEAT_MASK = 0; // 无
    public static final int WORKDAY_MASK   = 0b0011111; // 工作日
    public static final int WEEKEND_MASK   = 0b1100000; // 周末
    public static final int EVERYDAY_MASK  = 0b1111111; // 每天

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private LinkageDisplayUtils() {

    }

    /**
     * The four named masks map to single phrases. Any other mask lists the day names of its set
     * bits in bit order, with splitStr between them. For example, mask 5 (0b101) with ", " gives
     * weekDayNames[0] + ", " + weekDayNames[2]. Only the low seven bits are read.
     */
    public static String describeRepeat(Context context, int repeatMask, String splitStr) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (repeatMask) {
            case NO_REPEAT_MASK:
                stringBuilder.append(context.getString(R.string.linkage_no_repeat));
                break;

            case WORKDAY_MASK:
                stringBuilder.append(context.getString(R.string.linkage_repeat_workday));
                break;

            case WEEKEND_MASK:
                stringBuilder.append(context.getString(R.string.linkage_repeat_weekend));
                break;

            case EVERYDAY_MASK:
                stringBuilder.append(context.getString(R.string.linkage_repeat_everyday));
                break;

            default:
                // Each selected day is followed by splitStr, so the text always ends with one
                // extra separator when at least one day was listed.
                for (int i = 0; i < 7; i++) {
                    boolean selected = ((repeatMask >> i) & 1) != 0;
                    if (selected) {
                        stringBuilder.append(IpcAppSettings.weekDayNames[i]);

                        if (!TextUtils.isEmpty(splitStr)) {
                            stringBuilder.append(splitStr);
                        }
                    }
                }

                // With no separator nothing trailing was added, so the names stay run together
                // with nothing to trim.
                if (TextUtils.isEmpty(splitStr)) {
                    break;
                }

                // 删除尾部splitStr
                int length = stringBuilder.length();
                // Removes the single trailing separator left by the loop. A nonzero mask with none
                // of its low seven bits set would leave the builder empty here.
                stringBuilder.delete(length - splitStr.length(), length);
                break;
        }

        return stringBuilder.toString();
    }

    /**
     * repeatType 1 gives every day and 0 gives no repeat. Any other type builds the mask from
     * listRepeat, whose entries are 1-based weekdays. For example, [1, 3] sets bits 0 and 2,
     * giving 5. listRepeat is read only in that last case.
     */
    public static int toRepeatMask(int repeatType, ArrayList<Integer> listRepeat) {
        int repeatMask = 0;

        if (repeatType == 1) {
            repeatMask = EVERYDAY_MASK;
        } else if (repeatType != 0) {
            for (int repeat : listRepeat) {
                // Day d sets bit d-1. A duplicate day just sets the same bit again, so duplicates
                // are harmless.
                repeatMask |= (1 << (repeat - 1));
            }
        }

        return repeatMask;
    }

    /**
     * Inverse of toRepeatMask: returns the 1-based weekdays of the set low seven bits in ascending
     * order. For example, 0b1100000 yields [6, 7]. Mask 0 yields an empty list.
     */
    public static ArrayList<Integer> toWeekDayList(int repeatMask) {
        ArrayList<Integer> listRepeat = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            boolean selected = ((repeatMask >> i) & 1) != 0;
            if (selected) {
                int weekDay = i + 1;
                listRepeat.add(weekDay);
            }
        }
        return listRepeat;
    }

    /**
     * Bolds the whole text, then gives every character its own colour span. The colour depends on
     * whether that character equals the first character of the open, close or toggle status
     * string. Characters that match none of them get the default colour.
     */
    public static SpannableString colorizeStatusText(Context context, String text) {
        StringBuilder stringBuilder = new StringBuilder(text);
        SpannableString spannableString = new SpannableString(stringBuilder);
        //设置字体style为粗体
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        for (int i = 0; i < spannableString.length(); i++) {
            // The branches are tested in order (open, then close, then toggle), so if two of those
            // strings start with the same character the earlier branch wins.
            if (spannableString.charAt(i) == context.getString(R.string.linkage_set_status_open).charAt(0)) {
                // “开”设置颜色
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_status_open));
                spannableString.setSpan(colorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // 其他字形成不同颜色
            } else if (spannableString.charAt(i) == context.getString(R.string.linkage_set_status_close).charAt(0)) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_status_close));
                spannableString.setSpan(colorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (spannableString.charAt(i) == context.getString(R.string.linkage_light_status_switch).charAt(0)) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_status_toggle));
                spannableString.setSpan(colorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_status_default));
                spannableString.setSpan(colorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Maps a scene type number to its icon. Type 2 and any unlisted value both give the same
     * drawable.
     */
    @DrawableRes
    public static int getSceneIconRes(int sceneType) {
        @DrawableRes
        int resId;
        switch (sceneType) {
            case 5:
                resId = R.drawable.movie;
                break;
            case 7:
                resId = R.drawable.morning;
                break;
            case 6:
                resId = R.drawable.bedtime;
                break;
            case 3:
                resId = R.drawable.home_in;
                break;
            case 4:
                resId = R.drawable.home_out;
                break;
            case 8:
                resId = R.drawable.read;
                break;
            case 9:
                resId = R.drawable.game;
                break;
            case 10:
                resId = R.drawable.food;
                break;
            case 11:
                resId = R.drawable.drink;
                break;
            case 12:
                resId = R.drawable.exercise;
                break;
            case 13:
                resId = R.drawable.work;
                break;
            case 14:
                resId = R.drawable.party;
                break;
            case 15:
                resId = R.drawable.relax;
                break;
            case 16:
                resId = R.drawable.pray;
                break;
            case 17:
                resId = R.drawable.travel;
                break;
            case 2:
                resId = R.drawable.mannual;
                break;
            case 0:
                resId = R.drawable.time;
                break;

            case 1:
                resId = R.drawable.devicetouch;
                break;
            default:
                resId = R.drawable.mannual;
                break;
        }

        return resId;
    }

    /**
     * isBright chooses the "24" drawable variant for every listed type except 12. Type 12 and
     * unknown types return one fixed drawable whatever isBright is.
     */
    public static int getRoomIconRes(int roomType, boolean isBright) {
        @DrawableRes
        int resId;
        switch (roomType) {
            case 1:
                resId = isBright ? R.drawable.livingroom24 : R.drawable.livingroom;
                break;
            case 2:
                resId = isBright ? R.drawable.bedroom24 : R.drawable.bedroom;
                break;
            case 3:
                resId = isBright ? R.drawable.kitch24 : R.drawable.kitch;
                break;
            case 4:
                resId = isBright ? R.drawable.studio24 : R.drawable.studio;
                break;
            case 5:
                resId = isBright ? R.drawable.cloakroom24 : R.drawable.cloakroom;
                break;
            case 6:
                resId = isBright ? R.drawable.office24 : R.drawable.office;
                break;
            case 7:
                resId = isBright ? R.drawable.mediaroom24 : R.drawable.mediaroom;
                break;
            case 8:
                resId = isBright ? R.drawable.childroom24 : R.drawable.childroom;
                break;
            case 9:
                resId = isBright ? R.drawable.tearoom24 : R.drawable.tearoom;
                break;
            case 10:
                resId = isBright ? R.drawable.storage24 : R.drawable.storage;
                break;
            case 11:
                resId = isBright ? R.drawable.gym24 : R.drawable.gym;
                break;
            case 12:
                resId = R.drawable.garden;
                break;
            case 13:
                resId = isBright ? R.drawable.stairs24 : R.drawable.stairs;
                break;
            case 14:
                resId = isBright ? R.drawable.parkinglot24 : R.drawable.parkinglot;
                break;
            case 15:
                resId = isBright ? R.drawable.backgarden24 : R.drawable.backgarden;
                break;
            case 0:
                resId = isBright ? R.drawable.room24 : R.drawable.room;
                break;
            default:
                resId = R.drawable.room;
                break;
        }
        return resId;
    }

    /**
     * Counts 2, 3 and 4 have their own hint image. Every other count, including 0, 1 or more than
     * 4, falls back to the single-switch image. isZigbee picks the zigbee board family or the
     * switchboard family.
     */
    @DrawableRes
    public static int getSwitchHintRes(int switchCount, boolean isZigbee) {
        @DrawableRes
        int resId;
        switch (switchCount) {
            case 2:
                resId = isZigbee ? R.drawable.zigbeeboard2_hint : R.drawable.switchboard2_hint;
                break;
            case 3:
                resId = isZigbee ? R.drawable.zigbeeboard3_hint : R.drawable.switchboard3_hint;
                break;
            case 4:
                resId = isZigbee ? R.drawable.zigbeeboard4_hint : R.drawable.switchboard4_hint;
                break;
            default:
                resId = isZigbee ? R.drawable.zigbeeboard1_hint : R.drawable.switchboard1_hint;
                break;
        }

        return resId;
    }

    /**
     * Picks the drawable for one of twelve light modes. A mode outside 1..12 uses mode 1's image.
     */
    @DrawableRes
    public static int getLightIconRes(int mode, boolean onOff, boolean isOnline) {
        @DrawableRes
        int resId;
        // The "on" image is shown only when the light is on and the device is online. An offline
        // device always gets the "off" image even if its stored state is on.
        if (onOff&&isOnline) {
            switch (mode) {
                case 1:
                    resId = R.drawable.light1_on;
                    break;
                case 2:
                    resId = R.drawable.light2_on;
                    break;
                case 3:
                    resId = R.drawable.light3_on;
                    break;
                case 4:
                    resId = R.drawable.light4_on;
                    break;
                case 5:
                    resId = R.drawable.light5_on;
                    break;
                case 6:
                    resId = R.drawable.light6_on;
                    break;
                case 7:
                    resId = R.drawable.light7_on;
                    break;
                case 8:
                    resId = R.drawable.light8_on;
                    break;
                case 9:
                    resId = R.drawable.light9_on;
                    break;
                case 10:
                    resId = R.drawable.light10_on;
                    break;
                case 11:
                    resId = R.drawable.light11_on;
                    break;
                case 12:
                    resId = R.drawable.light12_on;
                    break;
                default:
                    resId = R.drawable.light1_on;
                    break;
            }
        } else {
            switch (mode) {
                case 1:
                    resId = R.drawable.light1_off;
                    break;
                case 2:
                    resId = R.drawable.light2_off;
                    break;
                case 3:
                    resId = R.drawable.light3_off;
                    break;
                case 4:
                    resId = R.drawable.light4_off;
                    break;
                case 5:
                    resId = R.drawable.light5_off;
                    break;
                case 6:
                    resId = R.drawable.light6_off;
                    break;
                case 7:
                    resId = R.drawable.light7_off;
                    break;
                case 8:
                    resId = R.drawable.light8_off;
                    break;
                case 9:
                    resId = R.drawable.light9_off;
                    break;
                case 10:
                    resId = R.drawable.light10_off;
                    break;
                case 11:
                    resId = R.drawable.light11_off;
                    break;
                case 12:
                    resId = R.drawable.light12_off;
                    break;
                default:
                    resId = R.drawable.light1_off;
                    break;
            }
        }
        return resId;
    }

    /**
     * Joins a fixed prefix string, the device name and the name of the resource whose id is
     * resourceId parsed as an integer. Returns an empty string when either argument is null. A
     * non-numeric resourceId makes parseInt throw NumberFormatException.
     */
    public static String getSingleClickSwitchText(Context context, SHDevBean deviceBean, String resourceId) {
        if (deviceBean == null || resourceId == null) {
            return "";
        }
        String color = context.getString(R.string.linkage_single_click_switch);
        return color.concat(deviceBean.name).concat(deviceBean.getResName(Integer.parseInt(resourceId)));
    }

    /**
     * Builds comma-separated condition text only for device type 14; every other type, or a null
     * argument, gives an empty string. Each IF action is resolved to a resource by its numeric id,
     * and each attribute of that resource with the action's attribute id adds one phrase.
     */
    public static String getSensorConditionText(Context context, SHDevBean deviceBean, LinkageIfBean bean) {
        if (deviceBean == null || bean == null) {
            return "";
        }
        if (deviceBean.type == 14) {
            StringBuilder stringBuilder = new StringBuilder();
            for (LinkageIfBean.IFAction ifAction : bean.listIFAction) {
                // Actions whose resource id is not found on the device are skipped without adding
                // a separator.
                SHDevResourceBean resourceBean = deviceBean.getResById(Integer.parseInt(ifAction.resource));
                if (resourceBean == null) {
                    continue;
                }
                for (SHDevAttrBean attrBean : resourceBean.attrList) {
                    if (ifAction.iAttrId == attrBean.attrId) {
                        // attrType 1 reads iDelay: 0 gives the movement phrase, any other value
                        // gives the no-movement phrase with iDelay/60 filled in. For example,
                        // iDelay 300 shows 5, and integer division drops leftover seconds, so 90
                        // shows 1.
                        if (attrBean.attrType == 1) {
                            if (ifAction.iDelay == 0) {
                                stringBuilder.append(context.getString(R.string.linkage_sensor_body_move));
                            } else {
                                stringBuilder.append(String.format(context.getString(R.string.linkage_sensor_nobody_move_duration), ifAction.iDelay / 60));
                            }
                        } else if (attrBean.attrType == 0) {
                            // attrType 0 reads value1: "3" and "4" give the weak and strong light
                            // phrases. Any other value1 adds no phrase.
                            if ("3".equals(ifAction.value1)) {
                                stringBuilder.append(context.getString(R.string.linkage_sensor_light_weak));
                            } else if ("4".equals(ifAction.value1)) {
                                stringBuilder.append(context.getString(R.string.linkage_sensor_light_strong));
                            }
                        }

                        // A comma follows every matched attribute, even one that added no phrase,
                        // so two separators can sit next to each other.
                        stringBuilder.append(",");
                    }
                }
            }
            // Only the last character is removed, which is always the comma from the final matched
            // attribute.
            if (stringBuilder.length() > 0) {
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Numbers the device's resType 0 resources from 1 in list order. For each one, an action
     * attribute that exists on that resource, has iAction 1 and has an empty value adds the
     * test-switch phrase with that number and a status label. Phrases are joined by single spaces.
     */
    public static String getTestSwitchText(Context context, SHDevBean deviceBean, LinkageActionBean bean) {
        if (deviceBean == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // count advances for every resType 0 resource, whether or not it produces text, so the
        // numbers stay tied to resource position.
        int count = 0;
        for (int i = 0; i < deviceBean.resList.size(); i++) {
            SHDevResourceBean resourceBean = deviceBean.resList.get(i);
            if (resourceBean.resType == 0) {
                count++;
                for (int j = 0; j < bean.listAttribute.size(); j++) {
                    LinkageActionBean.ActionAttribute attribute = bean.listAttribute.get(j);
                    SHDevAttrBean attrBean = resourceBean.getAttrById(attribute.iAttrId);
                    if (attrBean == null) {
                        continue;
                    }
                    if (attribute.iAction == 1
                            && attribute.value.equals("")) {
                        // curValue 0 picks the open label and any other curValue the close label.
                        String name = attrBean.curValue == 0 ? context.getString(R.string.linkage_set_status_open)
                                : context.getString(R.string.linkage_set_status_close);
                        stringBuilder.append(String.format(context.getString(R.string.linkage_test_switch), count, name));
                        stringBuilder.append(" ");
                    }
                }
            }
        }
        // Trims the one space left after the last phrase.
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ' ') {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    /**
     * Each action with value "0" sets the close time and any other value sets the open time. With
     * several actions of one kind, the last one wins. Two actions give "period open-close"; any
     * other count gives a single open or close entry, preferring open when one was found.
     */
    public static String getTimerPeriodText(Context context, SHDevTimerBean deviceBean) {
        StringBuilder stringBuilder = new StringBuilder();
        String open = null;
        String close = null;
        for (SHDevTimerBean.SHDevTimerAction action : deviceBean.devTimerActionList) {
            if (action.value.equals(String.valueOf(0))) {
                // 0 + action.hour is int-plus-String concatenation, so a single digit is padded.
                // For example, "7" becomes "07". Longer strings are used as they are.
                close = String.format(context.getString(R.string.device_linkage_timer_time_format),
                        (action.hour.length() == 1 ? 0 + action.hour : action.hour),
                        (action.minute.length() == 1 ? 0 + action.minute : action.minute));
            } else {
                open = String.format(context.getString(R.string.device_linkage_timer_time_format),
                        (action.hour.length() == 1 ? 0 + action.hour : action.hour),
                        (action.minute.length() == 1 ? 0 + action.minute : action.minute));
            }
        }
        if (deviceBean.devTimerActionList.size() == 2) {
            stringBuilder.append(context.getString(R.string.device_linkage_timer_period));
            stringBuilder.append(" ");
            stringBuilder.append(open);
            stringBuilder.append("-");
            stringBuilder.append(close);
        } else {
            if (TextUtils.isEmpty(open)) {
                stringBuilder.append(context.getString(R.string.device_linkage_timer_close));
                stringBuilder.append(" ");
                stringBuilder.append(close);
            } else {
                stringBuilder.append(context.getString(R.string.device_linkage_timer_open));
                stringBuilder.append(" ");
                stringBuilder.append(open);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null or empty list. Only the first action's weekDay decides the text: "?"
     * means a one-off timer, "*" means every day, and otherwise it is a comma-separated list of
     * day numbers.
     */
    public static String getTimerRepeatText(Context context, ArrayList<SHDevTimerBean.SHDevTimerAction> actions, String splitStr) {
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        SHDevTimerBean.SHDevTimerAction action = actions.get(0);
        // A one-off timer reads "today" while some action is dated today and still ahead of now,
        // and "tomorrow" otherwise.
        if (action.weekDay.equals("?")) {
            if (hasPendingTodayAction(actions)) {
                return context.getString(R.string.device_linkage_timer_today);
            } else {
                return context.getString(R.string.device_linkage_timer_tomorrow);
            }
        } else {
            int mask = NO_REPEAT_MASK;
            // "*" builds 0b1111111, which describeRepeat shows as every day.
            if (action.weekDay.equals("*")) {
                mask = WEEKEND_MASK | WORKDAY_MASK;
            } else {
                // Each entry is parsed with Integer.parseInt, so spaces or non-digits throw
                // NumberFormatException.
                for (String refer : action.weekDay.split(",")) {
                    int day = Integer.parseInt(refer);
                    // Day 0 is treated as day 7, so "0" and "7" both set bit 6. For example,
                    // "1,2,3,4,5" gives 0b11111, which is shown as the workday phrase.
                    if (day == 0) {
                        day = 7;
                    }
                    // Precedence makes this 1 << (day - 1). Day 1 sets bit 0.
                    mask |= (1 << day - 1);
                }
            }
            return describeRepeat(context, mask, splitStr);
        }
    }

    /**
     * Joins a room part and a device part with ", ". Each part is the count-format string filled
     * with the list size when hasRoom() or hasDevice() is true, and the "none" string otherwise.
     */
    public static String getHomeSummary(Context context, HomeBean home) {
        StringBuilder summary = new StringBuilder();
        if (home.hasRoom()) {
            summary.append(context.getString(R.string.home_manager_room_count, home.roomList.size()));
        } else {
            summary.append(context.getString(R.string.home_manager_no_room));
        }
        summary.append(", ");
        if (home.hasDevice()) {
            summary.append(context.getString(R.string.home_manager_device_count, home.deviceList.size()));
        } else {
            summary.append(context.getString(R.string.home_manager_no_device));
        }

        return summary.toString();
    }

    /**
     * Sets the main icon and the optional second icon from the device type. Types 11, 12 and 13
     * draw switch state, while types 14, 15 and 16 pick an online or offline image. Any other type
     * shows the unknown-device image. deviceSecondIconView may be null; deviceIconView and
     * deviceBean are dereferenced without checks.
     */
    public static void setDeviceIcon(SHDeviceIconView deviceIconView, ImageView deviceSecondIconView, SHDevBean deviceBean) {
        boolean showSecondIcon = false;
        if (deviceBean.type == 11) {
            int lightCount = deviceBean.switchNum;
            // Only type 11 with more than one switch shows the second icon. Images are set only
            // for switch counts 1 and 2, using switchIcons[i] as the light mode and
            // switchStatus[i] == 1 as on.
            if (lightCount > 1) {
                showSecondIcon = true;
            }
            if (deviceBean.switchNum == 1) {
                deviceIconView.setImageResource(getLightIconRes(deviceBean.switchIcons[0],
                        deviceBean.switchStatus[0] == 1,deviceBean.isOnline()));
            } else if (deviceBean.switchNum == 2) {
                deviceIconView.setImageResource(getLightIconRes(deviceBean.switchIcons[0],
                        deviceBean.switchStatus[0] == 1,deviceBean.isOnline()));
                if (deviceSecondIconView != null) {
                    deviceSecondIconView.setImageResource(getLightIconRes(deviceBean.switchIcons[1],
                        deviceBean.switchStatus[1] == 1,deviceBean.isOnline()));
                }
            }
        } else if (deviceBean.type == 12) {
            // Type 12 passes its own switch status array. With zero switches, resource 0 is set,
            // which clears the icon.
            if (deviceBean.switchNum > 0) {
                deviceIconView.setSwitchStates(deviceBean.switchNum, deviceBean.switchStatus, deviceBean.type, deviceBean.isOnline(),deviceBean.isZigBeeDevice());
            } else {
                deviceIconView.setImageResource(0);
            }
        } else if (deviceBean.type == 13) {
            // Type 13 counts its resType 1 resources and passes a new int array of that length, so
            // every switch state is sent as 0.
            int switchCount = 0;
            for (SHDevResourceBean resourceBean : deviceBean.resList) {
                if (resourceBean.resType == 1) {
                    switchCount += 1;
                }
            }
            if (switchCount > 0) {
                deviceIconView.setSwitchStates(switchCount, new int[switchCount], deviceBean.type, deviceBean.isOnline(), deviceBean.isZigBeeDevice());
            } else {
                deviceIconView.setImageResource(0);
            }
        } else if (deviceBean.type == 15) {
            deviceIconView.setImageResource(deviceBean.isOnline() ? R.drawable.ap_online : R.drawable.ap_offline);
        } else if (deviceBean.type == 14) {
            deviceIconView.setImageResource(deviceBean.isOnline() ? R.drawable.body_detector_online : R.drawable.body_detector_offline);
        } else if (deviceBean.type == 16) {
            deviceIconView.setImageResource(deviceBean.isOnline() ? R.drawable.plug_on : R.drawable.plug_off);
        } else {
            deviceIconView.setImageResource(R.drawable.unknown_device);
        }
        // Runs for every type, so any second icon view is hidden unless the type 11 branch asked
        // for it.
        if (deviceSecondIconView != null) {
            deviceSecondIconView.setVisibility(showSecondIcon ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /**
     * Returns an empty string for types other than 11 to 16. includeRole chooses the bracketed
     * name variant for types 11, 12 and 16. For type 11 the gateway flag changes only the
     * bracketed choice. For type 12, isLivePanel overrides includeRole.
     */
    public static String getDeviceName(Context context, int deviceType, boolean includeRole, boolean isLivePanel, boolean isGateway) {
        String deviceName = "";
        switch (deviceType) {
            case 11:
                if (isGateway) {
                    deviceName = context.getString(includeRole ? R.string.device_name_light_controller_gateway : R.string.device_name_light_controller_no_bracket);
                } else {
                    deviceName = context.getString(includeRole ? R.string.device_name_light_controller : R.string.device_name_light_controller_no_bracket);
                }
                break;
            case 12:
                if (isLivePanel) {
                    deviceName = context.getString(R.string.device_name_zigbee_live_panel_switch_no_bracket);
                } else {
                    deviceName = context.getString(includeRole ? R.string.device_name_panel_switch : R.string.device_name_panel_switch_no_bracket);
                }
                break;
            case 13:
                deviceName = context.getString(R.string.device_name_zigbee_sticker_no_bracket);
                break;
            case 14:
                deviceName = context.getString(R.string.device_name_body_sensor_no_bracket);
                break;
            case 15:
                deviceName = context.getString(R.string.device_name_ap_panel_gateway_no_bracket);
                break;
            case 16:
                deviceName = context.getString(includeRole ? R.string.device_name_adaptor : R.string.device_name_adaptor_no_bracket);
                break;
            default:
                break;
        }

        return deviceName;
    }

    /**
     * Shows a message dialog with one button (index 2) in dark blue. The click dismisses the
     * dialog and then launches the home browse screen with launchClearTask. The dialog is attached
     * through the Activity's platform fragment manager under TipsDialog.TAG.
     */
    public static void showHomeDeletedDialog(final Activity activity) {
        TipsDialog.newInstance(activity.getString(R.string.operation_fail_for_home_deleted), null, false, false)
                .setButtonTextWithColor(2,
                        activity.getString(R.string.common_known), R.color.text_blue_dark)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        HomeManagerHomeBrowseActivity.launchClearTask(activity);
                    }
                })
                .show(activity.getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Same flow as showHomeDeletedDialog with the room-deleted message. The button opens the room
     * browse screen through startClearTask.
     */
    public static void showRoomDeletedDialog(final Activity activity) {
        TipsDialog.newInstance(activity.getString(R.string.operation_fail_for_room_deleted), null, false, false)
                .setButtonTextWithColor(2,
                        activity.getString(R.string.common_known), R.color.text_blue_dark)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        HomeManagerRoomBrowseActivity.startClearTask(activity);
                    }
                })
                .show(activity.getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Uses the device-deleted message, and like the room dialog it returns to the room browse
     * screen.
     */
    public static void showDeviceDeletedDialog(final Activity activity) {
        TipsDialog.newInstance(activity.getString(R.string.device_add_error_device_deleted), null, false, false)
                .setButtonTextWithColor(2,
                        activity.getString(R.string.common_known), R.color.text_blue_dark)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        HomeManagerRoomBrowseActivity.startClearTask(activity);
                    }
                })
                .show(activity.getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Builds a pool with cpuCount + 1 core threads, up to cpuCount * 2 + 1 threads, a 1-second
     * keep-alive and a 128-slot queue. Extra threads start only once the queue is full. For
     * example, with 4 CPUs: 5 tasks run, the next 128 wait and 4 more threads take tasks up to 137
     * in flight. A further task is then rejected by the default handler with
     * RejectedExecutionException.
     */
    public static ExecutorService newLimitedThreadPool(boolean allowCoreThreadTimeout) {
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128));
        // When true, idle core threads also end after the 1-second keep-alive, so an idle pool can
        // shrink to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(allowCoreThreadTimeout);
        return threadPoolExecutor;
    }

    /**
     * Builds coloured action text: the device name, then for each attribute an optional resource
     * name and a toggle, on or off word. Each ForegroundColorSpan is set with zero length at the
     * current end with INCLUSIVE_INCLUSIVE, so it grows with each later append and colours the
     * text appended after it. invert turns every colour into the "off" colour.
     */
    public static SpannableStringBuilder buildActionDescription(Context context, SHDevBean deviceBean, LinkageActionBean bean, boolean invert) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (deviceBean == null) {
            return stringBuilder;
        }
        // An offline device short-circuits to its name plus the offline phrase, with the actions
        // ignored.
        if (!deviceBean.isOnline()) {
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkage_detail_light_off)), stringBuilder.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            stringBuilder.append("").append(deviceBean.name).append("").append(context.getString(R.string.linkage_device_test_offline));
            return stringBuilder;
        } else if (deviceBean.type == -1) {
            // 存在未支持的设备类型
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkage_detail_light_off)), stringBuilder.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Type -1 gives only the unsupported-type phrase, without the device name.
            stringBuilder.append(context.getString(R.string.linkage_device_test_unkown_type));
            return stringBuilder;
        }
        stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                invert ? R.color.linkage_detail_light_off : R.color.linkage_detail_light_content)),
                stringBuilder.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.append("").append(deviceBean.name).append("");
        // Only type 12 adds the connector string after the name and, inside the loop, a resource
        // name before each action word.
        if (deviceBean.type == 12) {
            stringBuilder.append(context.getString(R.string.linkage_detail_de));
        }

        // bean itself is dereferenced here; a null listAttribute returns just the name part.
        ArrayList<LinkageActionBean.ActionAttribute> listAttribute = bean.listAttribute;
        if (listAttribute == null) {
            return stringBuilder;
        }

        int actionCount = listAttribute.size();

        for (int i = 0; i < actionCount; i++) {
            LinkageActionBean.ActionAttribute attr = bean.listAttribute.get(i);

            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    invert ? R.color.linkage_detail_light_off : R.color.linkage_detail_light_content)),
                    stringBuilder.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (deviceBean.type == 12) {
                String resourceName = "";
                for (SHDevResourceBean devResourceBean : deviceBean.resList) {
                    // Compares the attribute's resource string with each resource id as decimal
                    // text. If several resources match, the last one's name is used, and if none
                    // match the name stays empty.
                    if (attr.resource.equals(String.valueOf(devResourceBean.id))) {
                        resourceName = devResourceBean.name;
                    }
                }
                stringBuilder.append("").append(resourceName).append("");
            }

            if (attr.iAction == 1) {
                stringBuilder.append(context.getString(R.string.linkage_detail_status_toggle));
                // Re-colours the last four characters, which covers the whole toggle word only
                // when that string resource is four characters long.
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                        invert ? R.color.linkage_detail_light_off : R.color.linkage_detail_light_toggle)),
                        stringBuilder.length() - 4, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (attr.iAction == 0) {
                // For iAction 0, value "1" shows the on word and any other value the off word. Any
                // other iAction appends no action word.
                if (attr.value.equals(String.valueOf(1))) {
                    stringBuilder.append(context.getString(R.string.linkage_detail_status_on));
                    stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                            invert ? R.color.linkage_detail_light_off : R.color.linkage_detail_light_on)),
                            stringBuilder.length() - 2, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    stringBuilder.append(context.getString(R.string.linkage_detail_status_off));
                    // The off word always gets the off colour, independent of invert.
                    stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkage_detail_light_off)),
                            stringBuilder.length() - 2, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // Starts a fresh content-coloured span at the end, so text appended after this
            // attribute is not coloured by the action colour above.
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    invert ? R.color.linkage_detail_light_off : R.color.linkage_detail_light_content)),
                    stringBuilder.length(), stringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            String line = (i == listAttribute.size() - 1 ? "" : "");
            stringBuilder.append(line);
        }

        return stringBuilder;
    }

    /**
     * Linear search that returns the first device whose uuid equals the given one, or null when
     * none does.
     */
    public static SHDevBean findDeviceByUuid(String uuid, List<SHDevBean> listDevice) {
        for (SHDevBean device : listDevice) {
            if (device.uuid.equals(uuid)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Turns every action into a one-off ("?") dated today if any action's time of day is still
     * ahead of now. Otherwise every action is dated tomorrow. Calendar.add rolls the month and
     * year, so Dec 31 becomes Jan 1 of the next year. The date parts are written without leading
     * zeros, which is the form hasPendingTodayAction compares against.
     */
    public static void resetTimerDates(SHDevTimerBean timerBean) {
        Calendar calendar = Calendar.getInstance();
        ArrayList<SHDevTimerBean.SHDevTimerAction> devTimerActionList = timerBean.devTimerActionList;
        int actionCount = devTimerActionList.size();

        if (!hasFutureAction(devTimerActionList)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        for (int i = 0; i < actionCount; i++) {
            SHDevTimerBean.SHDevTimerAction action = devTimerActionList.get(i);
            action.weekDay = "?";
            action.year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added to store January as "1".
            action.month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            action.monthDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Ignores dates and compares only hour and minute with the current clock. Returns true if at
     * least one action is strictly later than now. For example, at 14:30 an action at 14:30 counts
     * as past and one at 14:31 as future. An empty list returns false.
     */
    public static boolean hasFutureAction(ArrayList<SHDevTimerBean.SHDevTimerAction> actions) {
        Calendar current = Calendar.getInstance();
        int actionCount = actions.size();
        boolean allPast = true;
        for (int i = 0; i < actionCount; i++) {
            SHDevTimerBean.SHDevTimerAction timerAction = actions.get(i);
            // Hours and minutes are parsed with Integer.parseInt, so a non-numeric field throws
            // NumberFormatException.
            if (Integer.parseInt(timerAction.hour) < current.get(Calendar.HOUR_OF_DAY)) {
                continue;
            }

            // A minute equal to the current minute counts as past because of <=.
            if (Integer.parseInt(timerAction.hour) == current.get(Calendar.HOUR_OF_DAY)
                    && Integer.parseInt(timerAction.minute) <= current.get(Calendar.MINUTE)) {
                continue;
            }
            allPast = false;
            break;
        }

        return !allPast;
    }

    /**
     * True only when some action carries today's year, month and day and a time strictly after
     * now. The date fields are compared as unpadded decimal strings, so "03" would not match
     * March; they must be in the form resetTimerDates writes.
     */
    public static boolean hasPendingTodayAction(ArrayList<SHDevTimerBean.SHDevTimerAction> actions) {
        Calendar current = Calendar.getInstance();
        int actionCount = actions.size();
        boolean hasFuture = false;
        for (int i = 0; i < actionCount; i++) {
            SHDevTimerBean.SHDevTimerAction timerAction = actions.get(i);
            if (timerAction.year.equals(String.valueOf(current.get(Calendar.YEAR)))
                    && timerAction.month.equals(String.valueOf(current.get(Calendar.MONTH) + 1))
                    && timerAction.monthDay.equals(String.valueOf(current.get(Calendar.DAY_OF_MONTH)))
                    && (Integer.parseInt(timerAction.hour) > current.get(Calendar.HOUR_OF_DAY)
                    || (Integer.parseInt(timerAction.hour) == current.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(timerAction.minute) > current.get(Calendar.MINUTE)))) {
                hasFuture = true;
                break;
            }
        }

        return hasFuture;
    }

    /**
     * Maps an error code to a message. Codes -20002 and -40108 share the timeout text, and -20571
     * and -20573 share the offline text.
     */
    public static String getErrorMessage(int error, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (error) {
            case -20002:
                stringBuilder.append(context.getString(R.string.linkage_error_operate_timeout));
                break;

            case -20003:
                stringBuilder.append(context.getString(R.string.common_error_server_busy));
                break;

            case -20573:
            case -20571:
                stringBuilder.append(context.getString(R.string.linkage_error_device_offline));
                break;

            case -40108:
                stringBuilder.append(context.getString(R.string.linkage_error_operate_timeout));
                break;

            case -83017:
                stringBuilder.append(context.getString(R.string.linkage_error_device_not_exist));
                break;

            case -83030:
                stringBuilder.append(context.getString(R.string.linkage_error_log_not_exist));
                break;

            case -83049:
                stringBuilder.append(context.getString(R.string.linkage_error_dev_resource_not_exist));
                break;

            case -83050:
                stringBuilder.append(context.getString(R.string.linkage_error_dev_attribute_not_exist));
                break;

            case -83051:
              stringBuilder.append(context.getString(R.string.linkage_error_dev_attribute_value_not_exist));
              break;

            case -83052:
                stringBuilder.append(context.getString(R.string.linkage_error_dev_attribute_operate_not_exist));
                break;
            default:
                // Unlisted codes show the generic unknown-error text followed by the number
                // itself. For example, -12345 ends in "-12345".
                stringBuilder.append(context.getString(R.string.linkage_error_unkown)).append(error);
                break;
        }

        return stringBuilder.toString();
    }

    /**
     * Shows an image popup anchored just below view. A tap on the image or outside the popup
     * closes it.
     */
    public static void showAddGuide(Context context, final View view, @DrawableRes int resId) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_devicelist_add_guide, null);
        // The final true makes the popup focusable, so it takes input while it is shown.
        final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        View contentView = popupWindow.getContentView();
        ImageView imageView = contentView.findViewById(R.id.devicelist_add_guide_iv);
        imageView.setImageResource(resId);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // An empty BitmapDrawable background is set together with setOutsideTouchable so touches
        // outside the popup can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Posting defers the show to the view's message queue, after the current pass, so the
        // anchor has been attached before the popup is placed.
        view.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(view, 0, 0);
            }
        });
    }

    /**
     * Same popup as showAddGuide, but placed at window coordinates x, y through showAtLocation
     * with NO_GRAVITY instead of below the anchor.
     */
    public static void showAddGuideAt(Context context, final View view, @DrawableRes int resId, final int x, final int y) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_devicelist_add_guide, null);
        final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        View contentView = popupWindow.getContentView();
        ImageView imageView = contentView.findViewById(R.id.devicelist_add_guide_iv);
        imageView.setImageResource(resId);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        view.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
            }
        });
    }

    /**
     * Returns null when there is no timer or no actions. ruleType 1 gives clock times plus repeat
     * text, ruleType 2 gives open and close durations plus a loop count, and ruleType 3 gives a
     * delay and the action. Any other ruleType returns an empty string.
     */
    public static String getTimerRuleText(Context context, SHDevTimerBean timerBean) {
        if (timerBean == null || timerBean.devTimerActionList == null || timerBean.devTimerActionList.size() == 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions = timerBean.devTimerActionList;
        String open = null;
        String close = null;
        // Collects the open and close times exactly as getTimerPeriodText does, with zero-padded
        // hours and minutes and the last action of each kind winning.
        if (timerBean.ruleType == 1) {
            for (SHDevTimerBean.SHDevTimerAction action : actions) {
                if (action.value.equals(String.valueOf(0))) {
                    close = String.format(context.getString(R.string.device_linkage_timer_time_format),
                            (action.hour.length() == 1 ? 0 + action.hour : action.hour),
                            (action.minute.length() == 1 ? 0 + action.minute : action.minute));
                } else {
                    open = String.format(context.getString(R.string.device_linkage_timer_time_format),
                            (action.hour.length() == 1 ? 0 + action.hour : action.hour),
                            (action.minute.length() == 1 ? 0 + action.minute : action.minute));
                }
            }
            // A single "open" action at hour "0", minute "0" on weekDay "*", with sceneType > 0
            // and ruleUseType 0, is shown as the whole day 00:00 to 24:00 instead of one time.
            if (timerBean.devTimerActionList.size() == 1
                    && timerBean.sceneType > 0
                    && timerBean.ruleUseType == 0
                    && timerBean.devTimerActionList.get(0).minute.equals("0")
                    && timerBean.devTimerActionList.get(0).hour.equals("0")
                    && timerBean.devTimerActionList.get(0).value.equals(String.valueOf(1))
                    && timerBean.devTimerActionList.get(0).weekDay.equals("*")) {
                stringBuilder.append(context.getString(R.string.work_mode_time_period_open, "00:00", "24:00"));
            } else {
                // Two actions give an open-to-close period; otherwise the single time is followed
                // by its open or close label.
                if (timerBean.devTimerActionList.size() == 2) {
                    stringBuilder.append(context.getString(R.string.work_mode_time_period_open, open, close));
                } else {
                    if (TextUtils.isEmpty(open)) {
                        stringBuilder.append(close);
                        stringBuilder.append(" ");
                        stringBuilder.append(context.getString(R.string.device_linkage_timer_close));
                    } else {
                        stringBuilder.append(open);
                        stringBuilder.append(" ");
                        stringBuilder.append(context.getString(R.string.device_linkage_timer_open));
                    }
                }
            }

            // The repeat part is appended after " | " with an empty separator, so listed weekday
            // names are joined with nothing between them.
            stringBuilder.append(" | ");
            stringBuilder.append(LinkageDisplayUtils.getTimerRepeatText(context, timerBean.devTimerActionList, ""));
        } else if (timerBean.ruleType == 2) {
            for (SHDevTimerBean.SHDevTimerAction action : actions) {
                if (action.value.equals(String.valueOf(1))) {
                    stringBuilder.append(context.getString(R.string.device_linkage_timer_open));
                    stringBuilder.append("0".equals(action.hour) ? "" : action.hour.concat(context.getString(R.string.setting_time_unit_hour)));
                    stringBuilder.append("0".equals(action.minute) ? "" : action.minute.concat(context.getString(R.string.setting_time_unit_min)));
                } else if (action.value.equals(String.valueOf(0))) {
                    if (timerBean.devTimerActionList.size() > 1) {
                        stringBuilder.append("");
                    }
                    stringBuilder.append(context.getString(R.string.device_linkage_timer_close));
                    stringBuilder.append("0".equals(action.hour) ? "" : action.hour.concat(context.getString(R.string.setting_time_unit_hour)));
                    stringBuilder.append("0".equals(action.minute) ? "" : action.minute.concat(context.getString(R.string.setting_time_unit_min)));
                }
            }

            // loopCount -1 shows the forever text and 0 the no-cycle text. Any other value is
            // shown as repeat + number + times; for example, 3 gives repeat label, "3", times
            // unit.
            if (timerBean.loopCount == -1) {
                stringBuilder.append(" | ");
                stringBuilder.append(context.getString(R.string.work_mode_cycle_forever));
            } else if (timerBean.loopCount == 0) {
                stringBuilder.append(" | ");
                stringBuilder.append(context.getString(R.string.work_mode_cycle_no));
            } else {
                stringBuilder.append(" | ");
                stringBuilder.append(context.getString(R.string.linkage_repeat));
                stringBuilder.append(timerBean.loopCount);
                stringBuilder.append(context.getString(R.string.common_times));
            }
        } else if (timerBean.ruleType == 3) {
            // Each action adds its nonzero hour and minute parsed as integers, which drops leading
            // zeros ("05" becomes 5). Then the "after" word and open or close follow: value 1
            // means open and any other integer means close. An empty value makes parseInt throw.
            for (SHDevTimerBean.SHDevTimerAction action : timerBean.devTimerActionList) {
                if (!TextUtils.isEmpty(action.hour) && Integer.parseInt(action.hour) != 0) {
                    stringBuilder.append(Integer.parseInt(action.hour));
                    stringBuilder.append(context.getString(R.string.setting_time_unit_hour));
                }

                if (!TextUtils.isEmpty(action.minute) && Integer.parseInt(action.minute) != 0) {
                    stringBuilder.append(Integer.parseInt(action.minute));
                    stringBuilder.append(context.getString(R.string.setting_time_unit_min));
                }
                // When both hour and minute are empty or zero, the raw hour string is still shown
                // with the hour unit so the text is never without a duration.
                if ((TextUtils.isEmpty(action.hour) || Integer.parseInt(action.hour) == 0) &&
                        (TextUtils.isEmpty(action.minute) ||Integer.parseInt(action.minute) == 0)) {
                    stringBuilder.append(action.hour);
                    stringBuilder.append(context.getString(R.string.setting_time_unit_hour));
                }
                stringBuilder.append(context.getString(R.string.work_mode_time_after));
                stringBuilder.append(Integer.parseInt(action.value) == 1 ? context.getString(R.string.device_linkage_timer_open) :
                        context.getString(R.string.device_linkage_timer_close));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the date the given time of day next occurs: today if it is strictly later than now,
     * otherwise tomorrow. The date is written as year, month, day, each followed by its unit
     * string. Integer.valueOf throws NumberFormatException on non-numeric input.
     */
    public static String formatNextTriggerDate(Context context, final String hourStr, final String minStr) {
        int hour = Integer.valueOf(hourStr);
        int min = Integer.valueOf(minStr);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMinute = calendar.get(Calendar.MINUTE);
        StringBuilder formatBuilder = new StringBuilder();
        // A target equal to the current minute counts as passed. For example, at 08:15 a target of
        // 08:15 gives tomorrow's date, while 08:16 gives today's.
        if (todayHour < hour || (todayHour == hour && todayMinute < min)) {
            formatBuilder.append(todayYear);
            formatBuilder.append(context.getString(R.string.common_year));
            formatBuilder.append(todayMonth + 1);
            formatBuilder.append(context.getString(R.string.common_month));
            formatBuilder.append(todayDay);
            formatBuilder.append(context.getString(R.string.common_day));

        } else {
            // Calendar.add handles month and year rollover, so Feb 28 of a non-leap year becomes
            // Mar 1.
            calendar.add(Calendar.DATE, 1);
            int tomorrowYear = calendar.get(Calendar.YEAR);
            int tomorrowMonth = calendar.get(Calendar.MONTH);
            int tomorrowDay = calendar.get(Calendar.DAY_OF_MONTH);
            formatBuilder.append(tomorrowYear);
            formatBuilder.append(context.getString(R.string.common_year));
            formatBuilder.append(tomorrowMonth + 1);
            formatBuilder.append(context.getString(R.string.common_month));
            formatBuilder.append(tomorrowDay);
            formatBuilder.append(context.getString(R.string.common_day));
        }
        return formatBuilder.toString();
    }

    /**
     * Same rule and output as formatNextTriggerDate, taking the hour and minute as ints instead of
     * strings.
     */
    public static String formatNextTriggerDateAt(Context context, final int hour, final int min) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMinute = calendar.get(Calendar.MINUTE);
        StringBuilder formatBuilder = new StringBuilder();
        if (todayHour < hour || (todayHour == hour && todayMinute < min)) {
            formatBuilder.append(todayYear);
            formatBuilder.append(context.getString(R.string.common_year));
            formatBuilder.append(todayMonth + 1);
            formatBuilder.append(context.getString(R.string.common_month));
            formatBuilder.append(todayDay);
            formatBuilder.append(context.getString(R.string.common_day));

        } else {
            calendar.add(Calendar.DATE, 1);
            int tomorrowYear = calendar.get(Calendar.YEAR);
            int tomorrowMonth = calendar.get(Calendar.MONTH);
            int tomorrowDay = calendar.get(Calendar.DAY_OF_MONTH);
            formatBuilder.append(tomorrowYear);
            formatBuilder.append(context.getString(R.string.common_year));
            formatBuilder.append(tomorrowMonth + 1);
            formatBuilder.append(context.getString(R.string.common_month));
            formatBuilder.append(tomorrowDay);
            formatBuilder.append(context.getString(R.string.common_day));
        }
        return formatBuilder.toString();
    }

    /**
     * Makes the first occurrence of the user-protocol and privacy-policy strings in rawText
     * clickable, in the highlight colour without underline. A phrase not found is left plain. The
     * first link opens the agreement screen with 0 and the second with 1. The anonymous spans keep
     * the effectively final context and linkColor.
     */
    public static SpannableString buildAgreementText(Context context, String rawText) {
        int linkColor = ContextCompat.getColor(context, R.color.theme_highlight_on_bright_bg);
        String userProtocol = context.getString(R.string.user_protocol);
        // indexOf finds only the first occurrence, so later repeats of the phrase stay plain.
        int startProtocol = rawText.indexOf(userProtocol);
        String privacyPolicy = context.getString(R.string.privacy_policy);
        int startPolicy = rawText.indexOf(privacyPolicy);

        SpannableString spannableString = new SpannableString(rawText);
        if (startProtocol != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    AccountAgreementActivity.start(context, 0);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, startProtocol, startProtocol + userProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (startPolicy != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    AccountAgreementActivity.start(context, 1);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, startPolicy, startPolicy + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Greys the "you can check" phrase when present.
        String checked = context.getString(R.string.protocol_you_can_check);
        int startCheck = rawText.indexOf(checked);
        if (startCheck != -1) {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_30)), startCheck, startCheck + checked.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // When both links were found, the single character just before the policy link is also
            // greyed. It relies on startPolicy being at least 1 for that span to be in range.
            if (startProtocol != -1 && startPolicy != -1) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_30)), startPolicy - 1, startPolicy, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * An offline device always reads "offline". Types 11 and 12 report all on, all off, or how
     * many are on. Type 16 with a sceneType of 0 to 4 names its mode. Everything else reads
     * "online".
     */
    public static String getDeviceStatusText(Context context, boolean isOnline, int onSwitchCount, int totalSwitchCount,
                                             int deviceType, int sceneType) {
        if (!isOnline) {
            return context.getString(R.string.common_offline);
        }
        if (deviceType == 11 || deviceType == 12) {
            // Equality is tested first, so 0 of 0 switches counts as all on. For example, 3 of 3
            // gives all on, 0 of 3 gives all off, and 2 of 3 gives the partial text with 2.
            if (onSwitchCount == totalSwitchCount) {
                return context.getString(R.string.device_all_switch_on);
            } else if (onSwitchCount == 0) {
                return context.getString(R.string.device_all_switch_off);
            }
            if (deviceType == 11) {
                return context.getString(R.string.light_control_some_switch_open, onSwitchCount);
            }
            if (deviceType == 12) {
                return context.getString(R.string.panel_switch_some_switch_open, onSwitchCount);
            }
        }
        // sceneType -1 falls through to "online". Any value of 4 or below names the matching mode,
        // and any other value returns an empty string.
        if (deviceType == 16 && sceneType != -1) {
            if (sceneType == 0)
                return context.getString(R.string.work_mode_already_open_scene, context.getString(R.string.work_mode_custom_mode));
            if (sceneType == 1)
                return context.getString(R.string.work_mode_already_open_scene, context.getString(R.string.work_mode_geyser_mode));
            if (sceneType == 2)
                return context.getString(R.string.work_mode_already_open_scene, context.getString(R.string.work_mode_fish_tank_mode));
            if (sceneType == 3)
                return context.getString(R.string.work_mode_already_open_scene, context.getString(R.string.work_mode_charge_protect_mode));
            if (sceneType == 4)
                return context.getString(R.string.work_mode_already_open_scene, context.getString(R.string.work_mode_mosquito_mode));
            return "";
        }

        return context.getString(R.string.common_online);
    }
}
