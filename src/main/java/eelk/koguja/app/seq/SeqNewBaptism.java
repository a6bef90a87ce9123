/*
 * Creates a baptism. The base exec checks permission and captures the selected persons, and any
 * result other than SeqProceeded is returned unchanged. With exactly one selected person, that
 * person is prefilled as the baptized person. Create listeners are notified only while the main
 * view is in baptism mode.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgBaptismEdit;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewBaptism extends SeqNewEvent
{
	private DlgBaptismEdit dlgBaptismEdit;

	public SeqNewBaptism(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		SeqResult result = super.exec();
		if (result != SeqResult.SeqProceeded) return result;

		if (dlgBaptismEdit == null)
			dlgBaptismEdit = new DlgBaptismEdit(modalParent);

		// With zero or several selected persons, create is not called here and nobody is
		// prefilled.
		if (getSelectedPersonsCount() == 1)
		{
			dlgBaptismEdit.create();
			dlgBaptismEdit.getView().setBaptizedPersonId(getSelectedPersonId(0));
		}

		if (dlgBaptismEdit.open() == Window.OK)
		{
			if (DlgMain.instance().getVMain().getMode() == SearchMode.BAPTISM)
			{
				DomBaptism baptism = dlgBaptismEdit.getView().getBaptism();
				BusinessObjectEventFactory.notifyCreateListeners(baptism);
			}
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
