/*
 * Opens the users dialog, creating it once and reopening that instance on later runs; there is no
 * permission check, and the result is always SeqCompleted.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgUsers;

import org.eclipse.swt.widgets.Shell;

public class SeqAAUsers extends Sequence {

    private DlgUsers dlgUsers;

    public SeqAAUsers(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(dlgUsers == null) {
            dlgUsers = new DlgUsers(modalParent);
        }
        dlgUsers.open();
        return SeqResult.SeqCompleted;
    }

}
