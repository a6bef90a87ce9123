/*
 * Edits an existing funeral identified by the sequence's object id. exec checks write permission
 * for that record, opens the edit dialog loaded with the id, and on OK notifies modify listeners
 * with the edited funeral. A denied check returns failed; closing the dialog without OK returns
 * cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgFuneralEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyFuneral extends SeqModify
{
	private DlgFuneralEdit dlgFuneralEdit;

	public SeqModifyFuneral(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (!DbUtil.checkUserFuneral(IDbUtil.Permission.Write, getObjectId(), GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		if (dlgFuneralEdit == null)
			dlgFuneralEdit = new DlgFuneralEdit(modalParent);
		// The dialog object is reused, but create runs on every exec before the id is set.
		dlgFuneralEdit.create();
		dlgFuneralEdit.getView().setObjectID(getObjectId());

		if (dlgFuneralEdit.open() == Window.OK)
		{
			DomFuneral funeral = dlgFuneralEdit.getView().getFuneral();
			BusinessObjectEventFactory.notifyModifyListeners(funeral);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
