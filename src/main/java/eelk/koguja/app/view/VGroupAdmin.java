/*
 * Administration screen for congregation groups. A congregation combo sits on top, and below it an
 * attributes panel lists that congregation's groups, with a name-type combo, a local name field
 * and add, modify and delete buttons. load fetches the congregations and name types, and refresh
 * binds them, selects the session congregation if there is one, and loads its groups. Each change
 * runs in a progress operation that calls the maintenance service and then re-reads the group list
 * into the shared groups field. refreshGroups shows that list here and hands it to the main window
 * view. This view listens to the congregation combo and to all three buttons.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.GroupMaintenanceService;
import eelk.koguja.lib.service.GroupNameAdminService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VGroupAdmin
	extends View
	implements SelectionListener
{
	// ----------------------------------------------------------------
	// Logging
	// ----------------------------------------------------------------
    private static final Logger logger = LogManager.getLogger(VGroupAdmin.class);
	// ----------------------------------------------------------------
	// Services
	// ----------------------------------------------------------------
	private final GroupReadService groupReadService = new GroupReadService();
	private final GroupMaintenanceService groupMaintenanceService = new GroupMaintenanceService();
	private final CongregationAdminService congregationAdminService = new CongregationAdminService();
	private final GroupNameAdminService groupNameAdminService = new GroupNameAdminService();
	// ----------------------------------------------------------------
	// The data we work with
	// ----------------------------------------------------------------
	private List<DomCongregation> congregations;
	/**
	 * Groups of the selected congregation, replaced as a whole after each load, create, modify or
	 * delete, and shared with the main window through refreshGroups.
	 */
	private List<DomGroup> groups;
	/**
	 * All group-name types, used as the choices in the panel's name combo.
	 */
	private List<DomGroupName> groupNames;
	// ----------------------------------------------------------------
	// Viewers and view managers
	// ----------------------------------------------------------------
	private DomComboViewer<DomCongregation> vwrCongregation;
	/**
	 * Wraps the name combo created by the attributes panel, so it exists only after vwGroups is
	 * built in initControls.
	 */
	private DomComboViewer<DomGroupName> vwrGroupNames;
	private Combo cmbCongregation;
	private VAttributes<DomGroup> vwGroups;
	private Group grpGroups;
	/* ---------------------------------------------------------------- 
	 * End of variable declarations 
	 * ---------------------------------------------------------------- */
		
	public VGroupAdmin(Composite parent)
	{
		super(parent);
	}

	public VGroupAdmin(Composite parent, int style)
	{
		super(parent, style);
	}

	protected void initControls()
	{
		GridData gData;
		
		Composite cmpCongregation = new Composite(this, SWT.NONE);
		cmpCongregation.setLayout(new GridLayout(2, false));
	
		Label lblCongregation = new Label(cmpCongregation, SWT.NONE);
		lblCongregation.setText(Resources.getString("VGroupAdmin.lblCongregation"));
		gData = new GridData();
		gData.horizontalAlignment = SWT.BEGINNING;
		lblCongregation.setLayoutData(gData);
	
		cmbCongregation = new Combo(cmpCongregation, SWT.BORDER | SWT.READ_ONLY);
		gData = new GridData();
		gData.horizontalAlignment = SWT.FILL;
		gData.grabExcessHorizontalSpace = true;
		cmbCongregation.setLayoutData(gData);
	
		grpGroups = new Group(this, SWT.NONE);
		grpGroups.setLayout(new FillLayout(SWT.HORIZONTAL));
		grpGroups.setText(Resources.getString("VGroupAdmin.grpGroups"));
	
		// Anonymous subclass that adds a local name text field below the name combo. Its toString
		// returns that text, which createGroup and the modify handler use as the group's name.
		vwGroups = new VAttributes<DomGroup>(grpGroups, VAttributes.NameMode.ComboBox)
		{
			private Text txtLocalName;
	
			public void initControlsHere()
			{
				// The base controls must exist first, because the new field is anchored to the
				// name control and the name label.
				super.initControlsHere();
				
				Label lblLocalName = new Label(getAttrPanel(), SWT.NONE);
				txtLocalName = new Text(getAttrPanel(), SWT.BORDER);
				
				lblLocalName.setText(Resources.getString("VGroupAdmin.vwGroups.colName"));
				GuiUtil.displayAsMandatory(lblLocalName);
				
				FormData formData = new FormData();
				// Placed 5 pixels below the name combo and left-aligned with the name label; the
				// text field below also stretches to the right edge.
				formData.top = new FormAttachment(getNameControl(), 5);
				formData.left = new FormAttachment(getNameLabel(), 0, SWT.LEFT);
				lblLocalName.setLayoutData(formData);
	
				formData = new FormData();
				formData.top = new FormAttachment(getNameControl(), 5);
				formData.left = new FormAttachment(getNameControl(), 0, SWT.LEFT);
				formData.right = new FormAttachment(100, 0);
				txtLocalName.setLayoutData(formData);
				
				// The panel itself listens to edits of the local name and to selections in the
				// name combo.
				txtLocalName.addModifyListener(this);
				Combo combo = (Combo)getNameControl();
				combo.addSelectionListener(this);
			}
			
			public void setAttributeText(String name, Integer type)
			{
				txtLocalName.setText(Util.d(name));
				// Shows a group in the editor: its name in the text field and its name-type id in
				// the shared name viewer.
				vwrGroupNames.setSelectedObject(type);
			}
			
			public void selectionChanged(SelectionChangedEvent e)
			{
				// An empty selection clears the editor, and otherwise the selected group's name
				// and type are copied in; the buttons are rechecked in both cases.
				if(e.getSelection().isEmpty())
					setAttributeText("", null);
				else
				{
					DomGroup group = getVwrAttributes().getSelectedObject();
					setAttributeText(group.getName(), group.getNameId());
				}
				checkButtons();
			}

			public void checkButtons()
			{
				// Add and modify also need a local name that Util.c does not turn into null;
				// delete depends only on the panel's own rule.
				getBtnAdd().setEnabled(this.isAddEnabled() && Util.c(txtLocalName.getText()) != null);
				getBtnModify().setEnabled(this.isModEnabled() && Util.c(txtLocalName.getText()) != null);
				getBtnDelete().setEnabled(this.isDelEnabled());
			}
	
			public String toString()
			{
				// Returns the edited name rather than a description; callers rely on this to read
				// the field.
				return txtLocalName.getText();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				if(e.getSource().equals(getNameControl()))
				{
					// Choosing a type replaces the local name with that type's name, overwriting
					// any typed text.
					txtLocalName.setText(vwrGroupNames.getSelectedObject().getName());
				}
			}

		};
		
		vwGroups.setTableHeaderText(Resources.getString("VGroupAdmin.vwGroups.colName"));
		vwGroups.setNameLabelText(Resources.getString("VGroupAdmin.vwGroups.lblName"));
		vwGroups.getVwrAttributes().packColumns();
	
		// FormLayout is set only when no layout exists yet, so a layout set before this point is
		// kept.
		if(getLayout() == null){setLayout(new FormLayout());}
		
		FormData formData = null;
	
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		// The congregation row takes the left half of the width; the groups box fills the space
		// below it with 5-pixel margins.
		formData.right = new FormAttachment(50, 0);
		cmpCongregation.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cmpCongregation, 5);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.bottom = new FormAttachment(100, -5);
		grpGroups.setLayoutData(formData);
		
		cmbCongregation.addSelectionListener(this);
		
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);
		// The cast relies on the panel's name control being a Combo, as initControlsHere also
		// assumes.
		vwrGroupNames = new DomComboViewer<DomGroupName>((Combo)vwGroups.getNameControl());
		// The buttons are wired to this view, which performs the service calls for them.
		vwGroups.getBtnAdd().addSelectionListener(this);
		vwGroups.getBtnModify().addSelectionListener(this);
		vwGroups.getBtnDelete().addSelectionListener(this);
	}
	/**
	 * A default selection is handled exactly like a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {widgetSelected(e);}
	
	public void widgetSelected(SelectionEvent e)
	{
		// Dispatch by event source. A congregation change reloads its groups and rechecks the
		// buttons; each button starts its operation on the current congregation or on the selected
		// group.
		if(e.getSource().equals(cmbCongregation))
		{
			loadGroups(vwrCongregation.getSelectedObjectID());
			vwGroups.checkButtons();
		}
		else if(e.getSource().equals(vwGroups.getBtnAdd()))
			createGroup(vwrCongregation.getSelectedObjectID());
		else if(e.getSource().equals(vwGroups.getBtnModify()))
			modifyGroup(vwGroups.getSelectedObject(), vwGroups.toString(), vwrGroupNames.getSelectedObjectID());
		else if(e.getSource().equals(vwGroups.getBtnDelete()))
			deleteGroup(vwGroups.getSelectedObject());
	}
	
	/**
	 * Builds a group from the editor's name and type plus the given congregation id, creates it in
	 * a progress operation, re-reads that congregation's groups and refreshes the panel. The
	 * result is always 0, and errors are reported through SwtExceptionHandler.
	 */
	protected int createGroup(final int congId)
	{
		String newGroupName = vwGroups.toString();
		
		final DomGroup domGroup = new DomGroup();
		domGroup.setName(newGroupName);
		domGroup.setNameId(vwrGroupNames.getSelectedObjectID());
		domGroup.setCongregationId(congId);
		
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				monitor.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
				
				try
				{
					ServiceResult<Integer> createResult = groupMaintenanceService.createGroup(domGroup);
					// Success needs a non-null id of at least 1; a value of 0, for example, is
					// treated as a failure with a generic message.
					if (createResult.isFailure() || createResult.getValue() == null || createResult.getValue().intValue() < 1)
					{
						throw new SQLException(createResult.isFailure() ? createResult.getError().getMessage() : "Failed to create group.");
					}
					
					ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(domGroup.getCongregationId());
					if (groupsResult.isFailure()) {
						throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
					}
					// On failure this assignment is skipped, so refreshGroups shows the previous
					// list again.
					groups = groupsResult.getValue();
					
					monitor.done();
				}
				catch(SQLException e)
				{
					// monitor.done is called on both paths, here before the error is reported.
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}
			}};
		Operation.run(getShell(), true, r);

		refreshGroups();
		
		return 0;
	}

	/**
	 * Asks for confirmation first and returns -1 if declined. The new name and type go onto the
	 * object returned by domGroup.clone(), not onto the passed group.
	 */
	private int modifyGroup(final DomGroup domGroup, final String newName, final int newNameId)
	{
		if(!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmGroupMod", domGroup.getName())){return -1;}
		
		final DomGroup group = domGroup.clone();
		group.setName(newName);
		group.setNameId(newNameId);
		
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				monitor.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);

				try
				{
					// Only an explicit failure counts here, unlike create and delete, which also
					// check the returned value.
					ServiceResult<DomGroup> modifyResult = groupMaintenanceService.modifyGroup(group);
					if (modifyResult.isFailure()) {
						throw new SQLException(modifyResult.getError().getMessage(), modifyResult.getError().getCause());
					}
					
					ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(group.getCongregationId());
					if (groupsResult.isFailure()) {
						throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
					}
					groups = groupsResult.getValue();
					
					monitor.done();
				}
				catch(SQLException e)
				{
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}};
		
			Operation.run(getShell(), true, r);			

			refreshGroups();

			return 0;
	}

	/**
	 * After confirmation, deletes the group by id and reloads the group list of its congregation;
	 * returns -1 when declined, otherwise 0.
	 */
	private int deleteGroup(final DomGroup domGroup)
	{
		if(!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmGroupDel", domGroup.getName())){return -1;}
			
		final DomGroup group = domGroup;
		group.setCongregationId(domGroup.getCongregationId());
		
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				monitor.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
				
				try
				{
					ServiceResult<Integer> deleteResult = groupMaintenanceService.deleteGroup(group.getId());
					// A null value or a value below 1, such as 0, is treated as a failure too, so
					// the reload is skipped and an error is shown.
					if (deleteResult.isFailure() || (deleteResult.getValue() == null || deleteResult.getValue().intValue() < 1))
					{
						throw new SQLException(deleteResult.isFailure() ? deleteResult.getError().getMessage() : null);
					}
					
					ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(group.getCongregationId());
					if (groupsResult.isFailure()) {
						throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
					}
					groups = groupsResult.getValue();
					
					monitor.done();
				}
				catch(SQLException e)
				{
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}};

		Operation.run(getShell(), true, r);			

		refreshGroups();
		
		return 0;
	}

	/**
	 * Fetches the given congregation's groups into the groups field in a progress operation, then
	 * refreshes the panel and the main window.
	 */
	protected void loadGroups(final int congId)
	{
		// For -1 the list is first reset to empty, so it stays empty if the fetch fails.
		if(congId == -1)
			groups = new ArrayList<DomGroup>();
	
		final int id = congId;
		
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			{
				monitor.beginTask(Resources.getString("Msg.LoadingGroups"), IProgressMonitor.UNKNOWN);
				
				try
				{
					ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(id);
					if (groupsResult.isFailure()) {
						throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
					}
					groups = groupsResult.getValue();
					
					monitor.done();
				}
				catch(SQLException e)
				{
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}};
		
		Operation.run(getShell(), true, r);

		refreshGroups();
	}

	/**
	 * Must run before refresh. The first service failure is thrown as SQLException, and any
	 * remaining fetch is skipped.
	 */
	public void load(IProgressMonitor monitor) throws SQLException
	{
		ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listAdminCongregations();
		if (congregationsResult.isFailure()) {
			throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
		}
		congregations = congregationsResult.getValue();
	
		ServiceResult<List<DomGroupName>> groupNamesResult = groupNameAdminService.listGroupNames();
		if (groupNamesResult.isFailure()) {
			throw new SQLException(groupNamesResult.getError().getMessage(), groupNamesResult.getError().getCause());
		}
		groupNames = groupNamesResult.getValue();
	}
	
	public void refresh()
	{	 
		// Binds the lists stored by load to the congregation and name-type combos.
		vwrCongregation.setSource(congregations);
		vwrGroupNames.setSource(groupNames);
		
		// Preselects the session congregation and loads its groups. Without one, the combo has no
		// selection and the panel shows the current groups field.
		Integer congId = new DefaultServiceSessionProvider().getCongregationId();
		if ( congId != null) {
			vwrCongregation.setSelectedObject(congId);
			loadGroups(congId);
		}
		refreshGroups();
	}
	
	public void refreshGroups()
	{
		vwGroups.setSource(groups);
		
		// The main window gets the same list and refreshes, so its group display stays in step
		// with this screen.
		DlgMain.instance().getVMain().setGroups(groups);
		DlgMain.instance().getVMain().refresh();
	}
}
