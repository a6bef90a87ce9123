/*
 * Action that creates a SeqAAGroupNames sequence on the main window's shell and starts it through
 * Sequence.execSequence each time.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAAGroupNames;
import eelk.koguja.app.seq.Sequence;

public class AAdminGroupNames extends AAbstractAction
{

	public AAdminGroupNames(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		SeqAAGroupNames lSeq = new SeqAAGroupNames(getShell());
		Sequence.execSequence(lSeq);
	}

}
