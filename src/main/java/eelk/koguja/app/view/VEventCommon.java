/*
 * Edits the fields shared by every sacramental event (state, dates and times, location, officiant,
 * passage, remark, congregation, participants, book and page) on a SWT composite bound to one
 * DomEvent. load(monitor) fills the option lists from EventCommonLoadService, refresh() pushes
 * those lists and the event's values into the widgets, and collect() reads the widgets back into
 * the event, validating as it goes. While collecting, every changed value is ORed into
 * askCommentOnSave, so the owning view can tell whether anything differs from what was loaded.
 * Participants live in lstParticipants plus the person map hshPartPersons, which VPersonData add
 * and remove events keep in step. setEvent must come before load, and load before refresh, because
 * refresh reads the lists that load stores.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DatePickerCombo;
import eelk.koguja.app.gui.FuzzyDatePickerCombo;
import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.seq.SeqSelectOfficiant;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.DomComboCellEditor;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.events.BusinessObjectManagedEvent;
import eelk.koguja.lib.events.IBusinessObjectManagedListener;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.model.DomLocation;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.EventCommonLoadResult;
import eelk.koguja.lib.service.EventCommonLoadService;
import eelk.koguja.lib.service.EventLocationService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * Common part of sacramental event view. Implements database service that
 * collects data for data controls and user data entry that is being saved to database, when
 * master event is saved.
 */
public class VEventCommon extends VEdit implements SelectionListener, IBusinessObjectManagedListener<DomPerson>, ISelectionChangedListener {
	/**
	 * Shared by every instance of the view.
	 */
	private static final Logger logger = LogManager.getLogger(VEventCommon.class);
	private static final EventCommonLoadService eventCommonLoadService = new EventCommonLoadService();
	private static final EventLocationService eventLocationService = new EventLocationService();
	
	/**
	 * The bean being edited; load, refresh and collect all read and write it, and setEvent does
	 * not refresh the widgets.
	 */
	private DomEvent event;
	/**
	 * Starts at -1 so that the first setEventType call with a real type (0 to 3) gets past the
	 * "unchanged" early return and relabels the controls.
	 */
	private int eventType = -1;
	/**
	 * Starts true, is cleared by a successful load, and is then set again by collect whenever a
	 * field differs from the event's stored value.
	 */
	private boolean askCommentOnSave = true;
	/**
	 * Set by any add or remove from the participant editor, and never reset here.
	 */
	private boolean participantsManaged = false;
	private SeqSelectOfficiant seqSelectOfficiant;
	private DomPerson officiant;	
	/**
	 * Option lists filled by load and handed to the combo viewers in refresh.
	 */
	private List<DomLocation> lstLocation;
	private List<DomCongregation> lstCongregation;
	/**
	 * Maps person id to the DomPerson shown for a participant row; the table label provider and
	 * the selection handlers look names up here. It is only created in setParticipants, so that
	 * must run before participants are shown or managed.
	 */
	private Hashtable<Integer, DomPerson> hshPartPersons;
	
	// master data view
	private List<DomRole> lstPartRoles;
	/**
	 * Participant rows shown in the table; manageParticipants adds to and removes from this same
	 * list.
	 */
	private List<DomParticipant> lstParticipants;
	/**
	 * Officiant choices; refresh puts an empty DomPerson at index 0 and appends the selected
	 * officiant when it is missing.
	 */
	private List<DomPerson> lstOfficant;
	private DomComboViewer<DomLocation> vwrLocation;
	private DomComboViewer<DomCongregation> vwrCongregation;
	private DomTableViewer<DomParticipant> vwrParticipants;
	private DomComboViewer<DomPerson> vwrOfficant;
	private DomComboCellEditor<DomRole> vwrPartRoles;	
	
	// view model controls
	private Group grpEvent;
	private Button rdbStateRegistered;
	private Button rdbStateReady;
	private Button rdbStateCompleted;
	private Button rdbStateCancelled;	
	private DatePickerCombo dpcAppDate;
	private Text txtPassage;
	private FuzzyDatePickerCombo dpcEventDate;
	private Text txtEventStartTime;
	private Text txtEventEndTime;
	private Combo cmbLocation;
	private Button btnSelectOfficiant;
	private Text txtLegimitation;
	private Text txtRemark;
	private Button rdbMyCong;
	private Button rdbDefinedCong;
	private Button rdbOtherCong;
	private Combo cmbDefinedCong;
	private Text txtOtherCong;
	private VPersonData vwParticipant;	
	private TableEx tblParticipants;
	private Text txtBook;
	private Text txtPage;
	/**
	 * Read-only document number, filled from event.getDocNr() in refresh.
	 */
	public Text txtNr;
	
