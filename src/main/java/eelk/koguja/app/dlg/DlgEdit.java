package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Edit dialog base class. Subclasses must create the view and call View.load() when required and save.
 */
public abstract class DlgEdit extends OKCancelDialog {
	
	/** Creates new DlgEdit based on parent shell. */
	public DlgEdit(Shell parentShell) {
		super(parentShell);
	}
	/** Creates new DlgEdit based on parent shell provider. */
	public DlgEdit(IShellProvider parent) {
		super(parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		// Buttons exist only after super.createContents, so relabeling must come after this call.
		Composite panel = (Composite) super.createContents(parent);
    	Button btnOK = getButton(IDialogConstants.OK_ID);
    	// getButton gives null when no OK button was created. The label is then left as it is.
    	if (btnOK != null)
    		btnOK.setText(Resources.getGenString("Save")); //$NON-NLS-1$
    	return panel;
	}
}
