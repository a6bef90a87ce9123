package eelk.koguja.app.gui;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog of background operations (see {@link DlgProgress}).
 */
public class DlgProgressMonitor extends ProgressMonitorDialog {

	/**
	 * Passes the parent shell to ProgressMonitorDialog.
	 */
	public DlgProgressMonitor(Shell parent) {
		super(parent);
	}
}
