/*
 * Hosts the donation method administration view: createContents builds the dialog area, titles and
 * sizes the shell, loads the view's data under a progress monitor and refreshes the view. Because
 * the inherited createContents is not called, only the dialog area is created here. A load failure
 * closes the monitor, is reported through the shared exception handler, and the refresh still
 * runs.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VDonationMethodAdmin;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for donation method administration
 *
 */
public class DlgDonationMethods extends OKCancelDialog {
	private static final Logger logger = LogManager.getLogger(DlgDonationMethods.class);

	private static final int MIN_WIDTH = 560;
	private static final int MIN_HEIGHT = 500;
	
	private VDonationMethodAdmin vwDonationMethods;

	public DlgDonationMethods(Shell parentShell) {
		super(parentShell);
	}

	public DlgDonationMethods(IShellProvider parent) {
		super(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		// Building the area first gives the load runnable below a view to work on.
		createDialogArea(parent);
    	getShell().setText(Resources.getString("DlgDonationMethods")); //$NON-NLS-1$
    	getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
    	IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getString("Msg.LoadingDonationMethods"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					vwDonationMethods.load(p);
					// done() is called on both the success and the SQLException path so the
					// monitor is closed either way.
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
				}
			}
    	};
    	Operation.run( getShell(), true, r);
    	vwDonationMethods.refresh();
    	return parent;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The inherited dialog area supplies the panel the view fills, yet the method returns the
		// outer parent.
		Composite panel = (Composite) super.createDialogArea(parent);
		vwDonationMethods = new VDonationMethodAdmin(panel);
		vwDonationMethods.setLayoutData(new GridData(GridData.FILL_BOTH));
		return parent;
	}
}
