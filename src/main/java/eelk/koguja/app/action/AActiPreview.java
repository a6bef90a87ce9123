/*
 * Action that hands the main view's preview composite to GuiUtil.focusFirst to move focus there.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;

public class AActiPreview extends AAbstractAction
{

	public AActiPreview(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		GuiUtil.focusFirst(getMainView().getPreviewComposite());
	}

}