	public VEventCommon(Composite parent) {
	    this(parent, SWT.NONE);
	}
	public VEventCommon(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Builds a fresh session provider on every call and returns null when there is no session
	 * context, so every caller handles a missing congregation.
	 */
	private DomCongregation getCurrentCongregation() {
        ServiceSessionProvider prov = new DefaultServiceSessionProvider();
        Optional<SessionContext> ctx = prov.getSessionContext();
        return ctx.isPresent() ? ctx.get().getCongregation() : null;
	}
	
    /**
	 * Method used, to change view nomeclature, to correspond to chosen event type.
	 * @return int event type constant.
	 */
	public int getEventType() {
		return eventType;
	}
	/**
	 * Needs initControls to have run, because it writes to grpEvent and the state radios. Codes 0
	 * to 3 pick the baptism, confirmation, funeral or wedding group title; any other code gets the
	 * generic title.
	 */
	public void setEventType(int value) {
		if (eventType == value) return;
		eventType = value;
		
		switch (eventType) {
		case 0:
			grpEvent.setText(Resources.getString("VEventCommon.grpEvent.Baptism")); //$NON-NLS-1$
			break;
		case 1:
			grpEvent.setText(Resources.getString("VEventCommon.grpEvent.Confirmation")); //$NON-NLS-1$
			break;
		case 2:
			grpEvent.setText(Resources.getString("VEventCommon.grpEvent.Funeral")); //$NON-NLS-1$
			break;
		case 3:
			grpEvent.setText(Resources.getString("VEventCommon.grpEvent.Wedding")); //$NON-NLS-1$
			break;
		default:
			grpEvent.setText(Resources.getString("VEventCommon.grpEvent")); //$NON-NLS-1$
			break;
		}
		
		// The state radios are relabelled with the type-specific names, replacing the generic
		// names set in initStateControls.
		rdbStateRegistered.setText(DomEventState.nameOf(eventType, Integer.valueOf(DomEvent.REGISTERED)));
		rdbStateReady.setText(DomEventState.nameOf(eventType, Integer.valueOf(DomEvent.READY)));
		rdbStateCompleted.setText(DomEventState.nameOf(eventType, Integer.valueOf(DomEvent.COMPLETED)));
		rdbStateCancelled.setText(DomEventState.nameOf(eventType, Integer.valueOf(DomEvent.CANCELLED)));
	}

	public List<DomParticipant> getParticipants() {
		return lstParticipants;
	}
	/**
	 * Stores the list as given and rebuilds the person map from it; a null list leaves the
	 * previous map untouched. If two participants share a person id, the later one's person wins
	 * in the map.
	 */
	public void setParticipants(List<DomParticipant> value) {
		lstParticipants = value;
		
		if (lstParticipants != null) {
			if (hshPartPersons == null) hshPartPersons = new Hashtable<Integer, DomPerson>();
			else hshPartPersons.clear();
			
			for (DomParticipant part : lstParticipants)
				hshPartPersons.put(part.getPersonId(), part.getPerson());
		}
	}
	
	/**
	 * Loads data requested by EventCommonLoadService.
	 * @param monitor controls database interaction progress.
	 * @throws SQLException 
	 * @throws ObjectNotFound 
	 */
	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
	    // On failure the error is shown and the method returns before any list is stored or any
	    // progress is reported, so the fields keep whatever they held before.
	    ServiceResult<EventCommonLoadResult> loadResult = eventCommonLoadService.load(event);
	    if(loadResult.isFailure()) {
	        ServiceErrorPresenter.show(loadResult.getError(), logger, "Load", "ObjectNotFound");
	        return;
	    }
	    
	    EventCommonLoadResult data = loadResult.getValue();
	    lstLocation = data.getLocations();
	    // Six units of work are reported in all on success, one after each step.
	    monitor.worked(1);

        lstOfficant = data.getOfficiants();
        monitor.worked(1);

        lstCongregation = data.getCongregations();
        monitor.worked(1);
	    
	    lstPartRoles = data.getParticipantRoles();
        monitor.worked(1);
        
        officiant = data.getSelectedOfficiant();
        // Freshly loaded data matches the stored data, so no change has been made yet.
        askCommentOnSave = false; // because loaded data equals to saved one :-)
        monitor.worked(1);
        
        // A new event defaults to the session's congregation, when there is one, and to state 2,
        // which refresh shows as the Completed radio.
        if (getMode() == ISave.SaveMode.SaveAdd) {
            DomCongregation currentCong = getCurrentCongregation();
           
            if (currentCong != null) event.setCongregationId(currentCong.getId());
            event.setState(2);
        }
	    
        monitor.worked(1);
	}
	
