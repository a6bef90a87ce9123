/*
 * Action that creates a SeqAAGroups sequence on the main window's shell and starts it through
 * Sequence.execSequence.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAGroups;
import eelk.koguja.app.seq.Sequence;

public class AAdminGroups extends AAbstractAction
{

	public AAdminGroups(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAAGroups lSeq = new SeqAAGroups(getShell());
		Sequence.execSequence(lSeq);
	}
}
