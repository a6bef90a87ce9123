/*
 * Creates a new address through the edit dialog. The address can be marked as a congregation
 * address and prefilled with a congregation id; both settings must be set before exec. After OK,
 * the caller reads the new address through getAddress.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.lib.model.DomAddress;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewAddress extends Sequence
{
	/**
	 * Null means no congregation is prefilled.
	 */
	private Integer preCongId = null;
	private boolean isCongregationAddress = false;

	private DlgAddressEdit dlgAddAddress;

	public SeqNewAddress(Shell parent)
	{
		super(parent);
	}

	public DomAddress getAddress()
	{
		// The dialog is dereferenced directly, so this may only be called after exec has created
		// it.
		return dlgAddAddress.getView().getAddress();
	}

	public void setPrefillCong(Integer value)
	{
		preCongId = value;
	}

	public boolean isCongregationAddress()
	{
		return isCongregationAddress;
	}

	public void setCongregationAddress(boolean value)
	{
		isCongregationAddress = value;
	}

	@Override
	protected SeqResult exec()
	{
		if (dlgAddAddress == null)
			dlgAddAddress = new DlgAddressEdit(modalParent);
		dlgAddAddress.create();
		dlgAddAddress.getView().setCongregationAddress(isCongregationAddress());
		dlgAddAddress.getView().setPrefillCong(preCongId);
		if (dlgAddAddress.open() != Window.OK)
			return SeqResult.SeqCancelled;
		return SeqResult.SeqCompleted;
	}
}