	/**
	 * Displays data loaded in load(monitor) to controls
	 */
	@Override
	public void refresh() {	    
		// Looks for a location whose name equals the current congregation's location text and
		// selects it as the default.
		vwrLocation.setSource(lstLocation);
		DomCongregation currentCong = getCurrentCongregation();
		
		// select congregation's location
        boolean foundLoc = false;
        
        if (currentCong != null) {
            for (DomLocation location : lstLocation)
            if (location.getName().equals(currentCong.getLocation())) {
                foundLoc = true;
                vwrLocation.setSelectedObject(location.getId());
                break;
            }
        }
        
        // If the congregation's location is not in the source, its text is added straight to the
        // combo items, not to the viewer source. collectEventData then finds no matching source
        // entry and may create the location through eventLocationService.
        if (!foundLoc && currentCong != null && currentCong.getLocation() != null) {
            cmbLocation.add(currentCong.getLocation());
            cmbLocation.select(cmbLocation.indexOf(currentCong.getLocation()));
        }
        
        vwrCongregation.setSource(lstCongregation);
	    vwrPartRoles.setSource(lstPartRoles);	    
	    vwrOfficant.setSource(lstOfficant);		    
	    
	    // Without an event only the option lists are populated.
	    if (event == null) return;
	    
	    // States 0 to 3 map to Registered, Ready, Completed and Cancelled; any other value leaves
	    // every state radio unselected.
	    if (event.getState() != null)
            switch (event.getState()) {
                case 0 : rdbStateRegistered.setSelection(true); break;
                case 1 : rdbStateReady.setSelection(true); break;
                case 2 : rdbStateCompleted.setSelection(true); break;
                case 3 : rdbStateCancelled.setSelection(true); break;
            }
        
        if (event.getDocNr() != null)
            txtNr.setText(event.getDocNr());
        
        if (event.getApplicationDate() != null)
            dpcAppDate.setDate(event.getApplicationDate());
        
		if (event.getScripturalPassage() != null)
			txtPassage.setText(Util.d(event.getScripturalPassage()));
		
		if (event.getEventDate() != null)
		    dpcEventDate.setDate(event.getEventDate());
		
		if (event.getEventFuzzyDate() != null)
		    dpcEventDate.setFuzzyDate(event.getEventFuzzyDate());
		
        if (event.getEventStart() != null)
			txtEventStartTime.setText(Util.timeToStr(event.getEventStart()));
		
		if (event.getEventEnd() != null)
			txtEventEndTime.setText(Util.timeToStr(event.getEventEnd()));
		
		// A stored location id overrides the congregation default chosen above.
		if (event.getLocationId() != null)
			vwrLocation.setSelectedObject(event.getLocationId());		
		
		if (event.getLegitimation() != null)
			txtLegimitation.setText(Util.d(event.getLegitimation()));
		
        if (event.getComment() != null)
            txtRemark.setText(Util.d(event.getComment()));
    
        // All three congregation radios are cleared so that exactly one is chosen below.
        rdbMyCong.setSelection(false);
        rdbDefinedCong.setSelection(false);
        rdbOtherCong.setSelection(false);
                
        // This empty person gives the officiant combo a blank first entry.
        DomPerson nullPerson = new DomPerson();
        
        // add null option to officant list
        if(!lstOfficant.contains(null)) {
            lstOfficant.add(0, nullPerson);
            vwrOfficant.setSource(lstOfficant);
        }
        
        // An officiant who is not in the loaded list is appended before being selected by id, so
        // the combo can show them.
        if (officiant != null) {
            // add person that is not currently in preacher list to it !
            if(!lstOfficant.contains(officiant)) {
                lstOfficant.add(officiant);
                vwrOfficant.setSource(lstOfficant);
            }
            
            vwrOfficant.setSelectedObject(officiant.getId());
        }
		
		// A null congregation id means a free-text congregation. An id matching the session
		// congregation, or no session congregation at all, selects My congregation. Any other id
		// selects it in the defined-congregation combo.
		Integer congId = event.getCongregationId();
		if (congId == null) {
			rdbOtherCong.setSelection(true);
			txtOtherCong.setText(Util.d(event.getCongregationName()));
		}
		else {
		    if (currentCong == null || currentCong.getId() == congId) 
				rdbMyCong.setSelection(true);
			else {
				rdbDefinedCong.setSelection(true);
				vwrCongregation.setSelectedObject(congId);
			}
		}
		
		// Setting a radio's selection in code sends no selection event, so the dependent controls
		// are enabled here rather than in widgetSelected.
		cmbDefinedCong.setEnabled(rdbDefinedCong.getSelection());
		txtOtherCong.setEnabled(rdbOtherCong.getSelection());
		
		vwrParticipants.setSource(lstParticipants);
		
		if (event.getBook() != null)
			txtBook.setText(Util.d(event.getBook()));
		
        if (event.getPage() != null)
            txtPage.setText(Util.d(event.getPage()));
        
        dpcAppDate.setFocus();
	}
	
	/**
	 * Event commom view contains no save method.
	 * This view gathers data for persistance and returns them when collect
	 * is called from master sacrament event view.
	 * @return always false.
	 * @see #collect()
	 */
	@Override
	public boolean save(IProgressMonitor m) throws SQLException {
		// Nothing is written here; the master event view persists the event after calling collect.
		return false;
	}
	
	/**
	 * Sets data controls to event bean.
	 * Only event can be saved to database, all other values are collected for participants,
	 * thet are currently being edited in user interface and are saved, when savec is called on
	 * master sacramental event view.
	 * @return true, if all data is collected and user validation is sucess.
	 */	
	@Override
	public boolean collect() {
		// Steps run in order and stop at the first failure. Values written by earlier steps stay
		// in the event, so a congregation error still leaves the event data updated.
		if (event == null) return false;
		
		if (!collectEventData()) return false;
		if (!collectCongregationData()) return false;
		if (!collectBookData()) return false;
				
		return true;
	}
	
