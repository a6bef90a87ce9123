/*
 * Edits an existing confirmation identified by the sequence's object id. exec checks write
 * permission for that record, opens the edit dialog loaded with the id, and on OK notifies modify
 * listeners with the edited confirmation. A denied check returns failed; closing the dialog
 * without OK returns cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgConfirmationEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyConfirmation extends SeqModify
{
	private DlgConfirmationEdit dlgConfEdit;

	public SeqModifyConfirmation(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (!DbUtil.checkUserConfirmation(IDbUtil.Permission.Write, getObjectId(), GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		if (dlgConfEdit == null)
			dlgConfEdit = new DlgConfirmationEdit(modalParent);
		// The dialog object is reused, but create runs on every exec before the id is set.
		dlgConfEdit.create();
		dlgConfEdit.getView().setObjectID(getObjectId());

		if (dlgConfEdit.open() == Window.OK)
		{
			DomConfirmation confirmation = dlgConfEdit.getView().getConfirmation();
			BusinessObjectEventFactory.notifyModifyListeners(confirmation);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
