/*
 * Creates a donation. The base exec checks permission and captures the selected persons, and any
 * result other than SeqProceeded is passed straight back. With exactly one selected person, that
 * person is prefilled as the donor. When the main view is in donation mode, create listeners get
 * the donation together with its type and congregation, all read from the dialog's view.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationEdit;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewDonation extends SeqNewEvent
{
	private DlgDonationEdit dlgDonationEdit;

	public SeqNewDonation(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		SeqResult result = super.exec();
		if (result != SeqResult.SeqProceeded) return result;

		if (dlgDonationEdit == null)
			dlgDonationEdit = new DlgDonationEdit(modalParent);

		// With zero or several selected persons, create is not called here and nobody is
		// prefilled.
		if (getSelectedPersonsCount() == 1)
		{
			dlgDonationEdit.create();
			dlgDonationEdit.getView().setDonatingPersonId(getSelectedPersonId(0));
		}

		if (dlgDonationEdit.open() == Window.OK)
		{
			// In any other search mode the new donation is saved, but no create event is sent.
			if (DlgMain.instance().getVMain().getMode() == SearchMode.DONATION)
			{
				DomDonation donation = dlgDonationEdit.getView().getDonation();
				DomDonationType type = dlgDonationEdit.getView().getDonationType();
				DomCongregation cong = dlgDonationEdit.getView().getDonationCong();
				BusinessObjectEventFactory.notifyCreateListeners(donation, type, cong);
			}
			return SeqResult.SeqCompleted;
		}
		else
			return SeqResult.SeqCancelled;
	}
}
