/*
 * Shows TipsDialog instances in a Robolectric activity and checks button handling. With a click
 * listener, the tapped button's constant reaches the listener and the dialog stays open. Without
 * one, any button dismisses the dialog. A button given no text is hidden.
 */
package com.jaltatia.foundation.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.foundation.common.R;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    /**
     * Commits the show, runs the transaction and drains the main looper, so posted setup work is
     * done before the test looks at views.
     */
    private static TipsDialog show(Activity activity, TipsDialog dialog) {
        dialog.show(activity.getFragmentManager(), TipsDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void tappedButtonReachesListenerWithItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the clicked button.
        int[] clicked = {-1};
        TipsDialog dialog = show(activity, TipsDialog.newInstance("Title", "Content", false, false)
                .setButtonText(TipsDialog.BUTTON_CANCEL, "Cancel")
                .setButtonText(TipsDialog.BUTTON_CONFIRM, "OK")
                .setButtonClickListener((button, dlg) -> clicked[0] = button));
        View root = dialog.getDialog().getWindow().getDecorView();

        // Only cancel and confirm were given text, so the neutral button is gone.
        assertEquals(View.GONE, root.findViewById(R.id.dialog_select_neutral_tv).getVisibility());
        root.findViewById(R.id.dialog_select_confirm_tv).performClick();
        assertEquals(TipsDialog.BUTTON_CONFIRM, clicked[0]);
        // With a listener the dialog stays until the listener dismisses it.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void withoutListenerAnyButtonDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = show(activity, TipsDialog.newInstance("Title", "Content", false, false)
                .setButtonText(TipsDialog.BUTTON_CANCEL, "Cancel"));
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.dialog_select_cancel_tv).performClick();
        // Drains the looper so the dismissal has run before isAdded is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }
}
