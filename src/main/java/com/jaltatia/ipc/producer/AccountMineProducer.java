/*
 * Customizes the account screen: logging out restarts the application at the login screen, and
 * refreshing hides the two views listed in INVISIBLE_VIEW_ID.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;
import android.view.View;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

public class AccountMineProducer extends BaseAccountMineProducer {

    private final static int[] INVISIBLE_VIEW_ID = new int[]{
            R.id.account_mine_qrcode_line,
            R.id.account_mine_qrcode_layout
    };

    @Override
    public void handleLogout(Activity activity) {
        IpcApplication.instance.restartToLogin();
    }

    @Override
    public void refreshView(Activity activity) {
        // findViewById returns null for an id missing from the activity's layout, so that layout
        // must contain both views or setVisibility throws NullPointerException.
        for (int id : INVISIBLE_VIEW_ID) {
            activity.findViewById(id).setVisibility(View.GONE);
        }
    }
}
