/*
 * Edits one wedding record in a resizable dialog whose input widgets come from a VWeddingEdit
 * view. open() builds the widgets if needed and loads the data under a progress operation, and it
 * shows the dialog only if the load succeeded. Save runs an optional comment prompt and, for
 * updates, a SeqCanSaveWedding check before the view writes the record. The Report button saves or
 * skips the save as needed and then runs a wedding details report. Size and location are kept in
 * the preference store between sessions.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveWedding;
import eelk.koguja.app.seq.SeqReportWeddingDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VWeddingEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.WeddingResult;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgWeddingEdit extends DlgEdit {
	private static final Logger logger = LogManager.getLogger(DlgWeddingEdit.class);

	/**
	 * Floor for the shell size, applied before any stored size is restored.
	 */
	private static final int MIN_WIDTH = 730;
    private static final int MIN_HEIGHT = 760;
	/**
	 * Preference keys that createContents reads and savePreferences writes, so the dialog reopens
	 * at its last size and position.
	 */
	private static final String WEDDING_EDIT_WIDTH = "wedding_edit.width";
	private static final String WEDDING_EDIT_HEIGHT = "wedding_edit.height";
	private static final String WEDDING_EDIT_X = "wedding_edit.x";
	private static final String WEDDING_EDIT_Y = "wedding_edit.y";
		
	/**
	 * These are fields, not locals, because the anonymous runnables in load and save assign them,
	 * and Java lets an inner class change only fields.
	 */
	private boolean loadSucceeded;
	private boolean saveSucceeded;
	
	/**
	 * Created on the first update save and reused by later saves from the same dialog.
	 */
	private SeqCanSaveWedding seqCanSaveWedding;
	
    private VWeddingEdit vwWeddingEdit;

	/**
	 * Konstruktor
	 * @param parentShell
	 */
	public DlgWeddingEdit(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * Konstruktor
	 * @param modalParent
	 */
	public DlgWeddingEdit(IShellProvider modalParent) {
		super(modalParent);
	}
	
	/**
	 * Get VWeddingEdit
	 * @return
	 */
	public VWeddingEdit getView() {
		return vwWeddingEdit;
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#open()
     */
    public int open() {
    	// Widgets are rebuilt when they were never created or were disposed by an earlier close,
    	// so one instance can be opened again.
    	if (getView() == null || getView().isDisposed()) {
    		create();
    	}
    	// A failed load returns CANCEL without showing the dialog.
    	return load() ? super.open() : Window.CANCEL;
    }			

    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(Composite parent) {		
		Composite panel = (Composite) super.createContents(parent);		
		
		// Set title
		getShell().setText(Resources.getString("DlgWeddingEdit"));
		
		// Set minimum size 
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        
        // Restore size and location
        IPreferenceStore store = Preferences.getStore();
        // Size is restored only when both width and height are stored, and location only when both
        // x and y are, so a half-written pair is ignored.
        if (store.contains(WEDDING_EDIT_WIDTH) && store.contains(WEDDING_EDIT_HEIGHT)) {
        	getShell().setSize(store.getInt(WEDDING_EDIT_WIDTH), store.getInt(WEDDING_EDIT_HEIGHT));
        }
        if (store.contains(WEDDING_EDIT_X) && store.contains(WEDDING_EDIT_Y)) {
        	getShell().setLocation(store.getInt(WEDDING_EDIT_X), store.getInt(WEDDING_EDIT_Y));
        }
        
		return panel;		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {		
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgWeddingEdit.btnReport"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);		
	}
	
    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		
		vwWeddingEdit = new VWeddingEdit(panel);
		vwWeddingEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		
		return panel;
	}
	
    /** 
     * Save Preferences
     */
    protected void savePreferences() {
    	super.savePreferences();
    	
    	IPreferenceStore store = Preferences.getStore();
    	// Written while the shell still exists.
    	store.setValue(WEDDING_EDIT_WIDTH, getShell().getSize().x);
    	store.setValue(WEDDING_EDIT_HEIGHT, getShell().getSize().y);
    	store.setValue(WEDDING_EDIT_X, getShell().getLocation().x);
    	store.setValue(WEDDING_EDIT_Y, getShell().getLocation().y);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		
		// Report button: collect() must accept the form input before anything is saved or
		// reported.
		if (buttonId == IDialogConstants.YES_ID && vwWeddingEdit.collect()) {					    
		    boolean nochanges = false;
		    
			// New records, and updates that need a modification comment, go through the confirmed
			// save path. Any other state closes the dialog without saving.
			if (vwWeddingEdit.getMode().equals(ISave.SaveMode.SaveAdd)
					|| (vwWeddingEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwWeddingEdit.askCommentOnSave())) {
				if (GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) {
					okPressed(); // asks for comment if needed, saves and closes the dialog
				}
			}
			else {
				super.okPressed(); // nothing to save, closes the dialog
				nochanges = true;
			}
			
			// For example, if the user confirms an add and the save succeeds, the report runs for
			// the view's wedding. If the user cancels the confirmation, okPressed is not called,
			// and the report depends on saveSucceeded from earlier.
			if (saveSucceeded || nochanges) {
				List<Result> results = new ArrayList<>();
				results.add(new WeddingResult(getView().getWedding()));
			    Sequence.execSequence(new SeqReportWeddingDetails(DlgMain.instance().getShell(), results, false));
			}
		}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
	protected void okPressed() {
		if (getView().collect()) {			
		    boolean save = false;
		    // If the comment dialog is not confirmed, save stays false and this dialog stays open.
		    DlgComment dlg = new DlgComment(this);
		    
			if (getView().askCommentOnSave()) {				
				if (dlg.open() == IDialogConstants.OK_ID) {
					getView().getWedding().setModifiedComment(dlg.getCommentText());
					save = true;
				}
			}
			else {
				save = true;
			}
			
			// The dialog closes only after save() returns true.
			if (save && save()) {
				super.okPressed();
			}
		}
	}
	
	/**
	 * Load data
	 * @return
	 */
	private boolean load() {
		// Reset first so that a run that ends without reaching the assignment counts as a failure.
		loadSucceeded = false;

		IRunnableWithProgress loadWedding = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					getView().load(monitor);
					loadSucceeded = true;
				}
				catch (SQLException ex) {
					// Each failure closes the progress monitor before the error is reported
					// through the shared exception handler.
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					loadSucceeded = false;
				}
				catch (ObjectNotFound ex) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					loadSucceeded = false;
				}
			}
		};		
		Operation.run(getShell(), true, loadWedding);
		
		// The view is refreshed only with data that loaded completely.
		if (loadSucceeded) {
			getView().refresh();
		}
		
		return loadSucceeded;
	}
	
	/**
	 * Check and save data
	 * @return
	 */
	private boolean save() {
		// Check wedding
		if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
			// Only updates are checked. New records go straight to the save.
			if (seqCanSaveWedding == null) {
				seqCanSaveWedding = new SeqCanSaveWedding(getShell());
			}
			
			seqCanSaveWedding.setObject(getView().getWedding());			
			Sequence.execSequence(seqCanSaveWedding);
			
			// Any action other than Save stops the write: Skip returns true so the caller closes
			// the dialog, and any other action returns false so it stays open.
			if (seqCanSaveWedding.getSaveAction() != SeqCanSave.SaveAction.Save) {
				return seqCanSaveWedding.getSaveAction() == SeqCanSave.SaveAction.Skip;
			}
		}
		
		// Save wedding
		saveSucceeded = false;
		
		IRunnableWithProgress saveWedding = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// The view's own save result decides success, and an SQLException counts as
					// failure.
					saveSucceeded = getView().save(monitor);
				}
				catch (SQLException ex) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
			}
		};		
		Operation.run(getShell(), true, saveWedding);
		
		return saveSucceeded;
	}
}
