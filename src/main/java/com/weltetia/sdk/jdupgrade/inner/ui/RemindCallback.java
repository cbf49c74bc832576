/*
 * Reminder callback where subclasses must handle the action and cancel, with its reject flag, is
 * optional.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

public abstract class RemindCallback {

    public void onCancel(boolean reject) {
    }

    public abstract void onAction();

}
