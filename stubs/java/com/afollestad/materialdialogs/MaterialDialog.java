// Stand-in for the material-dialogs library (its served versions need the unserved support libraries):
// the framework's AlertDialog, with only the builder calls this app makes.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A framework AlertDialog with just a title, a message and one positive button, unlike the
 * library's MaterialDialog, which extends Dialog with its own layout and styling rather than
 * AlertDialog.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int title;
        private CharSequence content;
        private int positiveText;
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (onPositive != null) onPositive.onClick(dialog, DialogAction.POSITIVE);
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
