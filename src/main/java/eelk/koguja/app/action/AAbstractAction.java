/*
 * Base for menu and toolbar actions: it keeps the main dialog passed at construction and fetches
 * the main view and shell from it on each call, so subclasses reach the window through these
 * helpers.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.view.VMain;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public abstract class AAbstractAction extends Action {
	private final DlgMain dlgMain;

	public AAbstractAction(final DlgMain dlgMain, final String text) {
		super(text);
		this.dlgMain = dlgMain;
	}

	public AAbstractAction(final DlgMain dlgMain, final String text, final int style) {
		super(text, style);
		this.dlgMain = dlgMain;
	}

	protected DlgMain getMainDlg() {
		return dlgMain;
	}

	protected VMain getMainView() {
		return dlgMain.getVMain();
	}

	protected Shell getShell() {
		return dlgMain.getShell();
	}

}
