/*
 * Lazily created shared handler. It forwards exceptions to iExceptionHandler.handleException,
 * passing itself as the handler, and shows messages as error dialogs on the UI thread.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.util.iExceptionHandler;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class SwtExceptionHandler implements iExceptionHandler {
	private static SwtExceptionHandler instance = null; 
	
	public static SwtExceptionHandler instance() {
		if (instance == null) 
			instance = new SwtExceptionHandler();
		return instance;
	}
	
	public void Ex(Throwable t, Logger l, String msg, Object...arguments) {
		iExceptionHandler.handleException(t, l, this, msg, arguments);
	}

	public void showMessage(final String msg) {
		final Display d = DlgMain.instance().getShell().getDisplay();
		Runnable r = new Runnable() {
			public void run() {
				GuiUtil.errorDialog(d.getActiveShell(), msg);
			}
		};
		// syncExec runs the dialog on the display thread and blocks the caller until it returns,
		// so non-UI threads can call this.
		d.syncExec(r);
	}
}
