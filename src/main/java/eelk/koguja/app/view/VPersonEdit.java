/*
 * Provides the editing form for one person record: it builds the grouped SWT widgets, loads the
 * person and the reference lists through the person services, copies them into the widgets,
 * validates and writes widget values back, and saves. The flow is load, then refresh to fill the
 * widgets, then collect to validate and copy the widgets back into the person, then save. save
 * first stores the core data and then the linked baptism, confirmation, wedding and funeral. State
 * is shared through the working `person` and `*_id` fields, which are set by load and collect, and
 * the `loaded*` snapshots that hasChanged and buildPersonSaveRequest compare against. Each event
 * row has a date picker whose edits re-enable its search button; the matching find method runs a
 * search sequence and stores the chosen event, which save then sends to the event service. The
 * class listens to its own widgets and routes each event by its source widget.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DatePickerCombo;
import eelk.koguja.app.gui.FuzzyDatePickerCombo;
import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.seq.SeqPersonBaptismSearch;
import eelk.koguja.app.seq.SeqPersonConfSearch;
import eelk.koguja.app.seq.SeqPersonFuneralSearch;
import eelk.koguja.app.seq.SeqPersonWeddingSearch;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomCitizenship;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomNationality;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomReligion;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.OperationProgress;
import eelk.koguja.lib.service.PersonEditLoadResult;
import eelk.koguja.lib.service.PersonEventSaveRequest;
import eelk.koguja.lib.service.PersonEventSaveService;
import eelk.koguja.lib.service.PersonLoadService;
import eelk.koguja.lib.service.PersonReferenceDataService;
import eelk.koguja.lib.service.PersonSaveRequest;
import eelk.koguja.lib.service.PersonSaveService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.PersonCode;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * One instance serves as the modify, selection and focus listener for its own widgets. Each
 * handler tells the widgets apart by comparing the event source with the widget fields.
 */
public class VPersonEdit extends VEdit implements ModifyListener, SelectionListener, FocusListener {

	private static final Logger logger = LogManager.getLogger(VPersonEdit.class);

	/**
	 * Static, so all editor instances share one instance of each service.
	 */
	private static final PersonEventSaveService personEventSaveService = new PersonEventSaveService();
	private static final PersonLoadService personLoadService = new PersonLoadService();
	private static final PersonReferenceDataService personReferenceDataService = new PersonReferenceDataService();
	private static final PersonSaveService personSaveService = new PersonSaveService();

	/**
	 * Working copy that refresh reads from and collect writes into. load sets it only for an
	 * existing record, so for a new person it stays null until the first collect creates it.
	 */
	@Getter
	@Setter
    public DomPerson person;

	/**
	 * Citizenship is not stored on DomPerson. It is read from its combo in collect and sent
	 * separately in the save request.
	 */
	@Getter
	@Setter
	private Integer citizenship_id;
	/**
	 * Congregation ID, kept outside DomPerson like citizenship. It also seeds the address list's
	 * congregation prefill in refresh.
	 */
	@Getter
	@Setter
	private Integer congregation_id;
	/**
	 * Attributes currently ticked in the attribute table. The checkbox cell editor adds and
	 * removes entries here directly, and the label provider checks membership to draw the tick
	 * image.
	 */
	@Getter
	@Setter
    private List<DomAttribute> checkedAttributes;

	/**
	 * Separate DomPerson built from the loaded person at load time. It is the baseline for
	 * hasPersonChanged, hasChanged and the updatePersonData flag, so collect's edits to person
	 * leave it untouched.
	 */
	@Getter
	@Setter
    private DomPerson loadedPerson;
	/**
	 * Citizenship ID as loaded, compared against citizenship_id in hasChanged.
	 */
	@Getter
	@Setter
	private Integer loadedCitizenship_id;
	/**
	 * Congregation ID as loaded, compared against congregation_id in hasChanged.
	 */
	@Getter
	@Setter
	private Integer loadedCongregation_id;
	/**
	 * Copies of the address entries, taken on the first refresh after the address list is filled.
	 * Later refreshes keep this baseline, so address edits show up as changes.
	 */
	@Getter
	@Setter
    private List<DomPersonAddress> loadedAddresses;
	/**
	 * Snapshot list of the loaded attributes. It is a separate ArrayList, so checkbox toggles on
	 * checkedAttributes do not alter it.
	 */
	@Getter
	@Setter
	private List<DomAttribute> loadedCheckedAttributes;

	/**
	 * Created lazily by findBaptism on the first search and reused afterwards. A non-null value is
	 * also a condition in buildPersonEventSaveRequest: a baptism is sent for saving only when a
	 * search object exists.
	 */
	@Getter
	@Setter
    private SeqPersonBaptismSearch seqPersonBaptismSearch;
	/**
	 * Baptism linked to the person, either from load or from a completed search. While it is
	 * non-null, the baptism date picker and its search button stay disabled.
	 */
	@Getter
	@Setter
	private DomBaptism personBaptism = null;
	/**
	 * Set from the search sequence's isNewEvent and passed on as the create flag for the baptism.
	 */
	@Getter
	@Setter
	private boolean isNewBaptism = false;
	/**
	 * Confirmation search, created lazily by findConfirmation and used like the baptism search.
	 */
	@Getter
	@Setter
    private SeqPersonConfSearch seqPersonConfSearch;
	/**
	 * Linked confirmation. While it is non-null, the confirmation date picker and its search
	 * button are disabled.
	 */
	@Getter
	@Setter
	private DomConfirmation personConf = null;
	/**
	 * Create flag for the confirmation, taken from the last completed confirmation search.
	 */
	@Getter
	@Setter
	private boolean isNewConf = false;
	/**
	 * Funeral search, created lazily by findFuneral and used like the baptism search.
	 */
	@Getter
	@Setter
    private SeqPersonFuneralSearch seqPersonFuneralSearch;
	/**
	 * Linked funeral. While it is non-null, the funeral date picker and its search button are
	 * disabled.
	 */
	@Getter
	@Setter
	private DomFuneral personFuneral = null;
	/**
	 * Create flag for the funeral, taken from the last completed funeral search.
	 */
	@Getter
	@Setter
	private boolean isNewFuneral = false;
	/**
	 * Wedding search, created lazily by findWedding and used like the baptism search.
	 */
	@Getter
	@Setter
    private SeqPersonWeddingSearch seqPersonWeddingSearch;
	/**
	 * Linked wedding. While it is non-null, the wedding date picker and its search button are
	 * disabled.
	 */
	@Getter
	@Setter
	private DomWedding personWedding = null;
	/**
	 * Create flag for the wedding, taken from the last completed wedding search.
	 */
	@Getter
	@Setter
	private boolean isNewWedding = false;


	/**
	 * Reference lists filled by load. The nationality, citizenship, religion and congregation
	 * lists each get a blank entry inserted at index 0; the attribute list does not.
	 */
	@Getter
	@Setter
    private List<DomNationality> lstNationalities;
	@Getter
	@Setter
    private List<DomCitizenship> lstCitizenships;
	@Getter
	@Setter
    private List<DomReligion> lstReligions;
	@Getter
	@Setter
    private List<DomCongregation> lstCongregations;
	@Getter
	@Setter
    private List<DomAttribute> lstAttributes;

	/**
	 * Combo viewers wrapping the read-only combos built in initOtherDataControls. refresh hands
	 * them the loaded lists.
	 */
	@Getter
	@Setter
    private DomComboViewer<DomNationality> vwrNationality;
	@Getter
	@Setter
    private DomComboViewer<DomCitizenship> vwrCitizenships;
	@Getter
	@Setter
    private DomComboViewer<DomReligion> vwrReligion;
	@Getter
	@Setter
    private DomComboViewer<DomCongregation> vwrCongregations;
	/**
	 * Table viewer for the attribute list. Its label provider and cell editor both work against
	 * checkedAttributes.
	 */
	@Getter
	@Setter
    private DomTableViewer<DomAttribute> vwrAttributes;

