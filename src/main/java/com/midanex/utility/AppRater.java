/*
 * Builds and shows the rating dialog each time it is called; deciding whether to call it is left
 * to the caller. Only the decline button stores a choice, and "Remind me later" just closes the
 * dialog.
 */
package com.midanex.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating of the app after a call.
 */
public class AppRater {

    /**
     * The editor may be null, in which case declining stores nothing.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package name through
                        // ACTION_VIEW.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            // commit writes synchronously, so the flag is on disk before the click
                            // handler returns.
                            editor.commit();
                        }
                    }
                })
                .show();
    }
}
