/*
 * Check-box command that MainMenu creates already checked and hands out through getViewNaviPanel.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.eclipse.jface.action.IAction;

/**
 * "Peamenüü/Vaade/Navigeerimispiirkond" käsk
 */
public class AViewNaviPanel extends AAbstractAction {

	public AViewNaviPanel(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel, IAction.AS_CHECK_BOX);
	}

	public void run() {
	}

}
