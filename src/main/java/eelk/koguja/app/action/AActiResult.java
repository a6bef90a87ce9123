/*
 * Action that passes the result composite's current panel to GuiUtil.focusFirst, so focus follows
 * whichever result panel is active.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;

public class AActiResult extends AAbstractAction
{

	public AActiResult(DlgMain window, String text) {
		super(window, text);
	}

	@Override
	public void run() {
		GuiUtil.focusFirst(getMainView().getResultComposite().getCurrent());
	}

}