	/**
	 * Left column of the two-column layout, holding the person, contact and attribute groups.
	 */
	@Getter
	@Setter
    private Composite cmpLeftPanel;
	/**
	 * Right column, holding the event, other-data and notes groups.
	 */
	@Getter
	@Setter
	private Composite cmpRightPanel;

	@Getter
	@Setter
    private Text txtFirstName;
	@Getter
	@Setter
	private Text txtName;
	/**
	 * Editing this field triggers modifyText, which derives the sex radios and the birth date from
	 * the code through PersonCode.
	 */
	@Getter
	@Setter
	private Text txtPersonCode;
	@Getter
	@Setter
	private Button rdbMale;
	@Getter
	@Setter
	private Button rdbFemale;
	/**
	 * Index 0 means unset. Index i stands for stored marital status i-1, a mapping that refresh
	 * and collect both apply.
	 */
	@Getter
	@Setter
	private Combo cmbMaritalStatus;
	@Getter
	@Setter
	private Text txtMaidenName;
	/**
	 * Fuzzy date pickers hold a date plus a fuzzy end date, which are read and written as a pair.
	 */
	@Getter
	@Setter
	private FuzzyDatePickerCombo dpcDateOfBirth;
	@Getter
	@Setter
	private DateTime dtDateOfBirth;
	@Getter
	@Setter
	private FuzzyDatePickerCombo dpcDateOfDeath;
	@Getter
	@Setter
	private Text txtPlaceOfBirth;
	/**
	 * Event date pickers. Their inner text widgets fire modifyText, which re-evaluates whether the
	 * search button next to each picker is enabled.
	 */
	@Getter
	@Setter
	private DatePickerCombo dpcBaptismDate;
	@Getter
	@Setter
	private Button btnSearchBaptism;
	@Getter
	@Setter
	private DatePickerCombo dpcConfDate;
	@Getter
	@Setter
	private Button btnSearchConf;
	@Getter
	@Setter
	private DatePickerCombo dpcWedDate;
	@Getter
	@Setter
	private Button btnSearchWed;
	@Getter
	@Setter
	private DatePickerCombo dpcFuneralDate;
	@Getter
	@Setter
	private Button btnSearchFuneral;
	@Getter
	@Setter
	private Text txtPhone;
	@Getter
	@Setter
	private Text txtEmail;
	@Getter
	@Setter
	private Text txtLink;
	/**
	 * Address list sub-view. load and refresh delegate to it, and its address list feeds the
	 * change check and the save request.
	 */
	@Getter
	@Setter
    private VAddressList vwAddresses;
	@Getter
	@Setter
	private Text txtNotes;
	@Getter
	@Setter
	private Text txtProfession;
	@Getter
	@Setter
	private Combo cmbCongregation;
	@Getter
	@Setter
	private Text txtMemberCard;
	@Getter
	@Setter
	private Text txtBook;
	@Getter
	@Setter
	private Text txtPage;
	/**
	 * Two-column table: column 0 shows a tick image for checked attributes, column 1 shows the
	 * attribute name.
	 */
	@Getter
	@Setter
	private TableEx tblAttributes;

	/**
	 * Raised by the refreshSearch* methods while they change date pickers. modifyText returns at
	 * once while it is set, so their own setDate calls do not re-enter the refresh logic.
	 */
	@Getter
	@Setter
	private boolean isUpdatingDateFields = false;

	/**
	 * Convenience constructor that uses the SWT.NONE style.
	 */
	public VPersonEdit(Composite parent) {
        this(parent, SWT.NONE);
    }

