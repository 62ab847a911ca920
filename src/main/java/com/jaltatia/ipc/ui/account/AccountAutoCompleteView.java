/*
 * Composite account input made of an inflated layout with a left icon and label, a
 * ClearAutoCompleteText, a pack-up icon, an underline and a bottom hint, behind a chainable API.
 * Most methods forward directly to the child views, including the overridden focus and touch
 * listeners, which attach to the text field rather than to this layout. Three visual states,
 * normal, focus and warning, recolor the label, underline and bottom hint using colors resolved
 * with ContextCompat.
 */
package com.jaltatia.ipc.ui.account;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import base.common.util.ClickBinder;

import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.tphome.R;

public class AccountAutoCompleteView extends LinearLayout {

    /**
     * Color resource ids, resolved to actual colors with ContextCompat at the point of use.
     */
    private static final int UNDERLINE_NORMAL_COLOR = R.color.underline_edittext_underline_normal;
    private static final int UNDERLINE_FOCUS_COLOR = R.color.underline_edittext_underline_focus;
    private static final int UNDERLINE_ALERT_COLOR = R.color.underline_edittext_underline_alert;

    private static final int ACCOUNT_ALERT_COLOR = R.color.account_edittext_alert;
    private static final int ACCOUNT_HINT_COLOR = R.color.account_edittext_hint;
    private static final int ACCOUNT_NORMAL_COLOR = R.color.account_edittext_normal;
    private static final int ACCOUNT_FOCUS_COLOR = R.color.account_edittext_focus;

    private static final int ACCOUNT_ALERT_COLOR_ALT = R.color.account_edittext_alert;

    /**
     * Mode ids accepted by setMode.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FOCUS = 1;
    private static final int MODE_WARNING = 2;

    private static final String TAG = AccountAutoCompleteView.class.getSimpleName();


    private View rootView;
    private Context parentContext;
    private TextView leftHintTv;
    private ClearAutoCompleteText autoCompleteView;
    private View underLine;
    private TextView underHintTv;
    private ImageView leftIcon;
    private ImageView packUpIv;

    private boolean pendingFlag;

    /**
     * A subclass may inflate another layout here, but that layout needs every id that initViews
     * looks up.
     */
    protected  int getInflateID() {
        return R.layout.view_account_auto_complete;
    }

    private void initViews(Context context) {
        // With attachToRoot set to true, inflate returns this layout itself, so
        // rootView.findViewById and a plain findViewById search the same children.
        rootView = LayoutInflater.from(context).inflate(getInflateID(), this, true);
        leftHintTv = rootView.findViewById(R.id.account_auto_complete_left_tv);
        leftIcon = rootView.findViewById(R.id.account_auto_complete_left_iv);
        autoCompleteView = rootView.findViewById(R.id.account_auto_complete_tv);
        packUpIv = rootView.findViewById(R.id.account_edit_text_right_packup_iv);
        underLine = rootView.findViewById(R.id.account_auto_complete_underline);
        underHintTv = findViewById(R.id.account_auto_complete_bottom_tv);
    }

    /**
     * Colors are resolved through parentContext, so setParentContext has to be called first. Any
     * unknown mode id does nothing.
     */
    private void setMode(int modeNormal) {
        switch (modeNormal) {
            case MODE_NORMAL:
                setNormalMode(parentContext);
                break;

            case MODE_FOCUS:
                setFocusMode(parentContext);
                break;

            case MODE_WARNING:
                setWarningMode(parentContext);
                break;

            default:
                break;
        }
    }

    public AccountAutoCompleteView(Context context) {
        this(context, null);
    }

