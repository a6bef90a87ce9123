/*
 * Starts the new-confirmation sequence. It is created lazily on the first run and the same
 * instance is reused on every later run of this action.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewConfirmation;
import eelk.koguja.app.seq.Sequence;

public class ANewConfirmation extends AAbstractAction {
	private SeqNewConfirmation seqNewConfirmation;

	public ANewConfirmation(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}
	
	@Override
	public void run() {
		if(seqNewConfirmation ==null)
			seqNewConfirmation = new SeqNewConfirmation(getShell());
		
		Sequence.execSequence(seqNewConfirmation);
	}

}
