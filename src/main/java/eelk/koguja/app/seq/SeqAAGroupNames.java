/*
 * Lets a superuser administer group names through a dialog; anyone who fails the superuser check
 * gets SeqCancelled and sees no dialog.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgGroupNameAdmin;
import eelk.koguja.app.util.util.DbUtil;

import org.eclipse.swt.widgets.Shell;

public class SeqAAGroupNames extends Sequence {

    private DlgGroupNameAdmin dlgGroupNameAdmin;

    public SeqAAGroupNames(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(!DbUtil.isSuperuser(parent)) {
            return SeqResult.SeqCancelled;
        }
        // There is one dialog instance per sequence object, created on demand.
        if(dlgGroupNameAdmin == null) {
            dlgGroupNameAdmin = new DlgGroupNameAdmin(modalParent);
        }
        dlgGroupNameAdmin.open();

        return SeqResult.SeqCompleted;
    }

}
