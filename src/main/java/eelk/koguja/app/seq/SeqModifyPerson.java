/*
 * Edits an existing person. exec requires write permission on the congregation and on this person,
 * both checked against the parent shell, before it opens the edit dialog for the object id. On OK,
 * modify listeners receive the edited person; otherwise the sequence is cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyPerson extends SeqModify
{
	private DlgPersonEdit dlgPersonEdit;

	public SeqModifyPerson(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		// Both checks must pass. If either fails, the sequence ends as failed before any dialog
		// opens.
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent))
			return SeqResult.SeqFailed;
		if (!DbUtil.checkUserPerson(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqFailed;

		if (dlgPersonEdit == null)
			dlgPersonEdit = new DlgPersonEdit(modalParent);
		dlgPersonEdit.create();
		dlgPersonEdit.getView().setObjectID(getObjectId());

		if (dlgPersonEdit.open() == Window.OK)
		{
			DomPerson person = dlgPersonEdit.getView().getPerson();
			BusinessObjectEventFactory.notifyModifyListeners(person);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
