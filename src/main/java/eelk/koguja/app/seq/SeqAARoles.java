/*
 * Opens the role administration dialog for superusers; everyone else gets SeqCancelled and no
 * dialog.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgRoleAdmin;
import eelk.koguja.app.util.util.DbUtil;

import org.eclipse.swt.widgets.Shell;

public class SeqAARoles extends Sequence {

    private DlgRoleAdmin dlgRoleAdmin;

    public SeqAARoles(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(!DbUtil.isSuperuser(parent)) {
            return SeqResult.SeqCancelled;
        }
        // The dialog is created on first use and reused for later runs of this sequence.
        if(dlgRoleAdmin == null) {
            dlgRoleAdmin = new DlgRoleAdmin(modalParent);
        }
        dlgRoleAdmin.open();

        return SeqResult.SeqCompleted;
    }

}
