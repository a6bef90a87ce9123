/*
 * Runs the new-funeral step once the shared new-event checks in the superclass return
 * SeqProceeded, and passes any other result straight back. It opens a funeral edit dialog. When
 * exactly one person is selected, it first names that person as the buried person. On OK, it
 * announces the new funeral to create listeners, but only while the main view is in funeral search
 * mode.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgFuneralEdit;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Create new burial/funeral. When exactly one person is selected,
 * that person is set as the buried person.
 */
public class SeqNewFuneral extends SeqNewEvent {

    /**
     * Built on first use and then kept, so later runs of the same sequence reopen this dialog
     * instead of building a new one.
     */
    private DlgFuneralEdit dlgFuneralEdit;

    public SeqNewFuneral(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        SeqResult result = super.exec();
        if (result != SeqResult.SeqProceeded) {
            return result;
        }

		// Create a new funeral
		if (dlgFuneralEdit == null) {
			dlgFuneralEdit = new DlgFuneralEdit(modalParent);
		}

		if (getSelectedPersonsCount() == 1) {
			// The dialog is created before open so that its view exists and can take the buried
			// person's id.
			dlgFuneralEdit.create();
			dlgFuneralEdit.getView().setBuriedPersonId(getSelectedPersonId(0));
		}

		if (dlgFuneralEdit.open() == Window.OK) {
			if (DlgMain.instance().getVMain().getMode() == SearchMode.FUNERAL) {
				DomFuneral funeral = dlgFuneralEdit.getView().getFuneral();
				BusinessObjectEventFactory.notifyCreateListeners(funeral);
			}
			return SeqResult.SeqCompleted;
		} else {
			return SeqResult.SeqCancelled;
		}
	}
}
