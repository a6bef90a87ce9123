package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * OKCancelDialog
 *
 */
public class OKCancelDialog extends Dialog {
	
	/**
	 * Konstruktor. 
	 * Vormi sulgedes vajutatakse OK, Cancel või Exit
	 * @param parentShell - mittemodaalse vormi korral null
	 */
	public OKCancelDialog(Shell parentShell) {
		// Given a Shell, the dialog is modeless. setShellStyle replaces the default style
		// entirely.
		super(parentShell);

		// Muudame vaikimisi vormi stiili
		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.RESIZE);        
	}
	
	/**
	 * Konstruktor. Vormi sulgedes vajutatakse OK, Cancel või Exit
	 * @param parent
	 */
	public OKCancelDialog(IShellProvider parent) {		
		// Given a shell provider, the dialog is application modal.
		super(parent);

		// Muudame vaikimisi vormi stiili
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);        
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(Composite parent) {		
		// Buttons exist only once super.createContents returns. getButton gives null for a button
		// that was not created.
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
		
		return panel;		
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// Runs on every close, Cancel and the close box included, before the widgets are disposed.
		savePreferences();
		
		return super.close();
	}

	/** 
	 * Save Preferences
	 */
	protected void savePreferences() {}
}
