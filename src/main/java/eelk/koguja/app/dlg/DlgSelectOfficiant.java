/*
 * Wraps VSelectOfficiant in an OK/Cancel dialog with a minimum size of 500 by 350 and no margins
 * around the view. close checks whether the view recorded a double-click selection, and if so
 * forces the return code to Window.OK. A double-click therefore counts as a confirmed choice even
 * when the dialog is closed without pressing OK. Callers reach the view and its selection through
 * getSelectOfficiantsView.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VSelectOfficiant;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectOfficiant extends OKCancelDialog {

    private static final int MIN_WIDTH = 500;
    private static final int MIN_HEIGHT = 350;


    private VSelectOfficiant vwSelectOfficiant;


    public DlgSelectOfficiant(Shell parentShell) {
        super(parentShell);
    }

    public DlgSelectOfficiant(IShellProvider parent) {
        super(parent);
    }

//-------------------------------------
// Override Dialog
//-------------------------------------

    @Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);

        getShell().setText(Resources.getString("DlgSelectOfficiant"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    @Override
    public boolean close() {
        // setReturnCode must run before super.close, which closes the window while the code is
        // still set.
        if (vwSelectOfficiant.wasDblClickSelect())
            setReturnCode(Window.OK);
        return super.close();
    }

    /**
     * This returns null until createDialogArea has run.
     */
    public VSelectOfficiant getSelectOfficiantsView() { return vwSelectOfficiant; }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        // No margins
        GridLayout layout = ((GridLayout)panel.getLayout());
        // The cast assumes the panel from super uses a GridLayout, and any other layout would
        // throw ClassCastException. One column with zero margins lets the view fill the panel edge
        // to edge.
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;


        vwSelectOfficiant = new VSelectOfficiant(panel);
        vwSelectOfficiant.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }
}
