package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSavePerson;
import eelk.koguja.app.seq.SeqReportPersonDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VPersonEdit;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonDuplicateCheckService;
import eelk.koguja.lib.service.ServiceResult;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog where user can edit person details. Dialog can act both in Add and Edit mode.
 *
 */
public class DlgPersonEdit extends DlgEdit {
	// Service for checking duplicate persons
    private static final PersonDuplicateCheckService personDuplicateCheckService = new PersonDuplicateCheckService();

    // logging
    private static final Logger logger = LogManager.getLogger(DlgPersonEdit.class);

	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 610, MIN_HEIGHT = 640;

    /** Settings for saving/re-opening UI at last known position/size. */
    private static final String PERSON_EDIT_WIDTH = "person_edit.width", PERSON_EDIT_HEIGHT = "person_edit.height",
    		PERSON_EDIT_X = "person_edit.x", PERSON_EDIT_Y = "person_edit.y";

    // flag whether loading/saving succeeded
    private boolean loadSucceeded, saveSucceeded;

    // save sequence
	private SeqCanSavePerson   seqCanSavePerson;

	// view for editing person details
	private VPersonEdit vwPersonEdit;

	/**
	 * Creates dialog for adding or modifying person.
	 *
	 * @param parentShell Parent shell.
	 */
	public DlgPersonEdit(Shell parentShell) {
        super(parentShell);
    }

	/**
	 * Creates dialog for adding or modifying person.
	 *
	 * @param parent Parent shell provider.
	 */
	public DlgPersonEdit(IShellProvider parent) {
        super(parent);
    }

    @Override
	public int open() {
		// create() has to run before load(), because load() uses getView(), which stays null until
		// createDialogArea has run.
		if(getView() == null || getView().isDisposed()) {
			// make sure dialog has been created before calling Superclass.open()
			create();
		}
		// When loading fails the dialog is never shown, and the caller gets CANCEL_ID.
		return load() ? super.open() : IDialogConstants.CANCEL_ID;
	}

    /**
     * Opens dialog for editing a person.
     *
     * @param person Person to edit.
     * @return Dialog return code, cancel if loading failed.
     */
    public int open(DomPerson person) {
		if(getView() == null || getView().isDisposed()) {
			// make sure dialog has been created before calling Superclass.open()
			create();
		}
		// A null person leaves the person already held by the view in place.
		if(person != null) {
			// set person for edition
			getView().setPerson(person);
		}
		return load() ? super.open() : IDialogConstants.CANCEL_ID;
	}

	/**
	 * Returns reference to the view handling the person edition.
	 *
	 * @return View for editing person details.
	 */
	public VPersonEdit getView() {
		return vwPersonEdit;
	}

