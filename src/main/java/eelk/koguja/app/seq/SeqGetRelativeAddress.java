/*
 * Asks the user to pick an address for the person id held by the address sequence base. It stores
 * the choice through setAddress and returns cancelled, completed, or failed when no address came
 * back.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectAddress;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class SeqGetRelativeAddress extends SeqManageAddress
{
	private DlgSelectAddress dlgSelectAddress;

	public SeqGetRelativeAddress(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (dlgSelectAddress == null)
		{
			dlgSelectAddress = new DlgSelectAddress(modalParent.getShell());
		}
		// The dialog instance is reused across runs, but create is called on every run before its
		// view is touched.
		dlgSelectAddress.create();
		dlgSelectAddress.getView().setObjectID(getPersonId());
		if (dlgSelectAddress.open() == IDialogConstants.CANCEL_ID)
		{
			return SeqResult.SeqCancelled;
		}
		setAddress(dlgSelectAddress.getView().getAddress());
		if (getAddress() == null)
			return SeqResult.SeqFailed;
		return SeqResult.SeqCompleted;
	}
	
}
