/*
 * Sets each status of the linkage detail status view in turn and compares the texts of its visible
 * views with the expected string resources, each text followed by a bar.
 */
package com.jaltatia.ipc.widget.linkage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailStatusViewTest {

    @Test
    public void eachStateShowsItsTextAndOnlyItsOwnButton() {
        Application app = RuntimeEnvironment.getApplication();
        DetailStatusView view = new DetailStatusView(app);
        // until a screen sets a state (the weekday page never does) nothing shows
        assertEquals("", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_LOADING);
        // Two bars follow the loading text, so a second visible TextView with empty text is
        // showing, and no button text appears.
        assertEquals(app.getString(R.string.common_loading) + "||", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_LOADING_FAILED);
        // A single bar means only the text is visible, with no button.
        assertEquals(app.getString(R.string.common_load_failed_tap_to_retry) + "|", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_NETWORK_UNAVAILABLE);
        assertEquals(app.getString(R.string.common_network_tip) + "|" + app.getString(R.string.common_retry) + "|", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_LINKAGE_UNAVAILABLE);
        assertEquals(app.getString(R.string.linkage_detail_no_exist) + "|" + app.getString(R.string.linkage_back) + "|", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_EMPTY);
        assertEquals(app.getString(R.string.common_empty) + "|", shown(view));
        view.setViewStatus(DetailStatusView.STATUS_HIDDEN);
        assertEquals("", shown(view));
    }

    /** The texts of the views on show, buttons' included. */
    private static String shown(View view) {
        // An invisible or gone view hides its whole subtree, so nothing below it is walked.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView is treated as a leaf, and so is a Button, since Button extends TextView: its
        // text plus a bar, with no further descent.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        // The loop condition also guards views that are not groups, which then yield an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
