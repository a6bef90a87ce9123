/*
 * Starts the person statement report. run reads the selected person results of the main view,
 * falling back to all person results. It passes them to SeqReportPersonStatement via
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportPersonStatement;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportPersonStatement extends AAbstractAction {

	public AReportPersonStatement(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.PERSON);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.PERSON);
			if (lstRes.isEmpty()) {
				// No person results: only an information message is shown.
				GuiUtil.informationDialog(this.getShell(), "Msg.PersonResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportPersonStatement(getShell(), lstRes));
	}

}
