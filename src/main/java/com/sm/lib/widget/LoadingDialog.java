/*
 * Keeps at most one ProgressDialog through a shared instance. show first closes any earlier
 * dialog, then opens a new one that cannot be cancelled. dismiss closes the dialog and drops the
 * reference.
 */
package com.sm.lib.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog shown while a request runs.
 */
public class LoadingDialog {
    private static final LoadingDialog instance = new LoadingDialog();

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, String message) {
        // Runs even when the new activity is finishing, so an earlier dialog never outlives a
        // later show call.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity that showed it is gone
            }
            // Cleared so a second dismiss does nothing.
            dialog = null;
        }
    }
}