    public VPersonEdit(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Returns the working person, which is null for a new record until collect has run.
     */
    public DomPerson getPerson() {
        return person;
    }

	/**
	 * Unwraps each DomPersonAddress of the address list into its DomAddress, keeping list order,
	 * and returns a new list on every call. The address list must already be filled, because its
	 * size is read directly.
	 */
	public List<DomAddress> getPersonAddresses() {
		List<DomAddress> result = new ArrayList<>();
		for (int i = 0; i < vwAddresses.getAddressList().size(); i++) {
			result.add(vwAddresses.getAddressList().get(i).getAddress());
		}
		return result;
	}

	/**
	 * Compares only the DomPerson fields with the load-time snapshot. Citizenship, congregation,
	 * attributes and addresses are ignored here.
	 */
	public boolean hasPersonChanged() {
        return !person.hasEqualFields(loadedPerson);
    }

    /**
     * True when any of these differ from their snapshot: the person fields, citizenship,
     * congregation, checked attributes or addresses. List.equals is order-sensitive, so the same
     * attributes ticked in a different order also count as a change.
     */
    public boolean hasChanged() {
        return !person.hasEqualFields(loadedPerson) ||
                Util.compare(loadedCitizenship_id, citizenship_id) != 0 ||
                Util.compare(loadedCongregation_id, congregation_id) != 0 ||
                !loadedCheckedAttributes.equals(checkedAttributes) ||
                !this.loadedAddresses.equals(vwAddresses.getAddressList());
    }

    /**
     * Progress totals 10 units: 4 for the person record, 1 each for the four combo lists, 1 for
     * addresses and 1 for attributes.
     */
    @Override
    public void load(IProgressMonitor progressMonitor) throws SQLException, ObjectNotFound {
        progressMonitor.beginTask(Resources.getMsgString("Load.Loading"), 10);
        //  load the specific entity being edited
        if (getObjectID() != null) {
            // An object ID means an existing record is being edited, so a later save will update
            // it rather than insert it.
            setMode(ISave.SaveMode.SaveUpdate);
            ServiceResult<PersonEditLoadResult> loadResult = personLoadService.loadPersonEditData(getObjectID());
            // A failed person load shows an error dialog and returns before any reference list is
            // loaded. It does not throw.
            if (loadResult.isFailure()) {
                progressMonitor.done();
                ServiceErrorPresenter.show(loadResult.getError(), logger, "Load", "ObjectNotFound");
                return;
            }
        	PersonEditLoadResult personData = loadResult.getValue();
            this.person = personData.getPerson();
            // Snapshot taken before any edit, so collect's later changes to person can be detected
            // against it.
            this.loadedPerson = new DomPerson(person);
            this.citizenship_id = personData.getCitizenshipId();
            this.loadedCitizenship_id = citizenship_id;
            this.congregation_id = personData.getCongregationId();
            this.loadedCongregation_id = congregation_id;
            vwAddresses.setObjectID(getObjectID());
            this.checkedAttributes = personData.getAttributes();
            this.loadedCheckedAttributes = new ArrayList<DomAttribute>(checkedAttributes);

            // Each event may be null when none is linked. The matching date picker then stays
            // editable in refresh.
            this.personBaptism = personData.getBaptism();
            this.personConf = personData.getConfirmation();
            this.personWedding = personData.getWedding();
            this.personFuneral = personData.getFuneral();
        } else {
            // New record: person stays null, and an empty attribute list gives the checkbox editor
            // and label provider something to work on.
            setMode(ISave.SaveMode.SaveAdd);
			this.checkedAttributes = new ArrayList<>();
        }
        progressMonitor.worked(4);

        //  load all lists that will be used as source for viewers
        ServiceResult<List<DomNationality>> nationalitiesResult = personReferenceDataService.listNationalities();
        if (nationalitiesResult.isFailure())
            throw new SQLException(nationalitiesResult.getError().getMessage(), nationalitiesResult.getError().getCause());
        lstNationalities = nationalitiesResult.getValue();
		// The blank entry at index 0 lets the combo show no choice. For a new person, refresh
		// selects index 1, the first real entry.
		lstNationalities.add(0, new DomNationality());
        progressMonitor.worked(1);

        ServiceResult<List<DomCitizenship>> citizenshipsResult = personReferenceDataService.listCitizenships();
        if (citizenshipsResult.isFailure())
            throw new SQLException(citizenshipsResult.getError().getMessage(), citizenshipsResult.getError().getCause());
        lstCitizenships = citizenshipsResult.getValue();
		lstCitizenships.add(0, new DomCitizenship());
        progressMonitor.worked(1);

        ServiceResult<List<DomReligion>> religionsResult = personReferenceDataService.listReligions();
        if (religionsResult.isFailure())
            throw new SQLException(religionsResult.getError().getMessage(), religionsResult.getError().getCause());
        lstReligions = religionsResult.getValue();
		lstReligions.add(0, new DomReligion());
        progressMonitor.worked(1);

        ServiceResult<List<DomCongregation>> congregationsResult = personReferenceDataService.listCongregations();
        if (congregationsResult.isFailure())
            throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
        lstCongregations = congregationsResult.getValue();
		lstCongregations.add(0, new DomCongregation());
        progressMonitor.worked(1);

        // The address sub-view loads its own data and reports to the same progress monitor.
        vwAddresses.setObjectID(getObjectID());
        vwAddresses.load(progressMonitor);
        progressMonitor.worked(1);

        ServiceResult<List<DomAttribute>> attributesResult = personReferenceDataService.listAttributes();
        if (attributesResult.isFailure())
            throw new SQLException(attributesResult.getError().getMessage(), attributesResult.getError().getCause());
        // No blank entry here, because attributes are shown as a checkbox table rather than a
        // combo.
        lstAttributes = attributesResult.getValue();
        progressMonitor.worked(1);

        progressMonitor.done();
    }

    /**
     * Must run after load, because it reads the loaded lists and events, and after initControls,
     * because it writes into the widgets.
     */
    @Override
    public void refresh() {
        vwrNationality.setSource(lstNationalities);
        vwrCitizenships.setSource(lstCitizenships);
        vwrReligion.setSource(lstReligions);
        vwrCongregations.setSource(lstCongregations);
        vwrAttributes.setSource(lstAttributes);
        vwrAttributes.sort(0);
        // The address list is still null only on the first refresh. The baseline is copied right
        // after that first fill, so later refreshes keep the original addresses for comparison.
        if (vwAddresses.getAddressList() == null) {
            vwAddresses.refresh();
            loadedAddresses = new ArrayList<>();
            for (DomPersonAddress address: vwAddresses.getAddressList())
                loadedAddresses.add(new DomPersonAddress(address));
        } else {
            vwAddresses.refresh();
        }

        if (person != null) {
            txtFirstName.setText(Util.d(person.getFirstName()));
            txtName.setText(Util.d(person.getLastName()));
            txtMaidenName.setText(Util.d(person.getMaidenName()));
            txtPersonCode.setText(Util.d(person.getCode()));
            // Sex 0 selects male and 1 selects female. Any other value leaves both radios
            // unselected, which collect will later reject.
            rdbMale.setSelection(person.getSex().intValue() == 0);
            rdbFemale.setSelection(person.getSex().intValue() == 1);
            // A stored status is shifted by one to skip the "unset" entry. For example, stored 1
            // selects index 2, and null selects index 0.
            cmbMaritalStatus.select(person.getMaritalStatus() == null ? 0 : person.getMaritalStatus() + 1);
            // Runs after the radios are set, so the maiden name field is disabled and cleared for
            // a male person.
            updateMaidenName();
            // The base date is set before the fuzzy end date on both date pickers.
            dpcDateOfBirth.setDate(person.getBirthDate());
            dpcDateOfBirth.setFuzzyDate(person.getBirthDateFuzzyEnd());
            dpcDateOfDeath.setDate(person.getDeathDate());
            dpcDateOfDeath.setFuzzyDate(person.getDeathDateFuzzyEnd());
            txtPlaceOfBirth.setText(Util.d(person.getBirthPlace()));
            // The combos are set only when an ID exists. Otherwise they keep their current
            // selection.
            if (person.getNationalityId() != null)
                vwrNationality.setSelectedObject(person.getNationalityId());
            if (citizenship_id != null)
                vwrCitizenships.setSelectedObject(citizenship_id);
            if (person.getReligionId() != null)
                vwrReligion.setSelectedObject(person.getReligionId());
            txtMemberCard.setText(Util.d(person.getMembercard()));
            txtProfession.setText(Util.d(person.getProfession()));
            txtEmail.setText(Util.d(person.getEmail()));
            txtLink.setText(Util.d(person.getLink()));
            txtPhone.setText(Util.d(person.getPhone()));
            txtNotes.setText(Util.d(person.getComment()));
            txtBook.setText(Util.d(person.getBook()));
            txtPage.setText(Util.d(person.getPage()));
            if (congregation_id != null)
                vwrCongregations.setSelectedObject(congregation_id);
            // The address sub-view takes this congregation as its prefill value, which may be
            // null.
            vwAddresses.setPrefillCong(congregation_id);
        } else {
            // New person: nationality, citizenship and religion default to the first real entry
            // after the blank one. Each list therefore needs at least one real entry, or get(1)
            // throws. The congregation defaults to the session's congregation, if there is one.
            vwrNationality.setSelectedObject(lstNationalities.get(1).getId());
            vwrCitizenships.setSelectedObject(lstCitizenships.get(1).getId());
            vwrReligion.setSelectedObject(lstReligions.get(1).getId());
            Integer congId = new DefaultServiceSessionProvider().getCongregationId();
            if (congId != null)
                vwrCongregations.setSelectedObject(congId);
        }

        // Runs after the dates are filled so the button states match them. Each call also shows
        // the linked event's date, if there is one.
        refreshSearchBaptism();
        refreshSearchConfirmation();
        refreshSearchWed();
        refreshSearchFuneral();
    }

    /**
     * The search button is enabled only when a date is entered and no baptism is linked. Once a
     * baptism is linked, the picker is locked and shows that event's date.
     */
    private void refreshSearchBaptism() {
		isUpdatingDateFields = true;
        boolean enabled =
            (dpcBaptismDate.getDate() != null);
        enabled &= personBaptism == null;
        btnSearchBaptism.setEnabled(enabled);
        dpcBaptismDate.setEnabled(personBaptism == null);
        if (personBaptism != null)
            dpcBaptismDate.setDate(personBaptism.getEventDate());
		isUpdatingDateFields = false;
    }

    /**
     * Same rules as the baptism row: a date is needed to search, and a linked confirmation locks
     * the picker to its date.
     */
    private void refreshSearchConfirmation() {
		isUpdatingDateFields = true;
        boolean enabled =
            (dpcConfDate.getDate() != null);
        enabled &= personConf == null;
        btnSearchConf.setEnabled(enabled);
        dpcConfDate.setEnabled(personConf == null);
        if (personConf != null)
            dpcConfDate.setDate(personConf.getEventDate());
		isUpdatingDateFields = false;
    }

    /**
     * The funeral search additionally needs a death date, which is why date-of-death edits also
     * land here through modifyText.
     */
    private void refreshSearchFuneral() {
		isUpdatingDateFields = true;
        boolean enabled =
            (dpcDateOfDeath.getDate() != null);
        enabled &= (dpcFuneralDate.getDate() != null);
        enabled &= personFuneral == null;
        btnSearchFuneral.setEnabled(enabled);
        dpcFuneralDate.setEnabled(personFuneral == null);
        if (personFuneral != null)
            dpcFuneralDate.setDate(personFuneral.getEventDate());
		isUpdatingDateFields = false;
    }

    /**
     * The wedding search additionally needs a sex selection, so the radio handlers call this
     * method too.
     */
    private void refreshSearchWed() {
		isUpdatingDateFields = true;
        boolean enabled = (rdbMale.getSelection() || rdbFemale.getSelection());
        enabled &=
            (dpcWedDate.getDate() != null);
        enabled &= personWedding == null;
        btnSearchWed.setEnabled (enabled);
        dpcWedDate.setEnabled(personWedding == null);
        if (personWedding != null)
            dpcWedDate.setDate(personWedding.getEventDate());
		isUpdatingDateFields = false;
    }

    /**
     * Progress totals 9 units, reported by the two services through adaptProgress. The core person
     * data is saved first, and its ID decides whether the event save runs.
     */
    @Override
    public boolean save(IProgressMonitor progressMonitor) throws SQLException {
        progressMonitor.beginTask(Resources.getMsgString("Save.Saving"), 9);
        ServiceResult<Integer> coreSaveResult = personSaveService.saveCorePerson(buildPersonSaveRequest(),
                adaptProgress(progressMonitor));
        if (coreSaveResult.isFailure()) {
            progressMonitor.done();
            ServiceErrorPresenter.show(coreSaveResult.getError(), logger, "Save");
            return false;
        }
        // The returned ID replaces objectID even when it is negative. A negative value skips the
        // event save and makes save return false.
        objectID = coreSaveResult.getValue();
        if (objectID >= 0) {
            ServiceResult<Void> eventSaveResult = personEventSaveService.savePersonEvents(
                    buildPersonEventSaveRequest(), adaptProgress(progressMonitor));
            if (eventSaveResult.isFailure()) {
                progressMonitor.done();
                ServiceErrorPresenter.show(eventSaveResult.getError(), logger, "Save");
                return false;
            }
        }
        progressMonitor.done();
        // After a successful first save the editor switches to update mode, so saving again
        // updates the record instead of creating a second one.
        if (objectID >= 0)
            setMode(ISave.SaveMode.SaveUpdate);
        return (objectID >= 0);
    }

	/**
	 * Bridges the Eclipse progress monitor to the services' OperationProgress. A null monitor
	 * becomes OperationProgress.NO_OP, so the services never need a null check; cancellation is
	 * read live from the monitor.
	 */
	private OperationProgress adaptProgress(IProgressMonitor progressMonitor) {
		if (progressMonitor == null) {
			return OperationProgress.NO_OP;
		}
		return new OperationProgress() {
			@Override
			public boolean isCanceled() {
				return progressMonitor.isCanceled();
			}

			@Override
			public void worked(int units) {
				progressMonitor.worked(units);
			}
		};
	}

	/**
	 * Expects collect to have run, and refresh to have set loadedAddresses. updatePersonData is
	 * true only in update mode when the person fields or addresses changed. Citizenship,
	 * congregation and attributes are always sent but do not set the flag: if only an attribute is
	 * ticked, the flag is false and the attribute list still goes out.
	 */
	private PersonSaveRequest buildPersonSaveRequest() {
		PersonSaveRequest request = new PersonSaveRequest();
		request.setCreateMode(getMode().equals(ISave.SaveMode.SaveAdd));
		request.setUpdatePersonData(!request.isCreateMode() && (!person.hasEqualFields(loadedPerson) ||
				!this.loadedAddresses.equals(vwAddresses.getAddressList())));
		request.setPerson(person);
		request.setCitizenshipId(citizenship_id);
		request.setCongregationId(congregation_id);
		request.setAddresses(vwAddresses.getAddressList());
		request.setAttributes(checkedAttributes);
		return request;
	}

	/**
	 * An event is marked for saving only when it is non-null and its search object exists, meaning
	 * a search ran in this editor. Events that only came from load are passed but not flagged for
	 * saving.
	 */
	private PersonEventSaveRequest buildPersonEventSaveRequest() {
		PersonEventSaveRequest request = new PersonEventSaveRequest();
		request.setPerson(person);
		request.setBaptism(personBaptism);
		request.setSaveBaptism(personBaptism != null && seqPersonBaptismSearch != null);
		request.setCreateBaptism(isNewBaptism);
		request.setConfirmation(personConf);
		request.setSaveConfirmation(personConf != null && seqPersonConfSearch != null);
		request.setCreateConfirmation(isNewConf);
		request.setFuneral(personFuneral);
		request.setSaveFuneral(personFuneral != null && seqPersonFuneralSearch != null);
		request.setCreateFuneral(isNewFuneral);
		request.setWedding(personWedding);
		request.setSaveWedding(personWedding != null && seqPersonWeddingSearch != null);
		request.setCreateWedding(isNewWedding);
		return request;
	}

    /**
     * Validates field by field in a fixed order and stops at the first problem with a dialog and
     * focus on that field, returning false. Fields written before the failing check stay changed
     * on person.
     */
    @Override
    public boolean collect() {
        if (person == null)
            person = new DomPerson();

        if(Util.c(txtFirstName.getText())== null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.FirstName");
            txtFirstName.setFocus();
            return false;
        }
        // Stores the raw text after the Util.c check passes, while most other fields store the
        // Util.c result.
        person.setFirstName(txtFirstName.getText());

        if(Util.c(txtName.getText())== null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.LastName");
            txtName.setFocus();
            return false;
        }
        person.setLastName(txtName.getText());
        person.setMaidenName(Util.c(txtMaidenName.getText()));

        // An empty code asks for confirmation only in add mode, and an empty code on update is
        // accepted silently. A code that fails PersonCode.isCorrect asks for confirmation unless
        // it equals the stored code, so an existing irregular code does not prompt again.
        String code = Util.c(txtPersonCode.getText());
        if (code == null) {
        	if (getMode().equals(ISave.SaveMode.SaveAdd) && !GuiUtil.confirmationDialog(getShell(), "Err.VPersonEdit.Code.Missing")) {
                txtPersonCode.setFocus();
                return false;
        	}
        } else if (!PersonCode.isCorrect(code) && !code.equals(person.getCode()))
        	if (!GuiUtil.confirmationDialog(getShell(), "Err.VPersonEdit.Code.Incorrect")) {
                txtPersonCode.setFocus();
                return false;
        	}
        person.setCode(Util.c(txtPersonCode.getText()));
        if (!rdbMale.getSelection() && !rdbFemale.getSelection()) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.Sex");
            rdbMale.setFocus();
            rdbMale.setSelection(false);
            return false;
        }
        // Same 0/1 encoding that refresh and updateSex use.
        person.setSex(rdbMale.getSelection() ? 0 : 1);

        // The birth date is required and must lie strictly before the current time. A date at or
        // after now is rejected.
        java.sql.Date birthDate = dpcDateOfBirth.getSqlDate();
        if(birthDate == null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.BirthDate");
            if (dpcDateOfBirth != null)
                dpcDateOfBirth.setFocus();
            return false;
        }
        if (!birthDate.before(Calendar.getInstance().getTime())) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.BirthDate.Future");
            if (dpcDateOfBirth != null)
                dpcDateOfBirth.setFocus();
            return false;
        }
        person.setBirthDate(birthDate);
        // The fuzzy end date is stored only together with a birth date.
        if (person.getBirthDate() != null)
            person.setBirthDateFuzzyEnd(dpcDateOfBirth.getSqlFuzzyDate());

