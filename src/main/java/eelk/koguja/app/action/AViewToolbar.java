/*
 * Check-box command that MainMenu creates already checked and hands out through getViewToolbar
 * afterwards.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.eclipse.jface.action.IAction;

/**
 * "Peamenüü/Vaade/Tööriistariba" käsk
 */
public class AViewToolbar extends AAbstractAction {

	public AViewToolbar(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel, IAction.AS_CHECK_BOX);
	}

	public void run() {
	}

}
