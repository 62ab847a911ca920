/*
 * A row with a label on the left and an input field on the right, plus an overlay hint that shows
 * only while the field is empty, an underline and an error line below. initView inflates the
 * layout, looks up the child views and wires the empty-hint watcher. setLabelAndErrors supplies
 * the label, both messages and the length limit that bindFocusValidation checks when the field
 * loses focus. resetUnderline restores the normal look.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltatia.tphome.R;

/**
 * @ClassName TPRightEnterEditTextCombine
 * @Description 左侧为Text，右侧为EditText的组件
 */
public class TPRightEnterEditTextCombine extends ConstraintLayout{
    /**
     * Set only by setLabelAndErrors; until then maxLength is 0, so any non-empty text counts as
     * over length on blur.
     */
    private String emptyErrorMsg;
    private String overLengthErrorMsg;
    private int maxLength;
    private TextView leftTextView;
    private EditText editText;
    private TextView editHintTextView;
    private View underLine;
    private LinearLayout underHintLayout;
    private TextView underHintTv;
    /**
     * Kept for the color lookups in the focus handler and resetUnderline.
     */
    private Context context;
    private TextChangeListener textChangeListener;
    /**
     * Non-null once the forwarding watcher has been added, which keeps it to one watcher.
     */
    private TextWatcher textChangeWatcher;

    public interface TextChangeListener{
        void onTextChange();
    }

    public TPRightEnterEditTextCombine(Context context) {
        super(context);
        initView(context);
    }

    public EditText getEditText(){
        return editText;
    }

    public String getText(){
        return editText.getText().toString();
    }

    public LinearLayout getUnderHineLayout(){
        return underHintLayout;
    }

    public TextView getUnderHintTv(){
        return underHintTv;
    }

    public View getUnderLine(){
        return underLine;
    }

    /**
     * The first call adds a single watcher that reads the current field. Later calls only replace
     * the listener, so the latest listener runs once per edit.
     */
    public void setTextChangeListener(TextChangeListener textChangeListener){
        this.textChangeListener = textChangeListener;
        if(textChangeWatcher != null){
            return;
        }
        textChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field at event time, so it calls whichever listener was set most
                // recently.
                TPRightEnterEditTextCombine.this.textChangeListener.onTextChange();
            }
        };
        this.editText.addTextChangedListener(textChangeWatcher);
    }

    private void initView(Context ctx){
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(ctx).inflate(R.layout.view_right_enter_edit_text, this, true);
        context = ctx;

        leftTextView = findViewById(R.id.left_tv);
        editText = findViewById(R.id.edt);
        editHintTextView = findViewById(R.id.edt_hint_tv);
        underLine = findViewById(R.id.hint_tip_line);
        underHintLayout = findViewById(R.id.err_hint_tv_layout);
        underHintTv = findViewById(R.id.err_hint_tv);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "a" hides the overlay and deleting back to "" shows it
                // again; before any edit, its visibility comes from the layout.
                if(s.toString().equals("")){
                    editHintTextView.setVisibility(View.VISIBLE);
                } else {
                    editHintTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Must be called explicitly for validation to run; it sets the field's single focus listener,
     * replacing any set before.
     */
    public void bindFocusValidation(){
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always clears the error line and restores the normal underline
                // color.
                if(hasFocus){
                    underHintLayout.setVisibility(View.GONE);
                    underLine.setBackgroundColor(context.getResources().getColor(R.color.underline_edittext_underline_normal));
                }else{
                    // Empty is checked first; with maxLength 10, 11 characters show the
                    // over-length message, while 1 to 10 characters leave the normal look set on
                    // focus gain.
                    if(editText.getText().toString().equals("")){
                        underHintTv.setText(emptyErrorMsg);
                        underHintLayout.setVisibility(View.VISIBLE);
                        underLine.setBackgroundColor(context.getResources().getColor(R.color.underline_edittext_underline_alert));
                    }else if(editText.getText().toString().length() > maxLength){
                        underHintTv.setText(overLengthErrorMsg);
                        underHintLayout.setVisibility(View.VISIBLE);
                        underLine.setBackgroundColor(context.getResources().getColor(R.color.underline_edittext_underline_alert));
                    }
                }
            }
        });
    }

    public TPRightEnterEditTextCombine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Stored values take effect at the next blur; an error already shown keeps its old text.
     */
    public void setLabelAndErrors(String label, String emptyError, String overLengthError, int maxLength){
        this.leftTextView.setText(label);
        this.emptyErrorMsg = emptyError;
        this.overLengthErrorMsg = overLengthError;
        this.maxLength = maxLength;
    }

    /**
     * Hides the error line but leaves its text, which the next error overwrites.
     */
    public void resetUnderline(){
        underLine.setBackgroundColor(context.getResources().getColor(R.color.underline_edittext_underline_normal));
        underHintLayout.setVisibility(View.GONE);
    }

}
