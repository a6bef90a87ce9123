/*
 * Role administration screen built on the attribute list view. The add, modify and delete buttons
 * all route through widgetSelected to one of three actions. Each action calls the role service
 * inside a progress operation, reloads the role list into the shared roles field on success, and
 * then passes that list to the table with refresh. Service failures are rethrown as SQLException
 * so that one catch block closes the monitor and reports the error. load fills roles and refresh
 * only displays it, so load must succeed before refresh for changed data to appear.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.service.RoleAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class VRoleAdmin extends VAttributes<DomRole> implements SelectionListener {
    private static final Logger logger = LogManager.getLogger(VRoleAdmin.class);
    private final RoleAdminService roleAdminService = new RoleAdminService();
    /**
     * Last list fetched by load; it stays null until a load succeeds, and refresh hands it to
     * setSource as it is.
     */
    private List<DomRole> roles;

    public VRoleAdmin(Composite parent) {
        super(parent);
    }

    public VRoleAdmin(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void initControls() {
    }

    @Override
    protected void initControlsHere() {
        // The parent's setup runs first so the buttons and viewer already exist before their texts
        // and listeners are set.
        super.initControlsHere();
        setTableHeaderText(Resources.getString("VRoleAdmin.colName"));
        setNameLabelText(Resources.getString("VRoleAdmin.lblName"));
        // Columns are packed after the header text is set, so their widths fit the new text.
        getVwrAttributes().packColumns();
        setTitle(Resources.getString("VRoleAdmin.Title"));

        //add listeners
        getBtnAdd().addSelectionListener(this);
        getBtnModify().addSelectionListener(this);
        getBtnDelete().addSelectionListener(this);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // A default selection, such as Enter on a button, is handled exactly like a click.
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event source is compared with each button in turn; events from any other widget do
        // nothing. Modify sends the current text of the name field as the new name.
        if (e.getSource().equals(getBtnAdd()))
            createRole();
        else if (e.getSource().equals(getBtnModify()))
            modifyRole(getSelectedObject(), getAttributeText());
        else if (e.getSource().equals(getBtnDelete()))
            deleteRole(getSelectedObject());
    }

    /**
     * Creates a role named from the attribute field without asking for confirmation; the result is
     * 0 whatever the outcome.
     */
    private int createRole() {
        //get details from the GUI
        String newRoleName = getAttributeText();

        DomRole domRole = new DomRole();
        domRole.setName(newRoleName);
        IRunnableWithProgress r = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
                try {
                    ServiceResult<Integer> result = roleAdminService.createRole(domRole);
                    if (result.isFailure()) {
                        // Turning a failed result into SQLException lets the same catch block
                        // handle service errors and errors thrown by load; monitor.done runs on
                        // both paths.
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    load(monitor);
                    monitor.done();
                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(
                            e,
                            logger,
                            Resources.getErrString("Create")
                    );
                }
            }
        };
        Operation.run(getShell(), true, r);


        //reload the displayed table
        refresh();
        return 0;
    }

    private int modifyRole(final DomRole domRole, final String newName) {
        // If the user declines, the method returns -1 and the service is never called; otherwise
        // it returns 0.
        if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmRoleMod", domRole.getName(), newName)) {
            return -1;
        }

        // The new name is set on the clone, not on the domRole that was passed in.
        final DomRole role  = domRole.clone();
        role.setName(newName);
        IRunnableWithProgress r = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
                try {
                    ServiceResult<DomRole> result = roleAdminService.modifyRole(role);
                    if (result.isFailure()) {
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    load(monitor);
                    monitor.done();
                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(
                            e,
                            logger,
                            Resources.getErrString("Load")
                    );
                }
            }
        };

        Operation.run(getShell(), true, r);
        //reload the displayed table
        refresh();
        return 0;
    }

    private int deleteRole(DomRole domRole) {
        if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmRoleDel", domRole.getName())) {
            return -1;
        }
        final DomRole role  = domRole;
        IRunnableWithProgress r = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
                try {
                    // Only the id of the selected role is sent to the service.
                    ServiceResult<Integer> result = roleAdminService.deleteRole(role.getId());
                    if (result.isFailure()) {
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    load(monitor);
                    monitor.done();
                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(
                            e,
                            logger,
                            Resources.getErrString("Load")
                    );
                }
            }
        };

        Operation.run(getShell(), true, r);
        //reload the displayed table
        refresh();
        getVwrAttributes().setSelectedObject(domRole.getId());
        return 0;
    }

    public void load(IProgressMonitor monitor) throws SQLException {
        // The monitor parameter is unused here. On failure this throws before assigning, so roles
        // keeps its previous list.
        ServiceResult<List<DomRole>> result = roleAdminService.listRoles();
        if (result.isFailure()) {
            throw new SQLException(result.getError().getMessage(), result.getError().getCause());
        }
        roles = result.getValue();
    }

    public void refresh() {
        // Only redisplays the cached list and does not query the service.
        setSource(roles);
    }
}
