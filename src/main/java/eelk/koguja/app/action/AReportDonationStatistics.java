/*
 * Starts the donation statistics report; no search results are read, and the sequence gets the
 * shell and a null second argument.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportDonationStatistics;
import eelk.koguja.app.seq.Sequence;

public class AReportDonationStatistics extends AAbstractAction {

	public AReportDonationStatistics(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportDonationStatistics(getShell(), null));
	}

}
