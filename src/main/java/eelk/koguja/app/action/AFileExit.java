package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqLogout;
import eelk.koguja.app.seq.Sequence;

import org.eclipse.swt.SWT;

/**Exit action. Runs the logout sequence before closing the main dialog. 
 */
public class AFileExit extends AAbstractAction {

	public AFileExit(DlgMain dlgMain,String text) {
		super(dlgMain,text);
		// Ctrl+Q triggers exit.
		setAccelerator(SWT.CTRL|'Q');
	}

	/**Exit action code. Closes the main dialog only when the logout sequence completes.
	 */
	public void run(){
		Sequence.SeqResult s = Sequence.execSequence(new SeqLogout(getShell(),false));
		// If logout does not complete, for example when it is cancelled, the main dialog stays
		// open.
		if(s == Sequence.SeqResult.SeqCompleted)
			getMainDlg().close();
	}
}
