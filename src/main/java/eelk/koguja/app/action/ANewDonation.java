/*
 * Starts the new-donation sequence. It is created on the first run and the same instance is reused
 * on every later run.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewDonation;
import eelk.koguja.app.seq.Sequence;

public class ANewDonation extends AAbstractAction {
	private SeqNewDonation seqNewDonation;

	public ANewDonation(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		if(seqNewDonation == null) {
			seqNewDonation = new SeqNewDonation(getShell());
		}
		
		Sequence.execSequence(seqNewDonation);
	}
}
