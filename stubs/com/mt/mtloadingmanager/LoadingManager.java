/*
 * Stand-in for the MTLoadingManager library's LoadingManager (com.mt.mtloadingmanager). It is a
 * stand-in, not the library: an android.app.ProgressDialog with a message.
 */
package com.mt.mtloadingmanager;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and hides one loading dialog for a context (an activity).
 */
public class LoadingManager {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingManager(Context context) {
        this.context = context;
    }

    /**
     * Shows the loading dialog with the message, unless it is already showing.
     */
    public void show(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Dismisses the dialog if it is showing, then runs afterHide when it is not null.
     */
    public void hide(Runnable afterHide) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (afterHide != null) {
            afterHide.run();
        }
    }
}
