/*
 * Edits an existing baptism identified by the sequence's object id. exec checks write permission
 * for that record and then opens the edit dialog loaded with the id. On OK, modify listeners
 * receive the edited baptism. A denied check ends the sequence as failed, and any other way of
 * closing the dialog ends it as cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgBaptismEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyBaptism extends SeqModify
{
	private DlgBaptismEdit dlgBaptismEdit;

	public SeqModifyBaptism(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (!DbUtil.checkUserBaptism(IDbUtil.Permission.Write, getObjectId(), GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		if (dlgBaptismEdit == null)
			dlgBaptismEdit = new DlgBaptismEdit(modalParent);
		// The dialog object is reused, but create runs on every exec before the object id is set.
		dlgBaptismEdit.create();
		dlgBaptismEdit.getView().setObjectID(getObjectId());

		if (dlgBaptismEdit.open() == Window.OK)
		{
			DomBaptism baptism = dlgBaptismEdit.getView().getBaptism();
			BusinessObjectEventFactory.notifyModifyListeners(baptism);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
