/*
 * Creates a confirmation. The base exec checks permission and captures the selected persons, and
 * any result other than SeqProceeded is passed straight back. With exactly one selected person,
 * that person is prefilled as the confirmed person. Create listeners are notified only while the
 * main view is in confirmation mode.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgConfirmationEdit;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewConfirmation extends SeqNewEvent
{
	private DlgConfirmationEdit dlgConfEdit;

	public SeqNewConfirmation(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		SeqResult result = super.exec();
		if (result != SeqResult.SeqProceeded) return result;

		if (dlgConfEdit == null)
			dlgConfEdit = new DlgConfirmationEdit(modalParent);

		// With zero or several selected persons, create is not called here and nobody is
		// prefilled.
		if (getSelectedPersonsCount() == 1)
		{
			dlgConfEdit.create();
			dlgConfEdit.getView().setConfirmedPersonId(getSelectedPersonId(0));
		}

		if (dlgConfEdit.open() == Window.OK)
		{
			if (DlgMain.instance().getVMain().getMode() == SearchMode.CONFIRMATION)
			{
				DomConfirmation confirmation = dlgConfEdit.getView().getConfirmation();
				BusinessObjectEventFactory.notifyCreateListeners(confirmation);
			}
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
