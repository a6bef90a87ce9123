/*
 * Opens the information sequence in the application shell each time the action runs, keeping no
 * state between runs.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqInfo;
import eelk.koguja.app.seq.Sequence;

public class AHelpAbout extends AAbstractAction {

	public AHelpAbout(DlgMain dlgMain,String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		Sequence seq = new SeqInfo(getShell());
		
		Sequence.execSequence(seq);
	}
}
