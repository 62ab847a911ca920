/*
 * Builds a tip dialog with a title, a body and up to three text buttons, all driven by the
 * fragment's argument Bundle. newInstance stores the title, the body and the cancel flags.
 * setButtonText and setButtonTextWithColor add each button's label and color resource to the same
 * Bundle, so they must run after newInstance and before the view is created. onCreateView reads
 * those keys back, hides an empty title or body and removes any button without text. A click is
 * reported as position 0, 1 or 2 to the OnButtonClickListener, or dismisses the dialog when no
 * listener is set.
 */
package com.jaltatia.foundation.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.ColorRes;

import base.common.util.Logger;
import app.foundation.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TipsDialog extends BaseDialog implements View.OnClickListener {
    // With SOURCE retention this marker is dropped at compile time, so parameters tagged with it
    // get no runtime check.
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonPosition{}

    // Button text and color go under the first, second and third keys for BUTTON_NEUTRAL,
    // BUTTON_CANCEL and BUTTON_CONFIRM in that order, matching the mapping in
    // setButtonTextWithColor.
    private static final String KEY_TITLE = "bundle_key_title";
    private static final String KEY_CONTENT = "bundle_key_content";
    private static final String KEY_FIRST_TEXT = "bundle_key_first_text";
    private static final String KEY_FIRST_TEXT_COLOR = "bundle_key_first_text_color"; // default to 0 -> black
    private static final String KEY_SECOND_TEXT = "bundle_key_second_text";
    private static final String KEY_SECOND_TEXT_COLOR = "bundle_key_second_text_color"; // default to 0 -> black
    private static final String KEY_THIRD_TEXT = "bundle_key_third_text";
    // A confirm button set through setButtonText stores the blue resource here; if this key is
    // never written, onCreateView reads 0 and the button falls back to black.
    private static final String KEY_THIRD_TEXT_COLOR = "bundle_key_third_text_color";
    private static final String KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String KEY_CANCELABLE_ON_TOUCH_OUTSIDE = "bundle_key_cancelable_on_touch_outside";

    // These positions select the Bundle keys in setButtonTextWithColor, and onClick reports the
    // same values as the literals 0, 1 and 2.
    public static final int BUTTON_NEUTRAL = 0;
    public static final int BUTTON_CANCEL = 1;
    public static final int BUTTON_CONFIRM = 2;

    public static final String TAG = TipsDialog.class.getSimpleName();


    // Kept in the instance rather than in the Bundle and read only in onCreateView, so
    // enableScrolling has effect only when called before the view is built.
    private boolean scrollable;
    private TextView contentView;
    private TextView neutralButton;
    private TextView cancelButton;
    private TextView confirmButton;
    private OnButtonClickListener buttonClickListener;
    private OnViewCreatedListener viewCreatedListener;

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View v = inflater.inflate(R.layout.dialog_tips, container, false);
        // The keys read below are filled by newInstance and the button setters.
        Bundle args = getArguments();

        TextView titleView = v.findViewById(R.id.dialog_tips_title_tv);
        bindText(titleView, args.getCharSequence(KEY_TITLE, null));

        contentView = v.findViewById(R.id.dialog_tips_content_tv);
        // A scrolling movement method is set before the text. bindText may then replace it with a
        // link movement method when the body is a SpannableString.
        if (scrollable) {
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        bindText(contentView, args.getCharSequence(KEY_CONTENT, null));
        // Fires once the title and body are bound but before the buttons are looked up, so a
        // listener that calls setContent finds contentView already assigned.
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        }

        neutralButton = v.findViewById(R.id.dialog_select_neutral_tv);
        cancelButton = v.findViewById(R.id.dialog_select_cancel_tv);
        confirmButton = v.findViewById(R.id.dialog_select_confirm_tv);

        // A missing color key reads as 0, which bindButton maps to the default black resource; a
        // missing text key reads as null and hides the button.
        bindButton(neutralButton, args.getString(KEY_FIRST_TEXT, null), args.getInt(KEY_FIRST_TEXT_COLOR, 0));
        bindButton(cancelButton, args.getString(KEY_SECOND_TEXT, null), args.getInt(KEY_SECOND_TEXT_COLOR, 0));
        bindButton(confirmButton, args.getString(KEY_THIRD_TEXT, null), args.getInt(KEY_THIRD_TEXT_COLOR, 0));
        return v;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        // Defaults to not cancelable on outside touch when the flag is absent.
        return getArguments().getBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, false);
    }

    /**
     * 在<b>调用 show 方法之前</b>可以启用可以滚动的文本 view
     */
    public TipsDialog enableScrolling() {
        scrollable = true;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the three button views register this listener, in bindButton, so the log branch
        // catches any other view that does.
        int id = v.getId();
        if (id == R.id.dialog_select_neutral_tv) {
            notifyButtonClick(0, this);
        } else if (id == R.id.dialog_select_cancel_tv) {
            notifyButtonClick(1, this);
        } else if (id == R.id.dialog_select_confirm_tv) {
            notifyButtonClick(2, this);
        } else {
            Logger.log(TAG, "uncaught onclick event from View : " + v.getId());
        }
    }

    private void bindText(TextView tv, @Nullable CharSequence text) {
        // An empty title or body becomes INVISIBLE, so it still takes its layout space, unlike
        // buttons, which become GONE.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setText(text);
            // Only a SpannableString gets link movement, so taps on its clickable spans respond;
            // other Spanned types do not.
            if (text instanceof SpannableString) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private void bindButton(TextView b, @Nullable String content, int textColor) {
        if (TextUtils.isEmpty(content)) {
            b.setVisibility(View.GONE);
        } else {
            // A stored 0 picks the black resource; any other value is used as a color resource id,
            // for example the blue id stored for a confirm button.
            b.setTextColor(textColor == 0 ? getResources().getColor(R.color.dialog_tips_button_black) : getResources().getColor(textColor));
            b.setText(content);
            // Only buttons with text receive the click listener.
            b.setOnClickListener(this);
        }
    }

    @Override
    protected boolean isDialogCancelable() {
        // Defaults to not cancelable when the flag is absent.
        return getArguments().getBoolean(KEY_CANCELABLE, false);
    }

    private void notifyButtonClick(int button, TipsDialog dlg) {
        // A registered listener replaces the default dismiss, so it must close the dialog itself.
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(button, dlg);
        } else {
            // by default, call the dismiss method of base class
            dismiss();
        }
    }

    /**
     * 运行时修改对话框的内容
     */
    public void setContent(SpannableString text) {
        // Before onCreateView runs, contentView is null and the call does nothing. The new text is
        // not written to the Bundle, so a rebuilt view shows the original content.
        if (contentView != null)
            contentView.setText(text);
    }

    // Titles and bodies are stored as CharSequence, so spans survive and enable links in bindText.
    // Buttons are added afterwards with the chained setters.
    public static TipsDialog newInstance(CharSequence title, CharSequence content, boolean cancelable, boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_CONTENT, content);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);

        TipsDialog dlg = new TipsDialog();
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * 设置对话框按钮的文本内容 `<b>`colorResId 默认为
     * <ul>
     *     <li>黑色, BUTTON_NEUTRAL / BUTTON_CANCEL </li>
     *     <li>蓝色, BUTTON_CONFIRM</li>
     * </ul>
     * `</b>`
     * @param button : @see #BUTTON_NEUTRAL
     */
    public TipsDialog setButtonText(int button, String text) {
        // For example, setButtonText(BUTTON_CONFIRM, "OK") stores the blue resource id, while
        // setButtonText(BUTTON_CANCEL, "No") stores 0, which bindButton turns into black.
        return setButtonTextWithColor(button, text, (button == BUTTON_CONFIRM ? R.color.dialog_tips_button_blue : 0));
    }

    /**
     * 设置对话框按钮的文本内容 `<b>`colorResId 默认的 0 值代表
     * <ul>
     *     <li>`值为 0`, 黑色</li>
     * </ul>
     * `</b>`
     *
     * @param button : @see #BUTTON_NEUTRAL
     * @param colorResId: 标准的 ResId 值，比如说 R.color.xxxx
     */
    public TipsDialog setButtonTextWithColor(@ButtonPosition int button, String text, @ColorRes int colorResId) {
        // Writes into the Bundle set by newInstance, so that call must come first.
        Bundle args = getArguments();
        String key_text, key_color;
        switch (button) {
            case BUTTON_CANCEL:
                key_text = KEY_SECOND_TEXT;
                key_color = KEY_SECOND_TEXT_COLOR;
                break;
            case BUTTON_CONFIRM:
                key_text = KEY_THIRD_TEXT;
                key_color = KEY_THIRD_TEXT_COLOR;
                break;
            case BUTTON_NEUTRAL:
                key_text = KEY_FIRST_TEXT;
                key_color = KEY_FIRST_TEXT_COLOR;
                break;
            default:
                // An unknown position, such as 5, leaves the Bundle unchanged and still returns
                // this for chaining.
                return this;
        }
        args.putInt(key_color, colorResId);
        args.putString(key_text, text);
        this.setArguments(args);
        return this;
    }

    /**
     * 注册一个按钮点击回调接口
     */
    public TipsDialog setButtonClickListener(OnButtonClickListener l) {
        // When set, this listener takes over dismissal from notifyButtonClick.
        this.buttonClickListener = l;
        return this;
    }

    // Called from onCreateView once the body is bound, which lets setContent work from inside the
    // callback.
    public TipsDialog setViewCreatedListener(OnViewCreatedListener l) {
        this.viewCreatedListener = l;
        return this;
    }

    /**
     * 对话框按钮点击回调接口
     */
    public interface OnButtonClickListener {
        /**
         * 对话框按钮点击回调，如果设置了 ClickListener，请手动调用 dismiss() 方法 <p>
         * @param button 被点击的按钮的位置 @see #BUTTON_NEUTRAL
         * @param dlg 方便操作本对话框的实例
         */
        void onButtonClick(@ButtonPosition int button, TipsDialog dlg);
    }

    public interface OnViewCreatedListener {
        void onViewCreated();
    }
}
