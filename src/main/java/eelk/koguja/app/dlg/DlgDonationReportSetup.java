/*
 * Collects report parameters and constraints for a donation report through one view that is built
 * and loaded while the dialog area is created. The ReportSetup methods read that view, so they
 * need the dialog contents to exist. Ordering is not supported: the order getter returns null and
 * the order setter does nothing. The title passed in names both the shell and the report held by
 * the view.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.report.report.ReportSetup;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VDonationReportSetup;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgDonationReportSetup extends OKCancelDialog implements ReportSetup {

	private static final Logger logger = LogManager.getLogger(DlgDonationReportSetup.class);

	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 270;

	private final String title;

	private VDonationReportSetup vwReportSetup;
	
	public DlgDonationReportSetup(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite) super.createContents(parent);
		getShell().setText(Resources.getString("DlgDonationReportSetup")); //$NON-NLS-1$
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		return panel;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) panel.getLayout();
		// One column with zero margins lets the view fill the whole dialog area.
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		vwReportSetup = new VDonationReportSetup(panel);
		vwReportSetup.setLayoutData(new GridData(GridData.FILL_BOTH));
		vwReportSetup.setReportTitle(title);
		// Loading here, inside createDialogArea, has the data ready before the dialog becomes
		// visible; a load failure is reported and the refresh still runs.
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				try {
					vwReportSetup.load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
				}
			}
		};
		Operation.run( getShell(), true, r);
		vwReportSetup.refresh();
		
		return panel;
	}
	
	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportParameters()
	 */
	public Map<String, Object> getReportParameters() {
		return vwReportSetup.getReportParameters();
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportOrder()
	 */
	public List<DomReportField> getReportOrder() {
		// Callers get null, not an empty list, since this dialog offers no ordering.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#setReportOrder(java.util.List)
	 */
	public void setReportOrder(List<DomReportField> fields) {
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportConstraints()
	 */
	public Map<String, Object> getReportConstraints() {
		// The view is assigned only in createDialogArea, so this must follow create() or open().
		return vwReportSetup.getReportConstraints();
	}
	
}
