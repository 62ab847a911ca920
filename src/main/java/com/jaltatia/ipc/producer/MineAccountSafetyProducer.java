/*
 * Hides the login-history row and its divider line in the given activity each time refreshView is
 * called.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;
import android.view.View;

import com.jaltatia.tphome.R;

public class MineAccountSafetyProducer extends BaseMineAccountSafetyProducer {

    //不显示登录历史
    private static final int[] INVISIBLE_VIEW_ID = {R.id.mine_login_history_layout, R.id.mine_login_history_line};

    @Override
    public void refreshView(Activity activity) {
        // Each ID must exist in the activity's layout, since the result of findViewById is used
        // directly.
        for (int viewId : INVISIBLE_VIEW_ID) {
            activity.findViewById(viewId).setVisibility(View.GONE);
        }
    }
}
