/*
 * Starts the new-baptism sequence. It is created on the first run and the same instance is reused
 * on every later run.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqNewBaptism;
import eelk.koguja.app.seq.Sequence;

public class ANewBaptism extends AAbstractAction {
	private SeqNewBaptism seqNewBaptism;

	public ANewBaptism(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}
	
	@Override
	public void run() {
		if(seqNewBaptism == null)
			seqNewBaptism = new SeqNewBaptism(getShell());
	
		Sequence.execSequence(seqNewBaptism);
	}
}
