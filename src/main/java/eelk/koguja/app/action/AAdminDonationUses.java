/*
 * Action that creates a SeqAADonationUses sequence on the main window's shell and starts it
 * through Sequence.execSequence each time.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqAADonationUses;
import eelk.koguja.app.seq.Sequence;

public class AAdminDonationUses extends AAbstractAction
{

	public AAdminDonationUses(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		SeqAADonationUses lSeq = new SeqAADonationUses(getShell());
		Sequence.execSequence(lSeq);
	}
}
