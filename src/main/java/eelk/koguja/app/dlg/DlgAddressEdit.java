/*
 * An OK/Cancel dialog hosts a VAddressEdit view, loading the view's data before the dialog is
 * shown and saving it when OK is pressed. open first calls load, which builds the dialog if the
 * view is missing or disposed, runs the view's load in a progress operation, and refreshes the
 * view only on success. If loading fails, open returns CANCEL without ever showing the dialog.
 * okPressed collects the user's input from the view, saves it in a second progress operation, and
 * closes the dialog only when that save succeeded. The runnables report their outcome back through
 * the loadSucceeded and saveSucceeded fields, which the calling code reads after Operation.run
 * returns.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VAddressEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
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
 *  Dialog for adding/editing address
 */
public class DlgAddressEdit extends OKCancelDialog
{
// Logging -------------------------------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LogManager.getLogger(DlgAddressEdit.class);

// Fields --------------------------------------------------------------------------------------------------------------------------------------

    /** Minimal dimensions */
    private static final int MIN_WIDTH = 342;
    /**
     * Passed to the shell as its minimum size, so the user cannot shrink the dialog below 342 by
     * 243.
     */
    private static final int MIN_HEIGHT = 243;

    /** Result of save operation */
    private boolean saveSucceeded;
    /**
     * Written by the load runnable and read once Operation.run returns; false until a load
     * succeeds.
     */
    private boolean loadSucceeded;

    /** View */
    private VAddressEdit vwAddressEdit;

// Constructors ------------------------------------------------------------------------------------------------------------------------

    public DlgAddressEdit(final Shell parentShell)
    {
        super(parentShell);
    }

    public DlgAddressEdit(final IShellProvider parent)
    {
        super(parent);
    }

// Getters/Setters
    
    public VAddressEdit getView()
    {
        // Null until createDialogArea has run, which is why load creates the dialog first when
        // this returns null.
        return vwAddressEdit;
    }
    
// Methods --------------------------------------------------------------------------------------------------------------------------

    @Override
    public int open()
    {
        // A failed load gives CANCEL to the caller without showing anything; on success the shell
        // built in load is the one that opens.
        if (this.load())
        {
            return super.open();
        }

        return CANCEL;
    }

// Dialog creation

    @Override
	public Control createContents(Composite parent)
    {
        // The superclass builds the dialog area and buttons first, so the shell exists before its
        // title and minimum size are set.
        Composite panel = (Composite) super.createContents(parent);

        getShell().setText(Resources.getString("DlgAddAddress"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    /**
     * If collect returns false, the method returns before any save, and the dialog stays open for
     * the user to correct input.
     */
    protected void okPressed()
    {
        // Collect data from view to in-memory structures
        if (!getView().collect()) return;

        // Store in-memory structures to the database at background
        IRunnableWithProgress r = new IRunnableWithProgress()
        {
            // Only SQLException is caught here; any other exception thrown by the view's save
            // leaves saveSucceeded unchanged.
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
            {
                try
                {
                    // Save all
                    p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
                    getView().save(p);
                    p.done();
                    // Set only after save returns without error; okPressed checks it to decide
                    // whether to close.
                    saveSucceeded = true;
                }
                catch (SQLException ex)
                {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
                    // Leaving the flag false keeps the dialog open after the error is reported, so
                    // the user can retry.
                    saveSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, r);
        // The superclass okPressed sets the OK return code and closes the dialog, so that happens
        // only after a successful save.
        if (saveSucceeded) super.okPressed();
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------

    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);

        vwAddressEdit = new VAddressEdit(panel);
        // FILL_BOTH lets the view grow with the dialog in both directions.
        vwAddressEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }

// Data operation --------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Data load
     */
    private boolean load()
    {
        // Load/reload data if current view is disposed
        if (getView() == null || getView().isDisposed()) this.create();

        // Load data at background
        IRunnableWithProgress r = new IRunnableWithProgress()
        {
            // Either exception path reports the error and clears loadSucceeded; any other
            // exception leaves the flag as it was.
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
            {
                try
                {
                    // Throws ObjectNotFound when the requested address is not in the database,
                    // which the second catch handles.
                    getView().load(p);
                    p.done();
                    loadSucceeded = true;
                }
                catch (SQLException ex)
                {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
                    loadSucceeded = false;
                }
                catch (ObjectNotFound ex) // no such object in the database
                {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
                    loadSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, r);
        // Refresh only after a successful load, so the widgets never display partly loaded data.
        if (loadSucceeded) getView().refresh();

        // The open method uses this result to decide whether the dialog is shown at all.
        return loadSucceeded;
    }

}
