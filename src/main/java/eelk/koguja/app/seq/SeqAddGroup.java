/*
 * Opens the add-group dialog, constructing it on the first run and reusing it afterwards; no check
 * is made, and SeqCompleted is always returned.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgGroupAdd;

import org.eclipse.swt.widgets.Shell;

public class SeqAddGroup extends Sequence {

    private DlgGroupAdd dlgGroupAdd;

    public SeqAddGroup(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if(dlgGroupAdd == null) {
            dlgGroupAdd = new DlgGroupAdd(modalParent);
        }
        dlgGroupAdd.open();
        return SeqResult.SeqCompleted;
    }

}
