/*
 * Shows the list of donation intended uses: createContents builds the view straight into the
 * parent, loads it under a progress monitor and then refreshes it. The inherited createContents is
 * not called, so only the view is placed in the dialog. A load failure closes the monitor and is
 * reported through the shared exception handler; the refresh runs either way.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VDonationIntendedUses;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgDonationIntendedUses extends OKCancelDialog {	
	private static final Logger logger = LogManager.getLogger(DlgDonationIntendedUses.class);

	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 250;
	
	private VDonationIntendedUses vwDonationIntendedUses;

	public DlgDonationIntendedUses(Shell parentShell) {
		super(parentShell);
	}

	public DlgDonationIntendedUses(IShellProvider parent) {
		super(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		getShell().setText(Resources.getString("DlgDonationIntendedUses")); //$NON-NLS-1$
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		// The view must exist before the load runnable below works on it.
		createDialogArea(parent);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				// The total is unknown, so the monitor shows indeterminate progress.
				p.beginTask(Resources.getString("Msg.LoadingDonationIntendedUses"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					vwDonationIntendedUses.load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
				}
			}
		};
		Operation.run( getShell(), true, r);
		vwDonationIntendedUses.refresh();
		
		return parent;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The view goes directly into the given parent, not into a panel from the inherited dialog
		// area.
		vwDonationIntendedUses = new VDonationIntendedUses(parent, SWT.NONE);
		vwDonationIntendedUses.setLayoutData(new GridData(GridData.FILL_BOTH));
		return parent;
	}

}
