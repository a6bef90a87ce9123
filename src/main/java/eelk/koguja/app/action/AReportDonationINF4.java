/*
 * Starts the INF4 donation report by handing a new SeqReportDonationINF4 for this action's shell
 * to Sequence.execSequence; no search results are read.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportDonationINF4;
import eelk.koguja.app.seq.Sequence;

public class AReportDonationINF4 extends AAbstractAction {

	public AReportDonationINF4(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportDonationINF4(getShell()));
	}

}
