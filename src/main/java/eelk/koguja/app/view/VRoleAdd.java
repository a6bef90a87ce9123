/*
 * Shows a two-column row with a caption label and a bordered text field that stretches
 * horizontally, for entering a role.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * input for adding a role
 */
public class VRoleAdd extends View {	
	

	public VRoleAdd(Composite parent) {		
		super(parent);				
	}

	public VRoleAdd(Composite parent, int style) {
		super(parent, style);		
	}
	
	@Override
	protected void initControls() {		
		this.setLayout(new GridLayout(2, false));
		
		Label lblRole = new Label(this, SWT.NONE);
		lblRole.setText(Resources.getString("VRoleAdd.lblRole"));
		
		// The field is held only in a local variable, so nothing in this class reads its text
		// later.
		Text txtRole = new Text(this, SWT.BORDER);
		txtRole.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}	
}
