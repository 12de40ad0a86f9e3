// Stand-in for an outside dialog library that no registry here serves: a message dialog shown
// through android.app.AlertDialog.
package ui.dialog.alert;

import android.app.AlertDialog;

public class MessageDialog {

    AlertDialog alertDialog;

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