    @Override	
	public void businessObjectManaged(BusinessObjectManagedEvent<DomPerson> e) {
		// Reacts only to events raised by the participant editor.
		if (vwParticipant == e.getSource())
			manageParticipants(e);
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		// Shows the selected row's person in the participant editor, taken from the person map by
		// person id.
		if (vwrParticipants.getViewer() == e.getSource())
			if (vwrParticipants.getSelectedObject() != null)
				vwParticipant.setPerson(hshPartPersons.get(vwrParticipants.getSelectedObject().getPersonId()));
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Radio buttons fire on both selection and deselection, so these lines keep the combo and
		// text field enabled only while their own radio is on.
		if (rdbDefinedCong == e.getSource()) cmbDefinedCong.setEnabled(rdbDefinedCong.getSelection());
		else if (rdbOtherCong == e.getSource()) txtOtherCong.setEnabled(rdbOtherCong.getSelection());
		else if (btnSelectOfficiant == e.getSource()) selectOfficiant();
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * True when a collected field changed or a participant was added or removed since loading.
	 */
	protected boolean askCommentOnSave() {
		return askCommentOnSave || participantsManaged;
	}
	
	/**
	 * Builds a participant row from the managed person. Its id is the negated person id (person 42
	 * gives row id -42), which is later used to select the row. Only first name, last name and
	 * death date are copied into the row's person.
	 */
	protected void manageParticipants(BusinessObjectManagedEvent<DomPerson> e) {
		DomPerson person = e.getBusinessObject();
		if (person == null) return;
		participantsManaged = true;
		boolean setSource = false;
		
		DomParticipant part = new DomParticipant();		
		part.setId(-person.getId());
		part.setPersonId(person.getId());
		part.getPerson().setFirstName(person.getFirstName());			
		part.getPerson().setLastName(person.getLastName());
		part.getPerson().setDeathDate(person.getDeathDate());
		
		switch (e.getEventType()) {
		// Event type 1 adds the person only if the map has no entry for that person id, so adding
		// the same person twice is ignored.
		case 1 :
			if (hshPartPersons.get(part.getPersonId()) == null) {
				setSource = lstParticipants.add(part);
				hshPartPersons.put(part.getPersonId(), part.getPerson());
			}
			break;
		// Event type 2 removes the row. Removal from the list depends on DomParticipant.equals
		// matching this new object; part is cleared so that no row is selected by id afterwards.
		case 2 :
			setSource = lstParticipants.remove(part);
			hshPartPersons.remove(part.getPersonId());
			part = null;
			break;
		default : 
			break;
		}
		
		// The table is re-fed only when the list actually changed.
		if (setSource) vwrParticipants.setSource(lstParticipants);
		if (part != null) vwrParticipants.setSelectedObject(part.getId());
		
		// Refreshes the editor with whichever row is now selected, if any.
		if (vwrParticipants.getSelectedObject() != null)
        	vwParticipant.setPerson(hshPartPersons.get(vwrParticipants.getSelectedObject().getPersonId()));
	}
	
	private boolean collectEventData() {
		// Maps the selected radio to states 0 to 3; with none selected the user is told and
		// collection stops.
		if (rdbStateRegistered.getSelection()) event.setState(0);
		else if (rdbStateReady.getSelection()) event.setState(1);
		else if (rdbStateCompleted.getSelection()) event.setState(2);
		else if (rdbStateCancelled.getSelection()) event.setState(3);
		else {
			GuiUtil.informationDialog(getShell(), "Err.VEventCommon.State"); //$NON-NLS-1$
			rdbStateRegistered.setFocus();
			rdbStateRegistered.setSelection(false);
			return false;
		}
		
		// Each field follows the same pattern: compare the widget value with the stored value, OR
		// any difference into askCommentOnSave, then store the widget value.
		Date date = dpcAppDate.getSqlDate();		
		askCommentOnSave |= Util.compare(event.getApplicationDate(), date) != 0;
		event.setApplicationDate(dpcAppDate.getSqlDate());
		
		// A date that the picker holds but cannot turn into an SQL date is rejected; an empty
		// picker is accepted as no date.
		if (event.getApplicationDate() == null && dpcAppDate.getDate() != null) {
			GuiUtil.informationDialog(getShell(), "Err.VEventCommon.ApplicationDate"); //$NON-NLS-1$
			dpcAppDate.setFocus();			
			return false;
		}		
		
		String s = Util.c(txtLegimitation.getText());
		askCommentOnSave |= Util.compare(s, event.getLegitimation()) != 0;
		event.setLegitimation(s);
		
		date = dpcEventDate.getSqlDate();
		askCommentOnSave |= Util.compare(date, event.getEventDate()) != 0;
		event.setEventDate(date);
		
		if (event.getEventDate() == null && dpcEventDate.getDate() != null) {
			GuiUtil.informationDialog(getShell(), "Err.VEventCommon.EventDate"); //$NON-NLS-1$
			dpcEventDate.setFocus();			
			return false;
		}
		
		// The fuzzy date is collected only when an event date exists; otherwise the stored fuzzy
		// date is kept.
		if (event.getEventDate() != null) {
		    date = dpcEventDate.getSqlFuzzyDate();
		    askCommentOnSave |= Util.compare(date, event.getEventFuzzyDate()) != 0;
		    event.setEventFuzzyDate(date);
		}
		
        // A time whose text is present (non-null after Util.c) but does not parse to a time is
        // rejected; empty text clears the time.
        Time time = Util.strToSqlTime(txtEventStartTime.getText());
        askCommentOnSave |= Util.compare(time, event.getEventStart()) != 0;
        event.setEventStart(time);
		
		if (event.getEventStart() == null && Util.c(txtEventStartTime.getText()) != null) {
			GuiUtil.informationDialog(getShell(), "Err.VEventCommon.EventStart"); //$NON-NLS-1$
			txtEventStartTime.setFocus();			
			return false;
		}
		
        time = Util.strToSqlTime(txtEventEndTime.getText());
        askCommentOnSave |= Util.compare(time, event.getEventEnd()) != 0;
        event.setEventEnd(time);
        
        if (event.getEventEnd() == null && Util.c(txtEventEndTime.getText()) != null) {
            GuiUtil.informationDialog(getShell(), "Err.VEventCommon.EventEnd"); //$NON-NLS-1$
            txtEventEndTime.setFocus();			
            return false;
        }
		
		// The start may equal the end but may not come after it; for example 10:00 to 09:30 is
		// refused and focus goes to the end time.
		if (event.getEventStart()  != null && event.getEventEnd() != null && event.getEventStart().compareTo(event.getEventEnd()) > 0) {
			GuiUtil.informationDialog(getShell(), "Err.VEventCommon.EventStart.BeforeEnd"); //$NON-NLS-1$
			txtEventEndTime.setFocus();			
			return false;
		}
		
		// The location id comes from the viewer selection when there is one. Otherwise the typed
		// combo text is matched exactly against the names in the source.
		Integer id = vwrLocation.getSelectedObject() != null ? vwrLocation.getSelectedObjectID() : null;

        // if selected location is null, then check if such exists in location source
        // if true then select-it, otherwize, create such location within user's congregation
        event.location = cmbLocation.getText();
        int s_id = -1;
        
        for (int i=0; i<vwrLocation.getSource().size(); i++)
            if (vwrLocation.getSource().get(i).getName().compareTo(event.location) == 0) { s_id = i; break; }
        
        if (s_id != -1 && id == null)
            id = vwrLocation.getSource().get(s_id).getId();
        
        // if location was not found in locations 
        if (id == null && event.location != null && event.location.length() > 0 && event.getCongregationId() != null) {
            ServiceResult<Integer> locationResult = eventLocationService.createLocation(event.location, event.getCongregationId());

            if(locationResult.isFailure()) {
                ServiceErrorPresenter.show(locationResult.getError(), logger, "Save");
                return false;
            }
            
            id = locationResult.getValue();
        }
		
		askCommentOnSave |= Util.compare(id, event.getLocationId()) != 0;
		event.setLocationId(id);
		
		id = vwrOfficant.getSelectedObject() != null ? vwrOfficant.getSelectedObjectID() : null;
		
		// A negative officiant id is treated as no officiant.
		if (id != null && id < 0) id = null;		
		askCommentOnSave |= Util.compare(id, event.getOffciantId()) != 0;
		event.setOffciantId(id);
		
		s = Util.c(txtPassage.getText());
		askCommentOnSave |= Util.compare(s, event.getScripturalPassage()) != 0;
		event.setScripturalPassage(Util.c(s));
		
		s = Util.c(txtRemark.getText());
		askCommentOnSave |= Util.compare(s, event.getComment()) != 0;
		event.setComment(s);
		
		return true;
	}
	
	/**
	 * Exactly one congregation radio must be on. My congregation takes the session congregation's
	 * id and name, or null for both. Defined needs a combo selection. Other needs non-empty text
	 * and clears the id.
	 */
	private boolean collectCongregationData() {
		String s = null;
		
		if (rdbMyCong.getSelection()) {
		    DomCongregation currentCong = getCurrentCongregation();
			Integer cid = event.getCongregationId();
			event.setCongregationId(currentCong != null ? currentCong.getId() : null);
			askCommentOnSave |= Util.compare(cid, event.getCongregationId()) != 0;
			s = currentCong != null ? currentCong.getName() : null;
		}
		else if (rdbDefinedCong.getSelection()) {
			if (vwrCongregation.getSelectedObject() == null) {
				GuiUtil.informationDialog(getShell(), "Err.VEventCommon.Congregation"); //$NON-NLS-1$
				cmbDefinedCong.setFocus();
				return false;
			}
			
			Integer cid = event.getCongregationId();
			event.setCongregationId(vwrCongregation.getSelectedObjectID());
			askCommentOnSave |= Util.compare(cid, event.getCongregationId()) != 0;
			s = vwrCongregation.getSelectedObject().getName();
		}
		else if (rdbOtherCong.getSelection()) {
			s = Util.c(txtOtherCong.getText()); 
			if (s == null) {
				GuiUtil.informationDialog(getShell(), "Err.VEventCommon.CongregationName"); //$NON-NLS-1$
				txtOtherCong.setFocus();
				return false;
			}
			
			event.setCongregationId(null);
            askCommentOnSave |= Util.compare(s, event.getCongregationName()) != 0;			
			event.setCongregationName(s);
		}
		else {
			// With no radio on, collection fails without a message.
			rdbMyCong.setFocus();
			return false;
		}
		
		// Applies the congregation name chosen by whichever branch ran.
		event.setCongregationName(s);
		
		return true;
	}
	
	/**
	 * Book and page are free text and never fail validation.
	 */
	private boolean collectBookData() {
        String s = Util.c(txtBook.getText());
        askCommentOnSave |= Util.compare(s, event.getBook()) != 0;
		event.setBook(s);
		
		s = Util.c(txtPage.getText());
        askCommentOnSave |= Util.compare(s, event.getPage()) != 0;
		event.setPage(s);
		
		return true;
	}
	
	@Override
	protected void initControls() {
		// A one-column grid stacks the four groups top to bottom in the order they are built.
		setLayout(new GridLayout(1, true));
		
		initEventControls();	
		initCongControls();
		initPartControls();
		initBookControls();
	}
	
	private void initEventControls() {
		// Two-column grid of right-aligned labels beside their controls.
		grpEvent = new Group(this, SWT.NONE);
		grpEvent.setText(Resources.getString("VEventCommon.grpEvent")); //$NON-NLS-1$
		grpEvent.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpEvent.setLayout(new GridLayout(2, false));
		
		Label lblNr = new Label(grpEvent, SWT.NONE);
		// The label text comes from the VDonationEdit resource key.
		lblNr.setText(Resources.getString("VDonationEdit.lblDocNr"));
		lblNr.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblNr);
		
		txtNr = new Text(grpEvent, SWT.READ_ONLY | SWT.BORDER);
        txtNr.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtNr.setTextLimit(240);
        
		Label lblEventDate = new Label(grpEvent, SWT.NONE);
		lblEventDate.setText(Resources.getString("VEventCommon.lblEventDate")); //$NON-NLS-1$
		lblEventDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		dpcEventDate = new FuzzyDatePickerCombo(grpEvent, SWT.BORDER);		
		dpcEventDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblEventTime = new Label(grpEvent, SWT.NONE);
		lblEventTime.setText(Resources.getString("VEventCommon.lblEventTime")); //$NON-NLS-1$
		lblEventTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// FormLayout places start time, a "-" label and end time in one row with 4-pixel gaps,
		// each attached to the right edge of the one before it.
		Composite cmpEventTime = new Composite(grpEvent, SWT.NONE);
		cmpEventTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpEventTime.setLayout(new FormLayout());
		
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		
		txtEventStartTime = new Text(cmpEventTime, SWT.BORDER);		
		txtEventStartTime.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(txtEventStartTime, 4);
		
		Label lblEventTimeTo = new Label(cmpEventTime, SWT.NONE);
		lblEventTimeTo.setText("-");
		lblEventTimeTo.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(lblEventTimeTo, 4);
		
		txtEventEndTime = new Text(cmpEventTime, SWT.BORDER);		
		txtEventEndTime.setLayoutData(formData);
		
		Label lblLocation = new Label(grpEvent, SWT.NONE);
		lblLocation.setText(Resources.getString("VEventCommon.lblLocation")); //$NON-NLS-1$
		lblLocation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		cmbLocation = new Combo(grpEvent , SWT.BORDER);
		cmbLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		vwrLocation = new DomComboViewer<DomLocation>(cmbLocation);
		
		Label lblOfficiant = new Label(grpEvent, SWT.NONE);
		lblOfficiant.setText(Resources.getString("VEventCommon.lblOfficiant")); //$NON-NLS-1$
		lblOfficiant.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		Composite cmpOfficiant = new Composite(grpEvent, SWT.NONE);
		cmpOfficiant.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpOfficiant.setLayout(new FormLayout());
		
		Combo cmbOfficiant = new Combo(cmpOfficiant, SWT.READ_ONLY | SWT.BORDER);		
		vwrOfficant = new DomComboViewer<DomPerson>(cmbOfficiant);
		
		btnSelectOfficiant = new Button(cmpOfficiant, SWT.PUSH);
		btnSelectOfficiant.setText(Resources.getGenString("SelectF"));
		btnSelectOfficiant.addSelectionListener(this);
		
		// The select button is pinned to the right edge, and the combo stretches from the left
		// edge to 4 pixels short of the button.
		formData = new FormData();
		formData.right = new FormAttachment(100, 0);
		btnSelectOfficiant.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 2);
		formData.right = new FormAttachment(btnSelectOfficiant, -4);
		
