/*
 * A resizable dialog for administering banks hosts a VBankAdmin view. createContents places the
 * view directly in the parent and sets the title and minimum size. It then runs the view's load
 * inside a progress operation and refreshes the view. A load error is reported through the
 * exception handler, but the refresh still runs and the dialog still opens.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VBankAdmin;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *  Administration of banks.
 */

public class DlgBanks extends Dialog
{
// Logging -------------------------------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LogManager.getLogger(DlgBanks.class);

// Fields --------------------------------------------------------------------------------------------------------------------------------------

    /** Minimal dimensions */
    private static final int MIN_WIDTH = 560;
    /**
     * Minimum shell size of 560 by 500, set in createContents.
     */
    private static final int MIN_HEIGHT = 500;

    /** View */
    private VBankAdmin vwBanks;
    
// Constructors ------------------------------------------------------------------------------------------------------------------------

    public DlgBanks(final Shell parentShell)
    {
        super(parentShell);
        // Only this constructor sets the close and resize style; the IShellProvider constructor
        // keeps the default dialog style.
        setShellStyle(SWT.CLOSE | SWT.RESIZE);
    }

    public DlgBanks(final IShellProvider parent)
    {
        super(parent);
    }

// Dialog creation --------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Creation of the Dialog contents
     */
    @Override
    public Control createContents(Composite parent)
    {
        // super.createContents is not called, so no dialog area or OK/Cancel button bar is built;
        // the view fills the parent alone.
        Composite panel = parent;

        // Dialog size & title
        getShell().setText(Resources.getString("DlgBanks"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // View
        vwBanks = new VBankAdmin(parent, SWT.NONE);
        // The view is created before the load runnable, which refers to vwBanks.
        vwBanks.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Runnable for operation
        IRunnableWithProgress r;

        // Data Load runnable
        r = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor p)
            {
                p.beginTask(Resources.getString("Msg.LoadingBanks"), IProgressMonitor.UNKNOWN);

                try
                {
                    // Operation
                    vwBanks.load(p);
                    // done is called on both the success and the error path, so the progress
                    // monitor's task is closed either way.
                    p.done();
                }
                catch (SQLException e)
                {
                    p.done();
                    // Only SQLException is caught, and the method goes on to refresh and return
                    // the panel after reporting it.
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        // Do data load
        Operation.run(getShell(), true, r);

        // View refresh
        vwBanks.refresh();

        return panel;
    }

    protected Image getImage()
    {
        // Returning null means no image is shown for this dialog.
        return null;
    }
    
}
