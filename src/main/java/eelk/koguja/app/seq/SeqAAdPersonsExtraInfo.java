/*
 * Opens the person attributes dialog for superusers only; the dialog is created once and reopened
 * by later runs.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonAttributes;
import eelk.koguja.app.util.util.DbUtil;

import org.eclipse.swt.widgets.Shell;

public class SeqAAdPersonsExtraInfo extends Sequence {

    private DlgPersonAttributes dlgPersonAttributes;

    public SeqAAdPersonsExtraInfo(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // Non-superusers end here with SeqCancelled, before the dialog is ever constructed.
        if(!DbUtil.isSuperuser(parent)) {
            return SeqResult.SeqCancelled;
        }
        if(dlgPersonAttributes == null) {
            dlgPersonAttributes = new DlgPersonAttributes(modalParent);
        }
        dlgPersonAttributes.open();

        return SeqResult.SeqCompleted;
    }

}
