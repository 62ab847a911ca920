/*
 * Account-page hooks: logout hands the activity to MainActivity.startAfterLogout, and refreshView
 * does nothing.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;

import com.jaltatia.ipc.ui.main.MainActivity;

public class BaseAccountMineProducer {

    public void handleLogout(Activity activity){
        MainActivity.startAfterLogout(activity);
    }

    public void refreshView(Activity activity){

    }

}
