/*
 * Check-box command that MainMenu creates already checked and hands out through
 * getViewResultsPanel afterwards.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.eclipse.jface.action.IAction;

/**
 * "Peamenüü/Vaade/Otsingutulemuste piirkond" käsk
 */
public class AViewResultsPanel extends AAbstractAction {

	public AViewResultsPanel(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel, IAction.AS_CHECK_BOX);
	}

	public void run() {

	}

}