        java.sql.Date deathDate = dpcDateOfDeath.getSqlDate();
        // The death date is optional. When given, it must be neither before the birth date nor
        // after now, and both cases show the same message.
        if (deathDate != null && (deathDate.before(birthDate) || deathDate.after(Calendar.getInstance().getTime()))) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.DeathDate.Future");
            dpcDateOfDeath.setFocus();
            return false;
        }
        person.setDeathDate(deathDate);
        if (person.getDeathDate() != null)
            person.setDeathDateFuzzyEnd(dpcDateOfDeath.getSqlFuzzyDate());

        person.setBirthPlace(Util.c(txtPlaceOfBirth.getText()));

        // Re-reads the death date, then rejects the case where the picker reports a date through
        // getDate but getSqlDate yields null.
        person.setDeathDate(dpcDateOfDeath.getSqlDate());
        if (person.getDeathDate() == null && dpcDateOfDeath.getDate() != null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.DeathDate");
            dpcDateOfDeath.setFocus();
            return false;
        }

        person.setMembercard(Util.c(txtMemberCard.getText()));
        // Reverses refresh's mapping: index 0 becomes null, and index 3 becomes stored status 2.
        person.setMaritalStatus(cmbMaritalStatus.getSelectionIndex() == 0 ? null : cmbMaritalStatus.getSelectionIndex() - 1);
        person.setProfession(Util.c(txtProfession.getText()));
        person.setEmail(Util.c(txtEmail.getText()));
        person.setLink(Util.c(txtLink.getText()));
        person.setPhone(Util.c(txtPhone.getText()));
        // An empty selection or an ID of -1 stores null for citizenship. The same rule applies to
        // nationality, religion and congregation below.
        if (vwrCitizenships.getSelectedObject() != null && vwrCitizenships.getSelectedObjectID() != -1)
            citizenship_id = vwrCitizenships.getSelectedObjectID();
        else
            citizenship_id = null;
        if (vwrNationality.getSelectedObject() != null && vwrNationality.getSelectedObjectID() != -1)
            person.setNationalityId(vwrNationality.getSelectedObjectID());
        else
            person.setNationalityId(null);
        if (vwrReligion.getSelectedObject() != null && vwrReligion.getSelectedObjectID() != -1)
            person.setReligionId(vwrReligion.getSelectedObjectID());
        else
            person.setReligionId(null);
        person.setComment(Util.c(txtNotes.getText()));
        person.setBook(Util.c(txtBook.getText()));
        person.setPage(Util.c(txtPage.getText()));
        // Congregation goes into congregation_id rather than onto person, matching how the save
        // request receives it.
        if (vwrCongregations.getSelectedObject() != null && vwrCongregations.getSelectedObjectID() != -1)
            congregation_id = vwrCongregations.getSelectedObjectID();
        else
            congregation_id = null;

        return true;
    }

    /**
     * Entering an empty maiden name field fills it with the current last name as a starting value.
     */
    public void focusGained(FocusEvent event) {
        if (txtMaidenName == event.getSource() && Util.c(txtMaidenName.getText()) == null)
            txtMaidenName.setText(txtName.getText());
    }

    public void focusLost(FocusEvent event) {
    }

    /**
     * Returns at once while a refreshSearch* method is changing the date pickers, which prevents
     * re-entry.
     */
    public void modifyText(ModifyEvent event) {
    	if (isUpdatingDateFields) {
    		return;
    	}

    	Object src = event.getSource();
		// The date pickers fire through their inner Text widget, so the source is matched through
		// its parent. The birth date picker has no modify listener, so it never reaches here.
		if (src instanceof Text) {
			Text textWidget = (Text) src;
			Control parent = textWidget.getParent();
			if (parent == dpcBaptismDate) {
	        	refreshSearchBaptism();
	        	return;
			} else if (parent == dpcConfDate) {
	        	refreshSearchConfirmation();
				return;	        	
			} else if (parent == dpcWedDate) {
	        	refreshSearchWed();
	        	return;	        	
			} else if (parent == dpcFuneralDate) {
	        	refreshSearchFuneral();
				return;
			} else if (parent == dpcDateOfDeath) {
	        	refreshSearchFuneral();
				return;
	        }
		}

        // A person code edit sets the sex radios and the birth date from the code. A first or last
        // name edit updates the window caption.
        if (txtPersonCode == src) {
            updateSex(PersonCode.getSex(txtPersonCode.getText()));
            updateBirthDate();
        } else if (txtFirstName == src || txtName == src) {
            updateCaption();
        }
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
    	Object src = event.getSource();
        if (btnSearchBaptism == src) {
            findBaptism();
        } else if (btnSearchConf == src) {
            findConfirmation();
        } else if (btnSearchFuneral == src) {
            findFuneral();
        } else if (btnSearchWed == src) {
            findWedding();
        } else if (rdbMale == src || rdbFemale == src) {
            refreshSearchWed();
            updateMaidenName();
        } else if (cmbCongregation == src) {
            vwAddresses.setPrefillCong(vwrCongregations.getSelectedObject() == null ? null : Integer.valueOf(vwrCongregations.getSelectedObjectID()));
        }
    }

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}

    /**
     * Builds a fresh DomPerson from the current widget values instead of using person, so a search
     * works before collect has run. The ID is copied only when a person exists, and sex falls back
     * to 1 when the male radio is not selected.
     */
    private DomPerson getDataForEvents() {
        DomPerson result = new DomPerson();
        if(getPerson() != null)
            result.setId(getPerson().getId());
        result.setFirstName(Util.c(txtFirstName.getText()));
        result.setLastName(Util.c(txtName.getText()));
        result.setBirthDate(dpcDateOfBirth.getSqlDate());
        result.setCode(Util.c(txtPersonCode.getText()));
        result.setDeathDate(dpcDateOfDeath.getSqlDate());
        result.setSex(rdbMale.getSelection() ? 0 : 1);
        return result;
    }

    /**
     * Needs a baptism date. The search object is created once and reused, and it receives the
     * current widget data and the date. On completion the event and its create flag are stored and
     * the row is locked. On cancel the date is cleared, and the resulting modify event disables
     * the button again.
     */
    private void findBaptism() {
        java.sql.Date eventDate = dpcBaptismDate.getSqlDate();
        if (eventDate == null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.BaptizedDate");
            dpcBaptismDate.setFocus();
            return;
        }

        if (seqPersonBaptismSearch == null)
            seqPersonBaptismSearch = new SeqPersonBaptismSearch(getShell());
        seqPersonBaptismSearch.setPerson(getDataForEvents());
        seqPersonBaptismSearch.setEventDate(eventDate);

        Sequence.SeqResult seqResult = Sequence.execSequence(seqPersonBaptismSearch);
        if (seqResult == Sequence.SeqResult.SeqCompleted) {
            this.personBaptism = seqPersonBaptismSearch.getEvent();
            isNewBaptism = seqPersonBaptismSearch.isNewEvent();
        	refreshSearchBaptism();
        } else if (seqResult == Sequence.SeqResult.SeqCancelled) {
            dpcBaptismDate.setText("");
        }
    }

    /**
     * Same flow as findBaptism, for the confirmation row.
     */
    private void findConfirmation() {
        java.sql.Date eventDate = dpcConfDate.getSqlDate();
        if (eventDate == null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.ConfirmationDate");
            dpcConfDate.setFocus();
            return;
        }

        if (seqPersonConfSearch == null)
            seqPersonConfSearch = new SeqPersonConfSearch(getShell());
        seqPersonConfSearch.setPerson(getDataForEvents());
        seqPersonConfSearch.setEventDate(eventDate);
        Sequence.SeqResult seqResult = Sequence.execSequence(seqPersonConfSearch);
        if (seqResult == Sequence.SeqResult.SeqCompleted) {
            this.personConf = seqPersonConfSearch.getEvent();
            isNewConf = seqPersonConfSearch.isNewEvent();
        	refreshSearchConfirmation();
        } else if (seqResult == Sequence.SeqResult.SeqCancelled) {
            dpcConfDate.setText("");
        }
    }

    /**
     * Same flow as findBaptism, plus a check that the funeral is not dated before the death date.
     * The funeral button is enabled only when a death date is present.
     */
    private void findFuneral() {
        java.sql.Date eventDate = dpcFuneralDate.getSqlDate();
        if (eventDate == null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.FuneralDate");
            dpcFuneralDate.setFocus();
            return;
        }
        if (eventDate.before(dpcDateOfDeath.getDate())) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.FuneralBeforeDeath");
            dpcFuneralDate.setFocus();
            return;
        }

        if (seqPersonFuneralSearch == null)
            seqPersonFuneralSearch = new SeqPersonFuneralSearch(getShell());
        seqPersonFuneralSearch.setPerson(getDataForEvents());
        seqPersonFuneralSearch.setEventDate(eventDate);
        Sequence.SeqResult seqResult = Sequence.execSequence(seqPersonFuneralSearch);
        if(seqResult == Sequence.SeqResult.SeqCompleted) {
            this.personFuneral = seqPersonFuneralSearch.getEvent();
            isNewFuneral = seqPersonFuneralSearch.isNewEvent();
        	refreshSearchFuneral();
        } else if (seqResult == Sequence.SeqResult.SeqCancelled) {
            dpcFuneralDate.setText("");
        }
    }

    /**
     * Same flow as findBaptism, for the wedding row. The wedding button is enabled only while a
     * sex is selected.
     */
    private void findWedding() {
        java.sql.Date eventDate = dpcWedDate.getSqlDate();
        if (eventDate == null) {
        	GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.WeddingDate");
            dpcWedDate.setFocus();
            return;
        }

        if (seqPersonWeddingSearch == null)
            seqPersonWeddingSearch = new SeqPersonWeddingSearch(getShell());
        seqPersonWeddingSearch.setPerson(getDataForEvents());
        seqPersonWeddingSearch.setEventDate(eventDate);
        Sequence.SeqResult seqResult = Sequence.execSequence(seqPersonWeddingSearch);
        if (seqResult == Sequence.SeqResult.SeqCompleted) {
            this.personWedding = seqPersonWeddingSearch.getEvent();
            isNewWedding = seqPersonWeddingSearch.isNewEvent();
        	refreshSearchWed();
        } else if (seqResult == Sequence.SeqResult.SeqCancelled) {
            dpcWedDate.setText("");
        }
    }

    /**
     * Two equal-width columns. The order of the init calls fixes the vertical order in each panel:
     * left holds person, contact and attributes; right holds events, other data and notes.
     */
    @Override
    protected void initControls() {
        GridLayout    gl;

        gl = new GridLayout(2, true);
        setLayout(gl);

        cmpLeftPanel = new Composite(this, SWT.NONE);
        cmpLeftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        gl = new GridLayout();
        cmpLeftPanel.setLayout(gl);

        cmpRightPanel = new Composite(this, SWT.NONE);
        cmpRightPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        gl = new GridLayout();
        cmpRightPanel.setLayout(gl);

        initPersonControls();
        initEventsControls();
        initContactControls();
        initOtherDataControls();
        initAttributesControls();
        initNotesControls();

        pack();
    }

    /**
     * Label and field pairs in a two-column grid. First name, last name, sex and birth date are
     * marked mandatory, and text fields are capped at 240 characters.
     */
    private void initPersonControls() {
        Group    grpPerson;
        GridData   gdata;
        Label    lblFirstName;
        Label    lblName;
        Label    lblMaidenName;
        Label    lblPersonCode;
        Label    lblSex;
        Label     lblDateOfBirth;
        Label     lblPlaceOfBirth;
        Label     lblDateOfDeath;
        Composite cmpSex;
        GridLayout    gl;
        RowLayout rl;

        grpPerson = new Group(cmpLeftPanel, SWT.NONE);
        grpPerson.setText(Resources.getString("VPersonEdit.grpPerson"));
        grpPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gl = new GridLayout(2, false);
        grpPerson.setLayout(gl);

        lblFirstName = new Label(grpPerson, SWT.NONE);
        lblFirstName.setText(Resources.getString("VPersonEdit.lblFirstName"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblFirstName.setLayoutData(gdata);
        GuiUtil.displayAsMandatory(lblFirstName);
        // The first and last name fields have modify listeners so the window caption follows them.
        this.txtFirstName = new Text(grpPerson, SWT.BORDER);
        this.txtFirstName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.txtFirstName.addModifyListener(this);
        this.txtFirstName.setTextLimit(240);

        lblName = new Label(grpPerson, SWT.NONE);
        lblName.setText(Resources.getString("VPersonEdit.lblName"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblName.setLayoutData(gdata);
        GuiUtil.displayAsMandatory(lblName);
        this.txtName = new Text(grpPerson, SWT.BORDER);
        this.txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.txtName.addModifyListener(this);
        this.txtName.setTextLimit(240);

        lblMaidenName = new Label(grpPerson, SWT.NONE);
        lblMaidenName.setText(Resources.getString("VPersonEdit.lblMaidenName"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblMaidenName.setLayoutData(gdata);
        // The focus listener on this field drives the last-name prefill in focusGained.
        this.txtMaidenName = new Text(grpPerson, SWT.BORDER);
        this.txtMaidenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.txtMaidenName.addModifyListener(this);
        this.txtMaidenName.setTextLimit(240);
        this.txtMaidenName.addFocusListener(this);

        lblPersonCode = new Label(grpPerson, SWT.NONE);
        lblPersonCode.setText(Resources.getString("VPersonEdit.lblPersonCode"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblPersonCode.setLayoutData(gdata);
        txtPersonCode = new Text(grpPerson, SWT.BORDER);
        txtPersonCode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtPersonCode.addModifyListener(this);
        txtPersonCode.setTextLimit(240);

        lblSex = new Label(grpPerson, SWT.NONE);
        lblSex.setText(Resources.getString("VPersonEdit.lblSex"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblSex.setLayoutData(gdata);
        GuiUtil.displayAsMandatory(lblSex);
        cmpSex = new Composite(grpPerson, SWT.NONE);
        cmpSex.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        rl = new RowLayout();
        cmpSex.setLayout(rl);
        // Both radios share one parent composite, so SWT treats them as one exclusive radio group.
        rdbMale = new Button(cmpSex, SWT.RADIO);
        rdbMale.setText(Resources.getString("VPersonEdit.rdbMale"));
        rdbMale.addSelectionListener(this);
        rdbFemale = new Button(cmpSex, SWT.RADIO);
        rdbFemale.setText(Resources.getString("VPersonEdit.rdbFemale"));
        rdbFemale.addSelectionListener(this);

        lblDateOfBirth = new Label(grpPerson, SWT.NONE);
        lblDateOfBirth.setText(Resources.getString("VPersonEdit.lblDateOfBirth"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblDateOfBirth.setLayoutData(gdata);
        GuiUtil.displayAsMandatory(lblDateOfBirth);
        dpcDateOfBirth = new FuzzyDatePickerCombo(grpPerson, SWT.BORDER);
        dpcDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        lblPlaceOfBirth = new Label(grpPerson, SWT.NONE);
        lblPlaceOfBirth.setText(Resources.getString("VPersonEdit.lblPlaceOfBirth"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblPlaceOfBirth.setLayoutData(gdata);
        txtPlaceOfBirth = new Text(grpPerson, SWT.BORDER);
        txtPlaceOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtPlaceOfBirth.setTextLimit(240);

        lblDateOfDeath = new Label(grpPerson, SWT.NONE);
        lblDateOfDeath.setText(Resources.getString("VPersonEdit.lblDateOfDeath"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblDateOfDeath.setLayoutData(gdata);
        // Only the death date picker gets a modify listener, because the funeral search button
        // depends on it.
        dpcDateOfDeath = new FuzzyDatePickerCombo(grpPerson, SWT.BORDER);
        dpcDateOfDeath.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        dpcDateOfDeath.addModifyListener(this);
    }

    /**
     * Label and field pairs in a two-column grid in the right panel. Only the congregation combo
     * gets a selection listener, for the address prefill.
     */
    private void initOtherDataControls() {
        Group    grpOtherData;
        GridData   gdata;
        Label     lblMaritalStatus;
        Label     lblProfession;
        Label     lblCitizenship;
        Label     lblNationality;
        Label     lblReligion;
        Label     lblCongregation;
        Label     lblMemberCard;
        Label     lblPersonalBook;
        Label     lblBook;
        Label     lblPage;
        Combo     cmbCitizenship;
        Combo     cmbNationality;
        Combo     cmbReligion;
        Composite cmpBook;
        GridLayout     gl;

        grpOtherData = new Group(cmpRightPanel, SWT.NONE);
        grpOtherData.setText(Resources.getString("VPersonEdit.grpOtherData"));
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        grpOtherData.setLayoutData(gdata);

        gl = new GridLayout(2, false);
        grpOtherData.setLayout(gl);

        lblMaritalStatus = new Label(grpOtherData, SWT.NONE);
        lblMaritalStatus.setText(Resources.getString("VPersonEdit.lblMaritalStatus"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblMaritalStatus.setLayoutData(gdata);
        cmbMaritalStatus = new Combo(grpOtherData, SWT.READ_ONLY|SWT.BORDER);
        cmbMaritalStatus.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Item order must match the index mapping in refresh and collect: index 0 is unset, and
        // index i stands for stored status i-1.
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbUnset"), 0);
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbSingle"), 1);
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbMarried"), 2);
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbDivorced"), 3);
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbWidow"), 4);
        cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbCommonlaw"), 5);
        cmbMaritalStatus.select(0);

        lblProfession = new Label(grpOtherData, SWT.NONE);
        lblProfession.setText(Resources.getString("VPersonEdit.lblProfession"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblProfession.setLayoutData(gdata);
        txtProfession = new Text(grpOtherData, SWT.BORDER);
        txtProfession.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtProfession.setTextLimit(240);

        lblCitizenship = new Label(grpOtherData, SWT.NONE);
        lblCitizenship.setText(Resources.getString("VPersonEdit.lblCitizenship"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblCitizenship.setLayoutData(gdata);
        cmbCitizenship = new Combo(grpOtherData, SWT.READ_ONLY|SWT.BORDER);
        cmbCitizenship.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrCitizenships = new DomComboViewer<DomCitizenship>(cmbCitizenship);

        lblNationality = new Label(grpOtherData, SWT.NONE);
        lblNationality.setText(Resources.getString("VPersonEdit.lblNationality"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblNationality.setLayoutData(gdata);
        cmbNationality = new Combo(grpOtherData, SWT.READ_ONLY|SWT.BORDER);
        cmbNationality.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrNationality = new DomComboViewer<DomNationality>(cmbNationality);

        lblReligion = new Label(grpOtherData, SWT.NONE);
        lblReligion.setText(Resources.getString("VPersonEdit.lblReligion"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblReligion.setLayoutData(gdata);
        cmbReligion = new Combo(grpOtherData, SWT.READ_ONLY|SWT.BORDER);
        cmbReligion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrReligion = new DomComboViewer<DomReligion>(cmbReligion);

        lblCongregation = new Label(grpOtherData, SWT.NONE);
        lblCongregation.setText(Resources.getString("VPersonEdit.lblCongregation"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblCongregation.setLayoutData(gdata);
        cmbCongregation = new Combo(grpOtherData, SWT.READ_ONLY|SWT.BORDER);
        cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbCongregation.addSelectionListener(this);
        vwrCongregations = new DomComboViewer<DomCongregation>(cmbCongregation);

        lblMemberCard = new Label(grpOtherData, SWT.NONE);
        lblMemberCard.setText(Resources.getString("VPersonEdit.lblMemberCard"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblMemberCard.setLayoutData(gdata);
        txtMemberCard = new Text(grpOtherData, SWT.BORDER);
        txtMemberCard.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtMemberCard.setTextLimit(240);

        lblPersonalBook = new Label(grpOtherData, SWT.NONE);
        lblPersonalBook.setText(Resources.getString("VPersonEdit.lblPersonalBook"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblPersonalBook.setLayoutData(gdata);
        cmpBook = new Composite(grpOtherData, SWT.NONE);
        cmpBook.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Negative margins cancel the composite's default GridLayout margins so the book and page
        // fields line up with the rows above.
        gl = new GridLayout(4, false);
        gl.marginBottom = -5;
        gl.marginLeft = -5;
        gl.marginRight = -5;
        gl.marginTop = -5;
        cmpBook.setLayout(gl);

        lblBook = new Label(cmpBook, SWT.NONE);
        lblBook.setText(Resources.getString("VPersonEdit.lblBook"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblBook.setLayoutData(gdata);
        txtBook = new Text(cmpBook, SWT.BORDER);
        txtBook.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtBook.setTextLimit(240);

        lblPage = new Label(cmpBook, SWT.NONE);
        lblPage.setText(Resources.getString("VPersonEdit.lblPage"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblPage.setLayoutData(gdata);
        txtPage = new Text(cmpBook, SWT.BORDER);
        txtPage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtPage.setTextLimit(240);
    }

    /**
     * Three columns per row: label, date picker, search button. Every button starts disabled until
     * refresh or a date edit evaluates its row.
     */
    private void initEventsControls() {
        Group    grpEvents;
        GridData   gdata;
        Label     lblBaptismDate;
        Label     lblConfDate;
        Label     lblWedDate;
        Label     lblFuneralDate;
        GridLayout    gl;

        grpEvents = new Group(cmpRightPanel, SWT.NONE);
        grpEvents.setText(Resources.getString("VPersonEdit.grpEvents"));
        grpEvents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gl = new GridLayout(3, false);
        grpEvents.setLayout(gl);

        lblBaptismDate = new Label(grpEvents, SWT.NONE);
        lblBaptismDate.setText(Resources.getString("VPersonEdit.lblBaptismDate"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblBaptismDate.setLayoutData(gdata);
        dpcBaptismDate = new DatePickerCombo(grpEvents, SWT.BORDER);
        dpcBaptismDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dpcBaptismDate.addModifyListener(this);
        btnSearchBaptism = new Button(grpEvents, SWT.NONE);
        btnSearchBaptism.setText(Resources.getString("VPersonEdit.btnSearchEvent"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        btnSearchBaptism.setLayoutData(gdata);
        btnSearchBaptism.addSelectionListener(this);
        btnSearchBaptism.setEnabled(false);

        lblConfDate = new Label(grpEvents, SWT.NONE);
        lblConfDate.setText(Resources.getString("VPersonEdit.lblConfDate"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblConfDate.setLayoutData(gdata);
        dpcConfDate = new DatePickerCombo(grpEvents, SWT.BORDER);
        dpcConfDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dpcConfDate.addModifyListener(this);
        btnSearchConf = new Button(grpEvents, SWT.NONE);
        btnSearchConf.setText(Resources.getString("VPersonEdit.btnSearchEvent"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        btnSearchConf.setLayoutData(gdata);
        btnSearchConf.addSelectionListener(this);
        btnSearchConf.setEnabled(false);

        lblWedDate = new Label(grpEvents, SWT.NONE);
        lblWedDate.setText(Resources.getString("VPersonEdit.lblWedDate"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblWedDate.setLayoutData(gdata);
        dpcWedDate = new DatePickerCombo(grpEvents, SWT.BORDER);
        dpcWedDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dpcWedDate.addModifyListener(this);
        btnSearchWed = new Button(grpEvents, SWT.NONE);
        btnSearchWed.setText(Resources.getString("VPersonEdit.btnSearchEvent"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        btnSearchWed.setLayoutData(gdata);
        btnSearchWed.addSelectionListener(this);
        btnSearchWed.setEnabled(false);

        lblFuneralDate = new Label(grpEvents, SWT.NONE);
        lblFuneralDate.setText(Resources.getString("VPersonEdit.lblFuneralDate"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblFuneralDate.setLayoutData(gdata);
        dpcFuneralDate = new DatePickerCombo(grpEvents, SWT.BORDER);
        dpcFuneralDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dpcFuneralDate.addModifyListener(this);
        btnSearchFuneral = new Button(grpEvents, SWT.NONE);
        btnSearchFuneral.setText(Resources.getString("VPersonEdit.btnSearchEvent"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        btnSearchFuneral.setLayoutData(gdata);
        btnSearchFuneral.addSelectionListener(this);
        btnSearchFuneral.setEnabled(false);
    }

    /**
     * Phone, email and link sit in their own two-column composite. The address sub-view below them
     * takes the remaining space.
     */
    private void initContactControls() {
        Group    grpContact;
        Label    lblPhone;
        Label     lblEmail;
        Label     lblLink;
        GridData   gdata;
        GridLayout     gl;
        Composite cmpPhoneEmail;

        grpContact = new Group(cmpLeftPanel, SWT.NONE);
        grpContact.setText(Resources.getString("VPersonEdit.grpContact"));
        grpContact.setLayoutData(new GridData(GridData.FILL_BOTH));

        gl = new GridLayout(1, false);
        grpContact.setLayout(gl);

        cmpPhoneEmail = new Composite(grpContact, SWT.NONE);
        cmpPhoneEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gl = new GridLayout(2, false);
        cmpPhoneEmail.setLayout(gl);

        lblPhone = new Label(cmpPhoneEmail, SWT.NONE);
        lblPhone.setText(Resources.getString("VPersonEdit.lblPhone"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblPhone.setLayoutData(gdata);
        txtPhone = new Text(cmpPhoneEmail, SWT.BORDER);
        txtPhone.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtPhone.setTextLimit(240);

        lblEmail = new Label(cmpPhoneEmail, SWT.NONE);
        lblEmail.setText(Resources.getString("VPersonEdit.lblEmail"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblEmail.setLayoutData(gdata);
        txtEmail = new Text(cmpPhoneEmail, SWT.BORDER);
        txtEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtEmail.setTextLimit(240);

        lblLink = new Label(cmpPhoneEmail, SWT.NONE);
        lblLink.setText(Resources.getString("VPersonEdit.lblLink"));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        lblLink.setLayoutData(gdata);
        txtLink = new Text(cmpPhoneEmail, SWT.BORDER);
        txtLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtLink.setTextLimit(240);

        vwAddresses = new VAddressList(grpContact);
        vwAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Multi-line wrapping notes field that fills its group.
     */
    private void initNotesControls() {
        Group grpNotes;
        grpNotes = new Group(cmpRightPanel, SWT.NONE);
        grpNotes.setText(Resources.getString("VPersonEdit.grpNotes"));
        grpNotes.setLayoutData(new GridData(GridData.FILL_BOTH));
        grpNotes.setLayout(new FillLayout());
        txtNotes = new Text(grpNotes, SWT.MULTI|SWT.BORDER|SWT.WRAP);
    }

    /**
     * The attribute table shows a tick image in column 0 and the name in column 1. Only column 0
     * is editable, through a checkbox editor bound to the selected row.
     */
    private void initAttributesControls() {
        Group          grpAttributes;
        TableViewer    v;
        TableColumn    colApplies;
        GridData       gdata;
        GridLayout     gl;
        CellEditor[]   cellEditors;
        DomLabelProvider<DomAttribute> labelProvider;

        grpAttributes = new Group(cmpLeftPanel, SWT.NONE);
        grpAttributes.setText(Resources.getString("VPersonEdit.grpAttributes"));
        grpAttributes.setLayoutData(new GridData(GridData.FILL_BOTH));

        gl = new GridLayout(1, false);
        grpAttributes.setLayout(gl);

        tblAttributes = new TableEx(grpAttributes, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.BORDER);
        tblAttributes.setLinesVisible(true);
        gdata = new GridData(GridData.FILL_BOTH);
        gdata.heightHint = 90;
        tblAttributes.setLayoutData(gdata);

        colApplies = new TableColumn(tblAttributes.getTable(), SWT.NONE);
        colApplies.setText("   ");
        new TableColumn(tblAttributes.getTable(), SWT.NONE);

        tblAttributes.setColMaxWidths(40, 100);
        tblAttributes.setFixedSizeColumns(true, false);

        labelProvider = new DomLabelProvider<DomAttribute>() {
            @Override
            public String getColumnText(Object element, int columnIndex) {
                if (element == null)
                    return "";
                if (columnIndex == 1)
                    return ((DomAttribute)element).getName();
                else
                    return null;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                // Membership is checked with List.contains, so it depends on DomAttribute
                // equality.
                if (element != null && columnIndex == 0)
                    return  checkedAttributes.contains((DomAttribute)element) ? ImageFactory.getImage(ImageFactory.ImageCollection.CHECK) : null;
                else
                    return null;
            }

        };
        vwrAttributes = new DomTableViewer<DomAttribute>(tblAttributes.getTable(), labelProvider);

        // cell editors - only column 0 is editable
        cellEditors = new CellEditor[2];
        // Reads and writes checkedAttributes for the selected row. doSetValue ignores the value
        // passed in and simply toggles: a ticked attribute is removed and an unticked one is
        // added. The redraw refreshes the tick image.
        cellEditors[0] = new CheckboxCellEditor(tblAttributes) {
            protected Object doGetValue() {
                return checkedAttributes.contains(vwrAttributes.getSelectedObject());
            }

            protected void doSetValue(Object value) {
                if ((Boolean)doGetValue())
                    checkedAttributes.remove(vwrAttributes.getSelectedObject());
                else
                    checkedAttributes.add(vwrAttributes.getSelectedObject());
                tblAttributes.redraw();
            }
        };
        cellEditors[1] = null;

        v = (TableViewer) vwrAttributes.getViewer();
        // JFace cell editing works through column properties, so one entry is supplied per column.
        v.setColumnProperties(new String []{"", ""});
        v.setCellEditors(cellEditors);
    }

    /**
     * The first name is trimmed. When it is empty, the caption is the last name alone, untrimmed;
     * otherwise it is both names joined by a space. For example, "  A " and "B" give "A B".
     */
    private void updateCaption() {
    	String caption = this.txtFirstName.getText().trim();
    	caption = caption.equals("") ? this.txtName.getText() : caption + " " + this.txtName.getText().trim();
    	getShell().getShell().setText(caption);
    }

    /**
     * Values other than 0 and 1 leave both radios as they are.
     */
    private void updateSex(int sex) {
        if (sex == 0) {
            rdbMale.setSelection(true);
            rdbFemale.setSelection(false);
        } else if (sex == 1) {
            rdbMale.setSelection(false);
            rdbFemale.setSelection(true);
        }
    }

	/**
	 * The field is disabled and cleared when male is selected, and enabled otherwise, including
	 * when no sex is chosen.
	 */
	private void updateMaidenName() {
        this.txtMaidenName.setEnabled(! this.rdbMale.getSelection());
		if (this.rdbMale.getSelection()) {
	        this.txtMaidenName.setText("");
		}
	}

	/**
	 * Overwrites the birth date only when the code yields a date. The fuzzy end date is left
	 * unchanged.
	 */
	private void updateBirthDate() {
        java.util.Date date = PersonCode.getDate(txtPersonCode.getText());
        if (date != null)
            dpcDateOfBirth.setDate(date);
    }

}
