/*
 * Provides an abstract icon-and-message dialog with OK and Cancel buttons labelled from resources.
 * createDialogArea places an image label before the parent's area is added, and getImage returns
 * null unless a subclass supplies an icon.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * OkCancelIconDialog
 *
 */
public abstract class OKCancelIconDialog extends IconAndMessageDialog {		

	public OKCancelIconDialog(Shell parentShell) {
		super(parentShell);
	}
	
    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(Composite parent) {
		// Assumes both the OK and the Cancel button exist, since neither lookup is null-checked.
		Composite panel = (Composite) super.createContents(parent);
		
		Button btn = getButton(IDialogConstants.OK_ID);
		btn.setText(Resources.getGenString("OK"));
		
		btn = getButton(IDialogConstants.CANCEL_ID);
		btn.setText(Resources.getGenString("Cancel"));
		
		return panel;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// image
		imageLabel = new Label(parent, SWT.NONE);
		// The label is aligned to the top of its cell, so the icon stays at the top beside a tall
		// message area.
		GridData imagedata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);		
		imageLabel.setLayoutData(imagedata);
		imageLabel.setImage(getImage());
		
		return super.createDialogArea(parent);
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	public Image getImage() {
		// Subclasses override this method to show an icon. Here it returns null, so the label
		// shows no image.
		return null;
	}
}
