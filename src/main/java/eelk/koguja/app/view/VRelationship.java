/*
 * An SWT editor that links two people with one relationship and also edits which addresses each of
 * them holds. Two VPersonData sub-views show the people, radio buttons and a type combo pick the
 * relationship, and a table with two checkbox columns assigns addresses. The expected order is
 * initControls, then load to fill fields through the services, then refresh to push them into
 * widgets, then collect to copy widget state into the DomRelationship, then save to write it.
 * Radio clicks, the combo and changes in either person sub-view call generateRelDescription, which
 * reuses collect with its dialogs suppressed to build a one-line description.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.events.BusinessObjectManagedEvent;
import eelk.koguja.lib.events.IBusinessObjectManagedListener;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomRelationshipType;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonMaintenanceService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The view listens to its own radio buttons, combo and switch button as a SelectionListener, and
 * to both person sub-views as a business-object listener; initControls registers it for each of
 * these.
 */
public class VRelationship
	extends VEdit
	implements SelectionListener, IBusinessObjectManagedListener<DomPerson> {

	private static final Logger logger = LogManager.getLogger(VRelationship.class);
	
	/**
	 * Static, so every instance of this view shares the read and maintenance services.
	 */
	private static final PersonReadService personReadService = new PersonReadService();
	private static final PersonMaintenanceService personMaintenanceService = new PersonMaintenanceService();
	private final RelationshipService relationshipService = new RelationshipService();

	/**
	 * Shown in the description label when collect fails or "Other" is chosen without a type.
	 */
	private static final String INDETERMINABLE_RELATIONSHIP_DESCRIPTION = "...";

	/**
	 * While true, collect runs silently: no dialogs, no focus moves, no sub-view collect calls,
	 * and no same-person or birth-date checks. Only generateRelDescription sets it, and only
	 * around its collect call.
	 */
	private boolean skipSetFocus = false;

	/**
	 * Carries the person number from updateAddresses into its anonymous runnable; 1 reloads person
	 * 1, 2 reloads person 2, and any other value reloads neither.
	 */
	private int updAddrPersonIndex;

	/**
	 * Ids of the types with base type 0 (parent) and 1 (spouse), filled by load; they stay null if
	 * no such type exists.
	 */
	private Integer parentRelId;
	private Integer spouseRelId;

	/**
	 * Null until loaded, or when load finds no pair of people; collect creates one when needed,
	 * and collect, endRelationship and switchPersons all replace or change it.
	 */
	private DomRelationship relationship;
	/**
	 * Types offered under "Other"; load removes the parent and spouse types from this list.
	 */
	private List<DomRelationshipType> relTypes;
	/**
	 * Addresses held by each person, which the checkbox columns edit and save writes back;
	 * personsAddresses is their merged union, the rows shown in the table.
	 */
	private List<DomPersonAddress> person1Addresses;
	private List<DomPersonAddress> person2Addresses;
	private List<DomPersonAddress> personsAddresses;

	private DomComboViewer<DomRelationshipType> vwrRelTypes;
	private DomTableViewer<DomPersonAddress> vwrPersonsAddresses;

	private Group grpPerson1;
	private VPersonData vwPerson1;
	private Composite cmpRelationship;
	private Button rdbParent;
	private Button rdbChild;
	private Button rdbSpouse;
	private Button rdbOther;
	private Combo cmbOther;
	private Button btnSwitchPersons;
	private Group grpPerson2;
	private VPersonData vwPerson2;
	private Label lblRelationship;
	private Group grpAddresses;
	private TableEx tblAddresses;
	private Group grpComment;
	private Text txtComment;

	public VRelationship(final Composite parent) {
		super(parent);
	}

	public VRelationship(final Composite parent, int style) {
		super(parent, style);
	}

	public Integer getPerson1Id() {
		return vwPerson1.getObjectID();
	}

	public void setPerson1Id(Integer value) {
		vwPerson1.setObjectID(value);
	}

	public Integer getPerson2Id() {
		return vwPerson2.getObjectID();
	}

	public void setPerson2Id(Integer value) {
		vwPerson2.setObjectID(value);
	}

	/**
	 * Clears every radio and replaces the relationship with one that has both person ids but no
	 * type. A following save then takes its no-type branch and ends any stored relationship
	 * between the two people.
	 */
	public void endRelationship() {

		rdbChild.setSelection(false);
		rdbParent.setSelection(false);
		rdbSpouse.setSelection(false);
		rdbOther.setSelection(false);

		relationship = new DomRelationship();
		relationship.setPerson1Id(vwPerson1.getObjectID());
		relationship.setPerson2Id(vwPerson2.getObjectID());
	}

	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {

		// The six work units match the six worked(1) calls below.
		monitor.beginTask(Resources.getMsgString("Load.Loading"), 6);

		if(getPerson1Id() != null && getPerson2Id() != null) {

			// The stored relationship may name the two people in the opposite order to the
			// sub-views.
			ServiceResult<DomRelationship> relationshipResult = relationshipService.getRelationship(getPerson1Id(), getPerson2Id());
			if (relationshipResult.isSuccess()) {
				relationship = relationshipResult.getValue();
			}
			
			// When the stored person1 is the sub-views' second person, the ids are swapped. For
			// example, with sub-views 7 and 3 and a stored person1 of 3, the views become 3 and 7,
			// so the views match the stored order before they load.
			if(relationship != null && Util.compare(getPerson1Id(), relationship.getPerson1Id()) != 0) {
				Integer oid = vwPerson1.getObjectID();
				vwPerson1.setObjectID(vwPerson2.getObjectID());
				vwPerson2.setObjectID(oid);
			}

		} else
			relationship = null;

		monitor.worked(1);

		vwPerson1.load(monitor);
		monitor.worked(1);
		vwPerson2.load(monitor);
		monitor.worked(1);

		// Both lists are reloaded for the people the sub-views now hold, after any swap above.
		loadAddresses(true, true);

		monitor.worked(1);

		ServiceResult<List<DomRelationshipType>> relTypesResult = relationshipService.listRelationshipTypes();
		if (relTypesResult.isSuccess()) {
			relTypes = relTypesResult.getValue();
		} else {
			// If the type lookup fails, an empty list lets the loop below and the combo work with
			// no types.
			relTypes = new ArrayList<DomRelationshipType>();
		}
		
		monitor.worked(1);
		
		// base type 0 is the parent relationship, 1 is the spouse relationship
		for(int i = relTypes.size() - 1; i >= 0; --i) {
			// The loop walks backwards so that remove(i) never shifts an index it has yet to
			// visit. It stops once both special ids are known.
			if(relTypes.get(i).getBaseType().intValue() == 0) {
				parentRelId = relTypes.get(i).getId();
				relTypes.remove(i);
				if(parentRelId != null && spouseRelId != null)
					break;
				
			} else if (relTypes.get(i).getBaseType().intValue() == 1) {
				spouseRelId = relTypes.get(i).getId();
				relTypes.remove(i);
				if(parentRelId != null && spouseRelId != null)
					break;
			}
		}

		monitor.worked(1);
		
		monitor.done();
	}

	/**
	 * Reloads one or both per-person address lists, then rebuilds the union. Person 1's entries
	 * come first. A person 2 entry whose address equals a person 1 entry's address is not added;
	 * instead its id is copied onto person 1's entry. For example, person 1 holding A and B and
	 * person 2 holding B and C gives rows A, B (person 1's object with person 2's id) and C.
	 */
	private void loadAddresses(boolean person1, boolean person2) throws SQLException {

		if(person1) {
			if(vwPerson1.getObjectID() != null)
				person1Addresses = personReadService.getPersonAddresses(vwPerson1.getObjectID()).getValue();
			else
				person1Addresses = new ArrayList<>();
		}
		
		if(person2) {
			if(vwPerson2.getObjectID() != null)
				person2Addresses = personReadService.getPersonAddresses(vwPerson2.getObjectID()).getValue();
			else
				person2Addresses = new ArrayList<>();
		}
		
		// When both flags are false, the union is left as it was.
		if(person1 || person2) {
			personsAddresses = new ArrayList<DomPersonAddress>();
			personsAddresses.addAll(person1Addresses);
			
			for(DomPersonAddress a : person2Addresses) {
				boolean contains = false;
				for(DomPersonAddress b : person1Addresses) {
					if(b.getAddress().equals(a.getAddress())) {
						b.setId(a.getId());
						contains = true;
						break;
					}
				}
				
				if(!contains)
					personsAddresses.add(a);
			}
		}
	}

	@Override
	public void refresh() {

		rdbParent.setSelection(false);
		rdbChild.setSelection(false);
		rdbSpouse.setSelection(false);
		rdbOther.setSelection(false);

		vwrRelTypes.setSelectedObject(null);

		vwrRelTypes.setSource(relTypes);
		vwrPersonsAddresses.setSource(personsAddresses);

		vwPerson1.refresh();
		vwPerson2.refresh();

		// With no relationship, the radios stay empty and the comment and description are left as
		// they were.
		if (relationship == null)
			return;

		Integer type = relationship.getTypeId();
		if(type != null && type.equals(parentRelId)) {
			DomPerson p1 = vwPerson1.getPerson();
			DomPerson p2 = vwPerson2.getPerson();

			// Person 1 born earlier shows as Parent. An equal or later birth date shows as Child.
			if(p1.getBirthDate().before(p2.getBirthDate()))
				rdbParent.setSelection(true);
			else
				rdbChild.setSelection(true);

		} else if(type != null && type.equals(spouseRelId))
			rdbSpouse.setSelection(true);
		else {
			// Any type that is neither the parent id nor the spouse id, including a null type, is
			// shown as "Other" with that type selected in the combo.
			rdbOther.setSelection(true);
			vwrRelTypes.setSelectedObject(relationship.getTypeId());
		}

		txtComment.setText(Util.d(relationship.getComment()));

		generateRelDescription();

		// The combo is usable only while "Other" is selected; widgetSelected keeps the same rule.
		cmbOther.setEnabled(rdbOther.getSelection());
	}

	@Override
	public boolean save(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask(Resources.getMsgString("Save.Saving"), 3);

		Integer p1 = relationship.getPerson1Id();
		Integer p2 = relationship.getPerson2Id();

		if(p1 != null && p2 != null) {
			
			if(relationship.getTypeId() != null) {
				
				relationshipService.setRelationship(relationship);
				monitor.worked(1);
				
				personMaintenanceService.setPersonAddresses(p1, person1Addresses);
				monitor.worked(1);
				personMaintenanceService.setPersonAddresses(p2, person2Addresses);
				monitor.worked(1);
				
			} else {
				ServiceResult<DomRelationship> existingRelResult = relationshipService.getRelationship(p1, p2);
				if (existingRelResult.isSuccess() && existingRelResult.getValue() != null) {
					relationshipService.endRelationship(p1, p2);
					monitor.worked(3);
				} else {
					monitor.worked(3);
				}
			}

		} else
			monitor.worked(3);

		monitor.done();

		return true;
	}

	@Override
	public boolean collect() {

		if(relationship == null)
			relationship = new DomRelationship();

		if(!skipSetFocus && !vwPerson1.collect())
			return false;

		if(vwPerson1.getObjectID() == null) {
			if(!skipSetFocus) {
				GuiUtil.informationDialog(getShell(), "Err.VRelationship.Person1");
				vwPerson1.setFocus();
			}
			return false;
		}

		relationship.setPerson1Id(vwPerson1.getObjectID());

		if(!skipSetFocus && !vwPerson2.collect())
			return false;

		if(vwPerson2.getObjectID() == null) {
			if(!skipSetFocus) {
				GuiUtil.informationDialog(getShell(), "Err.VRelationship.Person2");
				vwPerson2.setFocus();
			}
			return false;
		}

		relationship.setPerson2Id(vwPerson2.getObjectID());

		DomPerson person1 = vwPerson1.getPerson();
		DomPerson person2 = vwPerson2.getPerson();

		// In silent mode the same person may fill both sides and the check is skipped.
		if(person1.equals(person2) && !skipSetFocus) {
			GuiUtil.informationDialog(getShell(), "Err.VRelationship.SamePerson");
			vwPerson2.setFocus();
			return false;
		}

		// Parent needs person 1 born strictly before person 2, and Child strictly after, so equal
		// birth dates fail both. Both cases store the same parent type id.
		if(rdbParent.getSelection()) {
			relationship.setTypeId(parentRelId);

			if(!person1.getBirthDate().before(person2.getBirthDate()) && !skipSetFocus) {
				GuiUtil.informationDialog(getShell(), "Err.VRelationship.CannotBeParent", person1, person2);
				rdbParent.setFocus();
				rdbParent.setSelection(false);
				return false;
			}

		} else if(rdbChild.getSelection()) {
			relationship.setTypeId(parentRelId);

			if(!person1.getBirthDate().after(person2.getBirthDate()) && !skipSetFocus) {
				GuiUtil.informationDialog(getShell(), "Err.VRelationship.CannotBeChild", person1, person2);
				rdbChild.setFocus();
				rdbChild.setSelection(false);
				return false;
			}

		} else if(rdbSpouse.getSelection()) {
			// If load found no spouse type, -1 keeps typeId non-null, so save still writes the
			// relationship.
			relationship.setTypeId(spouseRelId == null ? -1 : spouseRelId);

		} else if(rdbOther.getSelection()) {
			// "Other" without a chosen type fails even in silent mode, with no dialog.
			if(vwrRelTypes.getSelectedObject() == null) {
				if(!skipSetFocus) {
					GuiUtil.informationDialog(getShell(), "Err.VRelationship.Relationship");
					cmbOther.setFocus();
				}
				return false;
			}

			relationship.setTypeId(vwrRelTypes.getSelectedObjectID());

		} else {
			// No radio selected fails, with the same message as a missing "Other" type.
			if(!skipSetFocus) {
				GuiUtil.informationDialog(getShell(), "Err.VRelationship.Relationship");
				rdbParent.setFocus();
				rdbParent.setSelection(false);
			}
			return false;
		}

		relationship.setComment(Util.c(txtComment.getText()));

		return true;
	}

	/**
	 * The person number goes through a field because the anonymous runnable reads it.
	 * Operation.run executes the reload with a progress dialog, and the total of -1 is
	 * IProgressMonitor.UNKNOWN, an indeterminate bar. An SQLException is passed to the shared
	 * exception handler after the monitor is closed. The table is re-sourced afterwards with the
	 * rebuilt union.
	 */
	private void updateAddresses(int personIndex) {

		updAddrPersonIndex = personIndex;
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				monitor.beginTask(Resources.getMsgString("Load.Loading"), -1);

				try {

					loadAddresses(updAddrPersonIndex == 1, updAddrPersonIndex == 2);

					monitor.done();
				}
				catch (SQLException e) {

					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		});

		vwrPersonsAddresses.setSource(personsAddresses);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		Object source = e.getSource();
		if(rdbParent == source || rdbChild == source || rdbSpouse == source || rdbOther == source || cmbOther == source)
			generateRelDescription();

		if(btnSwitchPersons == e.getSource())
			switchPersons();

		cmbOther.setEnabled(rdbOther.getSelection());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void businessObjectManaged(BusinessObjectManagedEvent<DomPerson> e) {

		if(vwPerson1 == e.getSource()) {
			generateRelDescription();
			updateAddresses(1);
		}

		if(vwPerson2 == e.getSource()) {
			generateRelDescription();
			updateAddresses(2);
		}
	}

	@Override
	protected void initControls() {

		grpPerson1 = new Group(this, SWT.NONE);
		grpPerson1.setText(Resources.getString("VRelationship.grpPerson1"));
		grpPerson1.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpPerson1);

		vwPerson1 = new VPersonData(grpPerson1);
		vwPerson1.addBusinessObjectListener(this);

		cmpRelationship = new Composite(this, SWT.NONE);
		cmpRelationship.setLayout(new GridLayout(1, false));

		Group grpRelationship = new Group(cmpRelationship, SWT.NONE);
		grpRelationship.setText(Resources.getString("VRelationship.grpRelationship"));
		grpRelationship.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpRelationship.setLayout(new GridLayout(1, false));
		GuiUtil.displayAsMandatory(grpRelationship);

		// The four radios share one parent group, so SWT keeps at most one of them selected.
		rdbParent = new Button(grpRelationship, SWT.RADIO);
		rdbParent.setText(Resources.getString("VRelationship.btnParent"));
		rdbParent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		rdbParent.addSelectionListener(this);

		rdbChild = new Button(grpRelationship, SWT.RADIO);
		rdbChild.setText(Resources.getString("VRelationship.btnChild"));
		rdbChild.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		rdbChild.addSelectionListener(this);

		rdbSpouse = new Button(grpRelationship, SWT.RADIO);
		rdbSpouse.setText(Resources.getString("VRelationship.btnSpouse"));
		rdbSpouse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		rdbSpouse.addSelectionListener(this);

		rdbOther = new Button(grpRelationship, SWT.RADIO);
		rdbOther.setText(Resources.getString("VRelationship.btnOther"));
		rdbOther.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		rdbOther.addSelectionListener(this);

		// The combo stays read-only and starts disabled until "Other" is selected.
		cmbOther = new Combo(grpRelationship, SWT.BORDER | SWT.READ_ONLY);
		cmbOther.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbOther.addSelectionListener(this);
		cmbOther.setEnabled(false);

		vwrRelTypes = new DomComboViewer<DomRelationshipType>(cmbOther);

		btnSwitchPersons = new Button(cmpRelationship, SWT.PUSH);
		btnSwitchPersons.setText(Resources.getString("VRelationship.btnSwitchPersons"));
		btnSwitchPersons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		btnSwitchPersons.addSelectionListener(this);

		grpPerson2 = new Group(this, SWT.NONE);
		grpPerson2.setText(Resources.getString("VRelationship.grpPerson2"));
		grpPerson2.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpPerson2);

		vwPerson2 = new VPersonData(grpPerson2);
		vwPerson2.addBusinessObjectListener(this);

		lblRelationship = new Label(this, SWT.BORDER);
		lblRelationship.setText(INDETERMINABLE_RELATIONSHIP_DESCRIPTION);

		grpAddresses = new Group(this, SWT.NONE);
		grpAddresses.setText(Resources.getString("VRelationship.grpAddresses"));
		grpAddresses.setLayout(new GridLayout(2, false));

		tblAddresses = new TableEx(grpAddresses, SWT.SINGLE |
			SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tblAddresses.setHeaderVisible(true);
		tblAddresses.setLinesVisible(true);
		tblAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableColumn colAddress = new TableColumn(tblAddresses.getTable(), SWT.CENTER);
		colAddress.setText(Resources.getString("VRelationship.colAddress"));
		colAddress.pack();

		TableColumn colPerson1 = new TableColumn(tblAddresses.getTable(), SWT.CENTER);
		colPerson1.setText(Resources.getString("VRelationship.colPerson1"));
		colPerson1.pack();

		TableColumn colPerson2 = new TableColumn(tblAddresses.getTable(), SWT.CENTER);
		colPerson2.setText(Resources.getString("VRelationship.colPerson2"));
		colPerson2.pack();

		tblAddresses.setColMaxWidths(100, 40, 40);
		tblAddresses.setFixedSizeColumns(false, true, true);

		// Rows come from personsAddresses; the label provider reads the per-person lists to draw
		// the check marks.
		vwrPersonsAddresses = new DomTableViewer<DomPersonAddress>(tblAddresses.getTable(), createAddressesLabelProvider());

		// Column 0 has no editor. Each checkbox editor ignores the value passed in and flips
		// whether the selected row is in that person's list. It then redraws the table so the
		// label provider shows the new check state.
		CellEditor[] addressesCellEditors = new CellEditor[3];
		addressesCellEditors[0] = null;
		addressesCellEditors[1] = new CheckboxCellEditor(tblAddresses.getTable()) {
			@Override
			protected Object doGetValue() {
				return person1Addresses.contains(vwrPersonsAddresses.getSelectedObject());
			}

			@Override
			protected void doSetValue(Object value) {

				if((Boolean)doGetValue())
					person1Addresses.remove(vwrPersonsAddresses.getSelectedObject());
				else
					person1Addresses.add(vwrPersonsAddresses.getSelectedObject());

				tblAddresses.redraw();
			}
		};
		addressesCellEditors[2] = new CheckboxCellEditor(tblAddresses.getTable()) {
			@Override
			protected Object doGetValue() {
				return person2Addresses.contains(vwrPersonsAddresses.getSelectedObject());
			}

			@Override
			protected void doSetValue(Object value) {

				if((Boolean)doGetValue())
					person2Addresses.remove(vwrPersonsAddresses.getSelectedObject());
				else
					person2Addresses.add(vwrPersonsAddresses.getSelectedObject());

				tblAddresses.redraw();
			}
		};

		TableViewer vwr = (TableViewer) vwrPersonsAddresses.getViewer();
		// Each property name lines up by index with the cell editors set on the next line.
		vwr.setColumnProperties(new String[] {"address_id", "belongs_to_1", "belongs_to_2"});
		vwr.setCellEditors(addressesCellEditors);

		grpComment = new Group(this, SWT.NONE);
		grpComment.setText(Resources.getString("VRelationship.grpComment"));
		grpComment.setLayout(new GridLayout(2, false));

		txtComment = new Text(grpComment, SWT.BORDER);
		txtComment.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The comment field accepts at most 240 characters.
		txtComment.setTextLimit(240);

		setupLayout();
	}

	/**
	 * Column 0 shows the address text. Columns 1 and 2 show a check image when person 1's or
	 * person 2's list contains the row, and nothing otherwise.
	 */
	private DomLabelProvider<DomPersonAddress> createAddressesLabelProvider() {

		return new DomLabelProvider<DomPersonAddress>() {
			@Override
			public Image getColumnImage(Object element, int columnIndex) {

				if(element == null || columnIndex == 0)
					return null;

				DomPersonAddress a = (DomPersonAddress) element;

				if(columnIndex == 1)
					return person1Addresses.contains(a) ? ImageFactory.getImage(ImageFactory.ImageCollection.CHECK) : null;

				if(columnIndex == 2)
					return person2Addresses.contains(a) ? ImageFactory.getImage(ImageFactory.ImageCollection.CHECK) : null;

				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				if(columnIndex == 0 && element != null)
					return ((DomPersonAddress) element).getAddress().toString();
				else
					return "";
			}
		};
	}

	/**
	 * A FormLayout is used, with positions given as percentages. The top half holds person 1 (10
	 * px to 40%), the relationship controls (to 60%) and person 2 (to 100%). The description label
	 * runs from below person 1 down to 60%. The rest is split at 50% between addresses and
	 * comment.
	 */
	private void setupLayout() {

		if(getLayout() == null)
			setLayout(new FormLayout());

		FormData formData = null;

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(40, 0);
		formData.bottom = new FormAttachment(50, 0);
		grpPerson1.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(grpPerson1, 10);
		formData.right = new FormAttachment(60, 0);
		formData.bottom = new FormAttachment(50, 0);
		cmpRelationship.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(cmpRelationship, 10);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(50, 0);
		grpPerson2.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(grpPerson1, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(60, 0);
		lblRelationship.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblRelationship, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(50, 0);
		formData.bottom = new FormAttachment(100, 0);
		grpAddresses.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblRelationship, 10);
		formData.left = new FormAttachment(grpAddresses, 10);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		grpComment.setLayoutData(formData);
	}

	/**
	 * Runs collect in silent mode just to test whether the choices are complete. As a side effect,
	 * the chosen type and comment are written into the relationship on every call. skipSetFocus is
	 * reset on both exit paths so later collect calls show their dialogs again.
	 */
	private void generateRelDescription() {

		skipSetFocus = true;
		if(!collect() || (rdbOther.getSelection() && vwrRelTypes.getSelectedObject() == null)) {
			lblRelationship.setText(INDETERMINABLE_RELATIONSHIP_DESCRIPTION);
			skipSetFocus = false;
			return;
		}

		skipSetFocus = false;

		// A fixed sentence is filled with both names and the lowercased label of the chosen radio,
		// or the combo's text for "Other".
		StringBuilder sb = new StringBuilder("Isik ");
		sb.append(vwPerson1.getPerson().getFirstName());
		sb.append(" ");
		sb.append(vwPerson1.getPerson().getLastName());
		sb.append(" on isiku ");
		sb.append(vwPerson2.getPerson().getFirstName());
		sb.append(" ");
		sb.append(vwPerson2.getPerson().getLastName());
		sb.append(" ");

		if(rdbParent.getSelection())
			sb.append(rdbParent.getText().toLowerCase());
		else if(rdbChild.getSelection())
			sb.append(rdbChild.getText().toLowerCase());
		else if(rdbSpouse.getSelection())
			sb.append(rdbSpouse.getText().toLowerCase());
		else if(rdbOther.getSelection()) {
			sb.append(cmbOther.getText().toLowerCase());
		}

		lblRelationship.setText(sb.toString());
	}

	/**
	 * Swaps the two DomPerson objects between the sub-views and redraws them. Parent and Child are
	 * flipped so the meaning stays the same. Spouse is left as it is. For "Other" or no choice,
	 * the relationship is looked up again for the ids the views now report, and refresh re-applies
	 * it to the radios.
	 */
	private void switchPersons() {

		DomPerson person = vwPerson1.getPerson();

		vwPerson1.setPerson(vwPerson2.getPerson());
		vwPerson2.setPerson(person);
		vwPerson1.refresh();
		vwPerson2.refresh();

		if(rdbChild.getSelection()) {
			rdbChild.setSelection(false);
			rdbParent.setSelection(true);
		} else if(rdbParent.getSelection()) {
			rdbChild.setSelection(true);
			rdbParent.setSelection(false);
		} else if(!rdbSpouse.getSelection()) {
			Operation.run(getShell(), true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					try {
						monitor.beginTask(Resources.getMsgString("Load.Loading"), -1);
						
						ServiceResult<DomRelationship> relationshipResult = relationshipService.getRelationship(getPerson1Id(), getPerson2Id());
						if (relationshipResult.isSuccess()) {
							relationship = relationshipResult.getValue();
						}

						monitor.done();

					} catch (Exception e) {
						monitor.done();
						SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					}
				}
			});

			refresh();
		}

		// The per-person lists swap with their people. The union holds the same rows, so only the
		// table is re-sourced, which moves the check marks to the other columns.
		List<DomPersonAddress> tmp = person1Addresses;
		person1Addresses = person2Addresses;
		person2Addresses = tmp;

		vwrPersonsAddresses.setSource(personsAddresses);

		// Rebuilt last, after the radios and persons reflect the swap.
		generateRelDescription();
	}
}
