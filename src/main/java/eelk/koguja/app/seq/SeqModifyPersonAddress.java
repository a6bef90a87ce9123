/*
 * Changes the address attached to persons. exec loads the persons using the current address. When
 * several share it, the user first chooses whether to modify it for all of them; if not, the edit
 * view is told to forceCreate. After OK in the edit dialog, the address it holds replaces the
 * sequence's address.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.app.dlg.DlgModifyAddress;
import eelk.koguja.lib.model.DomPerson;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyPersonAddress extends SeqManageAddress
{
	private DlgAddressEdit dlgAddressEdit;
	private DlgModifyAddress dlgModifyAddress;

	private List<DomPerson> lstPersonsOnAddress;

	public SeqModifyPersonAddress(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		// There must be an address to modify; without one the sequence fails before any query.
		if (getAddress() == null) return SeqResult.SeqFailed;

		// Query for persons using the address
		lstPersonsOnAddress = getPersonsUsingAddress();
		if (lstPersonsOnAddress == null) return SeqResult.SeqFailed;

		// Open the dialogs
		createDialogs();
		// With a single user of the address, no choice dialog is shown and the edit dialog opens
		// directly.
		if (lstPersonsOnAddress.size() > 1)
		{
			if (dlgModifyAddress.open() != Window.OK)
				return SeqResult.SeqCancelled;
			if (!dlgModifyAddress.modifyAll())
				dlgAddressEdit.getView().forceCreate();
		}
		// With no persons on the address, the view also gets the address object itself, in
		// addition to the id set in createDialogs.
		if (lstPersonsOnAddress.size() == 0)
			dlgAddressEdit.getView().setAddress(getAddress());
		if (dlgAddressEdit.open() != Window.OK)
			return SeqResult.SeqCancelled;

		// The new address is available after dlgAddressEdit.open()
		setAddress(dlgAddressEdit.getView().getAddress());
		return SeqResult.SeqCompleted;
	}

	/**
	 * This must run after lstPersonsOnAddress is set, because the choice dialog receives that
	 * list.
	 */
	private void createDialogs()
	{
		if (dlgModifyAddress == null)
			dlgModifyAddress = new DlgModifyAddress(modalParent);
		dlgModifyAddress.setAddressText(getAddress().toString());
		dlgModifyAddress.setPersons(lstPersonsOnAddress);

		if (dlgAddressEdit == null)
			dlgAddressEdit = new DlgAddressEdit(modalParent);
		dlgAddressEdit.create();
		dlgAddressEdit.getView().setObjectID(getAddress().getId());
	}
}
