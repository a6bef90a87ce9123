/*
 * Starts the baptism list report. run uses the selected baptism results of the main view, or every
 * baptism result if none is selected. It gives them to SeqReportBaptismList via
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportBaptismList;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportBaptismList extends AAbstractAction {

	public AReportBaptismList(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.BAPTISM);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.BAPTISM);
			// If there are no baptism results at all, the user gets a message and nothing runs.
			if (lstRes.isEmpty()) {
				GuiUtil.informationDialog(this.getShell(), "Msg.BaptismResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportBaptismList(getShell(), lstRes));
	}

}
