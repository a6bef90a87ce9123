/*
 * Action that creates a SeqAACongregations sequence on the main window's shell and starts it
 * through Sequence.execSequence each time it runs.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAACongregations;
import eelk.koguja.app.seq.Sequence;

public class AAdminCongregations extends AAbstractAction
{

	public AAdminCongregations(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		SeqAACongregations lSeq = new SeqAACongregations(getShell());
		Sequence.execSequence(lSeq);
	}

}
