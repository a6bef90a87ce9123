/*
 * Shows the VGroupNameAdmin view in a dialog. createContents sets the title and minimum size,
 * builds the view directly on the given parent, loads it under a progress operation with an
 * indeterminate task, and refreshes it. It does not call the superclass's createContents, so
 * nothing from that method is built. A load error is reported, but the dialog still opens.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VGroupNameAdmin;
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
 * Group Name Admin dialog.
 */
public class DlgGroupNameAdmin extends OKCancelDialog {
    private static final Logger logger = LogManager.getLogger(DlgGroupNameAdmin.class);

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 250;

    private VGroupNameAdmin vwGroupNameAdmin;

    /**
     * Constructor using shell parent.
     * 
     * @param parent
     *            shell
     */
    public DlgGroupNameAdmin(final Shell parent) {
        super(parent);
    }

    /**
     * Constructor using ShellProvider parent.
     *
     * @param parent
     *            shell provider
     */
    public DlgGroupNameAdmin(final IShellProvider parent) {
        super(parent);
    }

    @Override
    public Control createContents(Composite parent) {
        // The superclass's createContents is not called, so the shell holds only the view built
        // below.
        getShell().setText(Resources.getString("DlgGroupNameAdmin"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // The view must exist before the runnable below calls vwGroupNameAdmin.load.
        createDialogArea(parent);

        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                // The task length is unknown, so the progress monitor shows an indeterminate bar.
                monitor.beginTask(Resources.getString("Msg.LoadingGroupNames"), IProgressMonitor.UNKNOWN);

                try {
                    vwGroupNameAdmin.load(monitor);

                    monitor.done();
                } catch (SQLException e) {
                    // The monitor is ended before the error is reported, and no rethrow follows,
                    // so opening continues.
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        Operation.run(getShell(), true, r);

        // The refresh runs after the load whether or not it succeeded.
        vwGroupNameAdmin.refresh();

        // The parent itself is returned, because the view was placed directly on it.
        return parent;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // No wrapping panel is made; the view takes the parent with a FILL_BOTH layout data.
        vwGroupNameAdmin = new VGroupNameAdmin(parent, SWT.NONE);
        vwGroupNameAdmin.setLayoutData(new GridData(GridData.FILL_BOTH));

        return parent;
    }
}
