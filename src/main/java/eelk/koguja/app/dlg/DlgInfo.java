/*
 * Information dialog that places a VInfo view in an OK dialog and titles the shell with the
 * project-name resource. A selection event from its OK button while no user is logged in sets
 * dialogCode to 22 and closes the dialog. Callers read dialogCode after the dialog returns.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VInfo;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Info dialog.
 */
public class DlgInfo extends eelk.koguja.app.dlg.OKDialog implements DisposeListener, SelectionListener {

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 300;

    /**
     * Public result code for the caller: it starts at 0, and widgetSelected sets it to 22.
     */
    public int dialogCode = 0;

    VInfo vwInfo;

    /**
     * Constructor using ShellProvider parent.
     * 
     * @param parent
     *            shell provider
     */
    public DlgInfo(final IShellProvider parent) {
        super(parent);
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {

    }

    @Override
    public Control createContents(Composite parent) {
        // The superclass's return value is ignored and the parent is returned instead.
        super.createContents(parent);

        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        getShell().setText(Resources.getGenString("ProjectName"));

        return parent;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite panel = (Composite) super.createDialogArea(parent);

        vwInfo = new VInfo(panel);
        // The dialog listens for the view's disposal; its handler takes no action.
        vwInfo.addDisposeListener(this);
        vwInfo.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only events whose source is the OK button count. When a user is logged in, nothing
        // happens here.
        if (e.getSource() == getButton(IDialogConstants.OK_ID)) {
            boolean isLoggedIn = Configuration.isLoggedIn();

            if (!isLoggedIn) {
                dialogCode = 22;
                close();
            }
        }
    }
}
