/*
 * Action that creates a SeqAAdBanks sequence on the main window's shell and starts it through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAdBanks;
import eelk.koguja.app.seq.Sequence;

public class AAdminBanks extends AAbstractAction
{

	public AAdminBanks(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAAdBanks lSeq = new SeqAAdBanks(getShell());
		Sequence.execSequence(lSeq);
	}

}
