/*
 * Action that creates a SeqAARoles sequence on the main window's shell and starts it through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAARoles;
import eelk.koguja.app.seq.Sequence;

public class AAdminRoles extends AAbstractAction
{

	public AAdminRoles(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAARoles lSeq = new SeqAARoles(getShell());
		Sequence.execSequence(lSeq);
	}
}
