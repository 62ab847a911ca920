/*
 * Provides a title bar view with left, center, right, second-right, sub-title, red-dot and divider
 * slots, filled through chainable setters that look each slot up by id. Images are shown only for
 * a resource id above zero and texts only when non-empty; otherwise the slot is set to GONE, so
 * passing 0 or an empty string clears it. A colour of 0 keeps the text colour the layout already
 * has. onMeasure gives the bar a fixed height unless its parent requests an exact one.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;

import com.jaltatia.tphome.R;

public class TitleBar extends RelativeLayout {


    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getInflateID is called from the constructor, so a subclass override runs before that
        // subclass's own fields are set and must not depend on them.
        LayoutInflater.from(context).inflate(getInflateID(), this, true);
        setBarColor(getResources().getColor(R.color.title_bar_background));
    }

    /**
     * Despite the parameter name, this takes a resolved colour value, not a resource id.
     */
    public TitleBar setBarColor(@ColorInt int resId) {
        setBackgroundColor(resId);
        return this;
    }

    public TitleBar setBarBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
        return this;
    }

    public TitleBar setLeftImage(int resId, @Nullable View.OnClickListener listener) {
        bindImage((ImageView) findViewById(R.id.title_bar_left_back_iv), resId, listener);
        return this;
    }

    public TitleBar setLeftBackIcon(@NonNull View.OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(R.id.title_bar_left_back_iv);
        // Chooses the dark or light back-arrow selector according to AppUtils.isDarkMode.
        if(AppUtils.isDarkMode(getContext())) {
            bindImage(iv, R.drawable.selector_titlebar_back_dark, listener);
        } else {
            bindImage(iv, R.drawable.selector_titlebar_back_light, listener);
        }
        return this;
    }

    public ImageView getLeftIv() {
        return (ImageView) findViewById(R.id.title_bar_left_back_iv);
    }

    public TextView getLeftTv() {
        return (TextView) findViewById(R.id.title_bar_left_tv);
    }

    public View getRightImage(){
        return findViewById(R.id.title_bar_right_iv);
    }

    public View getRightText(){return findViewById(R.id.title_bar_right_tv);}

    public TitleBar setRightText(String text) {
        // Colour 0 keeps the current text colour.
        return setRightText(text, 0);
    }

    public TitleBar setCenterText(String text, View.OnClickListener listener) {
        return setCenterText(text, 0, listener);
    }

    public TitleBar setCenterText(String text) {
        return setCenterText(text, 0, null);
    }

    /**
     * The title in bold, in its current colour.
     */
    public TitleBar setCenterText2(String text) {
        return setCenterText(text, true, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and UNSPECIFIED, as for wrap_content, are replaced by an exact
        // common_title_bar_height; exact heights such as match_parent or a fixed dp value are
        // kept.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getContext().getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TitleBar setLeftText(String text, View.OnClickListener listener) {
        return setLeftText(text, 0, listener);
    }

    public TitleBar setLeftText(String text) {
        return setLeftText(text, 0);
    }

    public TitleBar setLeftText(String text, int color, View.OnClickListener listener) {
        bindTextWithListener((TextView) findViewById(R.id.title_bar_left_tv), text, color, listener);
        return this;
    }

    public TitleBar setLeftText(String text, int color) {
        bindText((TextView) findViewById(R.id.title_bar_left_tv), text, color);
        return this;
    }

    public TitleBar setRightText(String text, View.OnClickListener listener) {
        return setRightText(text, 0, listener);
    }

    public TitleBar setRightText(String text, int color) {
        bindText((TextView) findViewById(R.id.title_bar_right_tv), text, color);
        return this;
    }

    public TitleBar setRightText(String text, @ColorInt int color, View.OnClickListener listener) {
        bindTextWithListener((TextView) findViewById(R.id.title_bar_right_tv), text, color, listener);
        return this;
    }

    public TitleBar setRightImage(int resId, @Nullable View.OnClickListener listener) {
        bindImage((ImageView) findViewById(R.id.title_bar_right_iv), resId, listener);
        return this;
    }

    public TitleBar setSecondRightImage(int resId, @Nullable View.OnClickListener listener){
        bindImage((ImageView) findViewById(R.id.title_bar_second_right_iv),resId,listener);
        return this;
    }

    public TitleBar setRedDotVisible(int visible) {
        ImageView ivRB = (ImageView) findViewById(R.id.title_bar_red_dot_iv);
        // Expects View.VISIBLE, INVISIBLE or GONE.
        ivRB.setVisibility(visible);
        return this;
    }

    public TitleBar setDividerVisible(int visibility) {
        ClickBinder.setVisibility(visibility, findViewById(R.id.title_bar_divider_iv));
        return this;
    }

    public TitleBar setCenterImageVisible(boolean visible) {
        ImageView centerIv = findViewById(R.id.title_bar_center_iv);
        centerIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBar setCenterText(String text, boolean isTypeFaceBold, @ColorInt int color, View.OnClickListener listener) {
        TextView titleTv = findViewById(R.id.title_bar_center_tv);
        // The fake-bold flag stays on the view's paint; the other center-text setters pass false,
        // which turns it off again.
        titleTv.getPaint().setFakeBoldText(isTypeFaceBold);
        bindTextWithListener(titleTv, text, color, listener);
        return this;
    }


    public TitleBar setCenterText(String text, @ColorInt int color, View.OnClickListener listener) {
        return setCenterText(text, false, color, listener);
    }


    public TitleBar setCenterText(String text, @ColorInt int color) {
        return setCenterText(text, color, null);
    }


    public TitleBar setCenterImage(int resId, @Nullable View.OnClickListener listener) {
        bindImage((ImageView) findViewById(R.id.title_bar_center_iv), resId, listener);
        return this;
    }

    public TitleBar setCenterDrawables(@DrawableRes int left, @DrawableRes int right) {
        ((TextView) findViewById(R.id.title_bar_center_tv)).setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        return this;
    }

    public TitleBar setSubText(String text) {
        return setSubText(text, 0);
    }

    public TitleBar setSubText(String text, int color) {
        bindText((TextView) findViewById(R.id.title_bar_center_sub_tv), text, color);
        return this;
    }



    /**
     * A subclass returning another layout must keep the same view ids, because every setter finds
     * its slot by id.
     */
    protected int getInflateID() {
        return R.layout.view_title_bar;
    }

    // Setter
    public void setLeftImageClickable(boolean clickable) {
        // Changes only clickability; any listener already set stays attached.
        findViewById(R.id.title_bar_left_back_iv).setClickable(clickable);
    }

    public void setLeftTextClickable(boolean clickable) {
        findViewById(R.id.title_bar_left_tv).setClickable(clickable);
    }


    public void setRightTextClickable(boolean clickable) {
        findViewById(R.id.title_bar_right_tv).setClickable(clickable);
    }

    public void setRightTextEnable(boolean enabled){
        findViewById(R.id.title_bar_right_tv).setEnabled(enabled);
    }

    private void bindImage(ImageView imageView, int resId, @Nullable View.OnClickListener listener) {
        // A resId of 0 or less hides the image; its earlier listener is not removed.
        if (resId > 0) {
            ClickBinder.setVisibility(VISIBLE, imageView);
            ClickBinder.setImageResource(imageView, resId);
            ClickBinder.setClickListener(listener, imageView);
        } else {
            ClickBinder.setVisibility(GONE, imageView);
        }
    }

    private void bindText(TextView textView, String text, @ColorInt int color) {
        bindTextWithListener(textView, text, color, null);
    }

    private void bindTextWithListener(TextView textView, String text, @ColorInt int color, View.OnClickListener listener) {
        // Null also counts as empty, and a hidden slot keeps its earlier text and listener.
        if (TextUtils.isEmpty(text)) {// 为空时，则隐藏
            ClickBinder.setVisibility(GONE, textView);
        } else {
            ClickBinder.setClickListener(listener, textView);
            ClickBinder.setVisibility(VISIBLE, textView);
            ClickBinder.setText(textView, text);
            // Because 0 means "keep", fully transparent black cannot be set through this path.
            if (color != 0) {
                ClickBinder.setTextColor(textView, color);
            }
        }
    }

}
