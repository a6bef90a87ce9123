/*
 * Starts the donation list report without reading search results; the sequence receives the shell
 * and a null second argument.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportDonationList;
import eelk.koguja.app.seq.Sequence;

public class AReportDonationList extends AAbstractAction {

	public AReportDonationList(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportDonationList(getShell(), null));
	}

}