		cmbOfficiant.setLayoutData(formData);
		
		Label lblPassage = new Label(grpEvent, SWT.NONE);
		lblPassage.setText(Resources.getString("VEventCommon.lblPassage")); //$NON-NLS-1$
		lblPassage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtPassage = new Text(grpEvent, SWT.BORDER);
		txtPassage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPassage.setTextLimit(240);
		
		Label lblRemark = new Label(grpEvent, SWT.NONE);
		lblRemark.setText(Resources.getString("VEventCommon.lblRemark")); //$NON-NLS-1$
		lblRemark.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		
		// Multi-line remark field that grows in both directions, so its label is top-aligned.
		txtRemark = new Text(grpEvent, SWT.MULTI | SWT.BORDER);
		txtRemark.setLayoutData(new GridData(GridData.FILL_BOTH));
		txtRemark.setTextLimit(240);
				
		Label lblAppDate = new Label(grpEvent, SWT.NONE);
		lblAppDate.setText(Resources.getString("VEventCommon.lblAppDate")); //$NON-NLS-1$
		lblAppDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		dpcAppDate = new DatePickerCombo(grpEvent, SWT.BORDER);		
		dpcAppDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblLegimitation = new Label(grpEvent, SWT.NONE);
		lblLegimitation.setText(Resources.getString("VEventCommon.lblLegimitation")); //$NON-NLS-1$
		lblLegimitation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtLegimitation = new Text(grpEvent , SWT.BORDER);
		txtLegimitation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtLegimitation.setTextLimit(240);
		
