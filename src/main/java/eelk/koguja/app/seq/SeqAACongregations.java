/*
 * Opens the congregations administration dialog for superusers only, and reports SeqCompleted once
 * the dialog has been opened.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgCongregations;
import eelk.koguja.app.util.util.DbUtil;

import org.eclipse.swt.widgets.Shell;

public class SeqAACongregations extends Sequence {

    private DlgCongregations dlgCongregations;

    public SeqAACongregations(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(!DbUtil.isSuperuser(parent)) {
            return SeqResult.SeqCancelled;
        }
        // The dialog is created on the first run and reused by later runs of this same sequence
        // object.
        if(dlgCongregations == null) {
            dlgCongregations = new DlgCongregations(modalParent);
        }
        dlgCongregations.open();

        return SeqResult.SeqCompleted;
    }

}
