/*
 * Opens the group membership dialog for one person after checking write permission on both the
 * user's congregation and that person. Either failed check ends the sequence as failed without
 * showing the dialog, and the dialog's return code decides between completed and cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonGroup;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqGroupMembers extends Sequence
{
	private final int personId;
	public SeqGroupMembers(Shell parent, int personId) {
		super(parent);
		this.personId = personId;
	}

	@Override
	protected SeqResult exec() 
	{
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent))
			return SeqResult.SeqFailed;
		if (!DbUtil.checkUserPerson(IDbUtil.Permission.Write, personId, parent))
			return SeqResult.SeqFailed;
		DlgPersonGroup dlgPersonGroup = new DlgPersonGroup(modalParent, personId);
		dlgPersonGroup.open();
		
		// Any return code other than OK, including closing the window, counts as cancelled.
		if(dlgPersonGroup.getReturnCode() == Window.OK)
			return SeqResult.SeqCompleted;
		
		return SeqResult.SeqCancelled; 
	}

}
