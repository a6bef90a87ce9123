/*
 * Runs a long task under a progress dialog while the parent shell is disabled, then reactivates
 * and re-enables the parent. Invocation and interruption failures are reported through
 * SwtExceptionHandler and printed, not rethrown, so callers always return normally and must check
 * the outcome themselves.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.app.gui.DlgProgress;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class Operation {
	private final static Logger logger = LogManager.getLogger(Operation.class);
	
	private Operation() {}
	
	public static void run(Shell parent, boolean cancelable, IRunnableWithProgress runnable) {
		// A null parent is rejected before any shell state is changed.
		if (parent == null) throw new IllegalArgumentException();
		parent.setEnabled(false);
		DlgProgress dlgProgress = new DlgProgress(parent);
		dlgProgress.create();
		dlgProgress.setOpenOnRun(false);
		dlgProgress.setPopupDelay(2000);
		
		try {
			dlgProgress.run(true, cancelable, runnable);
		} catch (InvocationTargetException x) { 
			SwtExceptionHandler.instance().Ex(x, logger, "Running background operation");
			x.printStackTrace();
		} catch (InterruptedException x) { 
			SwtExceptionHandler.instance().Ex(x, logger, "Running background operation");
			x.printStackTrace();
		}
		// Both catch blocks fall through to here, so the parent is re-enabled after a failed or
		// interrupted task as well as after a successful one.
		parent.forceActive();
		parent.setEnabled(true);
	}
}
