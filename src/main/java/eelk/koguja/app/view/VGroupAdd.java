/*
 * Small form for adding a group: a read-only combo of the group types the current congregation may
 * use, and a free-text name field, both marked mandatory. load fetches the usable types from the
 * service and refresh pushes them into the combo, so load must run before refresh. Picking a type
 * copies its name into the name field as a default the user can edit. getGroup builds a new
 * DomGroup from the selection, the typed name and the session's congregation id, and
 * isMandatoryFilled reports whether both fields hold values.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.GroupNameAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VGroupAdd extends View implements SelectionListener
{
	/* ----------------------------------------------------------------
	 * Constants
	 * ---------------------------------------------------------------- */
	private static final GroupNameAdminService groupNameAdminService = new GroupNameAdminService();

	/* ----------------------------------------------------------------
	 * GUI controls
	 * ---------------------------------------------------------------- */
	private Combo cmbGroupType;
	/**
	 * Name of the new group; prefilled from the chosen type, but free to edit.
	 */
	private Text txtGroupName;
	/* ----------------------------------------------------------------
	 * Support for another view
	 * ---------------------------------------------------------------- */
	private DomComboViewer<DomGroupName> vwrGroupType;
	/* ----------------------------------------------------------------
	 * Data
	 * ---------------------------------------------------------------- */
	private List<DomGroupName> groupTypes;
	
	public VGroupAdd(Composite parent)
	{
		super(parent);
	}

	public VGroupAdd(Composite parent, int style)
	{
		super(parent, style);
	}


/* ----------------------------------------------------------------
 * Control initialization
 * ---------------------------------------------------------------- */
	protected void initControls()
	{
		// Two columns, so each label sits to the left of its control.
		this.setLayout(new GridLayout(2, false));
        
        Label lblGroupType = new Label(this, SWT.NONE);
        lblGroupType.setText(Resources.getString("VGroupAdd.lblGroupType"));
        
        cmbGroupType = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
        cmbGroupType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The view listens to its own combo so that choosing a type can prefill the name.
        cmbGroupType.addSelectionListener(this);
        vwrGroupType = new DomComboViewer<DomGroupName>(cmbGroupType);
        
        Label lblGroupName = new Label(this, SWT.NONE);
        lblGroupName.setText(Resources.getString("VGroupAdd.lblGroupName"));
        
        txtGroupName = new Text(this, SWT.BORDER);
        txtGroupName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		GuiUtil.displayAsMandatory(lblGroupType);
		GuiUtil.displayAsMandatory(lblGroupName);
	}

/* ----------------------------------------------------------------
 * Custom methods
 * ---------------------------------------------------------------- */
	public DomGroup getGroup() {
		DomGroup newGroup = new DomGroup();
		// isMandatoryFilled treats only ids above -1 as a real selection, so callers should check
		// it before using the returned group.
		newGroup.setNameId(vwrGroupType.getSelectedObjectID());
		newGroup.setName(txtGroupName.getText());
		Integer congId = new DefaultServiceSessionProvider().getCongregationId();
		// A missing session congregation becomes -1 here rather than null.
		newGroup.setCongregationId(congId != null ? congId : -1);
		return newGroup;
	}

	public void load(IProgressMonitor monitor) throws SQLException
	{
		ServiceSessionProvider prov = new DefaultServiceSessionProvider();
		// Loading needs a session congregation, while getGroup tolerates a missing one by using
		// -1.
		int congId = prov.requireCongregationId();
	
		ServiceResult<List<DomGroupName>> groupTypesResult = groupNameAdminService.listCongUsableGroupNames(congId);
		// Service failures are rethrown as SQLException with the service error's message and
		// cause; groupTypes then keeps its previous value.
		if (groupTypesResult.isFailure()) {
			throw new SQLException(groupTypesResult.getError().getMessage(), groupTypesResult.getError().getCause());
		}
		groupTypes = groupTypesResult.getValue();
	}
	
	public void refresh()
	{	 
		// Binds whatever load last stored, so the combo shows the latest fetched types.
		vwrGroupType.setSource(groupTypes);
	}
	
	public Combo getCmbGroupType() {
		return cmbGroupType;
	}

	public Text getTxtGroupName() {
		return txtGroupName;
	}

	public boolean isMandatoryFilled() {
		// Both rules must hold: a type id above -1, and a name that Util.c does not turn into
		// null.
		return vwrGroupType.getSelectedObjectID() > -1 && Util.c(txtGroupName.getText()) != null;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the type combo is acted on; other sources are ignored.
		if (cmbGroupType == e.getSource())
		{
			updateGroupNameText();
		}
		
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	/**
	 * Copies the name of the selected group type into the group name field.
	 */
	private void updateGroupNameText()
	{
		// With no selection the name field is left as the user typed it.
		if (vwrGroupType.getSelectedObject() != null)
		{
			txtGroupName.setText( vwrGroupType.getSelectedObject().getName() );
		}
	}
}
