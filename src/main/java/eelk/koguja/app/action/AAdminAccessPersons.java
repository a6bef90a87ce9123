/*
 * Action that takes the person selected in the results and runs a SeqAAPersonAccess sequence for
 * that person's id through Sequence.execSequence, parented to the main shell.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAPersonAccess;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AAdminAccessPersons extends AAbstractAction
{

	public AAdminAccessPersons(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		List<Result> l = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		// Exactly one selected person is required; with none or several an information message is
		// shown and no sequence starts.
		if (l.size() != 1) {
			GuiUtil.informationDialog(getShell(), "Msg.PersonResult.NonSingleSel");
			return;
		}
		int idPerson = l.get(0).getId();
		SeqAAPersonAccess lSeq = new SeqAAPersonAccess(getShell(), idPerson);
		Sequence.execSequence(lSeq);
	}

}
