/*
 * Switches the main view's search mode to WEDDING when run, with no checks or state of its own.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.search.SearchMode;

public class ANaviWedding extends AAbstractAction {

	public ANaviWedding(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		getMainView().setMode(SearchMode.WEDDING);
	}

}
