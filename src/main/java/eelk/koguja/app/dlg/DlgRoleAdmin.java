/*
 * Shows the role administration view in a dialog and fills it from the database as soon as the
 * contents are built. createContents builds the view itself through createDialogArea and then runs
 * a progress-monitored loader that calls the view's load. After that it calls refresh, whether or
 * not the load succeeded. A SQLException is reported through the shared exception handler and does
 * not stop the dialog from opening.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VRoleAdmin;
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

public class DlgRoleAdmin extends OKCancelDialog {

    private static final Logger logger = LogManager.getLogger(DlgRoleAdmin.class);

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 250;


    private VRoleAdmin vwRoleAdmin;


    public DlgRoleAdmin(Shell parentShell) {
        super(parentShell);
    }

    public DlgRoleAdmin(IShellProvider parent) {
        super(parent);
    }

//-------------------------------------
// Override Dialog
//-------------------------------------

    @Override
    public Control createContents(final Composite parent) {
        // The title and the 400 by 250 minimum size are set on the shell directly, because
        // super.createContents is never called here.
        getShell().setText(Resources.getString("DlgRoleAdmin"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // This has to run before the loader below, since the runnable calls load on the view field
        // that this call assigns.
        createDialogArea(parent);

        // Load roles
        IRunnableWithProgress r = new IRunnableWithProgress() {
            // The monitor is ended on both paths, so the progress display closes even when the
            // query fails; the view is left with whatever load had filled in.
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getString("Msg.LoadingRoles"), IProgressMonitor.UNKNOWN);
                try {
                    vwRoleAdmin.load(p);
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        Operation.run(getShell(), true, r);
        // Refresh runs after Operation.run returns, on both success and failure.
        vwRoleAdmin.refresh();
        return parent;
    }

    /**
     * The view is placed straight on parent rather than on a child composite, and parent itself is
     * returned as the dialog area.
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        // Role admin view
        vwRoleAdmin = new VRoleAdmin(parent, SWT.NONE);
        vwRoleAdmin.setLayoutData(new GridData(GridData.FILL_BOTH));
        return parent;
    }
}
