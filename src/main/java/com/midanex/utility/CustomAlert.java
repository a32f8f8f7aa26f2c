/*
 * Static helpers for short user messages: a short toast, an OK-only dialog, and an OK/Cancel
 * dialog that reports the chosen button through AlertCallback. The dialogs are shown at once and
 * need a context that can host a window, such as an activity.
 */
package com.midanex.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.midanex.activity.R;

public class CustomAlert {

    /**
     * Uses the short duration; the caller's context only needs to reach the toast service.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with one OK button; flag adds the ALERT title, used for error messages.
     */
    public static void showCustomDialog(Context context, String text, boolean flag) {
        // OK has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(R.string.OK, null);
        if (flag) builder.setTitle(R.string.ALERT);
        builder.show();
    }

    /**
     * callback must be non-null, because both buttons call it; the dialog is not cancelable, so
     * the user leaves it only through one of the two buttons.
     */
    public static void showCustomDialogwithCancelbtn(Context context, final AlertCallback callback, String text) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ALERT)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes by itself after this returns.
                        callback.OnOk_Click();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnCancel_Click();
                    }
                })
                .show();
    }
}
