/*
 * Starts an export sequence for search results. It prefers the rows selected in the current mode
 * and falls back to every current result.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqExport;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;

import java.util.List;

public class AFileExport extends AAbstractAction {

	public AFileExport(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		List<Result> results = getMainDlg().getVMain().getSelectedResults(getMainDlg().getVMain().getMode());
		
		// With no selection, the whole current result list is exported. If that list is empty too,
		// only an information dialog is shown.
		if(results.size() == 0) {
			results = getMainDlg().getVMain().getCurrentResults();
			
			if(results.size() == 0) {
				GuiUtil.informationDialog(getShell(), "Msg.Modify.ObjectNotFound");
			
				return;
			}
		}
		
		SeqExport seq =new SeqExport(getShell(), results);
		Sequence.execSequence(seq);
		
	}
}
