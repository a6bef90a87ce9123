/*
 * Action that creates a SeqModifyConnection sequence on the main window's shell and starts it
 * through Sequence.execSequence each time.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqModifyConnection;
import eelk.koguja.app.seq.Sequence;

public class AAdminConnection extends AAbstractAction
{

	public AAdminConnection(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		SeqModifyConnection lSeq = new SeqModifyConnection(getShell());
		Sequence.execSequence(lSeq);
	}
}
