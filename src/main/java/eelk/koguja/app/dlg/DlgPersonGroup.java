/*
 * Dialog for editing the group memberships of the person whose id is given at construction.
 * createDialogArea builds the view, passes it the id, loads it under a progress operation and
 * refreshes it. okPressed collects the user's edits, saves them under a progress operation and
 * closes the dialog only when the save finished without an SQL error. A failed collect or a failed
 * save leaves the dialog open with the edits intact.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VPersonGroup;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Opens up dialog for editing person groups.
 * 
 */
public class DlgPersonGroup extends OKCancelDialog {
	// logging
	private static final Logger logger = LogManager.getLogger(DlgPersonGroup.class);

	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 500, MIN_HEIGHT = 350;

	// local variables
	private final int personId;

	// modules and local members
	private VPersonGroup vwPersonGroup;
	
	/**
	 * Creates dialog for editing person groups.
	 *
	 * @param parentShell Shell of parent dialog.
	 * @param personId Id of the person whose groups are edited.
	 */
	public DlgPersonGroup(IShellProvider parentShell, int personId) {
		super(parentShell);
		// Kept final because createDialogArea hands it to the view before loading, and there is no
		// setter to change it afterwards.
		this.personId = personId;
	}

	@Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgPersonGroup"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        return panel;
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		// The cast relies on the inherited dialog area using a GridLayout; any other layout would
		// throw ClassCastException here.
		GridLayout layout = (GridLayout) panel.getLayout();
		layout.numColumns = 1;
		// Zero margins let the single view reach the panel edges.
		layout.marginHeight = layout.marginWidth = 0;
		
		vwPersonGroup = new VPersonGroup(panel);
		vwPersonGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The id must be set before load below, since the view loads the groups for that person.
		vwPersonGroup.setObjectID(personId);

        IRunnableWithProgress r = new IRunnableWithProgress() {
	    	public void run(IProgressMonitor p) {
    			try {
    				vwPersonGroup.load(p);
	    			p.done();
	            } catch (SQLException e) {
    	            // The monitor is ended before the error is shown; the dialog still opens with
    	            // whatever the view holds.
    	            p.done();
    	            SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
    	        }
	    	}
	    };
	    Operation.run(getShell(), true, r);

	    vwPersonGroup.refresh();

		return panel;
	}

	@Override
	public void okPressed() {
		// try to collect changes from the view
		if(!vwPersonGroup.collect())
			return;

		// save changes
		final boolean[] saved = {false};
		// The one-element array lets the anonymous runnable report success, because it can only
		// capture effectively final locals.
		IRunnableWithProgress r = new IRunnableWithProgress() {
	    	public void run(IProgressMonitor p) {
    			try {
   					vwPersonGroup.save(p);
   					// Set only after save returns without throwing, so an SQLException leaves it
   					// false.
   					saved[0] = true;
	    			p.done();
    	        } catch (SQLException e) {
    	            p.done();
    	            SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save"));
    	        }
	    	}
	    };
	    Operation.run(getShell(), true, r);
	    // After a failed save the error has already been reported, and returning here skips
	    // super.okPressed so the dialog stays open.
	    if (!saved[0]) return;
	    
    	super.okPressed();
	}
}
