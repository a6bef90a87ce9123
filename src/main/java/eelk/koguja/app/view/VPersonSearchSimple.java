/*
 * Adds a group combo to the simple individual search form and lays out surname, given name and
 * group in one row with form attachments. The selected group is copied into a PersonExpression's
 * group criterion and restored from it. The combo's entries come from setGroups.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Simple person search form.
 */
public class VPersonSearchSimple extends VIndividualSearchSimple<PersonExpression>
{
	private Combo cmbGroup;
	private DomComboViewer<DomGroup> vwrGroup;
	
	public VPersonSearchSimple(Composite parent)
	{
		super(parent, SWT.NONE);
	}

	public VPersonSearchSimple(Composite parent, int style)
	{
		super(parent, style);
	}
	
	@Override
	protected void initControls()
	{
		super.initControls();
		
		final Label lblGroup = new Label(this, SWT.NONE);
		lblGroup.setText(Resources.getString("VPersonSearchAdvanced.lblGroup"));
		cmbGroup = new Combo(this, Combo.LIMIT);
		vwrGroup = new DomComboViewer<DomGroup>(cmbGroup);
		
		// SurenameLabel
		FormData data = new FormData();
		// Surname spans up to 33% of the width, given name from 33% to 66%, and the group label
		// and combo take the rest up to 5 pixels from the right edge.
		data.top = new FormAttachment(txtSurename, 0, SWT.CENTER);
		data.left = new FormAttachment(0, 0);
		lblSurename.setLayoutData(data);

		// SurenameText
		data = new FormData();
		data.left = new FormAttachment(lblSurename, 5);
		data.right = new FormAttachment(33, 0);
		txtSurename.setLayoutData(data);

		// GivenNameLabel
		data = new FormData();
		data.top = new FormAttachment(txtGivenName, 0, SWT.CENTER);
		data.left = new FormAttachment(33, 10);
		lblGivenName.setLayoutData(data);

		// GivenNameText
		data = new FormData();
		data.left = new FormAttachment(lblGivenName, 5);
		data.right = new FormAttachment(66, 0);
		txtGivenName.setLayoutData(data);

		// GroupLabel
		data = new FormData();
		data.top = new FormAttachment(cmbGroup, 0, SWT.CENTER);
		data.left = new FormAttachment(txtGivenName, 10);
		lblGroup.setLayoutData(data);
		
		// GroupCombo
		data = new FormData();
		data.left = new FormAttachment(lblGroup, 10);
		data.right = new FormAttachment(100, -5);
		cmbGroup.setLayoutData(data);
	}
	
	/**
	 * Supplies the combo entries; it must be called before loadExp can select a group by id.
	 */
	public void setGroups(final List<DomGroup> groups)
	{
		vwrGroup.setSource(groups);
	}

	@Override
	public void fillExp(final PersonExpression e)
	{
		if(e == null) return;
		super.fillExp(e);
		final DomGroup g = vwrGroup.getSelectedObject();
		// The group id is set only when an object is selected and the combo index is above 0.
		// Selecting index 0 or nothing stores null, so no group filter applies.
		e.group.setValue(g != null && cmbGroup.getSelectionIndex() > 0 ? Integer.valueOf(g.getId()) : null);
	}
	
	@Override
	public void loadExp(final PersonExpression e)
	{
		if(e == null) return;
		super.loadExp(e);
		// Selects the combo entry whose id matches the stored group value, which must be an
		// Integer or null.
		vwrGroup.setSelectedObject((Integer)e.group.getValue());
	}

	@Override
	public PersonExpression createExp()
	{
		return new PersonExpression();
	}

	@Override
	public SearchMode getMode()
	{
		return SearchMode.PERSON;
	}
}
