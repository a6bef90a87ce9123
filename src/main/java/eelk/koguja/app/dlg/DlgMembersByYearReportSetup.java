package eelk.koguja.app.dlg;

import eelk.koguja.app.report.report.ReportSetup;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMembersByYearReportSetup;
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

/**
 * Dialog to specify parameters for Members by Year Report.
 */

public class DlgMembersByYearReportSetup extends OKCancelDialog implements ReportSetup {
    private static final Logger logger = LogManager.getLogger(DlgPersonGroup.class);

    /**
     * Minimum width of the dialog.
     */
    private static final int MIN_WIDTH = 400;

    /**
     * Minimum height of the dialog.
     */
    private static final int MIN_HEIGHT = 270;

    /**
     * Title of dialog.
     */
    private final String title;

    /**
     * VReportSetup Control.
     */
    private VMembersByYearReportSetup vwReportSetup;

    /**
     * Standard Ctor.
     *
     * @param parentShell Parent Shell
     * @param title       Title of Dialog
     */

    public DlgMembersByYearReportSetup(Shell parentShell, String title) {
        super(parentShell);
        this.title = title;
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent Parent Composite
     * @return Control (Parent Composite)
     */

    @Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        // configureShell first sets the passed title. This then replaces it with the resource
        // text, while the passed title still reaches the report through setReportTitle.
        getShell().setText(Resources.getString("DlgMembersByYearReportSetup"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        return panel;
    }

    /**
     * Overriden to set title of dialog.
     *
     * @param newShell Shell
     */

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    /**
     * Create dialog area.
     *
     * @param parent Parent Composite
     * @return Control (Parent Composite)
     */

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        // set view layout
        GridLayout layout = (GridLayout) panel.getLayout();
        // One column and no margins let the setup view fill the whole dialog area.
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // output report setup view
        vwReportSetup = new VMembersByYearReportSetup(panel);
        vwReportSetup.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        // set title of report in parameters
        vwReportSetup.setReportTitle(title);
        // load constraint data.
        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) {
                try {
                    vwReportSetup.load(p);
                    p.done();
                }
                catch (SQLException e) {
                    // The monitor is finished on failure as well. The error is reported and the
                    // dialog is still built.
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        // The constraint data loads while the dialog area is created, before the dialog is shown.
        Operation.run(getShell(), true, r);
        // refresh() runs whether or not the load succeeded.
        vwReportSetup.refresh();
        // return parent composite
        return panel;
    }

    /**
     * Get report parameters for specified view controls.
     *
     * @return Report Parameters, as needed from the report.
     */

    @Override
    public Map<String, Object> getReportParameters() {
        // This needs createDialogArea to have run, since vwReportSetup is assigned only there.
        return vwReportSetup.getReportParameters();
    }

    /**
     * Get report sort order for specified view controls.
     * For this Report no sort order is specified.
     *
     * @return List with ReportField Objects, specifying Report Sort.
     */

    @Override
    public List<DomReportField> getReportOrder() {
        // This returns null, not an empty list, so callers get no sort order.
        return null;
    }

    /**
     * Set report sort order.
     * For this Report no sort order is specified.
     *
     * @param fields Report Fields to select
     */

    @Override
    public void setReportOrder(List<DomReportField> fields) {
    }

    /**
     * Get report constraints for specified view controls.
     *
     * @return Report Constraints, as needed from the report.
     */

    @Override
    public Map<String, Object> getReportConstraints() {
        // Like the parameters, this needs the dialog area to exist.
        return vwReportSetup.getReportConstraints();
    }
}
