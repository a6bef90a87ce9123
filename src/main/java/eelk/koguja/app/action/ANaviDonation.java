/*
 * Switches the main view's search mode to DONATION when run, with no checks or state of its own.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.search.SearchMode;

public class ANaviDonation extends AAbstractAction {

	public ANaviDonation(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		this.getMainView().setMode(SearchMode.DONATION);
	}

}
