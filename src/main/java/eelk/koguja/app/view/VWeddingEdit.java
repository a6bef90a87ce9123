/*
 * Edits one wedding record in an SWT form with groom and bride person panels, a
 * marriage-registration group, and a shared event panel (VEventCommon) that holds the common event
 * fields and participants. load fetches the wedding and the congregation list through static
 * services and picks add or update mode depending on whether an object ID is set. refresh pushes
 * the model into the widgets, and collect validates the widgets and copies their values back into
 * the same DomWedding while building up askCommentOnSave. save then sends the wedding,
 * participants and person IDs in a WeddingSaveRequest. Every method past construction dereferences
 * widget fields created in initControls, so those widgets must exist before load, refresh or
 * collect runs.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DatePickerCombo;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingEditLoadResult;
import eelk.koguja.lib.service.WeddingEditService;
import eelk.koguja.lib.service.WeddingSaveRequest;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VWeddingEdit
		extends
			VEdit
		implements
			SelectionListener {

	/**
	 * Handed to ServiceErrorPresenter so that load and save failures are reported through this
	 * class's logger.
	 */
	private static final Logger logger = LogManager.getLogger(VWeddingEdit.class);
	/**
	 * Static, so one service instance is shared by every editor instance.
	 */
	private static final WeddingEditService weddingEditService = new WeddingEditService();
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();
	/**
	 * The model being edited. It stays null until load assigns it or collect creates one, and
	 * refresh stops after the sub-views while it is null.
	 */
	private DomWedding wedding;
	/*
	 * Marital statuses stored with the loaded wedding. They are
	 * written back unchanged while an existing wedding is
	 * cancelled.
	 */
	private Integer tmp_brideMaritalStatus;
	private Integer tmp_groomMaritalStatus;
	/**
	 * Starts true, and load resets it to false. The collectors then OR in every difference between
	 * a stored value and its entered value, and collect forces it back to false in add mode.
	 */
	private boolean askCommentOnSave = true;
	/**
	 * Filled by load and given to the congregation combo as its source in refresh.
	 */
	private List<DomCongregation> congregations;
	/**
	 * Wraps cmbNewCong. Its selected object's ID becomes the wedding's newCongregationId in
	 * collectWeddingData.
	 */
	private DomComboViewer<DomCongregation> vwrNewCong;
	private VEventCommon vwEventCommon;
	private Composite cmpWedding;
	private VPersonData vwGroom;
	private VPersonData vwBride;
	private Button chkRegistered;
	private DatePickerCombo dpcRegDate;
	private Text txtRegPlace;
	private Text txtCertNo;
	private Button chkConvetionVer;

	/**
	 * @param parent
	 */
	public VWeddingEdit(Composite parent) {

		// Delegates with style 0.
		this(parent, 0);
	}

	/**
	 * @param parent
	 * @param style
	 */
	public VWeddingEdit(Composite parent, int style) {

		super(parent, style);
	}

	/**
	 * Getter for wedding.
	 * 
	 * @return the wedding
	 */
	public DomWedding getWedding() {

		return wedding;
	}

	/**
	 * @param id
	 */
	public void setGroomId(Integer id) {

		// Preselects the groom by person ID, so vwGroom must already have been created by
		// initControls.
		vwGroom.setObjectID(id);
	}

	/**
	 * @param id
	 */
	public void setBrideId(Integer id) {

		vwBride.setObjectID(id);
	}

	/**
	 * @return true, if a modification comment should be asked
	 *         on save.
	 */
	public boolean askCommentOnSave() {

		return askCommentOnSave;
	}

	/**
	 * Read data from database. Installs editor into its current
	 * save state (new document or open existing document).
	 * 
	 * @see eelk.koguja.app.view.VEdit#load(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void load(IProgressMonitor monitor)
			throws SQLException,
			ObjectNotFound {

		monitor.beginTask(Resources.getMsgString("Load.Loading"), 9);
		// A null object ID means a new wedding (SaveAdd), and any other value means the stored
		// wedding is opened (SaveUpdate).
		setMode(getObjectID() == null ? ISave.SaveMode.SaveAdd : ISave.SaveMode.SaveUpdate);
		ServiceResult<WeddingEditLoadResult> loadResult = weddingEditService.load(getObjectID());
		// On failure the error is shown and the method returns without throwing. The mode is
		// already set, but no data reaches the sub-views or the congregation list.
		if (loadResult.isFailure()) {
			monitor.done();
			ServiceErrorPresenter.show(loadResult.getError(), logger, "Load", "ObjectNotFound");
			return;
		}
		WeddingEditLoadResult data = loadResult.getValue();

		if (getObjectID() != null) {
			// Open mode
			setMode(ISave.SaveMode.SaveUpdate);
			vwEventCommon.setMode(ISave.SaveMode.SaveUpdate);
			wedding = data.getWedding();
			// Snapshots the stored statuses so that collectGroomData and collectBrideData can
			// write them back for a wedding in state 2.
			tmp_brideMaritalStatus = wedding.getBrideMaritalStatus();
			tmp_groomMaritalStatus = wedding.getGroomMaritalStatus();
			vwEventCommon.setEvent(getWedding());
			vwBride.setPerson(data.getBride());
			vwGroom.setPerson(data.getGroom());
			vwEventCommon.setParticipants(data.getParticipants());
		} else {
			// New mode
			setMode(ISave.SaveMode.SaveAdd);
			vwEventCommon.setMode(ISave.SaveMode.SaveAdd);
			// A null participant list from the service is replaced with an empty list, so the
			// event panel always receives a list.
			vwEventCommon.setParticipants(data.getParticipants() == null ? new ArrayList<>()
					: data.getParticipants());
			wedding = data.getWedding();
			// A new wedding takes the next document number supplied by the load result.
			wedding.setDocNr(data.getNextDocumentNumber());
			vwEventCommon.setEvent(wedding);
		}
		monitor.worked(1);
		// The sub-views load only after setEvent and setPerson have given them their data.
		vwEventCommon.load(monitor);
		vwGroom.load(monitor);
		monitor.worked(1);
		vwBride.load(monitor);
		monitor.worked(1);
		ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listCongregations();
		// Unlike a failed wedding load, a failed congregation lookup is rethrown as an
		// SQLException that carries the service error's message and cause.
		if (congregationsResult.isFailure()) {
			throw new SQLException(congregationsResult.getError().getMessage(),
					congregationsResult.getError().getCause());
		}
		congregations = congregationsResult.getValue();
		monitor.worked(1);
		// Set clean state
		askCommentOnSave = false;
		monitor.done();
	}

	/**
	 * Display data from existing Wedding instance into UI
	 * components.
	 * 
	 * @see eelk.koguja.app.view.VEdit#refresh()
	 */
	@Override
	public void refresh() {

		vwEventCommon.refresh();
		vwBride.refresh();
		vwGroom.refresh();
		// The combo source is set before the null check, so the congregation list is filled even
		// when there is no wedding.
		vwrNewCong.setSource(congregations);
		if (getWedding() == null) return;
		// Each field is pushed only when the model value is non-null, so a null value leaves the
		// widget's current content in place.
		if (getWedding().getNewCongregationId() != null) vwrNewCong.setSelectedObject(getWedding().getNewCongregationId());
		if (getWedding().getMarriageIsRegistered() != null) chkRegistered.setSelection(Util.d(getWedding().getMarriageIsRegistered()));
		if (getWedding().getMarriageRegDate() != null) dpcRegDate.setDate(getWedding().getMarriageRegDate());
		if (getWedding().getMarriageRegPlace() != null) txtRegPlace.setText(Util.d(getWedding().getMarriageRegPlace()));
		if (getWedding().getMarriageCertNo() != null) txtCertNo.setText(Util.d(getWedding().getMarriageCertNo()));
		if (getWedding().getMarriageConvetionVerified() != null) chkConvetionVer.setSelection(Util.d(getWedding().getMarriageConvetionVerified()));
		// Convetion verification is optional to only none registered
		// marriages.
		chkConvetionVer.setEnabled(!chkRegistered.getSelection());
		// Enable / disable marital status on wedding state
		if (vwBride != null && getWedding().getState() != null) vwBride.setMaritalStatusEnabled(getWedding().getState().intValue() != 2);
		if (vwGroom != null && getWedding().getState() != null) vwGroom.setMaritalStatusEnabled(getWedding().getState().intValue() != 2);
		// Runs last so that the enabled state and clearing of the registration fields follow the
		// checkbox selection just restored.
		updateMarriageRegistered();
	}

	/**
	 * Save Wedding data to database.
	 * 
	 * @see eelk.koguja.app.view.VEdit#save(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public boolean save(IProgressMonitor monitor)
			throws SQLException {

		// Five work units in total, all reported at once after a successful save.
		monitor.beginTask(Resources.getMsgString("Save.Saving"), 5);
		WeddingSaveRequest request = new WeddingSaveRequest();
		request.setWedding(getWedding());
		request.setParticipants(vwEventCommon.getParticipants());
		// The request is flagged as a create only while the editor is still in SaveAdd mode.
		request.setCreateMode(getMode().equals(ISave.SaveMode.SaveAdd));
		request.setGroomPersonId(vwGroom.getObjectID());
		request.setBridePersonId(vwBride.getObjectID());
		ServiceResult<Integer> saveResult = weddingEditService.save(request);
		// On failure the error is shown, the object ID and mode stay unchanged, and the method
		// returns false.
		if (saveResult.isFailure()) {
			monitor.done();
			ServiceErrorPresenter.show(saveResult.getError(), logger, "Save");
			return false;
		}
		// The returned ID becomes the editor's object ID, and only a non-negative ID counts as
		// saved. For example, 17 switches the editor to SaveUpdate and returns true, while -1
		// keeps the current mode and returns false.
		setObjectID(saveResult.getValue());
		monitor.worked(5);
		monitor.done();
		if (getObjectID() >= 0) setMode(ISave.SaveMode.SaveUpdate);
		return getObjectID() >= 0;
	}

	/**
	 * Collect wedding data from user interface.
	 * 
	 * @see eelk.koguja.app.view.VEdit#collect()
	 */
	@Override
	public boolean collect() {

		// When nothing was loaded, a fresh DomWedding is created and given to the event panel so
		// that every collector has a target.
		if (getWedding() == null) {
			wedding = new DomWedding();
			vwEventCommon.setEvent(getWedding());
		}
		// The steps run in order (event panel, groom, bride, marriage data) and stop at the first
		// false. Values copied by the collectors that already ran stay in the wedding, and the
		// groom and bride collectors test the wedding state only after the event panel has
		// collected.
		if (!vwEventCommon.collect()) return false;
		if (!collectGroomData()) return false;
		if (!collectBrideData()) return false;
		if (!collectWeddingData()) return false;
		// Modification comment confirmation
		askCommentOnSave |= vwEventCommon.askCommentOnSave();
		// A new wedding never asks for a modification comment, even when fields differ.
		if (getMode() == ISave.SaveMode.SaveAdd) askCommentOnSave = false;
		return true;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// Events from the state selection listener registered in initControls also arrive here,
		// but only a selection on chkRegistered has an effect.
		if (chkRegistered == e.getSource()) {
			updateMarriageRegistered();
		} else if (e.getSource() instanceof Button) {
			// Other buttons have no effect here
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Fails when the bride panel fails its own collect or when no person is chosen. A recorded sex
	 * other than 1 needs user confirmation, and an unrecorded sex skips that check.
	 */
	private boolean collectBrideData() {

		if (!vwBride.collect()) return false;
		if (vwBride.getObjectID() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VWeddingEdit.Bride");
			vwBride.setFocus();
			return false;
		}
		if (vwBride.getPerson().getSex() != null && vwBride.getPerson().getSex() != 1 && !GuiUtil.confirmationDialog(getShell(),
				"Msg.Wedding.BrideSex")) {
			vwBride.setFocus();
			return false;
		}
		// The stored ID is compared before it is overwritten. For example, stored 5 and selected 8
		// compare non-zero, so a comment will be asked.
		askCommentOnSave |= Util.compare(wedding.getBrideId(), vwBride.getObjectID()) != 0;
		// Copy bride data
		getWedding().setBrideId(vwBride.getObjectID());
		DomPerson p = vwBride.getPerson();
		wedding.setBrideFirstName(p.getFirstName());
		wedding.setBrideLastName(p.getLastName());
		wedding.setBrideCode(p.getCode());
		wedding.setBrideBirthdate(p.getBirthDate());
		// Bride and groom marital statuses are kept in separate
		// wedding fields
		if (wedding.getState() == 2 && getMode() != ISave.SaveMode.SaveAdd) {
			// Cancelled wedding keeps the stored
			// brideMaritalStatus
			wedding.setBrideMaritalStatus(tmp_brideMaritalStatus);
		} else {
			// In add mode, or in any state other than 2, the marital status is taken from the
			// bride's person data.
			wedding.setBrideMaritalStatus(p.getMaritalStatus());
		}

		return true;
	}

	/**
	 * Mirrors collectBrideData, but here a recorded sex other than 0 needs confirmation.
	 */
	private boolean collectGroomData() {

		if (!vwGroom.collect()) return false;
		if (vwGroom.getObjectID() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VWeddingEdit.Groom");
			vwGroom.setFocus();
			return false;
		}
		if (vwGroom.getPerson().getSex() != null && vwGroom.getPerson().getSex() != 0 && !GuiUtil.confirmationDialog(getShell(),
				"Msg.Wedding.GroomSex")) {
			vwGroom.setFocus();
			return false;
		}
		// Any change of groom ID is detected before the new ID is written.
		askCommentOnSave |= Util.compare(wedding.getGroomId(), vwGroom.getObjectID()) != 0;
		// Copy groom data
		getWedding().setGroomId(vwGroom.getObjectID());
		DomPerson p = vwGroom.getPerson();
		wedding.setGroomFirstName(p.getFirstName());
		wedding.setGroomLastName(p.getLastName());
		wedding.setGroomCode(p.getCode());
		wedding.setGroomBirthdate(p.getBirthDate());
		// Bride and groom marital statuses are kept in separate
		// wedding fields
		if (wedding.getState() == 2 && getMode() != ISave.SaveMode.SaveAdd) {
			// Cancelled wedding keeps the stored
			// groomMaritalStatus
			wedding.setGroomMaritalStatus(tmp_groomMaritalStatus);
		} else {
			// In add mode, or in any state other than 2, the marital status is taken from the
			// groom's person data.
			wedding.setGroomMaritalStatus(p.getMaritalStatus());
		}
		return true;
	}

	private boolean collectWeddingData() {

		// getSelectedObjectID is called only when something is selected, and no selection stores a
		// null congregation.
		Integer id = vwrNewCong.getSelectedObject() == null ? null : vwrNewCong.getSelectedObjectID();
		askCommentOnSave |= Util.compare(getWedding().getNewCongregationId(), id) != 0;
		getWedding().setNewCongregationId(id);
		// The registration flag decides whether date, place and certificate number are required
		// below. Each value is written to the wedding before its check, so a failed check leaves
		// the entered value in the model.
		getWedding().setMarriageIsRegistered(chkRegistered.getSelection());
		Date date = dpcRegDate.getSqlDate();
		askCommentOnSave |= Util.compare(getWedding().getMarriageRegDate(), date) != 0;
		getWedding().setMarriageRegDate(date);
		if (getWedding().getMarriageIsRegistered() && getWedding().getMarriageRegDate() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VWeddingEdit.RegDate");
			dpcRegDate.setFocus();
			return false;
		}
		// The null check below treats a null result from Util.c as a missing place.
		String s = Util.c(txtRegPlace.getText());
		askCommentOnSave |= Util.compare(getWedding().getMarriageRegPlace(), s) != 0;
		getWedding().setMarriageRegPlace(s);
		if (getWedding().getMarriageIsRegistered() && getWedding().getMarriageRegPlace() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VWeddingEdit.RegPlace");
			txtRegPlace.setFocus();
			return false;
		}
		s = Util.c(txtCertNo.getText());
		askCommentOnSave |= Util.compare(getWedding().getMarriageCertNo(), s) != 0;
		getWedding().setMarriageCertNo(Util.c(txtCertNo.getText()));
		if (getWedding().getMarriageIsRegistered() && getWedding().getMarriageCertNo() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VWeddingEdit.CertNo");
			txtCertNo.setFocus();
			return false;
		}
		// The checkbox state is boxed with Boolean.valueOf so that it can be compared with the
		// stored Boolean value.
		askCommentOnSave |= Util.compare(getWedding().getMarriageConvetionVerified(), Boolean.valueOf(chkConvetionVer.getSelection())) != 0;
		getWedding().setMarriageConvetionVerified(chkConvetionVer.getSelection());
		return true;
	}

	/**
	 * Update marriage registered data enabled state.
	 */
	private void updateMarriageRegistered() {

		// Convention verification is editable only while the marriage is unregistered, and the
		// three registration fields only while it is registered.
		chkConvetionVer.setEnabled(!chkRegistered.getSelection());
		dpcRegDate.setEnabled(chkRegistered.getSelection());
		txtRegPlace.setEnabled(chkRegistered.getSelection());
		txtCertNo.setEnabled(chkRegistered.getSelection());
		// Unchecking clears the date, place and certificate number, so the widgets keep no
		// registration values while the marriage is unregistered.
		if (!chkRegistered.getSelection()) {
			dpcRegDate.setDate(null);
			txtRegPlace.setText("");
			txtCertNo.setText("");
		}
	}

	/**
	 * Initialize UI component widgets.
	 */
	@Override
	protected void initControls() {

		// Two equal columns: cmpWedding with the groom, bride and marriage groups fills the first,
		// and vwEventCommon, created after it, fills the second.
		setLayout(new GridLayout(2, true));
		cmpWedding = new Composite(this, SWT.NONE);
		cmpWedding.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpWedding.setLayout(new GridLayout(1, true));
		initGroomControls();
		initBrideControls();
		initMarriageControls();
		vwEventCommon = new VEventCommon(this);
		vwEventCommon.setLayoutData(new GridData(GridData.FILL_BOTH));
		vwEventCommon.setEventType(3);
		// Registers this view for the event panel's state selections, which are delivered to
		// widgetSelected.
		vwEventCommon.addStateSelectionListener(this);
	}

	private void initGroomControls() {

		// Groom
		Group grpGroom = new Group(cmpWedding, SWT.NONE);
		grpGroom.setText(Resources.getString("VWeddingEdit.grpGroom"));
		grpGroom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpGroom.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpGroom);
		vwGroom = new VPersonData(grpGroom, SWT.NONE);
	}

	private void initBrideControls() {

		// Bride
		Group grpBride = new Group(cmpWedding, SWT.NONE);
		grpBride.setText(Resources.getString("VWeddingEdit.grpBride"));
		grpBride.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpBride.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpBride);
		vwBride = new VPersonData(grpBride, SWT.NONE);
	}

	private void initMarriageControls() {

		// Marriage
		Group grpMarriage = new Group(cmpWedding, SWT.NONE);
		grpMarriage.setText(Resources.getString("VWeddingEdit.grpMarriage"));
		grpMarriage.setLayoutData(new GridData(GridData.FILL_BOTH));
		// In the two-column grid each label sits right-aligned beside its input. The empty Labels
		// fill the label column so that both checkboxes line up with the inputs.
		grpMarriage.setLayout(new GridLayout(2, false));
		Label lblNewCong = new Label(grpMarriage, SWT.NONE);
		lblNewCong.setText(Resources.getString("VWeddingEdit.lblNewCong"));
		lblNewCong.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Combo cmbNewCong = new Combo(grpMarriage, SWT.BORDER | SWT.READ_ONLY);
		cmbNewCong.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrNewCong = new DomComboViewer<DomCongregation>(cmbNewCong);
		new Label(grpMarriage, SWT.NONE);
		chkRegistered = new Button(grpMarriage, SWT.CHECK);
		chkRegistered.setText(Resources.getString("VWeddingEdit.chkRegistered"));
		chkRegistered.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		chkRegistered.addSelectionListener(this);
		GuiUtil.displayAsMandatory(chkRegistered);
		Label lblRegDate = new Label(grpMarriage, SWT.NONE);
		lblRegDate.setText(Resources.getString("VWeddingEdit.lblRegDate"));
		lblRegDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		dpcRegDate = new DatePickerCombo(grpMarriage, SWT.BORDER);
		dpcRegDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblRegPlace = new Label(grpMarriage, SWT.NONE);
		lblRegPlace.setText(Resources.getString("VWeddingEdit.lblRegPlace"));
		lblRegPlace.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtRegPlace = new Text(grpMarriage, SWT.BORDER);
		txtRegPlace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The place and certificate fields each accept at most 240 characters.
		txtRegPlace.setTextLimit(240);
		Label lblCertNo = new Label(grpMarriage, SWT.NONE);
		lblCertNo.setText(Resources.getString("VWeddingEdit.lblCertNo"));
		lblCertNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtCertNo = new Text(grpMarriage, SWT.BORDER);
		txtCertNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCertNo.setTextLimit(240);
		new Label(grpMarriage, SWT.NONE);
		chkConvetionVer = new Button(grpMarriage, SWT.CHECK);
		chkConvetionVer.setText(Resources.getString("VWeddingEdit.chkConvetionVer"));
		chkConvetionVer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The convention checkbox is given the same mandatory display as the groom and bride
		// groups and the registration checkbox.
		GuiUtil.displayAsMandatory(chkConvetionVer);
	}

}
