/*
 * Builder collects wheel descriptions in order, plus a title and an OnConfirmListener, and build()
 * hands them to the private constructor. The constructor binds each description to the matching
 * WheelPicker of the layout and wires the buttons. When a wheel stops, that is passed at once to
 * an optional OnWheelSelectedListener along with the wheel's index. The confirm button reads the
 * pickers' settled positions through getSelectedValues. The confirmed flag is shared by the
 * confirm click and the dismiss listener, so one dismissal reports onConfirm or onCancel but not
 * both.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog at the bottom of the screen with a title, cancel and confirm, and up to three wheels
 * (hour, minute, second) built by its Builder. Confirm hands the listener the text of each shown
 * wheel's selected item, in wheel order; cancel (or closing the dialog) calls onCancel.
 */
public class WheelDataSource extends AppCompatDialog {
    /**
     * Items "0" to "23". The lists are static, so every dialog that uses them shares the same
     * instances.
     */
    public static final ArrayList<String> HOURS = numbers(24);
    public static final ArrayList<String> MINUTES = numbers(60);
    public static final ArrayList<String> SECONDS = numbers(60);
    /**
     * A wheel given this list draws no items and adds no value on confirm.
     */
    public static final ArrayList<String> EMPTY_DATA = new ArrayList<>();

    /**
     * The position in this array is the wheel index. The first addWheel call goes to the hour
     * picker, the second to minute and the third to second; wheels added beyond three get no
     * picker.
     */
    private static final int[] WHEEL_IDS = {R.id.wheelpicker_hour, R.id.wheelpicker_min, R.id.wheelpicker_sec};

    private final Builder builder;
    private final ArrayList<WheelPicker> wheelPickers = new ArrayList<>();
    private OnWheelSelectedListener onWheelSelectedListener;
    /**
     * Set by the confirm button just before dismiss so the dismiss listener can tell confirm from
     * cancel; that listener clears it again.
     */
    private boolean confirmed;

    /**
     * Decimal strings without padding: numbers(3) gives "0", "1", "2".
     */
    private static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private WheelDataSource(Builder builder) {
        super(builder.context);
        this.builder = builder;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_time_picker);
        ((TextView) findViewById(R.id.wheel_picker_title)).setText(builder.title);
        // Every picker of the layout goes into wheelPickers, even one without a wheel, so list
        // indexes stay equal to wheel indexes.
        for (int i = 0; i < WHEEL_IDS.length; i++) {
            final WheelPicker picker = (WheelPicker) findViewById(WHEEL_IDS[i]);
            wheelPickers.add(picker);
            if (i >= builder.wheels.size()) {
                picker.setVisibility(View.GONE);
                continue;
            }
            Wheel wheel = builder.wheels.get(i);
            // Data must be set before the selection, because setSelectedItemPosition does nothing
            // on an empty list and clamps to the list's size. A selectedPosition of 30 on HOURS
            // ends at 23.
            picker.setData(wheel.data);
            picker.setCyclic(wheel.cyclic);
            picker.setUnitText(wheel.unit);
            picker.setSelectedItemPosition(wheel.selectedPosition);
            // A wheel added with visible false keeps its data and selection but is hidden, and
            // getSelectedValues skips it.
            picker.setVisibility(wheel.visible ? View.VISIBLE : View.GONE);
            // Copied to a final local so each anonymous listener reports its own wheel's index.
            final int wheelIndex = i;
            picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                    if (onWheelSelectedListener != null) {
                        // The field is read at call time, so a listener set after build still
                        // receives stops.
                        onWheelSelectedListener.onWheelSelected(wheelIndex, position, String.valueOf(data));
                    }
                }
            });
        }
        // Cancel only dismisses. onCancel comes from the dismiss listener, which also runs for any
        // other dismissal.
        findViewById(R.id.wheel_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.wheel_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss so the dismiss listener sees it and skips onCancel.
                confirmed = true;
                dismiss();
                if (WheelDataSource.this.builder.listener != null) {
                    WheelDataSource.this.builder.listener.onConfirm(getSelectedValues());
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (!confirmed && WheelDataSource.this.builder.listener != null) {
                    WheelDataSource.this.builder.listener.onCancel();
                }
                // Cleared so that if the dialog is shown again and then cancelled, it reports
                // onCancel.
                confirmed = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Bottom gravity, full width and wrapped height make the dialog sit along the bottom edge
        // of the screen.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The selected item of each shown wheel.
     */
    private String[] getSelectedValues() {
        ArrayList<String> values = new ArrayList<>();
        // Bounded by both lists, so there are at most three values. With wheels hour (visible),
        // minute (hidden) and second (visible), the result has two entries: the hour text, then
        // the second text.
        for (int i = 0; i < builder.wheels.size() && i < wheelPickers.size(); i++) {
            Wheel wheel = builder.wheels.get(i);
            // Empty data is skipped because the picker then reports position 0, which has no item.
            if (wheel.visible && !wheel.data.isEmpty()) {
                // Reads the picker's stored selection, which only changes when a scroll has
                // stopped.
                values.add(wheel.data.get(wheelPickers.get(i).getCurrentItemPosition()));
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * The wheels in order: hour, minute, second.
     */
    public ArrayList<WheelPicker> getWheelPickers() {
        // Returns the live list, not a copy, so callers can change the pickers directly.
        return wheelPickers;
    }

    /**
     * Told each time a wheel stops on an item.
     */
    public void setOnWheelSelectedListener(OnWheelSelectedListener listener) {
        this.onWheelSelectedListener = listener;
    }

    public void showDialog() {
        show();
    }

    public static class Builder {
        private final Context context;
        private final List<Wheel> wheels = new ArrayList<>();
        private String title;
        private OnConfirmListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * The next wheel: its items, the one selected first, whether it wraps around and whether
         * it shows (a hidden wheel gives no value).
         */
        public Builder addWheel(List<String> data, int selectedPosition, boolean cyclic, boolean visible) {
            return addWheel(data, selectedPosition, cyclic, visible, null);
        }

        /**
         * As above, with unit drawn after the selected item.
         */
        public Builder addWheel(List<String> data, int selectedPosition, boolean cyclic, boolean visible, String unit) {
            // Null data becomes an empty list, so the constructor and getSelectedValues never meet
            // null.
            wheels.add(new Wheel(data == null ? Collections.<String>emptyList() : data, selectedPosition, cyclic, visible, unit));
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the same Builder state.
         */
        public WheelDataSource build() {
            return new WheelDataSource(this);
        }
    }

    private static class Wheel {
        final List<String> data;
        final int selectedPosition;
        final boolean cyclic;
        final boolean visible;
        final String unit;

        Wheel(List<String> data, int selectedPosition, boolean cyclic, boolean visible, String unit) {
            this.data = data;
            this.selectedPosition = selectedPosition;
            this.cyclic = cyclic;
            this.visible = visible;
            this.unit = unit;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(String... values);

        void onCancel();
    }

    public interface OnWheelSelectedListener {
        void onWheelSelected(int wheelIndex, int itemPosition, String itemText);
    }
}
