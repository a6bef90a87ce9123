/*
 * Edits an existing donation identified by the sequence's object id. exec checks write permission
 * for that record, opens the edit dialog loaded with the id, and on OK notifies modify listeners
 * with the edited donation. A denied check returns failed; closing the dialog without OK returns
 * cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyDonation extends SeqModify
{
	private DlgDonationEdit dlgDonationEdit;

	public SeqModifyDonation(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (!DbUtil.checkUserDonation(IDbUtil.Permission.Write, getObjectId(), GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		if (dlgDonationEdit == null)
			dlgDonationEdit = new DlgDonationEdit(modalParent);
		// The dialog object is reused, but create runs on every exec before the id is set.
		dlgDonationEdit.create();
		dlgDonationEdit.getView().setObjectID(getObjectId());

		if (dlgDonationEdit.open() == Window.OK)
		{
			DomDonation donation = dlgDonationEdit.getView().getDonation();
			BusinessObjectEventFactory.notifyModifyListeners(donation);
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
