/*
 * Passes each constructor straight to AlertDialog without adding behavior; the constructors are
 * protected, so only subclasses or classes in this package can create one.
 */
package xyz.belnenix.cloudposlib.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectionMethodAlertDialog extends AlertDialog {
    protected SelectionMethodAlertDialog(Context context) {
        super(context);
    }

    protected SelectionMethodAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SelectionMethodAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
