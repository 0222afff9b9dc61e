/*
 * Callbacks from ConfirmDialog, run on the Android UI thread.
 */
package app.engine.core;


public interface ConfirmListener {
    void onOk();
    void onCancel();
}
