/*
 * Manages the list of roles in an attribute view. The add, modify and delete buttons all go
 * through widgetSelected, which picks a handler by event source. Each handler builds the role,
 * asks for confirmation on modify and delete, and runs the MRole call inside a progress runnable.
 * After the write, the runnable reloads the shared roles field, and refresh then passes that list
 * to the view. SQL and ObjectNotFound errors are caught inside the runnable, which closes the
 * monitor and passes them to SwtExceptionHandler with a resource message.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.dao.MRole;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.model.ObjectNotFound;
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
	/**
	 * Cached role list shown by refresh. It is replaced on every load and is null until the first
	 * load.
	 */
	private List<DomRole> roles;

	public VRoleAdmin(Composite parent) {
		super(parent);
	}

	public VRoleAdmin(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Left empty; the setup for this view happens in initControlsHere.
	 */
	@Override
	protected void initControls() {
	}

	@Override
	protected void initControlsHere() {
		// Sets the column header, name label and title from resources. It then registers this view
		// on the three buttons so that widgetSelected can dispatch by event source.
		super.initControlsHere();
		setTableHeaderText(Resources.getString("VRoleAdmin.colName"));
		setNameLabelText(Resources.getString("VRoleAdmin.lblName"));
		getVwrAttributes().packColumns();
		setTitle(Resources.getString("VRoleAdmin.Title"));
		getBtnAdd().addSelectionListener(this);
		getBtnModify().addSelectionListener(this);
		getBtnDelete().addSelectionListener(this);
	}

	/**
	 * A default selection is handled the same as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(getBtnAdd())) {
			createRole();
		} else if (e.getSource().equals(getBtnModify())) {
			modifyRole((DomRole) getSelectedObject(), getAttributeText());
		} else if (e.getSource().equals(getBtnDelete())) {
			deleteRole((DomRole) getSelectedObject());
		}
	}

	/**
	 * wrapper to MRole.create
	 */
	private int createRole() {
		// The new role is named from the text currently in the name field.
		String newRoleName = getAttributeText();
		DomRole domRole = new DomRole();
		domRole.setName(newRoleName);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
				try {
					MRole.instance().create(domRole, true);
					// The list is reloaded in the same runnable right after the write, so the read
					// sees the new role.
					load(monitor);
					monitor.done();
				} catch (java.sql.SQLException e) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}
			}
		};
		Operation.run(getShell(), true, runnable);
		refresh();
		// Returns 0 whether or not the create succeeded, because errors are handled inside the
		// runnable.
		return 0;
	}

	/**
	 * wrapper to MRole.modify
	 * 
	 * @param domRole
	 * @param newName
	 */
	private int modifyRole(DomRole domRole, String newName) {
		// Returns -1 without touching the database when the user declines. The dialog is filled
		// with the old and new names.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmRoleMod", domRole.getName(), newName)) {
			return -1;
		}
		// Edits a clone, so the selected object keeps its old name; the view receives new objects
		// from the reload.
		DomRole role = domRole.clone();
		role.setName(newName);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
				try {
					MRole.instance().modify(role, true);
					load(monitor);
					monitor.done();
				} catch (java.sql.SQLException e) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(getShell(), true, runnable);
		refresh();
		return 0;
	}

	/**
	 * wrapper to MRole.delete
	 * 
	 * @param domRole
	 */
	private int deleteRole(DomRole domRole) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmRoleDel", domRole.getName())) {
			return -1;
		}
		// Final copy captured by the anonymous runnable.
		final DomRole role = domRole;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
				try {
					MRole.instance().delete(role.getId());
					load(monitor);
					monitor.done();
				} catch (java.sql.SQLException e) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound e) {
					monitor.done();
					// The Delete and ObjectNotFound messages are joined with a dot.
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Delete")+"."+Resources.getErrString("ObjectNotFound"));
				}
			}
		};
		Operation.run(getShell(), true, runnable);
		refresh();
		getVwrAttributes().setSelectedObject(domRole.getId());
		return 0;
	}

	/**
	 * Loads the list of roles from the database
	 */
	public void load(IProgressMonitor monitor) throws java.sql.SQLException {
		// Called from each runnable after its write. It replaces the cached list rather than
		// updating it.
		roles = MRole.instance().listRoles();
	}

	public void refresh() {
		setSource(roles);
	}
}
