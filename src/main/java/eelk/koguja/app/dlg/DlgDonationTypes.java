/*
 * Hosts the donation type administration view: createContents builds the dialog area, sets the
 * shell title and minimum size, then loads the view's data under a progress monitor and refreshes
 * it. The inherited createContents is not called, so only the dialog area is created. A load
 * failure closes the monitor, is reported through the shared exception handler, and the refresh
 * still runs.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VDonationTypes;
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
 * Dialog for donation type administration
 *
 */
public class DlgDonationTypes extends OKCancelDialog {
	private static final Logger logger = LogManager.getLogger(DlgDonationTypes.class);

	private static final int MIN_WIDTH = 320;
	private static final int MIN_HEIGHT = 200;
	
	private VDonationTypes vwDonationTypes;


	public DlgDonationTypes(Shell parentShell) {
		super(parentShell);
	}

	public DlgDonationTypes(IShellProvider parent) {
		super(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		// Must precede the load runnable, which works on the view this creates.
		createDialogArea(parent);
    	getShell().setText(Resources.getString("DlgDonationTypes")); //$NON-NLS-1$
    	getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
    	IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getString("Msg.LoadingRoles"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					vwDonationTypes.load(p);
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
    	vwDonationTypes.refresh();
    	return parent;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The view fills the panel from the inherited dialog area, while the outer parent is what
		// gets returned.
		Composite panel = (Composite) super.createDialogArea(parent);
		vwDonationTypes = new VDonationTypes(panel);
		vwDonationTypes.setLayoutData(new GridData(GridData.FILL_BOTH));
		return parent;
	}

}
