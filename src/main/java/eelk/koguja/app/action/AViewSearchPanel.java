/*
 * Check-box command that MainMenu creates already checked and hands out through getViewSearchPanel
 * afterwards.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.eclipse.jface.action.IAction;

/**
 * "Peamenüü/Vaade/Otsingu andmete piirkond" käsk
 */
public class AViewSearchPanel extends AAbstractAction {

	public AViewSearchPanel(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel, IAction.AS_CHECK_BOX);
	}

	public void run() {

	}

}
