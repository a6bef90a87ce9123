/*
 * Starts the confirmation list report. run reads the confirmation results selected in the main
 * view, falling back to the whole confirmation result list. It hands them to
 * SeqReportConfirmationList via Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportConfirmationList;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportConfirmationList extends AAbstractAction {

	public AReportConfirmationList(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.CONFIRMATION);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.CONFIRMATION);
			// With no confirmation results, only a message is shown.
			if (lstRes.isEmpty()) {
				GuiUtil.informationDialog(this.getShell(), "Msg.ConfirmationResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportConfirmationList(getShell(), lstRes));
	}

}
