/*
 * Created with the default action style, unlike the other view-panel commands, which are check
 * boxes.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

/**
 * "Peamenüü/Vaade/Eelvaate piirkond" käsk
 */
public class AViewPreviewPanel extends AAbstractAction {

	public AViewPreviewPanel(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel);
	}

	public void run() {

	}

}