    public AccountAutoCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views exist once initViews has run, so every setter can be used as soon as
        // construction finishes.
        initViews(context);
    }

    public AccountAutoCompleteView setLeftIcon(int iconId) {
        leftIcon.setImageResource(iconId);
        return this;
    }

    /**
     * 设置提示
     *
     * @param leftHint 左侧文字
     * @param color    颜色
     * @return AccountAutoCompleteView
     */
    public AccountAutoCompleteView setLeftHint(String leftHint, @ColorInt int color) {

        setTextWithColor(leftHintTv, leftHint, color);
        return this;
    }

    public ClearAutoCompleteText getAutocompleteView() {
        return autoCompleteView;
    }

    public boolean getFocused() {
        return autoCompleteView.isFocused();
    }

    public TextView getLeftHintTv() {
        return leftHintTv;
    }

    public ImageView getPackUpIv() {
        return packUpIv;
    }

    public String getText() {
        return autoCompleteView.getText().toString();
    }

    public void setAdapter(AccountAutoCompleteAdapter adapter) {
        autoCompleteView.setAdapter(adapter);
    }

    /**
     * Focus mode and normal mode also hide the bottom hint and reset the text field's state.
     */
    public void setFocusMode(Context context) {
        setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_FOCUS_COLOR));
        setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_FOCUS_COLOR));
        underHintTv.setVisibility(GONE);
        autoCompleteView.resetState();
    }

    public void setImeOptions(int flag) {
        autoCompleteView.setImeOptions(flag);
    }

    public void setLeftHintIvVisibility(int visibility) {
        ClickBinder.setVisibility(visibility, new View[]{leftIcon});
    }

    public void setLeftHintTvColor(int color) {
        ClickBinder.setTextColor(leftHintTv, color);
    }

    public void setLeftHintTvVisibility(int visibility) {
        ClickBinder.setVisibility(visibility, new View[]{leftHintTv});
    }

    public void setNormalMode(Context context) {
        setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_NORMAL_COLOR));
        setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_NORMAL_COLOR));
        underHintTv.setVisibility(GONE);
        autoCompleteView.resetState();
    }

    public void setOnEdictorActionListener(TextView.OnEditorActionListener listener) {
        autoCompleteView.setOnEditorActionListener(listener);
    }

    /**
     * Overridden so callers get focus changes of the inner text field; this layout itself is left
     * with no focus listener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        autoCompleteView.setOnFocusChangeListener(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        autoCompleteView.setOnItemClickListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        autoCompleteView.setOnTouchListener(touchListener);
    }

    public void setPackUpIv(int resId) {
        packUpIv.setImageResource(resId);
    }

    public void setPackUpIvVisibility(int visibility) {
        packUpIv.setVisibility(visibility);
    }

    public void setParentContext(Context context) {
        this.parentContext = context;
    }

    public void setSelection(int index) {
        autoCompleteView.setSelection(index);
    }

    public void setText(CharSequence text) {
        autoCompleteView.setText(text);
    }

    public void setTextChangeLister(TextWatcher textWatcher) {
        autoCompleteView.addTextChangedListener(textWatcher);
    }

    public void setTextThreshold(int threshold) {
        autoCompleteView.setThreshold(threshold);
    }

    public void setUnderHintText(String underHintText) {
        underHintTv.setText(underHintText);
    }

    public void setUnderHintTvColor(int color) {
        ClickBinder.setTextColor(underHintTv, color);
    }

    public void setUnderLineColor(@ColorInt int color) {
        underLine.setBackgroundColor(color);
    }

    public void setUnderLineVisibility(int visibility) {
        underLine.setVisibility(visibility);
    }

    /**
     * Unlike the other two modes, this only recolors. It leaves the bottom hint's visibility and
     * the field's state unchanged.
     */
    public void setWarningMode(Context context) {
        setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_ALERT_COLOR));
        setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_ALERT_COLOR));
        setUnderHintTvColor(ContextCompat.getColor(context, ACCOUNT_ALERT_COLOR));
    }

    /**
     * A drawable id of 0 or less hides the icon and does not attach the listener.
     */
    public AccountAutoCompleteView setPackUpListener(int imageDrawableId, @NonNull View.OnClickListener listener) {
        setIconWithClick(packUpIv, imageDrawableId, listener);
        return this;
    }

    public void setHintWithColor(@StringRes int hintResId, @ColorInt int hintColor) {
        autoCompleteView.setHintTextColor(hintColor);
        autoCompleteView.setHint(hintResId);
    }

    /**
     * Shows info in the alert color, or hides the bottom hint when info is empty. It also turns
     * the underline and label to alert colors.
     */
    public void setBottomWarning(String info, Context context) {
        setTextWithColor(underHintTv, info,
                ContextCompat.getColor(context, ACCOUNT_ALERT_COLOR));
        setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_ALERT_COLOR));
        setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_ALERT_COLOR));
    }

    public void showDropDown() {
        autoCompleteView.showDropDown();
    }

    /**
     * Picks the same colors as setFocusMode or setNormalMode according to the field's current
     * focus, but does not reset the field's state.
     */
    public void refreshHintState(Context context) {
        underHintTv.setVisibility(GONE);
        if (autoCompleteView.isFocused()) {
            setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_FOCUS_COLOR));
            setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_FOCUS_COLOR));
        } else {
            setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_NORMAL_COLOR));
            setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_NORMAL_COLOR));
        }
    }

    /**
     * Shows an informational hint in the hint color and keeps the underline and label in their
     * normal colors; an empty hint hides the bottom line instead.
     */
    public void setBottomHint(String hint, Context context) {
        setTextWithColor(underHintTv, hint,
                ContextCompat.getColor(context, ACCOUNT_HINT_COLOR));
        setUnderLineColor(ContextCompat.getColor(context, UNDERLINE_NORMAL_COLOR));
        setLeftHintTvColor(ContextCompat.getColor(context, ACCOUNT_NORMAL_COLOR));
    }

    /**
     * Focus is cleared only if the field currently holds it, and the view is then redrawn.
     */
    public void resetFocus() {
        if (getFocused())
            autoCompleteView.clearFocus();
        invalidate();
    }

    /**
     * A visibility value of 0 equals View.VISIBLE.
     */
    private void setIconWithClick(ImageView imageView, int imageSrcId, @NonNull View.OnClickListener listener) {
        if (imageSrcId > 0) {
            ClickBinder.setVisibility(0, new View[]{imageView});
            ClickBinder.setImageResource(imageView, imageSrcId);
            ClickBinder.setOnClickListener(listener, new View[]{imageView});
        } else {
            ClickBinder.setVisibility(GONE, new View[]{imageView});
        }
    }

    private void setTextWithColor(TextView textView, String text, @ColorInt int colorId) {
        setTextWithClick(textView, text, colorId, null);
    }

    /**
     * Empty or null text hides the view and skips the rest of the steps. Otherwise the listener is
     * attached (setTextWithColor passes null), the view is shown and the text is set. A color of 0
     * keeps the view's current text color.
     */
    private void setTextWithClick(TextView textView, String text, @ColorInt int colorId, OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            ClickBinder.setVisibility(GONE, new View[]{textView});
        } else {
            ClickBinder.setOnClickListener(listener, new View[]{textView});
            ClickBinder.setVisibility(0, new View[]{textView});
            ClickBinder.setText(textView, text);
            if (colorId != 0)
                ClickBinder.setTextColor(textView, colorId);
        }
    }

    public void setValidator(TPEditTextValidator validator)
    {

    }
}
