/*
 * An SWT form for creating or editing one donation record. load runs on a progress monitor and
 * fetches the donation, or builds a new one with the next document number, today's date and the
 * session congregation, plus the lists that feed the combos. refresh pushes that state into the
 * widgets, so it must follow load. collect validates the widgets and copies them back into the
 * shared DomDonation, recording whether any stored value changed. save then sends the donation to
 * DonationEditService. The donator is one of three kinds, coded 0 for a person, 1 for a group and
 * 2 for anonymous, and the radio buttons, enabled controls and stored donationFrom follow that
 * code.
 */
package eelk.koguja.app.view;

import static eelk.koguja.lib.util.Util.c;
import static eelk.koguja.lib.util.Util.compare;
import static eelk.koguja.lib.util.Util.d;
import static eelk.koguja.lib.util.Util.strToBigDecimal;

import eelk.koguja.app.gui.DatePickerCombo;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.DonationEditService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

/**
 * Listens to its own radio buttons, combos and checkboxes for selection, and to the object text
 * for edits, and dispatches on the event source.
 */
public class VDonationEdit extends VEdit
	implements SelectionListener, ModifyListener {
	private static final Logger logger = LogManager.getLogger(VDonationEdit.class);

	/**
	 * The record being edited. load creates or fetches it, refresh reads it and collect writes
	 * into it; save sends this same instance.
	 */
	private DomDonation donation;
	/**
	 * Mirrors the type combo's current selection; refresh and the type combo listener keep it up
	 * to date.
	 */
	private DomDonationType donationType;
	/**
	 * Congregation fetched in load by the donation's congregation id; refresh shows its name and
	 * would fail if load had not run.
	 */
	private DomCongregation donationCong;
	/**
	 * Starts true, is reset to false at the end of load, and is OR-ed with every detected field
	 * change in collect, so it ends true only if a loaded value was edited.
	 */
	private boolean askCommentOnSave = true;

	/**
	 * Copy of the congregation id handed to the background runnable in updateIntendedUses.
	 */
	private int selectedCongregationId;
	/**
	 * Written inside the runnable and read after Operation.run returns, to decide whether the list
	 * loaded.
	 */
	private boolean loadIntendedUsesSucceeded;

	/**
	 * Every list below comes from load; the group list gets a blank DomGroup at index 0 so that no
	 * registered group can be chosen.
	 */
	private List<DomGroup> lstRegGroups;
	private List<DomDonationType> lstTypes;
	private List<DomDonationUse> lstIntendedUses;
	private List<DomDonationMethod> lstPaymentMethods;

	private DomComboViewer<DomGroup> vwrRegGroups;
	private DomComboViewer<DomDonationType> vwrTypes;
	private DomComboViewer<DomDonationUse> vwrIntendedUses;
	private DomComboViewer<DomDonationMethod> vwrPaymentMethods;
	private final GroupReadService groupReadService = new GroupReadService();
	private final DonationEditService donationEditService = new DonationEditService();

	public VDonationEdit(Composite parent) {
		this(parent, 0);
	}

	public VDonationEdit(Composite parent, int style) {
		super(parent, style);
	}

	public DomDonation getDonation() {
		return donation;
	}
	/**
	 * Preselects a person as donator: sets the person view's id, ticks the person radio and
	 * applies donator mode 0.
	 */
	public void setDonatingPersonId(Integer id) {
		vwPerson.setObjectID(id);
		rdbPerson.setSelection(true);
		setDonatorsEnabled(0);
	}

	public DomDonationType getDonationType() {
		return donationType;
	}

	public DomCongregation getDonationCong() {
		return donationCong;
	}

	/**
	 * True only when collect has seen a change to previously stored data; add mode clears it.
	 */
	public boolean askCommentOnSave() {
		return askCommentOnSave;
	}

	/**
	 * Total work is declared as 6 steps. A service failure at any step is rethrown as SQLException
	 * carrying the service error's message and cause, which stops the load.
	 */
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		p.beginTask(Resources.getMsgString("Load.Loading"), 6);

		// A null object id means a new record (SaveAdd), otherwise the record is edited in place
		// (SaveUpdate).
		setMode(getObjectID() == null ? SaveMode.SaveAdd : SaveMode.SaveUpdate);

		// gift
		if (getObjectID() != null) {
			setMode(SaveMode.SaveUpdate);
			ServiceResult<DomDonation> donationResult = donationEditService.loadDonation(getObjectID());
			if (donationResult.isFailure()) {
				throw new SQLException(donationResult.getError().getMessage(), donationResult.getError().getCause());
			}
			donation = donationResult.getValue();
			// The next number is asked for the donation's own congregation, but it is only used
			// when the stored record has no document number of its own.
			ServiceResult<String> nextDocNrResult = donationEditService.getNextDocumentNumber(donation.getCongregationId());
			if (nextDocNrResult.isFailure()) {
				throw new SQLException(nextDocNrResult.getError().getMessage(), nextDocNrResult.getError().getCause());
			}
			if (donation.getDocNr() == null)
				donation.setDocNr(DbUtil.getNextDocNr(nextDocNrResult.getValue()));
			vwPerson.setPerson(donation.getPersonId(), donation.getPersonFirstName(),
					donation.getPersonLastName(), donation.getPersonBirthDate(),
					donation.getPersonCode());
		} else {
			setMode(SaveMode.SaveAdd);
			donation = new DomDonation();
			// New records belong to the congregation of the current service session.
			final int congId = new DefaultServiceSessionProvider().requireCongregationId();
			ServiceResult<String> nextDocNrResult = donationEditService.getNextDocumentNumber(congId);
			if (nextDocNrResult.isFailure()) {
				throw new SQLException(nextDocNrResult.getError().getMessage(), nextDocNrResult.getError().getCause());
			}
			donation.setDocNr(nextDocNrResult.getValue());
			// java.sql.Date built from the current time, so a new donation defaults to today.
			donation.setDonationDate(new Date(new java.util.Date().getTime()));
			donation.setCongregationId(congId);
		}
		p.worked(1);

		// registered groups
		final int congId = new DefaultServiceSessionProvider().requireCongregationId();
		ServiceResult<List<DomGroup>> groups = groupReadService.listGroups(congId);
		if (groups.isFailure()) {
			throw new SQLException(groups.getError().getMessage(), groups.getError().getCause());
		}
		lstRegGroups = groups.getValue();
		// Blank first entry; collectDonatorData treats an empty selection or id -1 as "not a
		// registered group" and falls back to the free-text name.
		lstRegGroups.add(0, new DomGroup());
		p.worked(1);

		// types
		ServiceResult<List<DomDonationType>> types = donationEditService.listDonationTypes();
		if (types.isFailure()) {
			throw new SQLException(types.getError().getMessage(), types.getError().getCause());
		}
		lstTypes = types.getValue();
		p.worked(1);

		// intended uses
		if (getMode() == SaveMode.SaveUpdate)
			loadIntendedUses(donation.getCongregationId());
		// Intended uses are loaded above only for an existing record; in add mode refresh loads
		// them through updateIntendedUses instead.
		p.worked(1);

		// payment methods
		ServiceResult<List<DomDonationMethod>> paymentMethods = donationEditService.listDonationMethods(donation.getCongregationId());
		// Payment methods and the congregation below are both looked up by the donation's
		// congregation id, which for a new record is the session one set above.
		if (paymentMethods.isFailure()) {
			throw new SQLException(paymentMethods.getError().getMessage(), paymentMethods.getError().getCause());
		}
		lstPaymentMethods = paymentMethods.getValue();
		p.worked(1);

		// congregation
        ServiceResult<DomCongregation> congregation = donationEditService.getCongregation(donation.getCongregationId());
		if (congregation.isFailure()) {
			throw new SQLException(congregation.getError().getMessage(), congregation.getError().getCause());
		}
        donationCong = congregation.getValue();
        p.worked(1);

		// person
		vwPerson.load(p);
		p.worked(1);

		p.done();
		// Values just loaded are the baseline; only edits made after this point should ask for a
		// comment on save.
		askCommentOnSave = false;
	}
	/**
	 * Must follow load. It fills the combos from the loaded lists, then either applies add-mode
	 * defaults or copies every stored field into the widgets, and finally updates the derived
	 * state: current type, currency symbol, tax checkbox and intended uses.
	 */
	public void refresh() {
		///////////////////////////////////////////////////////////////////////
		// common

		// load combos
		vwrRegGroups.setSource(lstRegGroups);
		vwrTypes.setSource(lstTypes);
		vwrPaymentMethods.setSource(lstPaymentMethods);

		// d(...) converts possibly null stored values into text for the widgets.
		txtDocNr.setText(d(donation.getDocNr()));
		dpcDate.setDate(donation.getDonationDate());

		///////////////////////////////////////////////////////////////////////
		// donation data
		if (getMode() == SaveMode.SaveAdd) {
			// initialize default type to %MBS%
			if (lstTypes.size() > 0 &&
					lstTypes.get(0).getIsMbsDonation())
				vwrTypes.setSelectedObject(lstTypes.get(0).getId());

			// In add mode the first type is preselected only if it is flagged as an MBS donation;
			// intended uses are then loaded on the shell's progress runner.
			updateIntendedUses();
		} else {
			// Existing record: restore donator mode, selections and every text field from the
			// loaded donation.
			if (donation != null) {
				// donating from
				if (donation.getDonationFrom() != null)
				{
					// A group donation shows the registered group when one is linked, otherwise
					// the free-text group name it was saved with.
					switch (donation.getDonationFrom()) {
						case 0:
							rdbPerson.setSelection(true);
							break;
						case 1:
							rdbGroup.setSelection(true);

							if (donation.getGroupId() != null)
								vwrRegGroups.setSelectedObject(donation.getGroupId());
							else
								txtOtherGroup.setText(d(donation.getGroupName()));
							break;
						case 2:
							rdbAnonymous.setSelection(true);
							break;
					}
					// Enables only the donator controls that match the stored mode; a null
					// donationFrom leaves every radio unticked.
					setDonatorsEnabled(donation.getDonationFrom());
				}

				if (donation.getTypeId() != null)
					vwrTypes.setSelectedObject(donation.getTypeId());
				if (donation.getPaymentMethod() != null)
					vwrPaymentMethods.setSelectedObject(donation.getPaymentMethod());
				dpcDate.setDate(donation.getDonationDate());

				txtObject.setText(d(donation.getDonationObject()));
				// The BigDecimal amount is shown via toString; an empty field means no amount.
				txtAmount.setText(d(donation.getAmount() == null ? null : donation.getAmount().toString()));
				chkIsApprox.setSelection(donation.getIsApproxAmount());
				chkIsTaxReturned.setSelection(donation.getIsTaxReturned());
				txtRemarks.setText(d(donation.getComment()));
				txtBook.setText(d(donation.getBook()));
				txtPage.setText(d(donation.getPage()));
			}
		}

		// Reads the type back from the combo, so it reflects either the add-mode default or the
		// stored type.
		donationType = vwrTypes.getSelectedObject();
		txtCongregation.setText(d(getDonationCong().getName()));
		// The currency symbol depends on the selected date; the date picker's focus listener
		// updates it again later.
		lblAmountCurrency.setText(Currencies.getCurrencySymbol(dpcDate.getDate()));
		// Also runs togglePayment, so the payment controls match the object text set above.
		updateTaxReturned();

		// person
		vwPerson.refresh();

		refreshIntendedUses();
	}

	/**
	 * Passing -1 leaves the list null instead of querying the service.
	 */
	private void loadIntendedUses(final int congregationId) throws SQLException {
		if (congregationId == -1) {
			lstIntendedUses = null;
		} else {
			ServiceResult<List<DomDonationUse>> intendedUses = donationEditService.listIntendedUses(congregationId);
			if (intendedUses.isFailure()) {
				throw new SQLException(intendedUses.getError().getMessage(), intendedUses.getError().getCause());
			}
			lstIntendedUses = intendedUses.getValue();
			// Prepends a blank use so that "none" can be picked; collectDonationData stores a null
			// intended use when the selected id is -1.
			lstIntendedUses.add(0, new DomDonationUse());
		}
	}
	/**
	 * Rebinds the intended-use combo and reselects the donation's stored use, if any.
	 */
	private void refreshIntendedUses() {
		vwrIntendedUses.setSource(lstIntendedUses);
		if (donation != null && donation.getIntendedUseId() != null)
			vwrIntendedUses.setSelectedObject(donation.getIntendedUseId());
	}
	/**
	 * Loads intended uses for the donation's congregation through Operation.run with the shell. A
	 * load error is reported through SwtExceptionHandler rather than rethrown, and the list is
	 * then emptied before the combo is refreshed.
	 */
	private void updateIntendedUses() {
		selectedCongregationId = donation.getCongregationId();

		// The anonymous runnable reads selectedCongregationId and reports its result through
		// loadIntendedUsesSucceeded, because it cannot return a value.
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					loadIntendedUses(selectedCongregationId);
					loadIntendedUsesSucceeded = true;
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					loadIntendedUsesSucceeded = false;
				}
			}
		});

		// Empties the list on failure, so the combo shows no uses rather than stale ones.
		if (!loadIntendedUsesSucceeded) {
			lstIntendedUses.clear();
		}
		refreshIntendedUses();
	}

	/**
	 * Sends the donation once, with an add flag taken from the mode. The returned id becomes this
	 * view's object id, and a non-negative id counts as success.
	 */
	public boolean save(IProgressMonitor p) throws SQLException {
		// gift
		p.beginTask(Resources.getMsgString("Save.Saving"), 1);

		ServiceResult<Integer> saveResult = donationEditService.save(donation, getMode().equals(SaveMode.SaveAdd));
		if (saveResult.isFailure()) {
			throw new SQLException(saveResult.getError().getMessage(), saveResult.getError().getCause());
		}
		// Holding the new id means a second save of the same form updates the record instead of
		// inserting it again.
		setObjectID(saveResult.getValue());
		p.worked(1);

		p.done();

		// Once saved, a record becomes an update record, so later saves and collect calls treat it
		// as existing.
		if (objectID >= 0)
			setMode(SaveMode.SaveUpdate);

		return objectID >= 0;
	}
	/**
	 * Copies widget values into the donation in two stages. The first invalid field stops
	 * collection, shows its message and returns false, so earlier fields may already be written.
	 */
	public boolean collect() {
		if (donation == null)
			donation = new DomDonation();

		// Donator data goes first; if it fails, donation fields are left untouched.
		if (!collectDonatorData())
			return false;
		if (!collectDonationData())
			return false;

		// a newly added donation never asks for a comment on save
		if (getMode() == SaveMode.SaveAdd)
			askCommentOnSave = false;

		return true;
	}
	/**
	 * Applies the ticked donator radio to the donation. Returns false with no message when no
	 * radio is ticked, and with a dialog when the chosen kind lacks data.
	 */
	private boolean collectDonatorData() {
		// store group info for further track changes
		final Integer oldGroupId = donation.getGroupId();
		final String oldGroupName = donation.getGroupName();

		// donator person
		if (rdbPerson.getSelection())
		{
			// The person view does its own validation first; a null person after that means
			// nothing was picked.
			if (!vwPerson.collect())
				return false;
			if (vwPerson.getPerson() == null ) {
				GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.Person");
				vwPerson.setFocus();
				return false;
			}
			// Each check compares the stored value with the new one before the setter runs;
			// swapping the order would always compare equal and miss the change.
			askCommentOnSave |= compare(donation.getPersonId(), vwPerson.getObjectID()) != 0;
			donation.setPersonId(vwPerson.getObjectID());
			DomPerson person = vwPerson.getPerson();
			donation.setPersonFirstName(person.getFirstName());
			donation.setPersonLastName(person.getLastName());
			donation.setPersonCode(person.getCode());
			donation.setPersonBirthDate(person.getBirthDate());

			// Example: a record stored as a group donation (1) that is switched to a person gives
			// compare(1, 0) != 0, so a comment will be asked for.
			askCommentOnSave |= compare(donation.getDonationFrom(), Integer.valueOf(0)) != 0;
			donation.setDonationFrom(0);
		}
		// donator group
		else if (rdbGroup.getSelection()) {
			// Nothing selected, or the blank first entry, means the donator is an unregistered
			// group typed into txtOtherGroup.
			if (vwrRegGroups.getSelectedObject() == null || vwrRegGroups.getSelectedObjectID() == -1) {
				// c(...) of the text must not be null; a null here stops collection with the group
				// message.
				donation.setGroupName(c(txtOtherGroup.getText()));
				if (donation.getGroupName() == null) {
					GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.Group");
					txtOtherGroup.setFocus();
					return false;
				}

				// The group id is cleared so the record holds only the typed name.
				donation.setGroupId(null);
			} else {
				donation.setGroupId(vwrRegGroups.getSelectedObjectID());
				donation.setGroupName(vwrRegGroups.getSelectedObject().getName());
			}

			// Person and anonymous branches leave groupId and groupName as they were; only this
			// branch changes them.
			askCommentOnSave |= compare(donation.getDonationFrom(), Integer.valueOf(1)) != 0;
			donation.setDonationFrom(1);
		}
		// anonymous
		else if (rdbAnonymous.getSelection()) {
			askCommentOnSave |= compare(donation.getDonationFrom(),
					Integer.valueOf(2)) != 0;
			donation.setDonationFrom(2);
		} else return false;

		// Catches group edits that kept the same donator kind, such as choosing a different
		// registered group.
		askCommentOnSave |= compare(donation.getGroupId(), oldGroupId) != 0;
		askCommentOnSave |= compare(donation.getGroupName(), oldGroupName) != 0;
		return true;
	}
	/**
	 * Validates and copies the donation fields in form order. Each field is compared with its
	 * stored value before it is set, so askCommentOnSave collects every change. Type and date are
	 * always required; an amount or payment method may be skipped only when an object text is
	 * given.
	 */
	private boolean collectDonationData() {
		// doc nr - track to warn about save
		askCommentOnSave |= compare(donation.getDocNr(), c(txtDocNr.getText())) != 0;
		// The document number field is read-only in the form, so a difference here comes from the
		// value load put in.
		donation.setDocNr(c(txtDocNr.getText()));

		// type
		Integer oldTypeId = donation.getTypeId();
		// A type must be selected; there is no blank entry in the type list.
		if (vwrTypes.getSelectedObject() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.Type");
			cmbType.setFocus();
			return false;
		}
		donation.setTypeId(vwrTypes.getSelectedObjectID());
		askCommentOnSave |= compare(donation.getTypeId(), oldTypeId) != 0;

		// intended use
		Integer oldIntUseId = donation.getIntendedUseId();
		// No selection or the blank -1 entry stores a null intended use.
		if (vwrIntendedUses.getSelectedObject() == null ||
				vwrIntendedUses.getSelectedObjectID() == -1)
			donation.setIntendedUseId(null);
		else
			donation.setIntendedUseId(vwrIntendedUses.getSelectedObjectID());
		askCommentOnSave |= compare(donation.getIntendedUseId(), oldIntUseId) != 0;

		// donation object
		askCommentOnSave |= compare(donation.getDonationObject(), c(txtObject.getText())) != 0;
		donation.setDonationObject(c(txtObject.getText()));

		// donation date
		askCommentOnSave |= compare(donation.getDonationDate(), dpcDate.getSqlDate()) != 0;
		// The date is stored before the null check, so a failed check still leaves the donation
		// holding the null date.
		donation.setDonationDate(dpcDate.getSqlDate());
		if (donation.getDonationDate() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.Date");
			dpcDate.setFocus();
			return false;
		}

		// amount
		askCommentOnSave |= compare(donation.getAmount(), strToBigDecimal(txtAmount.getText())) != 0;
		// strToBigDecimal turns the text into the amount; a null result is treated as "no amount".
		donation.setAmount(strToBigDecimal(txtAmount.getText()));

		// Either an amount or an object text must be present. Example: empty amount plus object
		// text "chairs" passes, while both empty fails with the ObjectAmount message.
		if (donation.getAmount() == null) {
			if (c(txtObject.getText()) == null) {
				GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.ObjectAmount");
				txtAmount.setFocus();
				return false;
			}
		} else {
			// Zero is allowed; only values below zero are rejected.
			if (donation.getAmount().floatValue() < 0.0) {
				GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.Amount");
				txtAmount.setFocus();
				return false;
			}
		}

		// approx amount
		askCommentOnSave |= compare(donation.getIsApproxAmount(), Boolean.valueOf(chkIsApprox.getSelection())) != 0;
		donation.setIsApproxAmount(chkIsApprox.getSelection());

		// tax returned
		askCommentOnSave |= compare(donation.getIsTaxReturned(), Boolean.valueOf(chkIsTaxReturned.getSelection())) != 0;
		donation.setIsTaxReturned(chkIsTaxReturned.getSelection());

		// payment method
		Integer oldPaymentMethod = donation.getPaymentMethod();
		// With no payment method selected, null is stored and the call fails only when no object
		// text is given either.
		if (vwrPaymentMethods.getSelectedObject() == null) {
			donation.setPaymentMethod(null);
			if (c(txtObject.getText()) == null) {
				GuiUtil.informationDialog(getShell(), "Err.VDonationEdit.PaymentMethod");
				cmbPaymentMethod.setFocus();
				return false;
			}
		}
		else donation.setPaymentMethod(vwrPaymentMethods.getSelectedObjectID());
		// The old value was taken before either branch ran, so this compares it with whichever
		// value was stored.
		askCommentOnSave |= compare(donation.getPaymentMethod(), oldPaymentMethod) != 0;

		// remarks
		askCommentOnSave |= compare(donation.getComment(), c(txtRemarks.getText())) != 0;
		donation.setComment(c(txtRemarks.getText()));

		// book
		askCommentOnSave |= compare(donation.getBook(), c(txtBook.getText())) != 0;
		donation.setBook(c(txtBook.getText()));

		// page
		askCommentOnSave |= compare(donation.getPage(), c(txtPage.getText())) != 0;
		donation.setPage(c(txtPage.getText()));

		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	// Controls
	///////////////////////////////////////////////////////////////////////////
	private Composite cmpBody;

	/**
	 * Radio buttons switch donator mode; a registered-group choice re-evaluates whether the
	 * free-text name is editable; the type combo refreshes donationType; the approximate checkbox
	 * reapplies the tax rule.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (rdbPerson == e.getSource())
			setDonatorsEnabled(0);
		else if (rdbGroup == e.getSource())
			setDonatorsEnabled(1);
		else if (rdbAnonymous == e.getSource())
			setDonatorsEnabled(2);
		else if (cmbRegGroup == e.getSource())
			setDonatorOtherGroupEnabled(true);
		else if (cmbType == e.getSource())
			donationType = vwrTypes.getSelectedObject();
		else if (chkIsApprox == e.getSource())
			updateTaxReturned();
	}
	/**
	 * Default selection, such as Enter in a combo, is handled exactly like a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Only edits to the object text matter, because they decide whether payment fields apply.
	 */
	public void modifyText(ModifyEvent e) {
		if (e.getSource() == txtObject)
			togglePayment();
	}
	/**
	 * An object donation and a money donation exclude each other: any non-empty object text
	 * disables the amount, approximate, tax and payment controls.
	 */
	private void togglePayment() {
		boolean enabled = c(txtObject.getText()) == null;

		txtAmount.setEnabled(enabled);
		chkIsApprox.setEnabled(enabled);
		chkIsTaxReturned.setEnabled(enabled);
		cmbPaymentMethod.setEnabled(enabled);

		// clear values on disable
		if (!enabled) {
			// Clearing on disable keeps collectDonationData from storing stale amounts or a
			// payment method with an object donation.
			txtAmount.setText("");
			chkIsApprox.setSelection(false);
			chkIsTaxReturned.setSelection(false);
			vwrPaymentMethods.setSelectedObject(null);
		}
	}

	// 0 = person, 1 = group, 2 = anonymous
	private void setDonatorsEnabled(int i) {
		// Values other than 0, 1 or 2 change nothing.
		switch (i) {
		case 0:
			setDonatorPersonEnabled(true);
			setDonatorGroupEnabled(false);
			break;

		case 1:
			setDonatorPersonEnabled(false);
			setDonatorGroupEnabled(true);
			break;

		case 2:
			setDonatorPersonEnabled(false);
			setDonatorGroupEnabled(false);
			break;
		}
	}
	private void setDonatorPersonEnabled(boolean b) {
		vwPerson.setEnabled(b);
	}
	private void setDonatorGroupEnabled(boolean b) {
		cmbRegGroup.setEnabled(b);
		setDonatorOtherGroupEnabled(b);
	}
	/**
	 * The free-text group name is editable only in group mode while no registered group, or the
	 * blank entry, is selected.
	 */
	private void setDonatorOtherGroupEnabled(boolean b) {
		// txtOtherGroup is created in initDonatorCtrls; the null check covers calls made before it
		// exists.
		if (txtOtherGroup != null)
			txtOtherGroup.setEnabled(b && (vwrRegGroups.getSelectedObject() == null ||
					vwrRegGroups.getSelectedObjectID() == -1));
	}

	/**
	 * Builds the header (document number, date, type, intended use) across the full width, then a
	 * two-column body with donator controls on the left and donation fields on the right.
	 */
	protected void initControls() {
		setLayout(new GridLayout(1, false));

		initDonationHeaderCtrls();

		cmpBody = new Composite(this, SWT.NONE);
		cmpBody.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpBody.setLayout(new GridLayout(2, true));

		initDonatorCtrls();
		initDonationCtrls();
	}

	private Text txtDocNr;
	private Combo cmbType;
	private DatePickerCombo dpcDate;
	/**
	 * Row 1 is a six-column grid of label and field pairs; row 2 is a three-column grid in which
	 * the intended-use label spans two columns and the combo fills the third.
	 */
	private void initDonationHeaderCtrls() {
		Composite cmpHeader = new Composite(this, SWT.NONE);
		cmpHeader.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpHeader.setLayout(new GridLayout(1, true));

		// Doc Nr, Date, Type
		Composite cmpRow1 = new Composite(cmpHeader, SWT.NONE);
		cmpRow1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpRow1.setLayout(new GridLayout(6, false));
		//   doc nr label
		Label lblDocNr = new Label(cmpRow1, SWT.NONE);
		lblDocNr.setText(Resources.getString("VDonationEdit.lblDocNr"));
		lblDocNr.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblDocNr);
		//   doc nr text
		txtDocNr = new Text(cmpRow1, SWT.BORDER | SWT.READ_ONLY);
		txtDocNr.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		//   date label
		Label lblDate = new Label(cmpRow1, SWT.NONE);
		lblDate.setText(Resources.getString("VDonationEdit.lblDate"));
		lblDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		GuiUtil.displayAsMandatory(lblDate);
		//   date picker
		dpcDate = new DatePickerCombo(cmpRow1, SWT.BORDER);
		dpcDate.setLayoutData(new GridData());
		// Leaving the date picker reloads the currency symbol for the chosen date, since the
		// symbol depends on it.
		dpcDate.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				lblAmountCurrency.setText(Currencies.getCurrencySymbol(dpcDate.getDate()));
			}
			public void focusGained(FocusEvent e) {
			}
		});
		//   type label
		Label lblType = new Label(cmpRow1, SWT.NONE);
		lblType.setText(Resources.getString("VDonationEdit.lblType"));
		lblType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblType);
		//   type combo
		cmbType = new Combo(cmpRow1, SWT.READ_ONLY);
		cmbType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbType.addSelectionListener(this);
		vwrTypes = new DomComboViewer<DomDonationType>(cmbType);

		// Intended use
		Composite cmpRow2 = new Composite(cmpHeader, SWT.NONE);
		cmpRow2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpRow2.setLayout(new GridLayout(3, true));
		// intendedUse label
		Label lblIntendedUse = new Label(cmpRow2, SWT.NONE);
		lblIntendedUse.setText(Resources.getString("VDonationEdit.lblIntendedUse"));
		GridData grSpan = new GridData(GridData.HORIZONTAL_ALIGN_END);
		grSpan.horizontalSpan = 2;
		lblIntendedUse.setLayoutData(grSpan);
		//   intendedUse combo
		Combo cmbIntendedUse = new Combo(cmpRow2, SWT.READ_ONLY);
		cmbIntendedUse.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrIntendedUses = new DomComboViewer<DomDonationUse>(cmbIntendedUse);
	}

	private Button rdbPerson;
	private VPersonData vwPerson;

	private Button rdbGroup;
	private Combo cmbRegGroup;
	private Text txtOtherGroup;

	private Button rdbAnonymous;
	/**
	 * The three radios share one composite, so SWT keeps at most one of them selected; the person
	 * and group panels sit between them.
	 */
	private void initDonatorCtrls() {
		Composite cmpDonator = new Composite(cmpBody, SWT.NONE);
		cmpDonator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		cmpDonator.setLayout(new GridLayout(1, false));

		// Donator person radio button
		rdbPerson = new Button(cmpDonator, SWT.RADIO);
		rdbPerson.setText(Resources.getString("VDonationEdit.rdbPerson"));
		rdbPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rdbPerson.addSelectionListener(this);
		GuiUtil.displayAsMandatory(rdbPerson);

		//   person group
		Group grpPerson = new Group(cmpDonator, SWT.NONE);
		grpPerson.setText(Resources.getString("VDonationEdit.grpPerson"));
		grpPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpPerson.setLayout(new FillLayout());
		vwPerson = new VPersonData(grpPerson, true, true, false, SWT.NONE);

		// Donator group radio button
		rdbGroup = new Button(cmpDonator, SWT.RADIO);
		rdbGroup.setText(Resources.getString("VDonationEdit.rdbGroup"));
		rdbGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rdbGroup.addSelectionListener(this);
		GuiUtil.displayAsMandatory(rdbGroup);

		//   registered group selector
		Group grpGroup = new Group(cmpDonator, SWT.SHADOW_ETCHED_IN);
		// The group panel is a two-column grid: free-text name first, then the registered-group
		// combo.
		grpGroup.setText(Resources.getString("VDonationEdit.grpGroup"));
		grpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpGroup.setLayout(new GridLayout(2, false));

		//			other group name
		Label lblOtherGroup = new Label(grpGroup, SWT.NONE);
		lblOtherGroup.setText(Resources.getString("VDonationEdit.lblOtherGroup"));
		lblOtherGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtOtherGroup = new Text(grpGroup, SWT.BORDER);
		txtOtherGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//			registered group name
		Label lblRegGroup = new Label(grpGroup, SWT.NONE);
		lblRegGroup.setText(Resources.getString("VDonationEdit.lblRegGroup"));
		lblRegGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		//				combo
		cmbRegGroup = new Combo(grpGroup, SWT.READ_ONLY);
		cmbRegGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbRegGroup.addSelectionListener(this);
		vwrRegGroups = new DomComboViewer<DomGroup>(cmbRegGroup);

	    // Donator anonymous radio button
	    rdbAnonymous = new Button(cmpDonator, SWT.RADIO);
	    rdbAnonymous.setText(Resources.getString("VDonationEdit.rdbAnonymous"));
	    rdbAnonymous.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    rdbAnonymous.addSelectionListener(this);
	    GuiUtil.displayAsMandatory(rdbAnonymous);
	}

	private Text txtCongregation;
	private Text txtObject;
	private Text txtAmount;
	private Label lblAmountCurrency;
	private Button chkIsApprox;
	private Button chkIsTaxReturned;
	private Combo cmbPaymentMethod;
	private Text txtRemarks;
	private Text txtBook;
	private Text txtPage;
	/**
	 * Two-column grid of labels and fields; the empty Labels before the checkboxes fill the label
	 * column so each checkbox lines up under the fields.
	 */
	private void initDonationCtrls() {
		Composite cmpDonation = new Composite(cmpBody, SWT.NONE);
		cmpDonation.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpDonation.setLayout(new GridLayout(1, true));

		// donation data
		Composite cmpDonationSpecific = new Composite(cmpDonation, SWT.NONE);
		cmpDonationSpecific.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpDonationSpecific.setLayout(new GridLayout(2, false));

		//		congregation label
		Label lblCongregation = new Label(cmpDonationSpecific, SWT.NONE);
		lblCongregation.setText(Resources.getString("VDonationEdit.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		//		congregation text
		txtCongregation = new Text(cmpDonationSpecific, SWT.READ_ONLY | SWT.BORDER);
		txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//		object label
		Label lblObject = new Label(cmpDonationSpecific, SWT.NONE);
		lblObject.setText(Resources.getString("VDonationEdit.lblObject"));
		lblObject.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		//		object text
		txtObject = new Text(cmpDonationSpecific, SWT.BORDER);
		txtObject.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtObject.addModifyListener(this);

		//		amount label
		Label lblAmount = new Label(cmpDonationSpecific, SWT.NONE);
		lblAmount.setText(Resources.getString("VDonationEdit.lblAmount"));
		lblAmount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblAmount);
		//		amount text
		Composite cmp = new Composite(cmpDonationSpecific, SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		cmp.setLayout(gridLayout);
		txtAmount = new Text(cmp, SWT.BORDER);
		txtAmount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		//		currency label
		lblAmountCurrency = new Label(cmp, SWT.NONE);
		lblAmountCurrency.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//		approx checkbox
		new Label(cmpDonationSpecific, SWT.NONE);
		// Only this checkbox gets a listener, because it drives the tax rule in updateTaxReturned.
		chkIsApprox = new Button(cmpDonationSpecific, SWT.CHECK);
		chkIsApprox.setText(Resources.getString("VDonationEdit.chkIsApprox"));
		chkIsApprox.addSelectionListener(this);

		//		tax checkbox
		new Label(cmpDonationSpecific, SWT.NONE);
		chkIsTaxReturned = new Button(cmpDonationSpecific, SWT.CHECK);
		chkIsTaxReturned.setText(Resources.getString("VDonationEdit.chkIsTaxReturned"));
		// Tax returned starts ticked for a blank form; refresh overrides it for existing records.
		chkIsTaxReturned.setSelection(true);

		//		payment method label
		Label lblPaymentMethod = new Label(cmpDonationSpecific, SWT.NONE);
		lblPaymentMethod.setText(Resources.getString("VDonationEdit.lblPaymentMethod"));
		lblPaymentMethod.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblPaymentMethod);
		//		payment method combo
		cmbPaymentMethod = new Combo(cmpDonationSpecific, SWT.READ_ONLY);
		cmbPaymentMethod.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbPaymentMethod.addSelectionListener(this);
		vwrPaymentMethods = new DomComboViewer<DomDonationMethod>(cmbPaymentMethod);

		//		remark label
		Label lblRemarks = new Label(cmpDonationSpecific, SWT.NONE);
		lblRemarks.setText(Resources.getString("VDonationEdit.lblRemarks"));
		lblRemarks.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));

		//		remark text
		txtRemarks = new Text(cmpDonationSpecific, SWT.BORDER | SWT.MULTI);
		txtRemarks.setLayoutData(new GridData(GridData.FILL_BOTH));

		//		book label
		Label lblBook = new Label(cmpDonationSpecific, SWT.NONE);
		lblBook.setText(Resources.getString("VDonationEdit.lblBook"));
		lblBook.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		//		book text
		txtBook = new Text(cmpDonationSpecific, SWT.BORDER);
		txtBook.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//		page label
		Label lblPage = new Label(cmpDonationSpecific, SWT.NONE);
		lblPage.setText(Resources.getString("VDonationEdit.lblPage"));
		lblPage.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		//		page text
		txtPage = new Text(cmpDonationSpecific, SWT.BORDER);
		txtPage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * An approximate amount cannot have tax returned: ticking it unticks and disables the tax
	 * checkbox. togglePayment then reapplies the object-text rule to all payment controls.
	 */
	private void updateTaxReturned() {
		if (chkIsApprox.getSelection())
			chkIsTaxReturned.setSelection(false);
		chkIsTaxReturned.setEnabled(!chkIsApprox.getSelection());

		togglePayment();
	}
}
