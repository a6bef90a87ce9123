/*
 * Starts the donation list with details by passing a new SeqReportDonationListWithDetails for this
 * shell to Sequence.execSequence, independent of any search results.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportDonationListWithDetails;
import eelk.koguja.app.seq.Sequence;

public class AReportDonationListWithDetails extends AAbstractAction {

	public AReportDonationListWithDetails(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportDonationListWithDetails(getShell()));
	}

}
