/*
 * Starts the new-funeral sequence. It is created on the first run and the same instance is reused
 * on every later run.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewFuneral;
import eelk.koguja.app.seq.Sequence;

public class ANewFuneral extends AAbstractAction {
	private SeqNewFuneral seqNewFuneral;

	public ANewFuneral(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}
	
	@Override
	public void run() {
		if(seqNewFuneral == null) {
			seqNewFuneral = new SeqNewFuneral(getShell());
		}
		
		Sequence.execSequence(seqNewFuneral);
	}
}
