/*
 * Lets the user pick an address from a list that is loaded before the dialog is shown. open first
 * runs load, which reports progress while VSelectAddress reads its data. It opens the window only
 * if that load ended without a SQLException or ObjectNotFound, and otherwise returns Window.CANCEL
 * without showing anything. The view is built in createDialogArea, so load depends on it and on
 * the shell already existing when open is called. Callers read the chosen address through getView.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VSelectAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectAddress extends OKCancelIconDialog {

//-----------------------------------------------
// Members
//-----------------------------------------------

    public static final Logger logger = LogManager.getLogger(DlgSelectAddress.class);

    /**
     * Written by the progress runnable and read by load after Operation.run returns; it holds the
     * outcome of the most recent load only.
     */
    private boolean loadSucceeded;

    // Views
    private VSelectAddress vwSelectAddress;


//-----------------------------------------------
// Construction
//-----------------------------------------------

    public DlgSelectAddress(Shell parentShell) {
        super(parentShell);
    }

//-----------------------------------------------
// Getters and Setters
//-----------------------------------------------

    public VSelectAddress getView() { return vwSelectAddress; }

//-----------------------------------------------
// Overridden methods
//-----------------------------------------------

    @Override
    public int open() {
        // For example, when load catches a SQLException it returns false, so the caller gets
        // Window.CANCEL and super.open never runs.
        return load() ? super.open() : Window.CANCEL;
    }

    @Override
    public Control createContents(final Composite parent) {
        // super builds the shell contents first, so the 300 by 300 minimum size and the title are
        // applied to a shell that already holds its controls.
        Composite panel = (Composite)super.createContents(parent);
        getShell().setMinimumSize(300, 300);
        getShell().setText(Resources.getString("DlgSelectAddress"));
        return panel;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // One equal-width column, so the single view spans the whole parent.
        parent.setLayout(new GridLayout(1, true));

        // Create the controls of the dialog
        vwSelectAddress = new VSelectAddress(parent);
        vwSelectAddress.setLayoutData(new GridData(GridData.FILL_BOTH));
        return parent;
    }

//-------------------------------------

    private boolean load() {
        // Reset to true before each load so an earlier failure does not carry over; only the two
        // catch blocks clear it.
        loadSucceeded = true;
        Operation.run(getShell(), true,
            new IRunnableWithProgress() {
                // Each catch ends the monitor, reports the error with its own message key and then
                // marks the load as failed.
                public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException  {
                    try {
                        p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
                        vwSelectAddress.load(p);
                        p.done();
                    }
                    catch (SQLException ex) { p.done(); SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load")); loadSucceeded = false; }
                    catch (ObjectNotFound ex) { p.done(); SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound")); loadSucceeded = false; }
                }
            });
        // Refresh runs whatever the outcome, so the view shows whatever was loaded before any
        // failure.
        vwSelectAddress.refresh();
        // This still reads the field set inside the runnable, so its value is only known once
        // Operation.run has returned.
        return loadSucceeded;
    }

}
