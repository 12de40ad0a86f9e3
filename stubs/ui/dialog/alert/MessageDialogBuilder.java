// Stand-in for an outside dialog library that no registry here serves: builds a MessageDialog
// over android.app.AlertDialog.Builder, called members only.
package ui.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialogBuilder {

    private final AlertDialog.Builder builder;
    private final MessageDialog dialog = new MessageDialog();
    private boolean canceledOnTouchOutside = true;

    public MessageDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setPositiveButton(String text, MessageDialogButtonListener listener) {
        builder.setPositiveButton(text, clickListener(listener));
    }

    public void setNegativeButton(String text, MessageDialogButtonListener listener) {
        builder.setNegativeButton(text, clickListener(listener));
    }

    public MessageDialog build() {
        dialog.alertDialog = builder.create();
        dialog.alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    private DialogInterface.OnClickListener clickListener(MessageDialogButtonListener listener) {
        return (alertDialog, which) -> listener.onClick(dialog);
    }
}
