/*
 * Dialog for creating a group from the input in a VGroupAdd view. The OK button is enabled only
 * while the view reports its mandatory fields as filled. This is checked after create() and again
 * on each group-type selection and name-text change. OK creates the group through
 * GroupMaintenanceService under a progress operation, reloads the congregation's groups through
 * GroupReadService, and passes the new list to the main window on the UI thread. The dialog closes
 * only if both service calls succeed.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VGroupAdd;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.service.GroupMaintenanceService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Group Add dialog.
 */
public class DlgGroupAdd extends eelk.koguja.app.dlg.OKCancelDialog implements SelectionListener, ModifyListener {
    private static final Logger logger = LogManager.getLogger(DlgGroupAdd.class);

    /**
     * Each dialog instance gets its own service objects.
     */
    private final GroupReadService groupReadService = new GroupReadService();
    private final GroupMaintenanceService groupMaintenanceService = new GroupMaintenanceService();

    private static final int MIN_WIDTH = 300;
    private static final int MIN_HEIGHT = 150;

    private VGroupAdd vwGroupAdd;

    /**
     * Constructor using shell parent.
     * 
     * @param parent
     *            shell
     */
    public DlgGroupAdd(final Shell parent) {
        super(parent);
    }

    /**
     * Constructor using ShellProvider parent.
     *
     * @param parent
     *            shell provider
     */
    public DlgGroupAdd(final IShellProvider parent) {
        super(parent);
    }

    @Override
    public Control createContents(Composite parent) {
        final Composite panel = (Composite) super.createContents(parent);

        getShell().setText(Resources.getString("DlgGroupAdd"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // Fills the view's data under a progress operation. A load error is reported, but the
        // dialog is still built and opened.
        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getString("Msg.LoadingGroupNames"), IProgressMonitor.UNKNOWN);

                try {
                    vwGroupAdd.load(monitor);

                    monitor.done();
                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        Operation.run(getShell(), true, r);

        // The refresh runs whether or not the load succeeded.
        vwGroupAdd.refresh();

        return panel;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite panel = (Composite) super.createDialogArea(parent);

        vwGroupAdd = new VGroupAdd(panel);
        vwGroupAdd.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Each selection or text change re-runs checkMandatory so the OK button follows the input.
        vwGroupAdd.getCmbGroupType().addSelectionListener(this);
        vwGroupAdd.getTxtGroupName().addModifyListener(this);

        return panel;
    }

    @Override
    public void create() {
        super.create();

        // This runs after super.create(), when the button bar exists, so getButton returns the OK
        // button. This sets the starting enabled state before any edit.
        checkMandatory();
    }

    @Override
    public void okPressed() {
        final DomGroup newGroup = vwGroupAdd.getGroup();
        // A one-element array lets the anonymous runnable report failure back to this method.
        final boolean[] failed = { false };

        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    ServiceResult<Integer> createResult = groupMaintenanceService.createGroup(newGroup);
                    // A failed result, a null id or an id below 1 counts as failure; a returned id
                    // of 0, for example, raises "Failed to create group." Turning each case into
                    // an SQLException lets one catch block report it.
                    if (createResult.isFailure() || createResult.getValue() == null || createResult.getValue() < 1) {
                        throw new SQLException(
                                createResult.isFailure() ? createResult.getError().getMessage() : "Failed to create group.");
                    }

                    monitor.done();

                    // The list is reloaded for the configured congregation's id only after the
                    // create succeeded.
                    ServiceResult<List<DomGroup>> groupsResult =
                            groupReadService.listGroups(Configuration.congregation.getId());
                    if (groupsResult.isFailure()) {
                        throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
                    }
                    // syncExec runs the main-window update on the UI thread and waits until it has
                    // finished.
                    Display.getDefault().syncExec(() -> {
                        DlgMain.instance().getVMain().setGroups(groupsResult.getValue());
                        DlgMain.instance().getVMain().refresh();
                    });
                } catch (SQLException e) {
                    monitor.done();
                    failed[0] = true;
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save"));
                }
            }
        };

        Operation.run(getShell(), true, r);

        // On failure the dialog stays open with the user's input still in place.
        if (failed[0]) {
            return;
        }

        super.okPressed();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection, such as pressing Enter, is handled the same as a plain selection.
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        checkMandatory();
    }

    @Override
    public void modifyText(ModifyEvent e) {
        checkMandatory();
    }

    /**
     * Check mandatory fields.
     */
    private void checkMandatory() {
        boolean ok = vwGroupAdd.isMandatoryFilled();

        getButton(IDialogConstants.OK_ID).setEnabled(ok);
    }

}
