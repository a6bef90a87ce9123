/*
 * Hosts VSetValidityPeriodAddress in an OK/Cancel dialog with a minimum size of 300 by 120. OK
 * lets the view gather and check its input first, and the dialog closes only when collect returns
 * true. Callers read the collected values through getView.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VSetValidityPeriodAddress;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSetValidityPeriodAddress extends OKCancelDialog {

    // Size
    private static final int MIN_WIDTH = 300;
    private static final int MIN_HEIGHT = 120;

    // Views
    private VSetValidityPeriodAddress vwAddressValidity;


    public DlgSetValidityPeriodAddress(Shell parentShell) {
        super(parentShell);
    }

//------------------------------------------------

    public VSetValidityPeriodAddress getView() { return vwAddressValidity; }

    @Override
    public Control createContents(final Composite parent) {
        // The title and minimum size are set after super.createContents, when the shell's contents
        // already exist.
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgSetValidityPeriodAddress"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        vwAddressValidity = new VSetValidityPeriodAddress(panel);
        vwAddressValidity.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }

    /**
     * super.okPressed is not called here, so when collect returns false the dialog stays open and
     * the user can correct the input.
     */
    @Override
    protected void okPressed() {
        // close only when the view could collect its values
        if (vwAddressValidity.collect())
            close();
    }
}
