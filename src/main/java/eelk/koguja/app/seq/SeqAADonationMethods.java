/*
 * Opens the donation methods dialog with no permission check, and always reports SeqCompleted
 * whatever the user does in it.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationMethods;

import org.eclipse.swt.widgets.Shell;

public class SeqAADonationMethods extends Sequence {

    private DlgDonationMethods dlgDonationMethods;

    public SeqAADonationMethods(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // The dialog is built once, on the first run, and reopened after that.
        if(dlgDonationMethods == null) {
            dlgDonationMethods = new DlgDonationMethods(modalParent);
        }
        dlgDonationMethods.open();

        return SeqResult.SeqCompleted;
    }

}
