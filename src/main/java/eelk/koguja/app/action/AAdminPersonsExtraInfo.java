/*
 * Action that creates a SeqAAdPersonsExtraInfo sequence on the main window's shell and starts it
 * through Sequence.execSequence each time it runs.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAdPersonsExtraInfo;
import eelk.koguja.app.seq.Sequence;

public class AAdminPersonsExtraInfo extends AAbstractAction
{

	public AAdminPersonsExtraInfo(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAAdPersonsExtraInfo lSeq = new SeqAAdPersonsExtraInfo(getShell());
		Sequence.execSequence(lSeq);
	}
}
