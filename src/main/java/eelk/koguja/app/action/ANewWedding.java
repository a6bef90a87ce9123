/*
 * Starts the new-wedding sequence. It is created on the first run and the same instance is reused
 * on every later run.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewWedding;
import eelk.koguja.app.seq.Sequence;

public class ANewWedding extends AAbstractAction {
	private SeqNewWedding seqNewWedding;

	public ANewWedding(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		if(seqNewWedding == null)
			seqNewWedding = new SeqNewWedding(getShell());
		
		Sequence.execSequence(seqNewWedding);
	}
}
