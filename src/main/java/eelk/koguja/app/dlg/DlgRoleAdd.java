/*
 * Dialog with a fixed title and minimum size that places a role-add view in its dialog area. The
 * view is held only in a local variable, so this class neither reads values from it nor saves
 * them.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VRoleAdd;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for adding new role to given group.
 *
 */
public class DlgRoleAdd extends OKCancelDialog {
	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 300, MIN_HEIGHT = 150;

	public DlgRoleAdd(Shell parentShell) {
		super(parentShell);
	}

	@Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgRoleAdd"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        return panel;
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		
		// Not stored in a field, so nothing in this class can reach the view after the dialog area
		// is built.
		VRoleAdd vwRoleAdd = new VRoleAdd(panel);
		vwRoleAdd.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return panel;
	}
}
