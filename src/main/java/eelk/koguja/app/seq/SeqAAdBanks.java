/*
 * Opens the banks dialog with no permission check, builds it only on the first run, and always
 * reports SeqCompleted.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgBanks;

import org.eclipse.swt.widgets.Shell;

public class SeqAAdBanks extends Sequence {

    private DlgBanks dlgBanks;

    public SeqAAdBanks(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(dlgBanks == null) {
            dlgBanks = new DlgBanks(modalParent);
        }
        dlgBanks.open();

        return SeqResult.SeqCompleted;
    }

}
