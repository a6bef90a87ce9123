/*
 * Opens the dialog for donation intended uses with no permission check; the result is SeqCompleted
 * however the dialog closes.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationIntendedUses;

import org.eclipse.swt.widgets.Shell;

public class SeqAADonationUses extends Sequence {

    private DlgDonationIntendedUses dlgDonationIntendedUses;

    public SeqAADonationUses(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // The dialog is built on the first run only.
        if(dlgDonationIntendedUses == null) {
            dlgDonationIntendedUses = new DlgDonationIntendedUses(modalParent);
        }
        dlgDonationIntendedUses.open();

        return SeqResult.SeqCompleted;
    }

}
