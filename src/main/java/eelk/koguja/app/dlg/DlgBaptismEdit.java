package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveBaptism;
import eelk.koguja.app.seq.SeqReportBaptismDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VBaptismEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.BaptismResult;
import eelk.koguja.lib.search.Result;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing event of baptism.
 * Depends heavily on VBaptismEdit
 * for editing the baptism object. 
 */
public class DlgBaptismEdit extends DlgEdit
{
	/** Logger variable */
	private static final Logger  logger  = LogManager.getLogger(DlgBaptismEdit.class);
	/** Minimal width and height */
	private static final int     MIN_WIDTH  = 730;
	/**
	 * Minimum shell size. Sizes and positions restored from preferences are applied after it.
	 */
	private static final int     MIN_HEIGHT = 760;
	
	/** Window size preference key */
	private static final String BAPTISM_EDIT_WIDTH = "baptism_edit.width";
	/**
	 * These size and position keys are written in savePreferences and read in createContents. Each
	 * pair is applied only when both keys exist.
	 */
	private static final String BAPTISM_EDIT_HEIGHT = "baptism_edit.height";

	/** Window coordinates preference key */
	private static final String BAPTISM_EDIT_X = "baptism_edit.x";
	private static final String BAPTISM_EDIT_Y = "baptism_edit.y";

	/**
	 * These flags are set inside the progress runnables and read after Operation.run returns.
	 */
	private boolean loadSucceeded;
	
	private boolean saveSucceeded;
	
	private SeqCanSaveBaptism seqCanSaveBaptism;
	
	/** Dialog's view */
	private VBaptismEdit vwBaptismEdit;

