package com.brasanix.discuz.activity.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brasanix.lowest.base.utils.MCResource;

/**
 * One progress dialog at a time, showing a string given by its resource name; cancelling it
 * cancels the task it waits for.
 */
public class ProgressDialogUtils {

    /**
     * This is the one shared dialog. Showing a new one dismisses the old, so at most one is up at
     * a time.
     */
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String resName, final AsyncTask<?, ?, ?> task) {
        hideProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(MCResource.getInstance(context).getString(resName));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // cancel(true) also interrupts the task's background thread if it is running.
                task.cancel(true);
            }
        });
        dialog.show();
    }

    /**
     * Calling this with no dialog, or one already dismissed, does nothing beyond clearing the
     * field.
     */
    public static void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
