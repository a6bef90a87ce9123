/*
 * Opens the access dialog for one person once the current user is confirmed to hold Admin
 * permission for that person, and reports whether the dialog was confirmed with OK.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonAccess;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class SeqAAPersonAccess extends Sequence {

    private final int personId;

    public SeqAAPersonAccess(Shell parent, int personId) {
        super(parent);
        this.personId = personId;
    }

    @Override
    protected SeqResult exec() {
        // A permission failure yields SeqFailed, which is distinct from the SeqCancelled returned
        // when the dialog is dismissed without OK.
        if(!DbUtil.checkUserPerson(IDbUtil.Permission.Admin, personId, parent)) {
            return SeqResult.SeqFailed;
        }
        DlgPersonAccess dlgPersonAccess = new DlgPersonAccess(modalParent, personId);
        dlgPersonAccess.open();
        if(dlgPersonAccess.getReturnCode() == Dialog.OK) {
            return SeqResult.SeqCompleted;
        }
        return SeqResult.SeqCancelled;
    }

}
