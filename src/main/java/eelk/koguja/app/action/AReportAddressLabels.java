/*
 * Starts the address label report for person search results. run takes the person results selected
 * in the main view, or all person results when nothing is selected. It passes them with the
 * compact flag to SeqReportAddressLabels through Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqReportAddressLabels;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AReportAddressLabels extends AAbstractAction {
	/** one label per address listing everyone living there (family labels), else one label per person */
	private final boolean compact;

	public AReportAddressLabels(DlgMain rDlgMain, String sLabel) {
		// The two-argument form always asks for compact labels.
		this(rDlgMain, sLabel, true);
	}

	public AReportAddressLabels(DlgMain rDlgMain, String sLabel, boolean compact) {
		super(rDlgMain, sLabel);
		this.compact = compact;
	}

	public void run() {
		List<Result> lstRes = getMainView().getSelectedResults(SearchMode.PERSON);
		if (lstRes.isEmpty()) {
			lstRes = getMainView().getResults(SearchMode.PERSON);
			// With neither a selection nor any results, only an information message is shown and
			// no sequence starts.
			if (lstRes.isEmpty()) {
				GuiUtil.informationDialog(this.getShell(), "Msg.PersonResult.Empty");
				return;
			}
		}
		Sequence.execSequence(new SeqReportAddressLabels(getShell(), lstRes, compact));
	}

}
