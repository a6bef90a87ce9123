/*
 * Starts the new-person sequence, which is built on first use and then reused.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewPerson;
import eelk.koguja.app.seq.Sequence;

public class ANewPerson extends AAbstractAction {
	private SeqNewPerson seqNewPerson;

	public ANewPerson(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		if(seqNewPerson == null) {
			seqNewPerson = new SeqNewPerson(getShell());
		}
		
		// Clears mPerson before each run, so the reused sequence does not carry over the value
		// left from its last run.
		seqNewPerson.mPerson = null;
		Sequence.execSequence(seqNewPerson);
	}
}
