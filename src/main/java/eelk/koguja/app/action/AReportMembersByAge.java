/*
 * Starts the members-by-age report by passing a new SeqReportMembersByAge for this shell to
 * Sequence.execSequence; search results play no part.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportMembersByAge;
import eelk.koguja.app.seq.Sequence;

public class AReportMembersByAge extends AAbstractAction {

	public AReportMembersByAge(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportMembersByAge(getShell()));
	}

}
