package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VCongregations;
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
 * Dialog for browsing congregations.
 * Depends heavily on VCongregations view to show congregations. 
 */
public class DlgCongregations extends OKCancelDialog
{
	/** Logger variable */
	public static final Logger logger = LogManager.getLogger(DlgCongregations.class);
	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 600;
		
	/** Reference to the panel holding the UI. */
	private VCongregations vwCongregations;
	
	/**
	 * Constructs the congregations dialog.
	 * 
	 * @param parentShell
	 *            the shell provider for this dialog.
	 */
	public DlgCongregations(Shell parentShell)
	{
		super(parentShell);
	}
	
	/** Constructs the congregations dialog
	 * @param parent the shell provider for this dialog.
	 */
	public DlgCongregations(IShellProvider parent)
	{
		super(parent);
	}
	
	/**Returns the reference to the panel holding the UI controls of this dialog. 
	 * 
	 *  @return the reference to the panel holding the UI controls of this dialog.
	 */
	public VCongregations getFullView()
	{
		// Null until createContents has run.
		return vwCongregations;
	}
	
	@Override
	public Control createContents(Composite parent)
	{
		getShell().setText(Resources.getString("DlgCongregations"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		// The view is built directly here, because super.createContents is not called in this
		// override.
		createDialogArea(parent);
		
		// Load errors are reported but not rethrown, so the dialog still opens and shows whatever
		// the view holds. done() is called on both paths so the progress task always finishes.
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
			    p.beginTask(Resources.getString("Msg.loadingDeaneries"), IProgressMonitor.UNKNOWN);
					
				try {
					vwCongregations.load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};

		Operation.run(getShell(), true, r);
		
		// Runs after Operation.run returns, so the view is redrawn with the data loaded in the
		// runnable.
		vwCongregations.refresh();

		return parent;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		vwCongregations = new VCongregations(parent, SWT.NONE);
		// The view fills the dialog and grabs any extra space when the dialog is resized. GridData
		// only takes effect if the parent uses a GridLayout.
		vwCongregations.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return parent;
	}
}
