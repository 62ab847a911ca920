/*
 * Base hook for the account-safety screen; refreshView does nothing here.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;

public abstract class BaseMineAccountSafetyProducer {

    public void refreshView(Activity activity) {

    }
}
