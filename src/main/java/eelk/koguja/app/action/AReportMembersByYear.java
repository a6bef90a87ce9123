/*
 * Starts the members-by-year report by handing a new SeqReportMembersByYear for this shell to
 * Sequence.execSequence, without reading search results.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportMembersByYear;
import eelk.koguja.app.seq.Sequence;

public class AReportMembersByYear extends AAbstractAction {

	public AReportMembersByYear(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		Sequence.execSequence(new SeqReportMembersByYear(getShell()));
	}

}
