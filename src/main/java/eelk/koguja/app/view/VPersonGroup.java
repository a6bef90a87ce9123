/*
 * Shows a person's group memberships in an editable table whose three columns are a membership
 * check, the group name and a role picked from a combo, and saves the rows the user changed. load
 * fills mbs (the person set through setObjectID, scoped to the session's congregation) and roles,
 * and refresh hands both to the role editor and the table viewer, so refresh only shows fresh data
 * after load. collect takes the changed rows from the viewer's cell modifier, and save sends only
 * those rows to the maintenance service, passing progress and cancellation through the monitor.
 * The add-group button runs an add-group sequence and reloads when it completes.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.seq.SeqAddGroup;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboCellEditor;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.GroupMaintenanceService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.OperationProgress;
import eelk.koguja.lib.service.RoleAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class VPersonGroup extends View implements ILoad, ISave, SelectionListener
{
	private static final Logger logger = LogManager.getLogger(VPersonGroup.class);
	private Button btnAddGroup;
	private DomTableViewer<DomGroupMember> vwrGroups;
	private DomComboCellEditor<DomRole> roleEditor;

	private final GroupReadService groupReadService = new GroupReadService();
	private final GroupMaintenanceService groupMaintenanceService = new GroupMaintenanceService();
	private final RoleAdminService roleAdminService = new RoleAdminService();

	/**
	 * Person whose memberships are listed; null until setObjectID is called, and passed unchanged
	 * to listMembership.
	 */
	private Integer personId;

	/**
	 * Rows fetched by load and shown by refresh.
	 */
	private List<DomGroupMember> mbs;
	/**
	 * Rows captured by collect and read by save; it stays null until collect runs, and save treats
	 * null like an empty list.
	 */
	private List<DomGroupMember> modifiedMbs;
	/**
	 * Role choices for the combo cell editor, which also turns a row's role id into the text shown
	 * in column 2.
	 */
	private List<DomRole> roles;
	
	public VPersonGroup(Composite parent)
	{
		super(parent);
	}

	public VPersonGroup(Composite parent, final int style)
	{
		super(parent, style);
	}
	
	@Override
	protected void initControls()
	{
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		
		// Button
		btnAddGroup = new Button(this, SWT.NONE);
		btnAddGroup.setText(Resources.getString("VPersonGroup.btnAddGroup"));
		btnAddGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// Table
		final int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		final TableEx tblGroups = new TableEx(this, style);
		tblGroups.setLayoutData(new GridData(GridData.FILL_BOTH));
		tblGroups.setHeaderVisible(true);
		tblGroups.setLinesVisible(true);
		tblGroups.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableColumn col1 = new TableColumn(tblGroups.getTable(), SWT.CENTER);
		col1.setText(Resources.getString("VPersonGroup.colName1"));
		col1.pack();

		TableColumn col2 = new TableColumn(tblGroups.getTable(), SWT.CENTER);
		col2.setText(Resources.getString("VPersonGroup.colName2"));
		col2.pack();
		
		TableColumn col3 = new TableColumn(tblGroups.getTable(), SWT.CENTER);
		col3.setText(Resources.getString("VPersonGroup.colName3"));
		col3.pack();
		
		tblGroups.setFixedSizeColumns(true, false, false);
		
		final DomLabelProvider<DomGroupMember> labelProvider = new DomLabelProvider<DomGroupMember>()
		{
			@Override
			public String getColumnText(Object element, int columnIndex)
			{
				if (element == null) return "";
				
				final DomGroupMember m = (DomGroupMember)element;
				switch (columnIndex)
				{
					// Column 0 carries no text: membership shows only as the check image from
					// getColumnImage, and nothing is drawn for non-members.
					case 0: return "";
					case 1: return Util.d(m.getGroupName());
					// Role text is resolved through the combo editor's viewer, so it depends on
					// the editor having received roles in refresh.
					case 2: return roleEditor.getViewer().getTextOf(m.getRoleId());
					default: return "";
				}
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex)
			{
				if (element == null) return null;
				final DomGroupMember m = (DomGroupMember)element;
				switch (columnIndex)
				{
					case 0: return m.isMember() ? ImageFactory.getImage(ImageFactory.ImageCollection.CHECK) : null;
					case 1:
					case 2: return null;
					default: return null;
				}
			}
		};
		
		vwrGroups = new DomTableViewer<DomGroupMember>(tblGroups.getTable(), labelProvider);
		// Property names, cell editors and table columns match by position, so index 0 is the
		// checkbox, 1 the group and 2 the role.
		final String[] colNames = new String[] { "is_member", "group_id", "role_id" };
		roleEditor = new DomComboCellEditor<DomRole>(tblGroups.getTable());
		final CellEditor[] cellEditors = new CellEditor[3];
		cellEditors[0] = new CheckboxCellEditor(tblGroups.getTable());
		// With no editor at index 1, the group name column cannot be edited.
		cellEditors[1] = null;
		cellEditors[2] = roleEditor;
	
		final TableViewer v = (TableViewer)vwrGroups.getViewer();
		v.setColumnProperties(colNames);
		v.setCellEditors(cellEditors);

		// Select listener
		btnAddGroup.addSelectionListener(this);
	}

	@Override
	public void refresh()
	{
		// The role editor gets its source before the rows are set, so the role column can be
		// resolved when the table shows the rows.
		roleEditor.setSource(roles);
		vwrGroups.setSource(mbs);

	}

	@Override
	public void load(final IProgressMonitor p) throws SQLException
	{
		// Two work units, one for each of the two fetches below.
		p.beginTask(Resources.getMsgString("Load.Loading"), 2);

		p.subTask(Resources.getMsgString("LoadingGroupMembership"));
		// Membership is listed only within the congregation of the current service session.
		final int congId = new DefaultServiceSessionProvider().requireCongregationId();
		final ServiceResult<List<DomGroupMember>> membershipResult = groupReadService.listMembership(getObjectID(), congId);
		// A failed service result is rethrown as SQLException with the same message and cause,
		// matching the exception that load declares.
		if(membershipResult.isFailure())
		{
			throw new SQLException(membershipResult.getError().getMessage(), membershipResult.getError().getCause());
		}
		mbs = membershipResult.getValue();
		p.worked(1);

		p.subTask(Resources.getMsgString("LoadingRoles"));
		final ServiceResult<List<DomRole>> rolesResult = roleAdminService.listRoles();
		if(rolesResult.isFailure())
		{
			throw new SQLException(rolesResult.getError().getMessage(), rolesResult.getError().getCause());
		}
		roles = rolesResult.getValue();
		p.worked(1);
	}

	@Override
	public Integer getObjectID()
	{
		return personId;
	}

	@Override
	public void setObjectID(final Integer id)
	{
		personId = id;	
	}

	@Override
	public SaveMode getMode()
	{
		return SaveMode.SaveUpdate;
	}

	@Override
	public boolean collect()
	{
		// No validation happens here, so collect always reports success.
		modifiedMbs = vwrGroups.getCellModifier().getModifiedObjects();
		return true;
	}
	
	public List<DomGroupMember> getModifiedMbs()
	{
		return modifiedMbs;
	}

	@Override
	public boolean save(final IProgressMonitor p) throws SQLException
	{
		// With nothing changed, save returns true without starting a monitor task or calling the
		// service.
		if(modifiedMbs == null || modifiedMbs.isEmpty())
		{
			return true;
		}
		
		// The total work is one unit per changed row, and the service reports its progress through
		// the adapter below.
		p.beginTask(Resources.getMsgString("SavingGroupMembership"), modifiedMbs.size());
		// This adapter forwards the service's cancellation checks and progress units to the
		// Eclipse progress monitor.
		final ServiceResult<Void> result = groupMaintenanceService.setMemberShip(modifiedMbs, new OperationProgress()
		{
			@Override
			public boolean isCanceled()
			{
				return p.isCanceled();
			}

			@Override
			public void worked(final int units)
			{
				p.worked(units);
			}
		});
		if(result.isFailure())
		{
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		}

		return true;
	}
	
	private void loadGroups()
	{
		final IRunnableWithProgress r = new IRunnableWithProgress()
		{
			@Override
			public void run(final IProgressMonitor p)
			{
				// A load failure is caught inside the runnable: the monitor is closed and the
				// error goes to the SWT exception handler instead of propagating.
				try
				{
					load(p);
					p.done();
				}
				catch(final SQLException e)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};

		Operation.run(getShell(), true, r);
		// The runnable never throws SQLException, so refresh is reached after a failed load too
		// and shows whatever mbs and roles then hold.
		refresh();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// A default selection, such as pressing Enter on the button, is handled exactly like a
		// click.
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (btnAddGroup.equals(e.getSource()))
		{
			final SeqAddGroup seq = new SeqAddGroup(getShell());
			final Sequence.SeqResult executionResult = Sequence.execSequence(seq);
			// Only a completed sequence triggers a reload, so any other result leaves the table as
			// it was.
			if (executionResult==Sequence.SeqResult.SeqCompleted)
			{
				loadGroups();
			}
		}
	}
}
