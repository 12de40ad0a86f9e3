// Stand-in for an outside dialog library that no registry here serves: called members only.
package ui.dialog.alert;

public interface MessageDialogButtonListener {

    void onClick(MessageDialog dialog);
}
