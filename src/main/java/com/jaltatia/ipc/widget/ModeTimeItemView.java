/*
 * A clickable row that shows a time text and an optional edit icon, configured from XML
 * attributes. The constructor inflates the row layout into this view, applies the text, the icon
 * visibility and the icon drawable from the attributes, and registers itself as the click handler
 * for both the row and the icon. onClick sorts clicks into item or edit events for the listener
 * set with setOnViewClickListener. setItemSelected keeps the row and its two children in the same
 * selected state.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

import base.common.util.Logger;

/*
 * 模式安防设置时间组件
*/
public class ModeTimeItemView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ModeTimeItemView";

    public interface OnModeTimeItemClickListener {
        void onItemClick(View itemView);

        void onEditClick(View itemView);
    }

    private TextView timeTextView;
    private ImageView editImageView;
    private OnModeTimeItemClickListener listener;

    public ImageView getEditImageView() {
        return editImageView;
    }

    public TextView getTimeTextView() {
        return timeTextView;
    }

    public ModeTimeItemView(Context context) {
        this(context, null);
    }

    public ModeTimeItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeTimeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, lib.common.res.R.styleable.ModeTimeItemView);
        // Styleable indexes used here: 1 is the time text, 2 is whether the edit icon shows (false
        // by default), and 0 is the icon drawable.
        String timeStr = typedArray.getString(1);
        boolean isEdit = typedArray.getBoolean(2, false);
        Drawable editDrawable = typedArray.getDrawable(0);

        LayoutInflater.from(context).inflate(R.layout.relatelayout_mode_time_item, this, true);
        setClickable(true);
        timeTextView = (TextView) findViewById(R.id.tv_content);
        editImageView = (ImageView) findViewById(R.id.iv_edit);
        timeTextView.setText(timeStr);
        editImageView.setVisibility(isEdit ? View.VISIBLE : GONE);
        // The custom drawable is applied only when the icon is visible and the attribute was
        // given; otherwise the layout's own image stays.
        if (editImageView != null && editImageView.getVisibility() == View.VISIBLE) {
            if (editDrawable != null) {
                editImageView.setImageDrawable(editDrawable);
            }
        }
        setOnClickListener(this);
        // Both clicks land in onClick, which tells them apart by view id.
        editImageView.setOnClickListener(this);
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are logged and dropped.
        if (listener == null) {
            Logger.log(TAG, "mListener is null.");
            return;
        }

        // A click on the row itself is matched by comparing the clicked view's id with this view's
        // id; the icon is matched by iv_edit.
        if (v.getId() == getId()) {
            listener.onItemClick(this);
        } else if (v.getId() == R.id.iv_edit) {
            listener.onEditClick(this);
        }
    }

    public void setItemSelected(boolean selected) {
        // Propagating the state lets selector drawables and colors in the icon and text follow the
        // row.
        setSelected(selected);
        editImageView.setSelected(selected);
        timeTextView.setSelected(selected);
    }

    public void setOnViewClickListener(OnModeTimeItemClickListener listener) {
        this.listener = listener;
    }

    public void setTimeText(String timeStr) {
        timeTextView.setText(timeStr);
    }

}