		initStateControls();
	}
	
	private void initStateControls() {
		Label lblState = new Label(grpEvent, SWT.NONE);		
		lblState.setText(Resources.getString("VEventCommon.lblState")); //$NON-NLS-1$
		lblState.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		GuiUtil.displayAsMandatory(lblState);
		
		Composite cmpState = new Composite(grpEvent, SWT.NONE);		
		// Empty labels after Registered and Ready give each of them its own row in the two-column
		// grid, while Completed and Cancelled share the third row.
		cmpState.setLayout(new GridLayout(2, false));
		cmpState.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
		
		rdbStateRegistered = new Button(cmpState, SWT.RADIO);
		rdbStateRegistered.setText(DomEventState.nameOf(Integer.valueOf(DomEvent.REGISTERED)));
		rdbStateRegistered.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		new Label(cmpState, SWT.NONE);
		
		rdbStateReady = new Button(cmpState, SWT.RADIO);
		rdbStateReady.setText(DomEventState.nameOf(Integer.valueOf(DomEvent.READY)));
		rdbStateReady.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		new Label(cmpState, SWT.NONE);
		
		rdbStateCompleted = new Button(cmpState, SWT.RADIO);
		rdbStateCompleted.setText(DomEventState.nameOf(Integer.valueOf(DomEvent.COMPLETED)));
		rdbStateCompleted.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		rdbStateCancelled = new Button(cmpState, SWT.RADIO);
		rdbStateCancelled.setText(DomEventState.nameOf(Integer.valueOf(DomEvent.CANCELLED)));
		rdbStateCancelled.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	}
	
	private void initCongControls() {
		Group grpCongregation = new Group(this, SWT.NONE);
		grpCongregation.setText(Resources.getString("VEventCommon.grpCongregation")); //$NON-NLS-1$
		grpCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three equal columns: the radios fill the first row, and below them sit a blank cell, the
		// defined-congregation combo and the other-congregation text.
		grpCongregation.setLayout(new GridLayout(3, true));
		GuiUtil.displayAsMandatory(grpCongregation);
		
		rdbMyCong = new Button(grpCongregation, SWT.RADIO);
		rdbMyCong.setText(Resources.getString("VEventCommon.rdbMyCong")); //$NON-NLS-1$
		rdbMyCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// My congregation is the default. Only the other two radios need listeners, because they
		// alone control dependent widgets.
		rdbMyCong.setSelection(true);
		
		rdbDefinedCong = new Button(grpCongregation, SWT.RADIO);
		rdbDefinedCong.setText(Resources.getString("VEventCommon.rdbDefinedCong")); //$NON-NLS-1$
		rdbDefinedCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rdbDefinedCong.addSelectionListener(this);
		
		rdbOtherCong = new Button(grpCongregation, SWT.RADIO);
		rdbOtherCong.setText(Resources.getString("VEventCommon.rdbOtherCong")); //$NON-NLS-1$
		rdbOtherCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rdbOtherCong.addSelectionListener(this);
		
		new Label(grpCongregation, SWT.NONE);
		
		cmbDefinedCong = new Combo(grpCongregation, SWT.READ_ONLY | SWT.BORDER);
		cmbDefinedCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbDefinedCong.setEnabled(false);
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbDefinedCong);
		
		txtOtherCong = new Text(grpCongregation, SWT.BORDER);
		txtOtherCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		txtOtherCong.setEnabled(false);
		txtOtherCong.setTextLimit(240);
	}
	
	private void initPartControls() {
		Group grpParticipant = new Group(this, SWT.NONE);
		grpParticipant.setText(Resources.getString("VEventCommon.grpParticipant")); //$NON-NLS-1$
		grpParticipant.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpParticipant.setLayout(new GridLayout(1, false));
		
		// The participant person editor in add/remove mode; its managed events reach
		// businessObjectManaged.
		vwParticipant = new VPersonData(grpParticipant, false, false, VPersonData.ADD_REMOVE);
		vwParticipant.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwParticipant.addBusinessObjectListener(this);
		
		tblParticipants = new TableEx(grpParticipant, SWT.FULL_SELECTION | SWT.BORDER);
		tblParticipants.setHeaderVisible(true);
		tblParticipants.setLayoutData(new GridData(GridData.FILL_BOTH));
		tblParticipants.setLinesVisible(true);

		TableColumn colPartName = new TableColumn(tblParticipants.getTable(), SWT.NONE);
		colPartName.setText(Resources.getString("VEventCommon.colPartName")); //$NON-NLS-1$
		
		TableColumn colPartRole  = new TableColumn(tblParticipants.getTable(), SWT.NONE);
		colPartRole.setText(Resources.getString("VEventCommon.colPartRole")); //$NON-NLS-1$
		
		vwrParticipants = new DomTableViewer<DomParticipant>(tblParticipants.getTable(), getParticipantsLabelProvider());
		vwrParticipants.packColumns();
		vwrParticipants.getViewer().addSelectionChangedListener(this);
		
		// initialize cell editors
		vwrPartRoles = new DomComboCellEditor<DomRole>(tblParticipants.getTable()) {
			@Override
			protected Object doGetValue() {
				Integer result = (Integer) super.doGetValue();
				vwrParticipants.getSelectedObject().setRoleId(result);
				return result;
			}
			@Override
			protected void doSetValue(Object value) {
				value = vwrParticipants.getSelectedObject().getRoleId();
				super.doSetValue(value);
			}
		};
		
		// Column 0 (name) has no editor; only the role column is editable.
		CellEditor[] partCellEditors = new CellEditor[2];
		partCellEditors[0] = null;
		partCellEditors[1] = vwrPartRoles;
		
		TableViewer vwr = (TableViewer) vwrParticipants.getViewer();
		vwr.setColumnProperties(new String[] {"person_id", "role_id"});
		vwr.setCellEditors(partCellEditors);
	}
	
	private void initBookControls() {
		Group grpBook = new Group(this, SWT.NONE);
		grpBook.setText(Resources.getString("VEventCommon.grpBook")); //$NON-NLS-1$
		grpBook.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns put book and page labels and fields on one row.
		grpBook.setLayout(new GridLayout(4, false));
		
		Label lblBook = new Label(grpBook, SWT.NONE);
		lblBook.setText(Resources.getString("VEventCommon.lblBook")); //$NON-NLS-1$
		lblBook.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtBook = new Text(grpBook, SWT.BORDER);
		txtBook.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtBook.setTextLimit(240);
		
		Label lblPage = new Label(grpBook, SWT.NONE);
		lblPage.setText(Resources.getString("VEventCommon.lblPage")); //$NON-NLS-1$
		lblPage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtPage = new Text(grpBook, SWT.BORDER);
		txtPage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPage.setTextLimit(240);		
	}
	
	private ITableLabelProvider getParticipantsLabelProvider() {		
		return new DomLabelProvider<BusinessObject>() {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element == null) return ""; //$NON-NLS-1$

				DomParticipant part = (DomParticipant) element;

				switch (columnIndex) {
				case 0 :
					// Column 0 prefixes "+ " when the person has a death date and then shows the
					// person's text. It requires the map to hold an entry for every listed
					// participant's person id.
					return (hshPartPersons.get(part.getPersonId()).getDeathDate() != null ? "+ " : "") + hshPartPersons.get(part.getPersonId()).toString(); //$NON-NLS-1$
				case 1 :
					// Column 1 shows the role name looked up through the role editor's combo
					// viewer.
					return vwrPartRoles.getViewer().getTextOf(part.getRoleId());
				default :
					return ""; //$NON-NLS-1$
				}
			}
		};
	}
	
	private void selectOfficiant() {
		// The selection sequence is created once and reused for later clicks.
		if (seqSelectOfficiant == null) seqSelectOfficiant = new SeqSelectOfficiant(getShell());		
		if (Sequence.execSequence(seqSelectOfficiant) == Sequence.SeqResult.SeqCompleted) {			
			// Only a completed sequence changes the officiant. A null result clears the field but
			// leaves the combo selection as it was.
			officiant = seqSelectOfficiant.getPerson();
			
			if (officiant != null) {
				// add person that is not currently in preacher list to it !
				if(!lstOfficant.contains(officiant)) {
					lstOfficant.add(officiant);
					vwrOfficant.setSource(lstOfficant);
				}
				
				vwrOfficant.setSelectedObject(officiant.getId());
			}
		}
	}
	
	/**
	 * Lets the owner follow state changes. Calling this before the controls are built registers
	 * nothing.
	 */
	public void addStateSelectionListener(SelectionListener listener) {
		if (rdbStateRegistered != null) rdbStateRegistered.addSelectionListener(listener);
		if (rdbStateReady != null) rdbStateReady.addSelectionListener(listener);
		if (rdbStateCompleted != null) rdbStateCompleted.addSelectionListener(listener);
		if (rdbStateCancelled != null) rdbStateCancelled.addSelectionListener(listener);
	}
	
    public DomEvent getEvent() {
        return event;
    }
    public void setEvent(DomEvent event) {
        this.event = event;
    }     
}
