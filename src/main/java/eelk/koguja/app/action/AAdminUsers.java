/*
 * Action that creates a SeqAAUsers sequence on the main window's shell and starts it through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAUsers;
import eelk.koguja.app.seq.Sequence;

public class AAdminUsers extends AAbstractAction
{

	public AAdminUsers(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAAUsers lSeq = new SeqAAUsers(getShell());
		Sequence.execSequence(lSeq);
	}
}
