/*
 * A single shared instance builds alert dialogs that cannot be cancelled, always on the activity's
 * UI thread. Each button closes the dialog and then calls its listener, which receives null in
 * place of a View.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The SDK's confirm dialogs.
 */
public class DialogUtil {

    private static final DialogUtil instance = new DialogUtil();

    public static DialogUtil getInstance() {
        return instance;
    }

    public interface DialogListener {
        void onClick(View v);
    }

    /**
     * One button; the dialog can only be left through it.
     */
    public void showConfirmDialog(Activity activity, String message, String button, DialogListener listener) {
        // Passing null as the second button text makes the two-button form skip setNegativeButton.
        showConfirmDialog(activity, message, button, listener, null, null);
    }

    /**
     * Two buttons, e.g. retry and exit; a null second button gives the one-button form.
     */
    public void showConfirmDialog(final Activity activity, final String message, final String button, final DialogListener listener,
                                  final String secondButton, final DialogListener secondListener) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the dialog can
        // appear after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) blocks the back key and outside touches, which leaves the
                // buttons as the only way out. The first button is the positive one.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(button, clickListener(listener));
                // Only the text decides whether the second button exists. A non-null text with a
                // null listener adds a button that just closes the dialog.
                if (secondButton != null) {
                    builder.setNegativeButton(secondButton, clickListener(secondListener));
                }
                builder.show();
            }
        });
    }

    private DialogInterface.OnClickListener clickListener(final DialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs; with a null listener the
                // button only closes it.
                dialog.dismiss();
                if (listener != null) {
                    // DialogInterface has no View to pass, so listeners always get null and must
                    // not rely on the argument.
                    listener.onClick(null);
                }
            }
        };
    }
}
