/*
 * Action that creates a SeqAADonationMethods sequence on the main window's shell and starts it
 * through Sequence.execSequence each time it runs.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAADonationMethods;
import eelk.koguja.app.seq.Sequence;

public class AAdminDonationMethods extends AAbstractAction
{

	public AAdminDonationMethods(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAADonationMethods lSeq = new SeqAADonationMethods(getShell());
		Sequence.execSequence(lSeq);
	}
}
