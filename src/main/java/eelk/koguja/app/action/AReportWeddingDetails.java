/*
 * Starts the wedding details report. run prefers the wedding results selected in the main view and
 * falls back to all wedding results. It passes the list to SeqReportWeddingDetails via
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportWeddingDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportWeddingDetails extends AAbstractAction {

	public AReportWeddingDetails(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.WEDDING);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.WEDDING);
			if (lstRes.isEmpty()) {
				// With no wedding results at all, only a message is shown.
				GuiUtil.informationDialog(this.getShell(), "Msg.WeddingResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportWeddingDetails(getShell(), lstRes));
	}

}
