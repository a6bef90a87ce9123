package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VRelationship;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing a relationship, with an extra button that ends it.
 */
public class DlgRelationship extends OKCancelDialog {
	// logging
	private static final Logger logger = LogManager.getLogger(DlgRelationship.class);

	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 750, MIN_HEIGHT = 400;

	/** Flag whether loading succeeded. */
	private boolean loadSucceeded;
	
	// flag whether saving succeeded
    private boolean saveSucceeded;

	// modules and local members
	private VRelationship vwRelationship;
	
	/** 
	 * Constructor requiring reference to parent shell.
	 *
	 * @param parentShell Parent shell.
	 */
	public DlgRelationship(Shell parentShell) {
		super(parentShell);
	}

	/** 
	 * Constructor requiring reference to parent shell provider.
	 *
	 * @param parent Parent shell provider.
	 */
	public DlgRelationship(IShellProvider parent) {
		super(parent);
	}

	/**
	 * Returns reference to the view handling the relationship changes.
	 * 
	 * @return View for editing relationship.
	 */
	public VRelationship getView() {
		return vwRelationship;
	}

	@Override
	public int open() {
		// The dialog must exist before load(), because load() uses the view.
		if(getView() == null || getView().isDisposed())
	        // make sure dialog has been created before calling Superclass.open()
			create();
		// Returns CANCEL_ID without showing anything when loading fails.
		return load() ? super.open() : IDialogConstants.CANCEL_ID;
	}

	@Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgRelationship"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		// Add "End relationship"-button
    	createButton((Composite) getButtonBar(), IDialogConstants.YES_ID, Resources.getString("DlgRelationship.btnEndRelationship"), false);

    	return panel;
    }

	@Override
    protected void buttonPressed(int buttonId) {
    	super.buttonPressed(buttonId);

		// Ending a relationship skips collect(). The view marks it ended and it is saved at once.
		// The dialog closes with OK_ID only after a successful save.
		if(buttonId == IDialogConstants.YES_ID) {
			// user wants to end relationship, update object
			getView().endRelationship();
			if(save()) {
				setReturnCode(IDialogConstants.OK_ID);
				close();
			}
		}
	}

	/**
	 * Both collect() and save() must succeed before the dialog closes. Otherwise it stays open.
	 */
	@Override
	protected void okPressed() {
		// try to collect changes into object
		if(getView().collect() && save())
			close();
	}

    /**
     * Loads data to the dialog.
     *
     * @return True if load succeeded, false otherwise.
     */
    private boolean load() {
    	// first set flag to false in case of error
    	loadSucceeded = false;

	    // load relationship
	    IRunnableWithProgress ruLoad = new IRunnableWithProgress() {
	    	public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException  {
				try {
					getView().load(p);
					// set flag for next step (opening dialog)
					loadSucceeded = true;
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					// set flag so the dialog is not opened at all
					loadSucceeded = false;
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					// set flag so the dialog is not opened at all
					loadSucceeded = false;
				}
	    	}
	    };
	    Operation.run(getShell(), true, ruLoad);
	    getView().refresh();

	    return loadSucceeded;
    }

    /**
     * Saves relationship data to database.
     *
     * @return True when database update was completed without errors, false otherwise.
     */
    private boolean save() {
    	// reset flag for save status
    	saveSucceeded = false;

    	// save relationship
    	IRunnableWithProgress relSaveProcedure = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException  {
		        try {
		            saveSucceeded = getView().save(p);
		        } catch (SQLException ex) {
		            p.done();
		            SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
		            // set flag due to fact that error within sql statement execution
		            saveSucceeded = false;
		        }
			}
		};
		Operation.run(getShell(), true, relSaveProcedure);

		return saveSucceeded;
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		// The cast assumes the superclass dialog area uses a GridLayout. One column and no margins
		// let the view fill the whole area.
		GridLayout layout = (GridLayout) panel.getLayout();
		layout.numColumns = 1;
		layout.marginHeight = layout.marginWidth = 0;

		vwRelationship = new VRelationship(panel);
		vwRelationship.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}
}
