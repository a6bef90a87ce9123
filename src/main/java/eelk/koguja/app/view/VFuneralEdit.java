/*
 * An SWT form for creating or editing one funeral record: a left column holds a buried-person
 * picker and death and burial fields, and the right column holds a shared event-details control
 * that also carries the participants. load() either fetches an existing funeral and its
 * participants through FuneralEditService or starts a blank DomFuneral with the next document
 * number, then hands the record to the child views. refresh() copies the record into the widgets,
 * collect() validates the widgets and writes them back while noting any change, and save() sends
 * the record and participants to the service. The widget fields are created in initControls, so it
 * must run before load, refresh, collect or setBuriedPersonId.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DatePickerCombo;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.FuneralEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VFuneralEdit extends VEdit {

    private DomFuneral funeral;
    /**
     * Set to false at the end of load. collect then ORs in every detected field change, including
     * the event control's own flag, and forces it back to false in add mode.
     */
    private boolean askCommentOnSave = true;
    private final FuneralEditService funeralEditService = new FuneralEditService();
    private VEventCommon vwEventCommon;
    private Composite cmpEventFuneral;
    private VPersonData vwBuriedPerson;
    private DatePickerCombo dpcDeathDate;
    private Text txtDeathPlace;
    private Text txtDeathCertNo;
    private Text txtDeathReason;
    private DatePickerCombo dpcCremationTime;
    private DatePickerCombo dpcBurialTime;
    private Text txtGraveLoc;
    private Button chkBurialPermVer;
    private Button chkIsReburial;

    /**
     * Create the composite.
     */
    public VFuneralEdit(Composite parent) {
        this(parent, SWT.NONE);
    }

    public VFuneralEdit(Composite parent, int style) {
        super(parent, style);
    }

    public DomFuneral getFuneral() {
        return funeral;
    }

    /**
     * Delegates to the person view, which exists only after initControls.
     */
    public void setBuriedPersonId(Integer id) {
        vwBuriedPerson.setObjectID(id);
    }

    public boolean askCommentOnSave() {
        return askCommentOnSave;
    }

    @Override
    public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
        p.beginTask(Resources.getMsgString("Load.Loading"), 7);

        // The mode follows getObjectID(): null means a new record (SaveAdd) and any id means an
        // update.
        setMode(getObjectID() == null ? ISave.SaveMode.SaveAdd : ISave.SaveMode.SaveUpdate);

        if (getObjectID() != null) {
            // update of existing funeral
            setMode(ISave.SaveMode.SaveUpdate);
            vwEventCommon.setMode(ISave.SaveMode.SaveUpdate);
            // A service failure is rethrown as SQLException carrying the service error's message
            // and cause. The same pattern is used for participants, the document number and save,
            // so callers only handle SQLException.
            ServiceResult<DomFuneral> funeralResult = funeralEditService.loadFuneral(getObjectID());
            if (funeralResult.isFailure()) {
                throw new SQLException(funeralResult.getError().getMessage(), funeralResult.getError().getCause());
            }
            funeral = funeralResult.getValue();
            vwEventCommon.setEvent(getFuneral());
            // The person view is filled from the name, birth date and code copied onto the funeral
            // itself. collectBuriedPersonData keeps these copies in step.
            vwBuriedPerson.setPerson(getFuneral().getPersonId(), getFuneral().getPersonFirstName(), getFuneral().getPersonLastName(),
                    getFuneral().getPersonBirthDate(), getFuneral().getPersonCode());
            ServiceResult<List<DomParticipant>> participantsResult = funeralEditService.listParticipants(getObjectID());
            if (participantsResult.isFailure()) {
                throw new SQLException(participantsResult.getError().getMessage(), participantsResult.getError().getCause());
            }
            vwEventCommon.setParticipants(participantsResult.getValue());
        } else {
            // creation of new funeral
            setMode(ISave.SaveMode.SaveAdd);
            vwEventCommon.setMode(ISave.SaveMode.SaveAdd);
            // A new record starts with an empty participant list, so the event control never sees
            // null.
            vwEventCommon.setParticipants(new ArrayList<>());
            funeral = new DomFuneral();
            // The congregation id comes from the current service session and selects which
            // document number sequence is used for the new record.
            int congId = new DefaultServiceSessionProvider().requireCongregationId();
            ServiceResult<String> documentNumberResult = funeralEditService.getNextDocumentNumber(congId);
            if (documentNumberResult.isFailure()) {
                throw new SQLException(documentNumberResult.getError().getMessage(), documentNumberResult.getError().getCause());
            }
            funeral.setDocNr(documentNumberResult.getValue());
            // passing the funeral to event control
            vwEventCommon.setEvent(funeral);
        }

        p.worked(1);
        // chaining loading to child controls
        vwEventCommon.load(p);
        // Both child views share this progress monitor after the funeral has been handed to them.
        vwBuriedPerson.load(p);
        p.worked(1);

        // A freshly loaded or freshly created record starts with no pending change to comment on.
        askCommentOnSave = false;
        p.done();
    }

    @Override
    public void refresh() {
        // refreshing all controls
        vwEventCommon.refresh();
        vwBuriedPerson.refresh();

        // Child views are refreshed even when no funeral exists yet. The funeral's own fields are
        // only written once a record is loaded.
        if (getFuneral() == null)
            return;

        // death data
        if (getFuneral().getDeathDate() != null)
            dpcDeathDate.setDate(getFuneral().getDeathDate());
        if (getFuneral().getDeathPlace() != null)
            txtDeathPlace.setText(Util.d(getFuneral().getDeathPlace()));
        if (getFuneral().getDeathCertNo() != null)
            txtDeathCertNo.setText(Util.d(getFuneral().getDeathCertNo()));
        if (getFuneral().getDeathReason() != null)
            txtDeathReason.setText(Util.d(getFuneral().getDeathReason()));

        // graving data
        if (getFuneral().getBurialTime() != null)
            dpcBurialTime.setDate(getFuneral().getBurialTime());
        if (getFuneral().getCremationTime() != null)
            dpcCremationTime.setDate(getFuneral().getCremationTime());
        if (getFuneral().getGraveLocation() != null)
            txtGraveLoc.setText(Util.d(getFuneral().getGraveLocation()));
        if (getFuneral().getBurialPermission() != null)
            chkBurialPermVer.setSelection(Util.d(getFuneral().getBurialPermission()));
        if (getFuneral().getIsReburial() != null)
            chkIsReburial.setSelection(Util.d(getFuneral().getIsReburial()));
    }

    @Override
    public boolean save(IProgressMonitor p) throws SQLException {
        p.beginTask(Resources.getMsgString("Save.Saving"), 2);

        // The last argument is true only in SaveAdd mode, telling the service to insert rather
        // than update.
        ServiceResult<Integer> saveResult = funeralEditService.save(getFuneral(), vwEventCommon.getParticipants(), getMode().equals(ISave.SaveMode.SaveAdd));

        if (saveResult.isFailure()) {
            throw new SQLException(saveResult.getError().getMessage(), saveResult.getError().getCause());
        }
        setObjectID(saveResult.getValue());
        p.worked(2);

        p.done();
        // A non-negative returned id counts as success. For example, 42 stores id 42, switches to
        // SaveUpdate so the next save updates, and returns true, while -1 leaves the mode
        // unchanged and returns false.
        if (getObjectID() >= 0)
            setMode(ISave.SaveMode.SaveUpdate);
        return (getObjectID() >= 0);
    }

    @Override
    public boolean collect() {

        // When nothing was loaded, a new funeral is created and attached to the event control.
        // This lets the event control's collect write into the same object that the code below
        // fills.
        if (getFuneral() == null) {
            funeral = new DomFuneral();
            vwEventCommon.setEvent(getFuneral());
        }

        // The steps run in order (event data, buried person, funeral fields) and stop at the first
        // one that fails. Fields collected earlier stay written to the funeral.
        if (!vwEventCommon.collect())
            return false;

        if (!collectBuriedPersonData())
            return false;

        if (!collectFuneralData())
            return false;

        // This check runs only for new records. If the service reports an existing funeral for
        // this person, the user must confirm, and declining aborts the save.
        if (getMode() == ISave.SaveMode.SaveAdd && hasFuneralForPerson(funeral.getPersonId())) {
            if (!GuiUtil.confirmationDialog(getShell(), "Err.VEventCommon.EventExists")) {
                return false;
            }
        }

        askCommentOnSave |= vwEventCommon.askCommentOnSave();
        // New records never ask for a change comment, whatever changed.
        if (getMode() == ISave.SaveMode.SaveAdd) {
            askCommentOnSave = false;
        }
        return true; // if no errors
    }

    @Override
    protected void initControls() {
        // Two equal-width columns: cmpEventFuneral on the left and vwEventCommon on the right.
        this.setLayout(new GridLayout(2, true));

        cmpEventFuneral = new Composite(this, SWT.NONE);
        cmpEventFuneral.setLayoutData(new GridData(GridData.FILL_BOTH));
        cmpEventFuneral.setLayout(new GridLayout(1, true));

        initBuriedControls();
        initFuneralControls();

        // creating event controls
        vwEventCommon = new VEventCommon(this);
        vwEventCommon.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The value 2 matches getEventType in VFuneralPreview and VFuneralResult.
        vwEventCommon.setEventType(2);
    }

    private void initBuriedControls() {
        Group grpBuriedPerson = new Group(cmpEventFuneral, SWT.NONE);
        grpBuriedPerson.setText(Resources.getString("VFuneralEdit.grpBuriedPerson")); //$NON-NLS-1$
        grpBuriedPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grpBuriedPerson.setLayout(new FillLayout());
        GuiUtil.displayAsMandatory(grpBuriedPerson);

        vwBuriedPerson = new VPersonData(grpBuriedPerson, SWT.NONE);
    }

    private void initFuneralControls() {
        Group grpFuneral = new Group(cmpEventFuneral, SWT.NONE);
        grpFuneral.setText(Resources.getString("VFuneralEdit.grpFuneral"));
        grpFuneral.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns of right-aligned labels and their fields. Each label and field pair fills
        // one row.
        grpFuneral.setLayout(new GridLayout(2, false));

        // DEATH
        Label lblDeathDate = new Label(grpFuneral, SWT.NONE);
        lblDeathDate.setText(Resources.getString("VFuneralEdit.lblDeathDate"));
        lblDeathDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GuiUtil.displayAsMandatory(lblDeathDate);
        dpcDeathDate = new DatePickerCombo(grpFuneral, SWT.BORDER);
        dpcDeathDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Label lblDeathPlace = new Label(grpFuneral, SWT.NONE);
        lblDeathPlace.setText(Resources.getString("VFuneralEdit.lblDeathPlace"));
        lblDeathPlace.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GuiUtil.displayAsMandatory(lblDeathPlace);
        txtDeathPlace = new Text(grpFuneral, SWT.BORDER);
        txtDeathPlace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Text input is capped at 240 characters, as are the other free-text fields.
        txtDeathPlace.setTextLimit(240);

        Label lblDeathCertNo = new Label(grpFuneral, SWT.NONE);
        lblDeathCertNo.setText(Resources.getString("VFuneralEdit.lblDeathCertNo"));
        lblDeathCertNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GuiUtil.displayAsMandatory(lblDeathCertNo);
        txtDeathCertNo = new Text(grpFuneral, SWT.BORDER);
        txtDeathCertNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtDeathCertNo.setTextLimit(240);

        Label lblDeathReason = new Label(grpFuneral, SWT.NONE);
        lblDeathReason.setText(Resources.getString("VFuneralEdit.lblDeathReason"));
        lblDeathReason.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtDeathReason = new Text(grpFuneral, SWT.BORDER);
        txtDeathReason.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtDeathReason.setTextLimit(240);

        // GRAVE
        Label lblCremationTime = new Label(grpFuneral, SWT.NONE);
        lblCremationTime.setText(Resources.getString("VFuneralEdit.lblCremationTime"));
        lblCremationTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        dpcCremationTime = new DatePickerCombo(grpFuneral, SWT.BORDER);
        dpcCremationTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Label lblBurialTime = new Label(grpFuneral, SWT.NONE);
        lblBurialTime.setText(Resources.getString("VFuneralEdit.lblBurialTime"));
        lblBurialTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        dpcBurialTime = new DatePickerCombo(grpFuneral, SWT.BORDER);
        dpcBurialTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Label lblGraveLoc = new Label(grpFuneral, SWT.NONE);
        lblGraveLoc.setText(Resources.getString("VFuneralEdit.lblGraveLoc"));
        lblGraveLoc.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtGraveLoc = new Text(grpFuneral, SWT.BORDER);
        txtGraveLoc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGraveLoc.setTextLimit(240);

        // An empty label takes the label column, so the checkbox falls into the field column.
        new Label(grpFuneral, SWT.NONE);
        chkBurialPermVer = new Button(grpFuneral, SWT.CHECK);
        chkBurialPermVer.setText(Resources.getString("VFuneralEdit.chkBurialPermVer"));
        chkBurialPermVer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(grpFuneral, SWT.NONE);
        chkIsReburial = new Button(grpFuneral, SWT.CHECK);
        chkIsReburial.setText(Resources.getString("VFuneralEdit.chkIsReburial"));
        chkIsReburial.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private boolean collectBuriedPersonData() {
        if (!vwBuriedPerson.collect())
            return false;

        // A buried person is required. Without one, a message is shown, focus moves to the picker
        // and collection stops.
        if (vwBuriedPerson.getObjectID() == null) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.BuriedPerson");
            vwBuriedPerson.setFocus();
            return false;
        }

        // Compares the stored and chosen person ids before overwriting, so a different person
        // marks the record as changed.
        askCommentOnSave |= Util.compare(funeral.getPersonId(), vwBuriedPerson.getObjectID()) != 0;
        getFuneral().setPersonId(vwBuriedPerson.getObjectID());

        // The person's name, code and birth date are copied onto the funeral. load later feeds
        // these copies back to the person view.
        DomPerson person = vwBuriedPerson.getPerson();
        funeral.setPersonFirstName(person.getFirstName());
        funeral.setPersonLastName(person.getLastName());
        funeral.setPersonCode(person.getCode());
        funeral.setPersonBirthDate(person.getBirthDate());
        return true;
    }

    private boolean collectFuneralData() {
        // The chosen person's birth date is the lower bound for the death date.
        Date date = vwBuriedPerson.getPerson().getBirthDate();
        // As with every field below, the change test runs before the setter so it compares the new
        // widget value against the old stored one. The value is written before validation, so a
        // rejected date still stays on the funeral.
        askCommentOnSave |= Util.compare(dpcDeathDate.getSqlDate(), getFuneral().getDeathDate()) != 0;
        getFuneral().setDeathDate(dpcDeathDate.getSqlDate());
        if (getFuneral().getDeathDate() == null) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.DeathDate");
            dpcDeathDate.setFocus();
            return false;
        }
        // A death date before birth is rejected, while the same day is accepted because only
        // compareTo < 0 fails.
        if (date != null && getFuneral().getDeathDate().compareTo(date) < 0) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.DeathDate.Birth");
            dpcDeathDate.setFocus();
            return false;
        }
        // A date later than the current time is rejected. For example, tomorrow fails and today
        // passes, provided the picker's date does not fall after now.
        if (getFuneral().getDeathDate().compareTo(Calendar.getInstance().getTime()) > 0) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.DeathDate.Future");
            dpcDeathDate.setFocus();
            return false;
        }

        String s = Util.c(txtDeathPlace.getText());
        askCommentOnSave |= Util.compare(s, getFuneral().getDeathPlace()) != 0;
        getFuneral().setDeathPlace(s);
        // A null result from Util.c counts as a missing place. Death certificate number is
        // required the same way below.
        if (getFuneral().getDeathPlace() == null) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.DeathPlace");
            txtDeathPlace.setFocus();
            return false;
        }

        s = Util.c(txtDeathCertNo.getText());
        askCommentOnSave |= Util.compare(s, getFuneral().getDeathCertNo()) != 0;
        getFuneral().setDeathCertNo(Util.c(txtDeathCertNo.getText()));
        if (getFuneral().getDeathCertNo() == null) {
            GuiUtil.informationDialog(getShell(), "Err.VFuneralEdit.DeathCertNo");
            txtDeathCertNo.setFocus();
            return false;
        }

        // Death reason, cremation and burial times, grave location and both checkboxes are
        // optional and are stored without validation.
        s = Util.c(txtDeathReason.getText());
        askCommentOnSave |= Util.compare(s, getFuneral().getDeathReason()) != 0;
        getFuneral().setDeathReason(Util.c(txtDeathReason.getText()));

        java.sql.Date d = dpcBurialTime.getSqlDate();
        askCommentOnSave |= Util.compare(d, getFuneral().getBurialTime()) != 0;
        getFuneral().setBurialTime(dpcBurialTime.getSqlDate());

        d = dpcCremationTime.getSqlDate();
        askCommentOnSave |= Util.compare(d, getFuneral().getCremationTime()) != 0;
        getFuneral().setCremationTime(dpcCremationTime.getSqlDate());

        s = Util.c(txtGraveLoc.getText());
        askCommentOnSave |= Util.compare(s, getFuneral().getGraveLocation()) != 0;
        getFuneral().setGraveLocation(Util.c(txtGraveLoc.getText()));
        // The checkbox state is boxed so it can be compared with the stored Boolean.
        askCommentOnSave |= Util.compare(Boolean.valueOf(chkBurialPermVer.getSelection()), getFuneral().getBurialPermission()) != 0;
        getFuneral().setBurialPermission(chkBurialPermVer.getSelection());
        askCommentOnSave |= Util.compare(Boolean.valueOf(chkIsReburial.getSelection()), getFuneral().getIsReburial()) != 0;
        getFuneral().setIsReburial(chkIsReburial.getSelection());
        return true;
    }

    /**
     * A failed service call counts as having no existing funeral, so the duplicate confirmation is
     * skipped rather than blocking the save.
     */
    private boolean hasFuneralForPerson(Integer personId) {
        ServiceResult<Boolean> result = funeralEditService.hasFuneralForPerson(personId);
        return result.isSuccess() && result.getValue();
    }
}
