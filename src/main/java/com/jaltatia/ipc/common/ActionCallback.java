/*
 * Single-method callback that code invokes once an action has finished.
 */
package com.jaltatia.ipc.common;

public interface ActionCallback {
    void onFinished();
}
