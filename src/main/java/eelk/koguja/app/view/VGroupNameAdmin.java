/*
 * Shows group names in the inherited attribute table and lets the user add, rename or delete one
 * with the Add, Modify and Delete buttons. Each action wraps a GroupNameAdminService call in a
 * progress runnable. A failed ServiceResult is turned into an SQLException, and on success load
 * re-reads the whole list into groupNames. After Operation.run, refresh hands that field to
 * setSource. So groupNames is the state shared between the runnables and the table. Errors go to
 * SwtExceptionHandler with a localized message instead of being rethrown.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.service.GroupNameAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class VGroupNameAdmin extends VAttributes<DomGroupName> implements SelectionListener{
    private static final Logger logger = LogManager.getLogger( VGroupNameAdmin.class );
    private final GroupNameAdminService groupNameAdminService = new GroupNameAdminService();
    /**
     * Null until the first successful load; a failed reload keeps the previous list, so refresh
     * shows the old rows again.
     */
    private List<DomGroupName> groupNames;

	public VGroupNameAdmin(Composite parent) {
		super(parent);
	}

	public VGroupNameAdmin(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Left empty on purpose; set-up happens in initControlsHere.
	 */
	@Override
	protected void initControls() {
	}

	@Override
	protected void initControlsHere() {
		// Runs before the header, label, title and listeners below are applied to the widgets the
		// getters return.
		super.initControlsHere();
		
		setTableHeaderText(Resources.getString("VGroupNameAdmin.colName"));
		setNameLabelText(Resources.getString("VGroupNameAdmin.lblName"));

		// Packed after the header text is set so the column width fits the localized caption.
		getVwrAttributes().packColumns();
		setTitle(Resources.getString("VGroupNameAdmin.Title"));	
	
		// One listener serves all three buttons; widgetSelected tells them apart by event source.
		getBtnAdd().addSelectionListener(this);
		getBtnModify().addSelectionListener(this);
		getBtnDelete().addSelectionListener(this);		
	}
	
	/**
	 * A default selection, such as Enter on a focused button, acts the same as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		// Modify and delete act on the row currently selected in the table; modify also takes the
		// text in the name field. Events from any other source do nothing.
		if(e.getSource().equals(getBtnAdd()))
			createGroupName();
		else if(e.getSource().equals(getBtnModify()))
			modifyGroupName(getSelectedObject(), getAttributeText());
		else if(e.getSource().equals(getBtnDelete()))
			deleteGroupName(getSelectedObject());
	}

	/**
	 * The name comes straight from the attribute field with no checks here. Returns 0 whether or
	 * not the create succeeded; the caller ignores it.
	 */
	private int createGroupName() {
		String newGroupNameName = getAttributeText();
		
		final DomGroupName domGroupName = new DomGroupName();
		domGroupName.setName(newGroupNameName);
		
		IRunnableWithProgress r =
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// A total of -1 (IProgressMonitor.UNKNOWN) shows an indeterminate progress
					// bar.
					monitor.beginTask(Resources.getMsgString("CreatingObject"), -1);
					try {
						ServiceResult<Integer> result = groupNameAdminService.createGroupName(domGroupName);
						if (result.isFailure()) {
							// Rethrowing as SQLException lets one catch block handle both a
							// service failure and a failure in the reload that follows.
							throw new SQLException(result.getError().getMessage(), result.getError().getCause());
						}
						// Reloading after the write makes the list reflect the stored rows,
						// including the newly created one.
						load(monitor);
						monitor.done();
					} catch (SQLException e) {
						monitor.done();
						SwtExceptionHandler.instance().Ex(e, logger,
								Resources.getErrString("Create"));
					}
				}
			};

		Operation.run(getShell(), true, r);
		
		refresh();
		
		return 0;
	}

	/**
	 * Returns -1 when the user declines the confirmation (both old and new names are shown),
	 * otherwise 0 regardless of the save outcome.
	 */
	private int modifyGroupName(DomGroupName domGroupName, String newName) {
		if( ! GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmGroupNameMod", domGroupName.getName(), newName) ) {
			return -1;
		}
	
		// The new name is set on the object returned by clone(), and that object is what gets
		// saved.
		final DomGroupName groupName = domGroupName.clone();
		groupName.setName(newName);

		List<DomGroupName> initialGroupNames = new ArrayList<DomGroupName>();
		initialGroupNames.addAll(groupNames);
		
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("Save.Saving"), -1);
				try {
					ServiceResult<DomGroupName> result = groupNameAdminService.modifyGroupName(groupName);
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}

					load(monitor);

					monitor.done();
				} catch (SQLException e) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger,
							Resources.getErrString("Load"));
				}
			}
		};
		
		Operation.run(getShell(), true, r);
		
		refresh();
		
		return 0;
	}

	/**
	 * Deletes by id only; returns -1 if the user cancels the confirmation.
	 */
	private int deleteGroupName(DomGroupName domGroupName) {
		if( ! GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmGroupNameDel", domGroupName.getName()) ) {
			return -1;
		}
		
		final DomGroupName groupName = domGroupName;
		IRunnableWithProgress r =
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Resources.getMsgString("DeletingObject"), -1);
					try {
						ServiceResult<Integer> result = groupNameAdminService.deleteGroupName(groupName.getId());
						if (result.isFailure()) {
							throw new SQLException(result.getError().getMessage(), result.getError().getCause());
						}
						load(monitor);
						monitor.done();
					} catch (SQLException e) {
						monitor.done();
						SwtExceptionHandler.instance().Ex(e, logger,
								Resources.getErrString("Load"));
					}
				}
			};

		Operation.run(getShell(), true, r);
		
		refresh();
		
		return 0;
	}

	/**
	 * The progress monitor is accepted but not used. The list is replaced as a whole, never
	 * merged.
	 */
	public void load( IProgressMonitor p ) throws SQLException {
		ServiceResult<List<DomGroupName>> result = groupNameAdminService.listGroupNames();
		if (result.isFailure()) {
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		}
		groupNames = result.getValue();
	}

	/**
	 * Passes groupNames to the table as is, so it shows whatever the last successful load stored.
	 */
	public void refresh() {
		setSource(groupNames);
	}
}