	@Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		IPreferenceStore store = Preferences.getStore();
		// Saved size and position are applied only when both keys of a pair exist, and after the
		// minimum size is set. The values come from savePreferences.
		if(store.contains(PERSON_EDIT_WIDTH) && store.contains(PERSON_EDIT_HEIGHT))
			getShell().setSize(store.getInt(PERSON_EDIT_WIDTH), store.getInt(PERSON_EDIT_HEIGHT));
		if(store.contains(PERSON_EDIT_X) && store.contains(PERSON_EDIT_Y))
			getShell().setLocation(store.getInt(PERSON_EDIT_X), store.getInt(PERSON_EDIT_Y));
        return panel;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        vwPersonEdit = new VPersonEdit(parent);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        vwPersonEdit.setLayoutData(gridData);
        return parent;
    }

    @Override
	protected void createButtonsForButtonBar(Composite parent) {
    	// save button
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
    	// report button
		createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgPersonEdit.btnReport"), false);
    	// cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}

    @Override
	protected void savePreferences() {
    	super.savePreferences();

    	// save size and location
		IPreferenceStore store = Preferences.getStore();
		store.setValue(PERSON_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(PERSON_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(PERSON_EDIT_X, getShell().getLocation().x);
		store.setValue(PERSON_EDIT_Y, getShell().getLocation().y);
	}

    @Override
	protected void buttonPressed(int buttonId) {
    	// The report branch runs after the superclass has handled the button.
    	super.buttonPressed(buttonId);
    	// Report only proceeds when collect() succeeds. A new person, or a changed existing one,
    	// is saved first after confirmation. An unchanged person closes the dialog without saving.
    	if(buttonId == IDialogConstants.YES_ID && vwPersonEdit.collect()) {
    		boolean nochanges = false;
    		if(vwPersonEdit.getMode().equals(ISave.SaveMode.SaveAdd) ||
    				(vwPersonEdit.getMode().equals(ISave.SaveMode.SaveUpdate) &&
    				vwPersonEdit.hasChanged())) {
	    		// ask for confirmation from user
	    		if(GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save"))
	    			okPressed();
    		}
    		else {
    			// nothing to save, call super
    			super.okPressed();
    			nochanges = true;
    		}
    		// The report runs only after a successful save or when there was nothing to save.
    		if(saveSucceeded || nochanges) {
	    		// create list with person
	    		List<Result> results = new ArrayList<Result>();
	        	// The report covers exactly this one person.
	        	results.add(new PersonResult(getView().getPerson(), null));
	    		// report person details
	    		Sequence.execSequence(new SeqReportPersonDetails(DlgMain.instance().getShell(), results, false));
    		}
    	}
    }

	/**
     * When 'OK' button is pressed, first collect data into DomPerson object, then do validations.
     * Next ask user for comment (only if person has changed, not in case of adding new person),
     * finally if no problem encountered, save record.
     */
    @Override
	protected void okPressed() {
    	// try to collect changes from UI into DomPerson object
    	if(vwPersonEdit.collect()) {
    		// collection successful 

    		// ask comment if DlgPersonEdit used to update person
        	DlgComment dlg = new DlgComment(this);
        	// Only an update with changes asks for a comment. A cancelled comment stops the save.
        	// An update without changes still goes on to the duplicate check and save.
        	boolean save = true;

        	if(vwPersonEdit.getMode().equals(ISave.SaveMode.SaveAdd)) {
        		save = true;
        	}
        	else if(vwPersonEdit.getMode().equals(ISave.SaveMode.SaveUpdate) &&
        			vwPersonEdit.hasChanged()) {
        		// changes exist, ask user for comment
        		if (dlg.open() == IDialogConstants.OK_ID) {
        			// comment received
        			vwPersonEdit.getPerson().setModifiedComment(dlg.getCommentText());
        			save = true;
        		}
        		else {
        			// comment dialog cancelled
        			save = false;
        		}
        	}

        	if(save) {
        		// Check for potential duplicate persons
        		ServiceResult<List<String>> duplicatesResult = personDuplicateCheckService
        				.findDuplicateCongregations(vwPersonEdit.getPerson().getFirstName(), vwPersonEdit.getPerson().
        						getLastName(), vwPersonEdit.getPerson().getBirthDate(), vwPersonEdit.getPerson().getId());

        		// Handle duplicate list or error
        		if (duplicatesResult.isFailure()) {
        			// If the duplicate check itself fails, nothing is saved and the dialog stays
        			// open.
        			ServiceErrorPresenter.show(duplicatesResult.getError(), logger, "Save");
        			save = false;
        		} else {
        			List<String> personsCongregations = duplicatesResult.getValue();
        			// An empty list means no duplicates, so the save goes ahead without asking.
        			// Each congregation adds one line, e.g. "\nX: Mari Tamm, <birth date>,
        			// <code>".
        			if (personsCongregations.size() > 0) {
        				StringBuilder congregations = new StringBuilder();
        				for (int i = 0; i < personsCongregations.size(); i++) {
        					congregations.append("\n").append(personsCongregations.get(i)).append(": ")
        							.append(vwPersonEdit.getPerson().getFirstName()).append(" ")
									.append(vwPersonEdit.getPerson().getLastName()).append(", ")
									.append(vwPersonEdit.getPerson().getBirthDate()).append(", ")
									.append(vwPersonEdit.getPerson().getCode());
				 		}
	 					// When the user declines, the dialog stays open with the edits intact.
	 					if(!GuiUtil.confirmationDialog(getShell(), "Err.VPersonEdit.DuplicatesFound",
	 							congregations.toString()))
	 						// user decided not to save changes
	 						save = false;
        			}
        		}
        	}

        	// if deemed that record should be saved
        	if(save) {
        		// The dialog closes only when save() returns true. A failed save keeps the user's
        		// edits on screen.
        		if (save())
        			super.okPressed();
        	}
    	}
    }

    @Override
    protected void cancelPressed() {
    	super.cancelPressed();
    }

    /**
     * Loads data to the dialog.
     *
     * @return True if load succeeded, false otherwise.
     */
    private boolean load() {
		// Both error paths report the problem and clear loadSucceeded. open() reads that flag to
		// decide whether to show the dialog.
		IRunnableWithProgress loadPerson = new IRunnableWithProgress() {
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
		Operation.run(getShell(), true, loadPerson);
		// Refresh runs whether or not the load succeeded.
		getView().refresh();

		return loadSucceeded;
    }

    /**
     * Saves person data to database.
     *
     * @return True when database update was completed without errors, false otherwise.
     */
    private boolean save() {
    	// before saving check whether changes to person can be saved in case of modifying person
    	if(getView().getMode() == ISave.SaveMode.SaveUpdate) {
    		// Created lazily on the first update and reused for later saves from this dialog.
    		if(seqCanSavePerson == null)
    			seqCanSavePerson   = new SeqCanSavePerson(getShell());
    		// set objects to check
    		seqCanSavePerson.setObject(getView().getPerson());
    		// now run sequence to find out if any objects depending on person would be modified
    		Sequence.execSequence(seqCanSavePerson);
    		// Checked only in update mode. Skip returns true, so the dialog closes without
    		// writing. Any other action besides Save returns false and keeps the dialog open.
    		SeqCanSave.SaveAction saveAction = seqCanSavePerson.getSaveAction();
			if(saveAction != SeqCanSave.SaveAction.Save) {
				// not saving; skipping counts as success
				return (saveAction == SeqCanSave.SaveAction.Skip);
			}
    	}

    	IRunnableWithProgress savePerson = new IRunnableWithProgress() {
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
		// saveSucceeded is read right after Operation.run returns, so the runnable must have set
		// it by then.
		Operation.run(getShell(), true, savePerson);

        return saveSucceeded;
    }
}
