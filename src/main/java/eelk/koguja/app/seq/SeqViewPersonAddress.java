/*
 * Opens an address dialog for the address held by SeqManageAddress, together with validity dates
 * the caller sets through the setters. exec fails without a dialog when no address is set, and
 * otherwise always completes. The dialog is created once and reused.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressView;

import java.util.Date;

import org.eclipse.swt.widgets.Shell;

public class SeqViewPersonAddress extends SeqManageAddress {

	private Date validFrom;
	private Date validTo;
	private DlgAddressView dlgAddressEdit;

	public SeqViewPersonAddress(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {

		// With no address set, the result is SeqFailed and no dialog is shown.
		if (getAddress() == null) {
			return SeqResult.SeqFailed;
		}

		createDialogs();

		dlgAddressEdit.setAddress(getAddress());
		dlgAddressEdit.setValidFrom(getValidFrom());
		dlgAddressEdit.setValidTo(getValidTo());

		// The dialog's return code is ignored, so exec reports SeqCompleted however the dialog
		// closes.
		dlgAddressEdit.open();

		return SeqResult.SeqCompleted;

	}

	private void createDialogs() {

		if (dlgAddressEdit == null) {
			dlgAddressEdit = new DlgAddressView(modalParent);
		}
		dlgAddressEdit.create();
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date value) {
		validFrom = value;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date value) {
		validTo = value;
	}

	

}
