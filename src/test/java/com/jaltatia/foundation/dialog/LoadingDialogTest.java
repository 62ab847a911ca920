/*
 * Shows a LoadingDialog with an icon in a Robolectric activity and checks which view is visible.
 * With a non-zero icon resource the icon replaces the progress bar; setIconResId(0) brings the
 * progress bar back.
 */
package com.jaltatia.foundation.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jaltatia.foundation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void iconTakesThePlaceOfTheSpinner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.newInstance("Loading", android.R.drawable.ic_dialog_info);
        dialog.show(activity.getFragmentManager(), LoadingDialog.TAG);
        // Runs the show transaction now, so the dialog's views exist before they are looked up.
        activity.getFragmentManager().executePendingTransactions();
        View root = dialog.getDialog().getWindow().getDecorView();

        assertEquals(View.GONE, root.findViewById(R.id.dialog_loading_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_loading_iv).getVisibility());

        // 0 stands for no icon.
        dialog.setIconResId(0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_loading_progress_bar).getVisibility());
    }
}
