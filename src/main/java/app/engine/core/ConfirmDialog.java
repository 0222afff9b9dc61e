/*
 * Wraps an Android AlertDialog whose whole life runs on the UI thread. Each setVisible call posts
 * work there: showing builds a fresh dialog from the stored texts, and hiding dismisses the last
 * one built. The button and cancel callbacks call the listener on the UI thread.
 */
package app.engine.core;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A native dialog built and shown on the UI thread by setVisible(true): the title, the message and
 * OK, plus Cancel for kind "confirm". The back key counts as Cancel, unless the dialog needs a
 * decision (an alert shown with needsDecision), which only OK closes.
 */
public class ConfirmDialog {
    private final String kind;
    private final String title;
    private final String message;
    private final boolean needsDecision;
    /**
     * May be set after showing; the click handlers read the field when they fire.
     */
    private ConfirmListener listener;
    private AlertDialog dialog;

    public ConfirmDialog(String kind, String title, String message) {
        this(kind, title, message, false);
    }
    public ConfirmDialog(String kind, String title, String message, boolean needsDecision) {
        this.kind = kind;
        this.title = title;
        this.message = message;
        this.needsDecision = needsDecision;
    }
    public void setListener(ConfirmListener l) {
        listener = l;
    }
    public void setVisible(boolean v) {
        final Activity activity = ServiceLocator.getApplet().getActivity();
        activity.runOnUiThread(() -> {
            // Hiding before any show finds no dialog and does nothing.
            if (!v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            // Every show builds a new dialog, and the field keeps only the latest, so hiding
            // dismisses only that one.
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(title);
            b.setMessage(message);
            // A button press also closes the dialog, so the listener needs no dismiss call.
            b.setPositiveButton(android.R.string.ok, (d, which) -> {
                if (listener != null) {
                    listener.onOk();
                }
            });
            // Any other kind, such as "alert", gets only OK.
            if ("confirm".equals(kind)) {
                b.setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
            }
            // When the dialog is not cancelable, neither the back key nor a touch outside fires
            // the cancel listener below.
            b.setCancelable(!needsDecision);
            b.setOnCancelListener(d -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            dialog = b.show();
        });
    }
}
