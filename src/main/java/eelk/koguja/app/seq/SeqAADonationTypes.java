/*
 * Opens the donation types administration dialog, gated by the superuser check on the parent
 * shell.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationTypes;
import eelk.koguja.app.util.util.DbUtil;

import org.eclipse.swt.widgets.Shell;

public class SeqAADonationTypes extends Sequence {

    private DlgDonationTypes dlgDonationTypes;

    public SeqAADonationTypes(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // A failed check ends the sequence as SeqCancelled before any dialog is built.
        if(!DbUtil.isSuperuser(parent)) {
            return SeqResult.SeqCancelled;
        }
        // The dialog is created lazily and kept for later runs.
        if(dlgDonationTypes == null) {
            dlgDonationTypes = new DlgDonationTypes(modalParent);
        }
        dlgDonationTypes.open();

        return SeqResult.SeqCompleted;
    }

}
