/*
 * Runs a logout sequence and, only when it reports completion, asks the main dialog to start the
 * login flow again.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqLogout;
import eelk.koguja.app.seq.Sequence;

public class AFileLogout extends AAbstractAction {

	public AFileLogout(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {

		Sequence.SeqResult result = Sequence.execSequence(new SeqLogout(getShell(), false));
		
		// Any other outcome of the sequence skips fireLogin.
		if(result == Sequence.SeqResult.SeqCompleted) {
			getMainDlg().fireLogin();
		}
		
	}
}
