/*
 * Wraps VSelectPerson in an OK/Cancel dialog with a minimum size of 500 by 350, with the view
 * filling a margin-free panel. A double-click selection in the view turns closing the dialog into
 * an OK result. close checks wasDblClickSelect and sets Window.OK before the base class closes the
 * window. Callers read the chosen person through getSelectPersonsView once the dialog has
 * returned.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VSelectPerson;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectPerson extends OKCancelDialog {

    private static final int MIN_WIDTH = 500;
    private static final int MIN_HEIGHT = 350;

    private VSelectPerson vwSelectPerson;


    public DlgSelectPerson(Shell parentShell) {
        super(parentShell);
    }

    public DlgSelectPerson(IShellProvider parentShell) {
        super(parentShell);
    }

//-------------------------------------
// Override  Dialog
//-------------------------------------

    @Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgSelectPerson"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    /**
     * This is null before createDialogArea, so it should be used only after the dialog has been
     * created.
     */
    public VSelectPerson getSelectPersonsView() { return vwSelectPerson; }

    @Override
    public boolean close() {
        // Without this, closing after a double-click would keep whatever return code was already
        // set, and the caller could miss the selection.
        if (vwSelectPerson.wasDblClickSelect())
            setReturnCode(Window.OK);

        return super.close();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        // No margins
        GridLayout layout = ((GridLayout)panel.getLayout());
        // Like the officiant dialog, this relies on the panel from super having a GridLayout.
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        vwSelectPerson = new VSelectPerson(panel);
        vwSelectPerson.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }
}
