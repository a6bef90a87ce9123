/*
 * Action, bound to Ctrl+W in its constructor, that asks the main view's preview composite to close
 * its tab.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.eclipse.swt.SWT;

public class AClosePreviewTab extends AAbstractAction
{

	public AClosePreviewTab(DlgMain dlgMain, String text) {
		super(dlgMain, text);
		setAccelerator(SWT.CTRL | 'W');
	}

	@Override
	public void run() {
		getMainView().getPreviewComposite().closeTab();
	};

}
