/*
 * Edits a single confirmation record. The left column holds the confirmed person and a mark field,
 * and the right column holds the shared event editor (VEventCommon). load either fetches an
 * existing confirmation and its participants, or starts a new one with the congregation's next
 * document number. refresh pushes the model into the widgets. collect copies widget values back
 * into the same DomConfirmation and records whether anything changed. save passes that object and
 * the event view's participants to ConfirmationEditService. Every service failure is rethrown as
 * an SQLException that carries the error's message and cause.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.ConfirmationEditService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;


public class VConfirmationEdit extends VEdit {
	/**
	 * The model shared by load, collect and save. It stays null until load or collect creates it.
	 */
	private DomConfirmation     confirmation;
	/**
	 * Whether saving should ask for a comment. It starts true and load clears it. collect sets it
	 * when the person, the mark or the event view reports a change, but never for a new record.
	 */
	private boolean             askCommentOnSave = true;
	private final ConfirmationEditService confirmationEditService = new ConfirmationEditService();

	/**
	 * The event editor in the right column. It is given this same DomConfirmation through
	 * setEvent, so it works on the object that save sends.
	 */
	private VEventCommon        vwEventCommon;
	private Composite           cmpConfirmation;
	private VPersonData         vwConfPerson;
	private Text                txtMarkGrade;
	
	public VConfirmationEdit(Composite cParent) {
		this(cParent, SWT.NONE);
	}

	public VConfirmationEdit(Composite parent, int style) {
		super(parent, style);
	}

	public DomConfirmation getConfirmation() {
		return confirmation;
	}

	/**
	 * Works only after initControls has created vwConfPerson; before that this throws a
	 * NullPointerException.
	 */
	public void setConfirmedPersonId(Integer ID) {
		vwConfPerson.setObjectID(ID);
	}

	public boolean askCommentOnSave() {
		return askCommentOnSave;
	}

	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		// Seven units are announced. This method reports one unit before the sub-views load and
		// one after, and passes the same monitor into both sub-views.
		monitor.beginTask(Resources.getMsgString("Load.Loading"), 7); //$NON-NLS-1$
		// A null id means a new record (add mode); otherwise the record is updated. Each branch
		// below also puts the event view into the matching mode.
		setMode(getObjectID() == null ? ISave.SaveMode.SaveAdd : ISave.SaveMode.SaveUpdate);
		if (getObjectID() != null) {
			setMode(ISave.SaveMode.SaveUpdate);
			vwEventCommon.setMode(ISave.SaveMode.SaveUpdate);
			// load confirmation
			ServiceResult<DomConfirmation> confirmationResult = confirmationEditService.loadConfirmation(getObjectID());
			if (confirmationResult.isFailure()) throw new SQLException(confirmationResult.getError().getMessage(), confirmationResult.getError().getCause());
			confirmation = confirmationResult.getValue();
			// The event view receives the loaded object itself, so its edits land in confirmation.
			vwEventCommon.setEvent(getConfirmation());
			// set confirmed person
			vwConfPerson.setPerson( //
					getConfirmation().getPersonId(), //
					getConfirmation().getPersonFirstName(), //
					getConfirmation().getPersonLastName(), //
					getConfirmation().getPersonBirthDate(), //
					getConfirmation().getPersonCode());
			// load participants
			ServiceResult<List<DomParticipant>> participantsResult = confirmationEditService.listParticipants(getObjectID());
			if (participantsResult.isFailure()) throw new SQLException(participantsResult.getError().getMessage(), participantsResult.getError().getCause());
			vwEventCommon.setParticipants(participantsResult.getValue());
		} else {
			setMode(ISave.SaveMode.SaveAdd);
			vwEventCommon.setMode(ISave.SaveMode.SaveAdd);
			vwEventCommon.setParticipants(new ArrayList<DomParticipant>());
			// new confirmation
			confirmation = new DomConfirmation();

			// A new record takes the next document number for the congregation of the current
			// session.
			int congregationId = new DefaultServiceSessionProvider().requireCongregationId();
			ServiceResult<String> docNrResult = confirmationEditService.getNextDocumentNumber(congregationId);
			if (docNrResult.isFailure()) throw new SQLException(docNrResult.getError().getMessage(), docNrResult.getError().getCause());
			confirmation.setDocNr(docNrResult.getValue());
			vwEventCommon.setEvent(confirmation);
		}
		monitor.worked(1);
		vwEventCommon.load(monitor);
		vwConfPerson.load(monitor);
		monitor.worked(1);
		// Cleared after loading, so only changes detected later in collect can switch it back on.
		askCommentOnSave = false;
		monitor.done();
	}

	@Override
	public void refresh() {
		vwEventCommon.refresh();
		vwConfPerson.refresh();
		// Before load or collect has created a model, only the sub-views are refreshed.
		if (confirmation == null)
			return;
		// An unset mark leaves whatever text the field already holds; the field is not cleared.
		if (getConfirmation().getMark() != null)
			txtMarkGrade.setText(Util.d(confirmation.getMark()));
	}

	@Override
	public boolean save(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask(Resources.getMsgString("Save.Saving"), 2); //$NON-NLS-1$
		// The last argument is true only in add mode, telling the service to insert rather than
		// update.
		ServiceResult<Integer> confirmationSaveResult = confirmationEditService.save(confirmation, vwEventCommon.getParticipants(),
				getMode().equals(ISave.SaveMode.SaveAdd));
		if (confirmationSaveResult.isFailure()) throw new SQLException(confirmationSaveResult.getError().getMessage(), confirmationSaveResult.getError().getCause());
		// The returned id becomes this view's id, so a later load takes the update branch.
		setObjectID(confirmationSaveResult.getValue());
		monitor.worked(2);
		monitor.done();
		// Success means the stored id is zero or greater.
		return objectID >= 0;
	}

	@Override
	public boolean collect() {
		// Allows collect to run without a prior load. The blank model is handed to the event view
		// before that view collects into it.
		if (confirmation==null) {
			confirmation = new DomConfirmation();
			vwEventCommon.setEvent(confirmation);
		}
		// Sections are collected in the order event, person, mark, and the first failure stops the
		// rest.
		if (!vwEventCommon.collect())
			return false;
		// collect confirmed person
		if (!collectConfirmedData())
			return false;
		// ceremony
		if (!collectConfirmationData())
			return false;
		askCommentOnSave |= vwEventCommon.askCommentOnSave();
		// New records never ask for a comment, whatever changed.
		if (getMode() == ISave.SaveMode.SaveAdd)
			askCommentOnSave = false;
		return true;
	}

	@Override
	protected void initControls() {
		// Two equal columns. Creation order places cmpConfirmation on the left and vwEventCommon
		// on the right.
		setLayout(new GridLayout(2, true));
		cmpConfirmation = new Composite(this, SWT.NONE);
		cmpConfirmation.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpConfirmation.setLayout(new GridLayout(1, true));

		initConfPersonControls();
		initConfirmationControls();

		vwEventCommon = new VEventCommon(this);
		vwEventCommon.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Event type 1, the same value the confirmation preview, result and search views return
		// from getEventType.
		vwEventCommon.setEventType(1);
	}

	private void initConfPersonControls() {
		Group grpConfPerson = new Group(cmpConfirmation, SWT.NONE);
		grpConfPerson.setText(Resources.getString("VConfirmationEdit.grpConfPerson"));
		grpConfPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpConfPerson.setLayout(new FillLayout());
		GuiUtil.displayAsMandatory(grpConfPerson);
		vwConfPerson = new VPersonData(grpConfPerson, SWT.NONE);
	}

	private void initConfirmationControls() {
		Group grpConfirmation = new Group(cmpConfirmation, SWT.NONE);
		grpConfirmation.setText(Resources.getString("VConfirmationEdit.grpConfirmation"));
		grpConfirmation.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpConfirmation.setLayout(new GridLayout(2, false));

		Label lblMarkGrade = new Label(grpConfirmation, SWT.NONE);
		lblMarkGrade.setText(Resources.getString("VConfirmationEdit.lblMarkGrade"));
		lblMarkGrade.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtMarkGrade = new Text(grpConfirmation, SWT.BORDER);
		// The mark is limited to 10 characters.
		txtMarkGrade.setTextLimit(10);
	}

	private boolean collectConfirmedData() {
		if (!vwConfPerson.collect())
			return false;
		// A person must be chosen. Otherwise an information dialog is shown, focus moves to the
		// person view, and collect fails.
		if (vwConfPerson.getObjectID() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VBaptismEdit.ConfirmedPerson");
			vwConfPerson.setFocus();
			return false;
		}
		// The old person id is compared before it is overwritten, so choosing a different person
		// marks the record as changed.
		askCommentOnSave |= Util.compare(confirmation.getPersonId(), vwConfPerson.getObjectID())!=0;
		confirmation.setPersonId(vwConfPerson.getObjectID());
		// The person's name, code and birth date are copied into the confirmation, so the record
		// carries them alongside the id.
		DomPerson p = vwConfPerson.getPerson();
		confirmation.setPersonFirstName(p.getFirstName());
		confirmation.setPersonLastName(p.getLastName());
		confirmation.setPersonCode(p.getCode());
		confirmation.setPersonBirthDate(p.getBirthDate());
		return true;
	}

	private boolean collectConfirmationData() {
		// The processed text is compared with the stored mark. When Util.compare finds them equal,
		// for example when the same value is retyped, the change flag stays as it was.
		String v = Util.c(txtMarkGrade.getText());
		askCommentOnSave |= Util.compare(v, confirmation.getMark())!=0;
		confirmation.setMark(v);
		return true;
	}
}
