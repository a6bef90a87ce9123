/*
 * Starts the donation details report. run takes the selected donation results of the main view, or
 * all donation results if nothing is selected. It passes them to SeqReportDonationDetails through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportDonationDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportDonationDetails extends AAbstractAction {

	public AReportDonationDetails(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.DONATION);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.DONATION);
			if (lstRes.isEmpty()) {
				// An empty result list stops here with an information message.
				GuiUtil.informationDialog(this.getShell(), "Msg.DonationResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportDonationDetails(getShell(), lstRes));
	}

}
