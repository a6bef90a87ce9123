/*
 * Wedding list report command: it gathers wedding search results from the main view and hands them
 * to a report sequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportWeddingList;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AReportWeddingList extends AAbstractAction {
	public static Logger logger = LogManager.getLogger(AReportPersonList.class);

	public AReportWeddingList(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {
		/*
		 * Koosta käskude järjend
		 */
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.WEDDING);
		// Selected results take priority; with no selection every wedding result in the view is
		// reported, and with none at all an information dialog is shown and nothing runs.
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.WEDDING);
			if (lstRes.isEmpty()) {
				GuiUtil.informationDialog(this.getShell(), "Msg.WeddingResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportWeddingList(getShell(), lstRes));
	}

}
