/*
 * Shows the VGroupAdmin view in a dialog. createContents sets the title and minimum size, builds
 * the view directly on the given parent, loads its data under a progress operation, and refreshes
 * it. It does not call the superclass's createContents, so nothing from that method is built.
 * createDialogArea puts the view straight onto the parent and returns the parent itself.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VGroupAdmin;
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

/**
 * Group Admin dialog.
 */
public class DlgGroupAdmin extends OKCancelDialog {
    private static final Logger logger = LogManager.getLogger(DlgGroupAdmin.class);

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 300;

    private VGroupAdmin vwGroupAdmin;

    /**
     * Constructor using shell parent.
     * 
     * @param parent
     *            shell
     */
    public DlgGroupAdmin(final Shell parent) {
        super(parent);
    }

    /**
     * Constructor using ShellProvider parent.
     *
     * @param parent
     *            shell provider
     */
    public DlgGroupAdmin(final IShellProvider parent) {
        super(parent);
    }

    @Override
    public Control createContents(Composite parent) {
        // The superclass's createContents is not called, so only the view built below fills the
        // shell.
        getShell().setText(Resources.getString("DlgGroupAdmin"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // The view must exist before the runnable below calls vwGroupAdmin.load.
        createDialogArea(parent);

        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                // The task length is unknown, so the progress monitor shows an indeterminate bar.
                monitor.beginTask(Resources.getString("Msg.LoadingGroups"), IProgressMonitor.UNKNOWN);

                try {
                    vwGroupAdmin.load(monitor);

                    monitor.done();
                } catch (SQLException e) {
                    // A load error is reported, but the dialog still opens with whatever the view
                    // holds.
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        Operation.run(getShell(), true, r);

        // The refresh runs whether or not the load succeeded.
        vwGroupAdmin.refresh();

        // The parent is returned rather than a new composite, because the view was placed directly
        // on it.
        return parent;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // No wrapping panel is made; the view fills the parent through a FILL_BOTH layout data.
        vwGroupAdmin = new VGroupAdmin(parent, SWT.NONE);
        vwGroupAdmin.setLayoutData(new GridData(GridData.FILL_BOTH));

        return parent;
    }
}
