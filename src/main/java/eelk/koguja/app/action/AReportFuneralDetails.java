/*
 * Starts the funeral details report. run prefers the funeral results selected in the main view and
 * falls back to all funeral results. It hands the list to SeqReportFuneralDetails through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportFuneralDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportFuneralDetails extends AAbstractAction {

	public AReportFuneralDetails(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.FUNERAL);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.FUNERAL);
			if (lstRes.isEmpty()) {
				// With no funeral results at all, only a message appears.
				GuiUtil.informationDialog(this.getShell(), "Msg.FuneralResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportFuneralDetails(getShell(), lstRes));
	}

}
