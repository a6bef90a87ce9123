/*
 * Edits a single baptism record. load either fetches an existing baptism, its godparents and
 * participants through BaptismEditService, or prepares a new record carrying the next document
 * number for the session's congregation. refresh pushes that state into the child views, collect
 * copies the form back into the baptism, and save sends the baptism, participants and godparent
 * list to the service in one call. Godparents are changed through the vwGodParent person view,
 * whose events manageGodParents applies to lstGodParents and the table. hasChanged compares
 * against a copy taken at load time. load and refresh work on child views that initControls
 * creates, so those views must exist first.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.events.BusinessObjectManagedEvent;
import eelk.koguja.lib.events.IBusinessObjectManagedListener;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.BaptismEditService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

public class VBaptismEdit extends VEdit implements IBusinessObjectManagedListener<DomPerson>, ISelectionChangedListener {

	/**
	 * Record being edited, which collect fills from the form and save passes to the service. It
	 * stays null until load or collect creates it, and while it is null refresh updates only the
	 * child views.
	 */
	private DomBaptism baptism;

	/**
	 * Copy of baptism taken during load, before any form edits. hasChanged compares baptism
	 * against it field by field.
	 */
	private DomBaptism loadedBaptism;
	
	/**
	 * Whether there is need to ask user for change comment,
	 * i. e. whether there were any non-automatic changes caused by e. g. correcting spelling.
	 */
	private boolean askCommentOnSave = true;
	/**
	 * Set by every godparent event handled here and never cleared in this class. While it is set,
	 * both hasChanged and askCommentOnSave() return true.
	 */
	private boolean godparentsManaged = false;
	private final BaptismEditService baptismEditService = new BaptismEditService();
	
	/**
	 * Godparents shown in the table and passed to save. load replaces the whole list, with the
	 * service result or an empty list, and manageGodParents changes it in place.
	 */
	private List<DomPerson> lstGodParents;
	
	private DomTableViewer<DomPerson> vwrGodParents;
	
	private VEventCommon vwEventCommon;
	
	private Composite cmpBaptism;
	
	private VPersonData vwBaptized;
	
	private VPersonData vwGodParent;
	
	private Button chkIsGodFather;
	
	public VBaptismEdit(Composite parent) {
		this(parent, SWT.NONE);
	}
	
	public VBaptismEdit(Composite parent, int style) {
		super(parent, style);
	}
	
	public DomBaptism getBaptism() {
		return baptism;
	}

	/**
	 * Delegates to the baptized-person view, so vwBaptized must already exist.
	 */
	public void setBaptizedPersonId(Integer id) {
		vwBaptized.setObjectID(id);
	}

	/**
	 * True when collect saw a manual edit or when any godparent event has been handled.
	 */
	public boolean askCommentOnSave() {
		return askCommentOnSave || godparentsManaged;
	}
	
	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		monitor.beginTask(Resources.getMsgString("Load.Loading"), 7);
		
		// A null object id means a new record (SaveAdd); any other id means an update of the
		// stored baptism.
		setMode(getObjectID() == null? SaveMode.SaveAdd : SaveMode.SaveUpdate);
		if (getObjectID() != null) {
			setMode(SaveMode.SaveUpdate);
			vwEventCommon.setMode(SaveMode.SaveUpdate);
			
			// Each service failure in load is rethrown as an SQLException carrying the error's
			// message and cause, so callers handle a single exception type.
			ServiceResult<DomBaptism> baptismResult = baptismEditService.loadBaptism(getObjectID());
			if (baptismResult.isFailure()) {
				throw new SQLException(baptismResult.getError().getMessage(), baptismResult.getError().getCause());
			}
			baptism = baptismResult.getValue();
			loadedBaptism = new DomBaptism(baptism);
			vwEventCommon.setEvent(getBaptism());
			
			// The baptized person is displayed from the name, birth date and code stored on the
			// baptism itself.
			vwBaptized.setPerson(getBaptism().getPersonId(), getBaptism().getPersonFirstName(), getBaptism().getPersonLastName(), getBaptism().getPersonBirthDate(), getBaptism().getPersonCode());
			ServiceResult<List<DomPerson>> godParentsResult = baptismEditService.listGodParents(getObjectID());
			if (godParentsResult.isFailure()) {
				throw new SQLException(godParentsResult.getError().getMessage(), godParentsResult.getError().getCause());
			}
			lstGodParents = godParentsResult.getValue();
			ServiceResult<List<DomParticipant>> participantsResult = baptismEditService.listParticipants(getObjectID());
			if (participantsResult.isFailure()) {
				throw new SQLException(participantsResult.getError().getMessage(), participantsResult.getError().getCause());
			}
			vwEventCommon.setParticipants(participantsResult.getValue());
		} else {
			setMode(SaveMode.SaveAdd);
			vwEventCommon.setMode(SaveMode.SaveAdd);
			
			lstGodParents = new ArrayList<DomPerson>();
			vwEventCommon.setParticipants(new ArrayList<DomParticipant>());
			baptism = new DomBaptism();
			// The document number is set before the loadedBaptism copy is made, so it does not
			// count as a change in hasChanged.
			int congId = new DefaultServiceSessionProvider().requireCongregationId();
			ServiceResult<String> documentNumberResult = baptismEditService.getNextDocumentNumber(congId);
			if (documentNumberResult.isFailure()) {
				throw new SQLException(documentNumberResult.getError().getMessage(), documentNumberResult.getError().getCause());
			}
			baptism.setDocNr(documentNumberResult.getValue());
			loadedBaptism = new DomBaptism(baptism);
			vwEventCommon.setEvent(baptism);
		}
		monitor.worked(1);
		
		// The child views load only after the event and participants have been handed to
		// vwEventCommon.
		vwEventCommon.load(monitor);
		vwBaptized.load(monitor);
		monitor.worked(1);
		
		// Whatever load itself set up does not count as a manual edit; only later collect calls
		// can raise the flag again.
		askCommentOnSave = false;
		
		monitor.done();
	}
	
	@Override
	public void refresh() {
		vwEventCommon.refresh();		
		vwBaptized.refresh();
		
		// Before any baptism exists, the godparent table and the checkbox keep their current
		// contents.
		if (baptism == null) return;
		vwrGodParents.setSource(lstGodParents);
		
		// A null godfather value leaves the checkbox as it is rather than unchecking it.
		if (baptism.getIsGodFather() != null) 
			chkIsGodFather.setSelection(baptism.getIsGodFather());
	}

	/**
	 * Depends on load having run, because loadedBaptism is only set there. Any handled godparent
	 * event counts as a change, even if the list ends up the same as before.
	 */
	public boolean hasChanged() {
		return !(loadedBaptism.hasEqualFields(baptism)) || godparentsManaged;
	}
	
	@Override
	public boolean save(IProgressMonitor monitor) throws SQLException {
		// Work units are three plus one per godparent, for example 5 with two godparents. All of
		// them are reported together once the single service call returns.
		monitor.beginTask(Resources.getMsgString("Save.Saving"), 3 + lstGodParents.size());

				
		ServiceResult<Integer> saveResult =
				baptismEditService.save(baptism, vwEventCommon.getParticipants(), lstGodParents, getMode().equals(SaveMode.SaveAdd));
		if (saveResult.isFailure()) {
			throw new SQLException(saveResult.getError().getMessage(), saveResult.getError().getCause());
		}
		setObjectID(saveResult.getValue());

		// assume saved baptism
		for(int i = 0; i < 3 + lstGodParents.size(); i++) {
			monitor.worked(1);
		}

		monitor.done();
		// A non-negative id switches the view to update mode, so a second save updates the record
		// instead of inserting it again.
		if (objectID >= 0) setMode(SaveMode.SaveUpdate);
		return objectID >= 0;
	}
	
	@Override
	public boolean collect() {
		// collect can run without load. A fresh baptism is then created and handed to the event
		// view so its collect has a target.
		if (baptism == null) {
			baptism = new DomBaptism();
			vwEventCommon.setEvent(baptism);
		}
		// The parts are collected in order: event data, baptized person, then baptism fields. The
		// first false returned stops collection, and later parts are not read.
		if (!vwEventCommon.collect()) return false;
			
		if (!collectBaptizedData()) return false;
		
		if (!collectBaptismData()) return false;
		
		// Manual edits at event level also require a comment. In add mode the flag is cleared no
		// matter what was detected.
		askCommentOnSave |= vwEventCommon.askCommentOnSave();
		if (getMode() == SaveMode.SaveAdd) {
			askCommentOnSave = false;
		}
		return true;
	}
	
	@Override
	public void businessObjectManaged(BusinessObjectManagedEvent<DomPerson> event) {
		// Only events coming from the godparent person view are handled; events from other sources
		// are ignored.
		if (this.vwGodParent == event.getSource()) {
			manageGodParents(event);
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// A table row click loads that godparent into the vwGodParent editor.
		if (vwrGodParents.getViewer() == event.getSource()) {
			vwGodParent.setPerson(vwrGodParents.getSelectedObject());
		}
	}

	/**
	 * Manages inclusion, deletion or editing of god parents.
	 * 
	 * @param event - the event to handle
	 */
	protected void manageGodParents(BusinessObjectManagedEvent<DomPerson> event) {
		// Set before the switch, so even event type 4, which returns early, marks the godparents
		// as managed.
		godparentsManaged = true;
		
		boolean setSource = false;
		DomPerson person = event.getBusinessObject();
		
		// Type 1 adds the person unless the list already contains it, and type 2 removes it and
		// clears the person to reselect. Type 4 leaves the table and editor untouched; any other
		// type only reselects. Example: adding a person who is already listed keeps setSource
		// false, so the table is not reset but that person is still selected.
		switch (event.getEventType()) {
			case 1:
				if (!lstGodParents.contains(event.getBusinessObject())) {
					setSource = lstGodParents.add(event.getBusinessObject()); 
				}
				break;
			case 2:
				setSource = lstGodParents.remove(event.getBusinessObject());
				person = null;
				break;
			case 4:
				return;
			default:
				break;
		}

		// The table source is reset only when the list really changed.
		if (setSource) vwrGodParents.setSource(lstGodParents);
		if (person != null) vwrGodParents.setSelectedObject(person.getId());
		// The editor is synced to whatever row the table now has selected.
		vwGodParent.setPerson(vwrGodParents.getSelectedObject());
	}
	
	private boolean collectBaptizedData() {
		// Fails if the person view rejects its input. With no person chosen it shows an
		// information dialog and moves focus back to the view.
		if (!vwBaptized.collect()) return false;
		
		if (vwBaptized.getObjectID() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VBaptismEdit.BaptizedPerson");
			vwBaptized.setFocus();
			return false;
		}

		// Choosing a different baptized person counts as a manual edit.
		askCommentOnSave |= Util.compare(baptism.getPersonId(), vwBaptized.getObjectID()) != 0;		
		
		// The person's names, code and birth date are copied onto the baptism, the same fields
		// load displays from.
		baptism.setPersonId(vwBaptized.getObjectID());		
		DomPerson person = vwBaptized.getPerson();
		baptism.setPersonFirstName(person.getFirstName());
		baptism.setPersonLastName(person.getLastName());
		baptism.setPersonCode(person.getCode());
		baptism.setPersonBirthDate(person.getBirthDate());

		// Only new records check for an existing baptism of this person. The user's answer in the
		// confirmation dialog becomes the result, so they can proceed anyway.
		if (getMode() == SaveMode.SaveAdd) {
			if (hasBaptismForPerson(baptism.getPersonId()))
				return GuiUtil.confirmationDialog(getShell(), "Err.VEventCommon.EventExists");
		}
		return true;
	}

	private boolean hasBaptismForPerson(Integer personId) {
		ServiceResult<Boolean> result = baptismEditService.hasBaptismForPerson(personId);
		// A failed lookup is treated as no existing baptism, so lookup errors do not block
		// collect.
		return result.isSuccess() && result.getValue();
	}
	
	private boolean collectBaptismData() {
		// A godfather checkbox value different from the stored one counts as a manual edit.
		askCommentOnSave |= Util.compare(baptism.getIsGodFather(), Boolean.valueOf(chkIsGodFather.getSelection())) != 0;
		
		baptism.setIsGodFather(chkIsGodFather.getSelection());
		
		return true;
	}

	
	@Override	
	protected void initControls() {
		// Two equal columns: the left one holds the baptized, godparent and baptism groups stacked
		// in cmpBaptism, and the right one holds the common event view.
		setLayout(new GridLayout(2, true));
		
		cmpBaptism = new Composite(this, SWT.NONE);
		cmpBaptism.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpBaptism.setLayout(new GridLayout(1, true));
		
		initBaptizedControls();
		
		initGodParentsControls();
		
		initBaptismControls();
		
		vwEventCommon = new VEventCommon(this);
		vwEventCommon.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Event type 0 is the same value every baptism view here reports.
		vwEventCommon.setEventType(0);
		
	}

	
	private void initBaptizedControls() {
		Group grpBaptized = new Group(cmpBaptism, SWT.NONE);
		grpBaptized.setText(Resources.getString("VBaptismEdit.grpBabtized"));
		grpBaptized.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpBaptized.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpBaptized);
		
		vwBaptized = new VPersonData(grpBaptized);
	}

	private void initGodParentsControls() {
		Group grpGodParents = new Group(cmpBaptism, SWT.NONE);
		grpGodParents.setText(Resources.getString("VBaptismEdit.grpGodParents"));
		grpGodParents.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpGodParents.setLayout(new GridLayout(1, true));
		
		// Godparent editor with add and remove actions. Registering this view as its listener
		// routes those actions to businessObjectManaged.
		vwGodParent = new VPersonData(grpGodParents, false, false, VPersonData.ADD_REMOVE);
		vwGodParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwGodParent.addBusinessObjectListener(this);
		
		TableEx tblGodParents = new TableEx(grpGodParents, SWT.BORDER | SWT.FULL_SELECTION);
		tblGodParents.setHeaderVisible(true);
		tblGodParents.setLayoutData(new GridData(GridData.FILL_BOTH));
		tblGodParents.setLinesVisible(true);
		
		TableColumn colGodParentName = new TableColumn(tblGodParents.getTable(), SWT.NONE);
		colGodParentName.setText(Resources.getString("VBaptismEdit.colGodParentName"));
		
		vwrGodParents = new DomTableViewer<DomPerson>(tblGodParents.getTable(), getGodParentsLabelProvider());
		// Table selection changes reach selectionChanged through this listener.
		vwrGodParents.getViewer().addSelectionChangedListener(this);
		
		vwrGodParents.packColumns();
	}

	private void initBaptismControls() {
		Group grpBaptism = new Group(cmpBaptism, SWT.NONE);
		grpBaptism.setText(Resources.getString("VBaptismEdit.grpBaptism"));
		grpBaptism.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpBaptism.setLayout(new RowLayout());
		
		chkIsGodFather = new Button(grpBaptism, SWT.CHECK);
		chkIsGodFather.setText(Resources.getString("VBaptismEdit.chkIsGodFather"));
		GuiUtil.displayAsMandatory(chkIsGodFather);
	}
	

	private ITableLabelProvider getGodParentsLabelProvider() {
		return new DomLabelProvider() { @Override
		public String getColumnText(Object element, int columnIndex) {
				// The single column shows the person's toString value; null elements and any other
				// column index get empty text.
				if (element == null) return ""; //$NON-NLS-1$

				DomPerson person = (DomPerson) element;

				if (columnIndex == 0) return person.toString();
				
				return ""; //$NON-NLS-1$
		} };
	}
}
