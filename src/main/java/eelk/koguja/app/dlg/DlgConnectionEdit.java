package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VConnectionEdit;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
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
 * Dialog for editing connection settings for the database.
 * Depends heavily on VConnectionEdit view. 
 */
public class DlgConnectionEdit extends OKCancelDialog
{
	/** Logger variable */
	private static final Logger  logger  = LogManager.getLogger(DlgConnectionEdit.class);
	private static final int     MIN_WIDTH  = 342;
	private static final int     MIN_HEIGHT = 243;

	private boolean saveSucceeded;
	
	private boolean loadSucceeded;

	/** Reference to the panel holding the UI. */
	private VConnectionEdit vwConnectionEdit;
	
	
	public DlgConnectionEdit(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Constructs the connection settings dialog.
	 * 
	 * @param provider
	 *            the shell provider for this dialog.
	 */
	public DlgConnectionEdit(IShellProvider provider)
	{
		super(provider);
	}
	
	/**
	 * Returns the reference to the panel holding the UI controls of this dialog. 
	 * 
	 * @return the reference to the panel holding the UI controls of this dialog. 
	 */
	public VConnectionEdit getView()
	{
		return vwConnectionEdit;
	}
	
	@Override
	public int open()
	{
		// Loads first. When loading fails the dialog is not shown and CANCEL is returned.
		return load() ? super.open() : CANCEL;
	}
	
	@Override
	public Control createContents(Composite parent)
	{
		Composite panel = (Composite) super.createContents(parent);

		getShell().setText(Resources.getString("DlgEditConnection"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		return panel;
	}
	
	/**
	 * Creates the UI for the dialog. This dialog has one object UI control
	 * assigned: the view.
	 * 
	 * @param parent
	 *            panel on which the UI objects are placed into.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite panel = (Composite) super.createDialogArea(parent);

		vwConnectionEdit = new VConnectionEdit(panel);
		vwConnectionEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return panel;
	}
	
	/** OK button is pressed. Saves the data in the view.  */
	@Override
	protected void okPressed()
	{
		//Validate user input
		if (!getView().collect()) return;
		 
		IRunnableWithProgress run = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
			{
				try
				{
					// The total work is UNKNOWN, so the monitor shows indeterminate progress.
					p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
					
					getView().save(p);
					p.done();
					saveSucceeded = true;
				}
				catch (SQLException ex)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
			}
		};

		Operation.run(getShell(), true, run);

		// Only a successful save closes the dialog. After an error the dialog stays open with the
		// entered values.
		if (saveSucceeded) super.okPressed();
	}

	/**
	 * Creates the dialog if needed and loads the connection settings into the view.
	 * 
	 * @return true, if loading was successful.
	 */
	private boolean load()
	{
		// The view must exist before loading into it. A disposed view means the previous shell was
		// closed, so the widgets are rebuilt.
		if (getView() == null || getView().isDisposed()) create();

		IRunnableWithProgress run = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
			{
				try
				{
					getView().load(p);
					p.done();
					loadSucceeded = true;
				}
				catch (Exception ex)
				{
					p.done();
					// Any exception from loading is reported with the ObjectNotFound message, not
					// only a missing object.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					loadSucceeded = false;
				}
			}
		};

		Operation.run(getShell(), true, run);
		
		// The view is refreshed only after a successful load.
		if (loadSucceeded) getView().refresh();
		return loadSucceeded;
	}
}
