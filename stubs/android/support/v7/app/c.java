/*
 * Stand-in for the support library's alert dialog and its builder, which are not served under
 * these names. Only the members the app calls; each hands on to the framework's AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {

    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a {

        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Keeps the Back key from cancelling the dialog. */
        public a a() {
            builder.setCancelable(false);
            return this;
        }

        /** Shows the alert icon. */
        public a b() {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            return this;
        }

        /** Sets the positive button, labelled OK. */
        public a a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** Sets the negative button, labelled Cancel. */
        public a b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public c c() {
            return new c(builder.create());
        }
    }
}
