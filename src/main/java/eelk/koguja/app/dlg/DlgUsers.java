/*
 * Shows the user list together with an add, modify and delete button panel, and loads the users
 * when the contents are built. createContents calls createDialogArea itself and then loads the
 * view through a progress-monitored runnable. It then refreshes the view, whether or not loading
 * failed. The view receives the button panel in createDialogArea, and both controls are placed
 * directly on the parent that is passed in.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VAddModDel;
import eelk.koguja.app.view.VUsers;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgUsers extends OKCancelDialog {

    private static final Logger logger = LogManager.getLogger(DlgUsers.class);

    private static final int MIN_WIDTH = 800;
    private static final int MIN_HEIGHT = 500;


    private VUsers vwUsers;


    public DlgUsers(Shell parentShell) {
        super(parentShell);
    }

    public DlgUsers(IShellProvider parent) {
        super(parent);
    }

//-------------------------------------
// Override Dialog
//-------------------------------------

    @Override
    public Control createContents(final Composite parent) {
        // Since super.createContents is not called, this method alone sets the title and the 800
        // by 500 minimum size.
        getShell().setText(Resources.getString("DlgUsers"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // Must come before the runnable, because load and refresh both use the vwUsers field that
        // this call sets.
        createDialogArea(parent);

        // Load users
        IRunnableWithProgress r = new IRunnableWithProgress() {
            // The monitor is closed on success and on SQLException alike, and the error is
            // reported without being rethrown.
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getString("Msg.LoadingUsers"), IProgressMonitor.UNKNOWN);
                try {
                    vwUsers.load(p);
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        // Once this returns, refresh shows whatever the load left in the view, which may be
        // partial or empty after a failure.
        Operation.run(getShell(), true, r);
        vwUsers.refresh();
        return parent;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // Users view
        vwUsers = new VUsers(parent, SWT.NONE);
        vwUsers.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Buttons {Add Modify Delete}
        VAddModDel cmpButtons = new VAddModDel(parent, SWT.NONE);
        // The buttons are created after the view, so they come below it in the parent's layout
        // order, and the view takes them over through this call.
        vwUsers.setButtonsPanel(cmpButtons);

        return parent;
    }
}
