/*
 * Checks the wheel picker dialog built through its Builder. Three wheels are added: hours at 7,
 * minutes at 30, and seconds at 0 with both flags false. After the dialog is shown, the minutes
 * wheel is moved to position 45 and the confirm button is clicked. The listener must receive
 * exactly the two values "7" and "45", so the seconds wheel, as configured, adds nothing to the
 * confirmed values.
 */
package com.jaltatia.ipc.common;

import static org.junit.Assert.assertArrayEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelDataSourceTest {

    @Test
    public void confirmGivesTheSelectedItemOfEachShownWheel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the anonymous listener hand its values back out, because a
        // captured local must be effectively final.
        final String[][] picked = new String[1][];
        WheelDataSource dialog = new WheelDataSource.Builder(activity)
                .addWheel(WheelDataSource.HOURS, 7, true, true)
                .addWheel(WheelDataSource.MINUTES, 30, true, true)
                .addWheel(WheelDataSource.SECONDS, 0, false, false)
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... values) {
                        picked[0] = values;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        dialog.showDialog();
        // Index 1 is the second wheel added, minutes. Position 45 is expected to confirm as the
        // text "45", so minute positions map directly to their values.
        dialog.getWheelPickers().get(1).setSelectedItemPosition(45);

        dialog.findViewById(R.id.wheel_picker_confirm).performClick();

        assertArrayEquals(new String[]{"7", "45"}, picked[0]);
    }
}
