/*
 * Edits an existing wedding identified by the sequence's object id. exec checks write permission
 * for that record, opens the edit dialog loaded with the id, and on OK notifies modify listeners
 * with the edited wedding. A denied check returns failed; closing the dialog without OK returns
 * cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgWeddingEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyWedding extends SeqModify
{
	private DlgWeddingEdit dlgWeddingEdit;

	public SeqModifyWedding(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (!DbUtil.checkUserWedding(IDbUtil.Permission.Write, getObjectId(), GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		if (dlgWeddingEdit == null)
			dlgWeddingEdit = new DlgWeddingEdit(modalParent);
		// The dialog object is reused, but create runs on every exec before the id is set.
		dlgWeddingEdit.create();
		dlgWeddingEdit.getView().setObjectID(getObjectId());

		if (dlgWeddingEdit.open() == Window.OK)
		{
			DomWedding wedding = dlgWeddingEdit.getView().getWedding();
			BusinessObjectEventFactory.notifyModifyListeners(wedding);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