	/**
	 * Constructs the baptism data entry dialog.
	 * 
	 * @param parentShell
	 *            the shell provider for this dialog.
	 */
	public DlgBaptismEdit(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Constructs the baptism data entry dialog.
	 * 
	 * @param modalParent
	 *            the shell provider for this dialog.
	 */
	public DlgBaptismEdit(IShellProvider modalParent)
	{
		super(modalParent);
	}
	
	/**
	 * Returns the reference to the panel holding the UI controls of this dialog.  
	 * 
	 * @return the reference to the panel holding the UI controls of this dialog.  
	 */
	public VBaptismEdit getView()
	{
		return vwBaptismEdit;
	}
	
	@Override
	public int open()
	{
		// The dialog is rebuilt if its view was disposed. If loading fails, the dialog is never
		// shown and CANCEL is returned.
		if (getView() == null || getView().isDisposed()) create();

		return load() ? super.open() : CANCEL;
	}

	@Override
	public Control createContents(Composite parent)
	{
		Composite panel = (Composite) super.createContents(parent);

		getShell().setText(Resources.getString("DlgBaptismEdit"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		IPreferenceStore store = Preferences.getStore();

		if (store.contains(BAPTISM_EDIT_WIDTH)
				&& store.contains(BAPTISM_EDIT_HEIGHT))
		{
			getShell().setSize(store.getInt(BAPTISM_EDIT_WIDTH),
								store.getInt(BAPTISM_EDIT_HEIGHT));
		}

		if (store.contains(BAPTISM_EDIT_X) && store.contains(BAPTISM_EDIT_Y))
		{
			getShell().setLocation(store.getInt(BAPTISM_EDIT_X),
									store.getInt(BAPTISM_EDIT_Y));
		}

		return panel;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite panel = (Composite) super.createDialogArea(parent);
		
		vwBaptismEdit = new VBaptismEdit(panel);
		vwBaptismEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return panel;
	}
	
	/**
	 * Create the button panel for this dialog. Creates Save, Report and Cancel buttons to
	 * perform operations in this dialog.
	 * 
	 * @param parent
	 *            panel on which the buttons are placed into.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		// Report button
		createButton(parent, 2, Resources.getString("DlgBaptismEdit.btnReport"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}
	
	@Override
	protected void savePreferences()
	{
		super.savePreferences();
		
		IPreferenceStore store = Preferences.getStore();

		store.setValue(BAPTISM_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(BAPTISM_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(BAPTISM_EDIT_X, getShell().getLocation().x);
		store.setValue(BAPTISM_EDIT_Y, getShell().getLocation().y);
	}
	
	/**
	 * This method is called when a button is pressed. Method decides what to do
	 * based on button user pressed. Additionally creates report of report button pressed.
	 * 
	 * @param buttonId
	 *            the identifier of the button that was pressed.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		super.buttonPressed(buttonId);  // IDs OK and CANCEL are handled by super class.
		
		// Report first saves or closes the dialog, then reports on the baptism now held in the
		// view.
		if (buttonId == 2) {
			if(vwBaptismEdit.collect()) {
				boolean nochanges = false; 
				
				// && binds before ||, so this means: adding, or updating when a comment is asked.
				// Only these cases confirm and save.
				if (vwBaptismEdit.getMode().equals(ISave.SaveMode.SaveAdd)
					|| vwBaptismEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwBaptismEdit.askCommentOnSave()) {
					
					if(GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) okPressed();
				}else{
					// Otherwise this class's save is skipped, and the report runs as if nothing
					// changed.
					super.okPressed();
					nochanges = true;
				}
				
				if(saveSucceeded || nochanges){
					List<Result> results = new ArrayList<Result>();
					results.add(new BaptismResult(getView().getBaptism()));
					// The report is opened on the main shell because this dialog may already be
					// closed.
					Sequence.execSequence(new SeqReportBaptismDetails(DlgMain.instance().getShell(), results, false));
				}
			}
		}
	}
	
	/** 
	 * OK button is pressed. Saves the data in the view.  
	 */
	@Override
	protected void okPressed()
	{
		if(getView().collect()) {
			DlgComment dlg = new DlgComment(this);
			boolean save = false;
			// Cancelling the comment dialog keeps this dialog open and saves nothing.
			if(getView().askCommentOnSave()){
				if(dlg.open() == OK){
					getView().getBaptism().setModifiedComment(dlg.getCommentText());
					save = true;
				}
			}else save = true;
			
		    if(save){
		    	// The dialog closes only when save() returns true.
		    	if(save()) super.okPressed();
		    }
		}
	}
	
	/**
	* Loads the baptism data into the view.
	*
	* @return true, if loading was successful.
	*/
	private boolean load()
	{
		loadSucceeded = false;
		
		IRunnableWithProgress loadBaptism = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
			{
				try
				{
					// Only SQLException and ObjectNotFound are caught here. Any other failure
					// leaves loadSucceeded false.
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
				catch (ObjectNotFound ex)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					loadSucceeded = false;
				}
			}
		};

		Operation.run(getShell(), true, loadBaptism);
		
		// The view is refreshed whether or not loading succeeded.
		getView().refresh();

		return loadSucceeded;
	}

	private boolean save()
	{
		// Execute sequence verifying that save is possible.
		
		if (getView().getMode() == ISave.SaveMode.SaveUpdate)
		{
			// The check sequence is created once and reused on later saves.
			if(seqCanSaveBaptism == null) seqCanSaveBaptism = new SeqCanSaveBaptism(getShell());
			
			// Data may have changed since it was loaded for editing is view.
			// Let's find out can the save operation proceed.
			
			seqCanSaveBaptism.setObject(getView().getBaptism());
			Sequence.execSequence(seqCanSaveBaptism);
			
			// Save proceeds to writing. Skip returns true without writing, so the dialog can
			// close. Any other action returns false and keeps the dialog open.
			if(seqCanSaveBaptism.getSaveAction() != SeqCanSave.SaveAction.Save)
				return seqCanSaveBaptism.getSaveAction() == SeqCanSave.SaveAction.Skip;
		}
		
		saveSucceeded = false;
		
		IRunnableWithProgress saveBaptism = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
			{
				try
				{
					saveSucceeded = getView().save(p);
				}
				catch (SQLException ex)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
			}
		};

		Operation.run(getShell(), true, saveBaptism);

		return saveSucceeded;
	}
}
