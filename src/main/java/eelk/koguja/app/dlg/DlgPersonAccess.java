package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VPersonAccess;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to list Authorizations for a PersonObject.
 */

public class DlgPersonAccess extends OKCancelDialog {
    private static final Logger logger = LogManager.getLogger(DlgPersonAccess.class);

    /**
     * Minimum width of the dialog.
     */
    private static final int MIN_WIDTH = 350;

    /**
     * Minimum height of the dialog.
     */
    private static final int MIN_HEIGHT = 500;

    /**
     * VPersonAccess Control.
     */
    private VPersonAccess vwPersonAccess;

    /**
     * Person ID.
     */
    private final int personId;

    /**
     * Standard Ctor.
     *
     * @param parentShell Parent Shell
     * @param personId    Person Id
     */

    public DlgPersonAccess(Shell parentShell, int personId) {
        super(parentShell);
        this.personId = personId;
    }

    /**
     * Ctor used by Action.
     *
     * @param parent   Parent Shell Provider
     * @param personId Person Id
     */

    public DlgPersonAccess(IShellProvider parent, int personId) {
        super(parent);
        this.personId = personId;
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent Parent Composite
     * @return Control (Parent Composite)
     */

    @Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgPersonAccess"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        return panel;
    }

    /**
     * Create dialog area.
     *
     * @param parent Parent Composite
     * @return Control (Parent Composite)
     */

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        // set view layout
        GridLayout layout = (GridLayout) panel.getLayout();
        // The cast above relies on the dialog area using a GridLayout. One column with no margins
        // lets the view fill the whole area.
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // output person access group view
        vwPersonAccess = new VPersonAccess(panel);
        vwPersonAccess.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        // set person object id
        vwPersonAccess.setObjectID(personId);
        // load constraint data.
        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) {
                try {
                    // Both a database error and a missing object are shown as a load error. The
                    // dialog still opens afterwards.
                    vwPersonAccess.load(p);
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
                catch (ObjectNotFound e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        Operation.run(getShell(), true, r);
        // This runs even after a failed load, so the view shows whatever it already holds.
        vwPersonAccess.refresh();
        // return parent composite
        return panel;
    }

    /**
     * User wants to persist data. Therefore, collect and save, then run base class OK.
     * If collecting the data fails, the dialog stays open.
     */

    @Override
    public void okPressed() {
        // collect data from view
        if (!vwPersonAccess.collect()) return;
        // The flag stays false if save throws. The dialog then stays open with the collected
        // edits.
        final boolean[] saved = {false};
        //  run in sync mode with progress indicator
        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) {
                try {
                    vwPersonAccess.save(p);
                    // This is set only after save returns without an exception.
                    saved[0] = true;
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save"));
                }
            }
        };
        // run
        Operation.run(getShell(), true, r);
        if (!saved[0]) return;
        // Reached only after a successful save. Only then does the base class close the dialog.
        super.okPressed();
    }
}
