/*
 * Provides a base JFace dialog whose button bar holds a Details button on the left and the
 * standard OK and Cancel buttons on the right, with labels taken from resources. The constructor
 * chosen sets whether the dialog is modeless or application-modal. Closing calls a savePreferences
 * hook, which does nothing here, so subclasses can store window state.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * OKCancelDetailsDialog
 *
 */
public class OKCancelDetailsDialog extends Dialog {
	
	/**
	 * Konstruktor. 
	 * Vormi sulgedes vajutatakse OK, Cancel või Exit
	 * @param parentShell - mittemodaalse vormi korral null
	 */
	public OKCancelDetailsDialog(Shell parentShell) {
		// Constructed from a Shell, the dialog is modeless. The IShellProvider constructor below
		// makes it application-modal instead.
		super(parentShell);

		// Muudame vaikimisi vormi stiili
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.RESIZE);        
	}
	
	/**
	 * Konstruktor. Vormi sulgedes vajutatakse OK, Cancel või Exit
	 * @param parent
	 */
	public OKCancelDetailsDialog(IShellProvider parent) {		
		super(parent);

		// Muudame vaikimisi vormi stiili
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);        
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(Composite parent) {		
		// Button labels are replaced only after the parent creates the buttons. Each lookup is
		// null-checked because a subclass may create a different set of buttons.
		Composite panel = (Composite) super.createContents(parent);		
				
		// Muudame nuppude teksti
		Button btn = getButton(IDialogConstants.OK_ID);
		if (btn != null) {
			btn.setText(Resources.getGenString("OK"));			
		}

		btn = getButton(IDialogConstants.CANCEL_ID);
		if (btn != null) {
			btn.setText(Resources.getGenString("Cancel"));			
		}
		
		// This replaces the literal "Details" text set in createButtonBar with the resource
		// string.
		btn = getButton(IDialogConstants.DETAILS_ID);
		if (btn != null) {
			btn.setText(Resources.getGenString("Details"));			
		}

		return panel;		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// Called before super.close() so that subclasses can still read the shell's size and
		// location before it is disposed.
		savePreferences();
		
		return super.close();
	}

	/** 
	 * Save Preferences
	 */
	protected void savePreferences() {}
	
	/**
	 * Loob nuppude paneeli, kuhu lisatakse Details nupp
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		// The outer bar has three grid columns, fills the width and sits at the bottom. The
		// Details button is added first so it takes the leftmost cell.
		Composite buttonBar = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		buttonBar.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		buttonBar.setLayoutData(data);
		buttonBar.setFont(parent.getFont());
		
		createButton(buttonBar, IDialogConstants.DETAILS_ID, "Details", false);
		
		// The parent's standard bar, with OK and Cancel, is nested inside this one and pushed to
		// the right edge.
		Control buttonControl = super.createButtonBar(buttonBar);
		buttonControl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		return buttonBar;
	}
}
