/*
 * Opens the group administration dialog, creating it on the first run and reopening the same
 * instance later; there is no permission check, and the result is always SeqCompleted.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgGroupAdmin;

import org.eclipse.swt.widgets.Shell;

public class SeqAAGroups extends Sequence {

    private DlgGroupAdmin dlgGroupAdmin;

    public SeqAAGroups(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(dlgGroupAdmin == null) {
            dlgGroupAdmin = new DlgGroupAdmin(modalParent);
        }
        dlgGroupAdmin.open();

        return SeqResult.SeqCompleted;
    }

}
