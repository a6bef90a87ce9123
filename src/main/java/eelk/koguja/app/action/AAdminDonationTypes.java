/*
 * Action that creates a SeqAADonationTypes sequence on the main window's shell and starts it
 * through Sequence.execSequence each time.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAADonationTypes;
import eelk.koguja.app.seq.Sequence;

public class AAdminDonationTypes extends AAbstractAction
{

	public AAdminDonationTypes(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAADonationTypes lSeq = new SeqAADonationTypes(getShell());
		Sequence.execSequence(lSeq);
	}
}
