/*
 * Collapses a text view to a fixed number of lines and shows a second text view that switches
 * between the collapsed height and the full height. The two children are taken by position when
 * inflation finishes, the first as the content and the second as the toggle. Each measure pass
 * reads the content's line count, sets its layout height to the line count times the line height,
 * and measures again. The expanded flag is shared between measuring and the toggle's click
 * handler.
 */
package com.jaltatia.ipc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.tphome.R;

public class ExpandableTextView extends RelativeLayout {

    private TextView contentView;
    private TextView toggleView;

    private boolean expanded = false;

    /**
     * With a 20-pixel line height, ten lines of text collapse to 4 × 20 = 80 pixels and expand to
     * 10 × 20 = 200 pixels.
     */
    private int collapsedLines = 4;
    private int lineCount;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only once, even if onFinishInflate runs again.
        if (contentView == null || toggleView == null) {
            contentView = (TextView) getChildAt(0);
            toggleView = (TextView) getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line count is known only after measuring, so heights are adjusted after
        // super.onMeasure and the children are measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLines();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Text that fits within collapsedLines hides the toggle, resets expanded and the toggle label,
     * and sizes the content to exactly its lines; longer text shows the toggle and keeps whichever
     * height the expanded flag selects.
     */
    private void updateLines() {
        lineCount = contentView.getLineCount();
        if (lineCount <= collapsedLines) {
            toggleView.setVisibility(View.GONE);
            expanded = false;
            toggleView.setText(R.string.share_to_expand_hint);
            // The height is written only when it differs, so repeated measure passes leave an
            // already correct height unchanged.
            if (contentView.getLayoutParams().height != lineCount * contentView.getLineHeight()) {
                contentView.getLayoutParams().height = contentView.getLineHeight() * contentView.getLineCount();
            }
        } else {
            toggleView.setVisibility(View.VISIBLE);
            if (expanded && contentView.getLayoutParams().height != lineCount * contentView.getLineHeight()) {
                contentView.getLayoutParams().height = contentView.getLineHeight() * contentView.getLineCount();
            } else if (!expanded && contentView.getLayoutParams().height != collapsedLines * contentView.getLineHeight()) {
                contentView.getLayoutParams().height = contentView.getLineHeight() * collapsedLines;
            }
        }

        // The listener is replaced on every measure pass; each click swaps between the collapsed
        // and full heights and flips the label and the flag, and later measure passes keep the
        // height that matches the flag.
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    contentView.getLayoutParams().height = contentView.getLineHeight() * collapsedLines;
                    toggleView.setText(R.string.share_to_expand_hint);
                    expanded = false;
                } else {
                    contentView.getLayoutParams().height = contentView.getLineHeight() * contentView.getLineCount();
                    toggleView.setText(R.string.share_to_shrink_hint);
                    expanded = true;
                }
            }
        });
    }
}
