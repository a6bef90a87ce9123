/*
 * Opens the relationship dialog for the persons currently selected in the main view. It first
 * requires exactly two selected persons and write permission, and otherwise fails without showing
 * the dialog.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.dlg.DlgRelationship;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.IDbUtil;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SeqEstRelationship extends Sequence {
    private DlgRelationship dlgRelationship;

    public SeqEstRelationship(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // The selection is read again on every run, so each run works on the current selection.
        List<Result> persons = DlgMain.instance().getVMain().
                getSelectedResults(SearchMode.PERSON);

        // relationships can be established only between exactly two
        // persons
        if (persons.size() != 2) {
            GuiUtil.informationDialog(parent,
                    "Err.Relationship.IllegalNumberOfPersons");
            return SeqResult.SeqFailed;
        }

        if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
            return SeqResult.SeqFailed;
        }

        // The dialog is built once with modalParent and reused on later runs, and create() is
        // still called on every run before the ids are set.
        if (dlgRelationship == null) {
            dlgRelationship = new DlgRelationship(modalParent);
        }

        dlgRelationship.create();

        // the id's of the persons having a relationship
        dlgRelationship.getView().setPerson1Id(persons.get(0).getId());
        dlgRelationship.getView().setPerson2Id(persons.get(1).getId());

        dlgRelationship.open();
        // Completed is returned once the dialog has been opened, whatever its return code.
        return SeqResult.SeqCompleted;
    }

}
