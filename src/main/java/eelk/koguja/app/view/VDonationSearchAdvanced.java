/*
 * Builds an advanced donation search form: a donor box (person by surname and given name, a group
 * from a combo, or anonymous) and a donation box (date, congregation, amount range), plus a
 * history check box with its own date picker. fillExp copies the widget state into a
 * DonationExpression, and loadExp writes an expression back into the widgets. checkButtons enables
 * only the inputs that belong to the chosen donor radio button. initControls must run before any
 * other method, because it creates every widget and both combo viewers. setGroups fills the group
 * combo, and setDefaults picks the session's congregation.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.FillDtpc;
import eelk.koguja.app.gui.FuzzyDatePickerSearch;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.search.DonationExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VDonationSearchAdvanced extends VAdvancedSearch<DonationExpression> implements SelectionListener {
	private Button rdbPerson;
	private Button rdbGroup;
	private Button rdbAnonymus;
	private Text txtSurename;
	private Text txtGivenName;
	private Combo cmbGroup;
	private FuzzyDatePickerSearch dpcDate;
	private Combo cmbCongregation;
	private Text txtAmountFrom;
	private Text txtAmountTo;
	/**
	 * Check box that enables dpcHistory; its state goes into the expression's searchHistory flag.
	 */
	private Button searchHistory;
	private FuzzyDatePickerSearch dpcHistory;
	/**
	 * Wraps cmbGroup so the selection can be read as a DomGroup and set by id; it is cleared
	 * whenever the person or anonymous radio button takes over.
	 */
	private DomComboViewer<DomGroup> vwrGroups;

	public VDonationSearchAdvanced(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VDonationSearchAdvanced(Composite parent, int style) {
		super(parent, style);
	}

	protected void initControls() {
		// Two equal columns: the donor box goes on the left and the donation box on the right.
		setLayout(new GridLayout(2, true));
		Group grpDonator = new Group(this, SWT.NONE);
		grpDonator.setText(Resources.getString("VDonationSearchAdvanced.grpDonator"));
		grpDonator.setLayout(new GridLayout(3, false));
		grpDonator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		Group grpDonation = new Group(this, SWT.NONE);
		grpDonation.setText(Resources.getString("VDonationSearchAdvanced.grpDonation"));
		grpDonation.setLayout(new GridLayout(2, false));
		grpDonation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		//Donator
		rdbPerson = new Button(grpDonator, SWT.RADIO);
		rdbPerson.setText(Resources.getString("VDonationSearchAdvanced.rdbPerson"));
		GridData d = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		rdbPerson.setLayoutData(d);
		Label lblSurename = new Label(grpDonator, SWT.NONE);
		lblSurename.setText(Resources.getString("VDonationSearchAdvanced.lblSurename"));
		lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Composite cmpName = new Composite(grpDonator, SWT.NONE);
		GridLayout l = new GridLayout(3, false);
		l.marginWidth = 0;
		l.marginHeight = 0;
		cmpName.setLayout(l);
		cmpName.setLayoutData(new GridData(GridData.FILL_BOTH));
		d = new GridData(GridData.FILL_HORIZONTAL);
		d.grabExcessHorizontalSpace = true;
		// A small preferred width together with grabbing excess space lets the name fields stretch
		// with the group instead of setting its minimum width.
		d.widthHint = 20;
		txtSurename = new Text(cmpName, SWT.SINGLE | SWT.BORDER);
		txtSurename.setLayoutData(d);
		Label lblGivenName = new Label(cmpName, SWT.NONE);
		lblGivenName.setText(Resources.getString("VDonationSearchAdvanced.lblGivenName"));
		lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGivenName = new Text(cmpName, SWT.SINGLE | SWT.BORDER);
		txtGivenName.setLayoutData(d);
		rdbGroup = new Button(grpDonator, SWT.RADIO);
		rdbGroup.setText(Resources.getString("VDonationSearchAdvanced.rdbGroup"));
		d = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		// The donor group has three columns. The person row is radio, label and name composite;
		// here the radio spans two cells so cmbGroup lands in the third. The anonymous row holds
		// only its radio button.
		d.horizontalSpan = 2;
		rdbGroup.setLayoutData(d);
		cmbGroup = new Combo(grpDonator, SWT.READ_ONLY);
		cmbGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rdbAnonymus = new Button(grpDonator, SWT.RADIO);
		rdbAnonymus.setText(Resources.getString("VDonationSearchAdvanced.rdbAnonymus"));
		rdbAnonymus.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		//Donation
		Label lblDate = new Label(grpDonation, SWT.NONE);
		lblDate.setText(Resources.getString("VDonationSearchAdvanced.lblDate"));
		lblDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		dpcDate = new FuzzyDatePickerSearch(grpDonation, SWT.BORDER);
		// This layout object is also given to dpcHistory further down.
		GridLayout l1 = new GridLayout(3, false);
		l1.marginWidth = 0;
		l1.marginHeight = 0;
		dpcDate.setLayout(l1);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.widthHint = 110;
		dpcDate.setLayoutData(gData);
		d = new GridData(GridData.FILL_HORIZONTAL);
		d.grabExcessHorizontalSpace = true;
		d.widthHint = 50;
		Label lblCongregation = new Label(grpDonation, SWT.NONE);
		lblCongregation.setText(Resources.getString("VDonationSearchAdvanced.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		cmbCongregation = new Combo(grpDonation, SWT.READ_ONLY);
		d = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		d.widthHint = 50;
		cmbCongregation.setLayoutData(d);
		Label lblAmount = new Label(grpDonation, SWT.NONE);
		lblAmount.setText(Resources.getString("VDonationSearchAdvanced.lblAmount"));
		lblAmount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Composite cmpAmount = new Composite(grpDonation, SWT.NONE);
		GridLayout l2 = new GridLayout(3, false);
		l2.marginWidth = 0;
		l2.marginHeight = 0;
		cmpAmount.setLayout(l2);
		cmpAmount.setLayoutData(new GridData(GridData.FILL_BOTH));
		txtAmountFrom = new Text(cmpAmount, SWT.SINGLE | SWT.BORDER);
		txtAmountFrom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblLine2 = new Label(cmpAmount, SWT.NONE);
		lblLine2.setText("-");
		txtAmountTo = new Text(cmpAmount, SWT.SINGLE | SWT.BORDER);
		txtAmountTo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Amount inputs accept at most 12 characters each.
		txtAmountFrom.setTextLimit(12);
		txtAmountTo.setTextLimit(12);
		// Viewers are created only after their combos exist, and before checkButtons, which uses
		// vwrGroups.
		vwrCongregation = new DomComboViewer<>(cmbCongregation);
		vwrGroups = new DomComboViewer<>(cmbGroup);
		// An empty label fills the left cell of the outer two-column grid, so the history row sits
		// under the donation box in the right column.
		new Label(this, SWT.NONE);
		Composite cmpHistory = new Composite(this, SWT.NONE);
		GridLayout l3 = new GridLayout(4, false);
		l3.marginWidth = 0;
		l3.marginHeight = 0;
		cmpHistory.setLayout(l3);
		cmpHistory.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblSearchHistory = new Label(cmpHistory, SWT.NONE);
		lblSearchHistory.setText(Resources.getString("VDonationSearchAdvanced.lblSearchHistory"));
		lblSearchHistory.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		searchHistory = new Button(cmpHistory, SWT.CHECK);
		searchHistory.setLayoutData(new GridData());
		Label lblHistoryDate = new Label(cmpHistory, SWT.NONE);
		lblHistoryDate.setText(Resources.getString("VDonationSearchAdvanced.lblHistory"));
		lblHistoryDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		this.dpcHistory = new FuzzyDatePickerSearch(cmpHistory, SWT.BORDER);
		l = new GridLayout(3, false);
		l.marginWidth = 0;
		l.marginHeight = 0;
		dpcHistory.setLayout(l1);
		gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.widthHint = 110;
		dpcHistory.setLayoutData(gData);
		// The check box starts unchecked, so the history date picker starts disabled until the
		// listener below turns it on.
		dpcHistory.setEnabled(searchHistory.getSelection());
		rdbPerson.addSelectionListener(this);
		rdbGroup.addSelectionListener(this);
		rdbAnonymus.addSelectionListener(this);
		searchHistory.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				dpcHistory.setEnabled(searchHistory.getSelection());
			}
		});
		// Default search date is January 1 of the current year. Only the month and day are
		// changed, so the year and the current time of day stay; any day in a year becomes the
		// first of January of that same year.
		Calendar defaultDate = Calendar.getInstance();
		defaultDate.setTime(new java.util.Date());
		defaultDate.set(Calendar.MONTH, Calendar.JANUARY);
		defaultDate.set(Calendar.DAY_OF_MONTH, 1);
		new FillDtpc(dpcDate, defaultDate.getTime());
		// A programmatic setSelection in SWT sends no selection event, so checkButtons is called
		// directly to apply the person-mode enable states.
		rdbPerson.setSelection(true);
		checkButtons();
	}

	/**
	 * Shared by all three radio buttons. checkButtons reads the current selections, so it does not
	 * matter which button sent the event.
	 */
	public void widgetSelected(SelectionEvent e) {
		checkButtons();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Person mode enables the name fields and clears the group choice. Group mode disables and
	 * empties the name fields. Anonymous mode disables and clears both. With no radio selected,
	 * nothing changes.
	 */
	public void checkButtons() {
		if (rdbPerson.getSelection()) {
			txtGivenName.setEnabled(true);
			txtSurename.setEnabled(true);
			cmbGroup.setEnabled(false);
			vwrGroups.setSelectedObject(null);
		}
		else if (rdbGroup.getSelection()) {
			txtGivenName.setEnabled(false);
			txtSurename.setEnabled(false);
			txtGivenName.setText("");
			txtSurename.setText("");
			cmbGroup.setEnabled(true);
		}
		else if (rdbAnonymus.getSelection()) {
			txtGivenName.setEnabled(false);
			txtSurename.setEnabled(false);
			cmbGroup.setEnabled(false);
			txtGivenName.setText("");
			txtSurename.setText("");
			vwrGroups.setSelectedObject(null);
		}
	}

	/**
	 * A null expression is ignored.
	 */
	public void fillExp(DonationExpression e) {
		if (e == null) return;
		// donationFrom: 0 = person, 1 = group, 2 = anonymous
		if (rdbPerson.getSelection()) {
			e.donationFrom.setValue(0);
			e.lastName.setValue(Util.c(txtSurename.getText()));
			e.firstName.setValue(Util.c(txtGivenName.getText()));
		}
		else if (rdbGroup.getSelection()) {
			e.donationFrom.setValue(1);
			DomGroup g = vwrGroups.getSelectedObject();
			// A group id is set only when an object is selected and the combo index is above 0.
			// Index 0 yields null, so an unselected combo (index -1) also gives no group filter.
			e.group.setValue((g != null && cmbGroup.getSelectionIndex() > 0) ? g.getId() : null);
		} else if (rdbAnonymus.getSelection()) {
			e.donationFrom.setValue(2);
		} else
			e.donationFrom.setValue(null);
		DomCongregation d = vwrCongregation.getSelectedObject();
		// The viewer reports -1 as the selected id when no real congregation is chosen, and that
		// maps to no congregation filter.
		e.congregation.setValue((d != null && vwrCongregation.getSelectedObjectID() != -1) ? d.getId() : null);
		// One picker yields both ends of the date range: its plain date becomes dateFrom and its
		// fuzzy date becomes dateTo. dpcHistory maps the same way below.
		e.dateFrom.setValue(dpcDate.getSqlDate());
		e.dateTo.setValue(dpcDate.getSqlFuzzyDate());
		e.amountFrom.setValue(Util.strToFloat(txtAmountFrom.getText()));
		e.amountTo.setValue(Util.strToFloat(txtAmountTo.getText()));
		e.searchHistory.setValue(searchHistory.getSelection());
		e.historyFrom.setValue(this.dpcHistory.getSqlDate());
		e.historyTo.setValue(this.dpcHistory.getSqlFuzzyDate());
	}

	public void loadExp(DonationExpression e) {
		if (e == null) return;
		// A missing or 0 donationFrom means person mode, 2 means anonymous and 1 means group. Any
		// other value leaves the radio buttons as they are.
		if (e.donationFrom.getValue() == null || (Integer) e.donationFrom.getValue() == 0) {
			// All three radio buttons are set explicitly because a programmatic setSelection does
			// not deselect the sibling radio buttons.
			rdbPerson.setSelection(true);
			rdbAnonymus.setSelection(false);
			rdbGroup.setSelection(false);
			// Enable states are set here instead of calling checkButtons, so the stored name and
			// group values loaded below are not cleared.
			txtSurename.setEnabled(true);
			txtGivenName.setEnabled(true);
			cmbGroup.setEnabled(false);
		}
		else if ((Integer) e.donationFrom.getValue() == 2) {
			rdbAnonymus.setSelection(true);
			rdbPerson.setSelection(false);
			rdbGroup.setSelection(false);
			txtSurename.setEnabled(false);
			txtGivenName.setEnabled(false);
			cmbGroup.setEnabled(false);
		}
		else if ((Integer) e.donationFrom.getValue() == 1) {
			rdbGroup.setSelection(true);
			rdbPerson.setSelection(false);
			rdbAnonymus.setSelection(false);
			txtSurename.setEnabled(false);
			txtGivenName.setEnabled(false);
			cmbGroup.setEnabled(true);
		}
		// Names, group and congregation are restored whatever donor mode was loaded.
		txtSurename.setText(Util.d((String) e.lastName.getValue()));
		txtGivenName.setText(Util.d((String) e.firstName.getValue()));
		vwrGroups.setSelectedObject((Integer) e.group.getValue());
		vwrCongregation.setSelectedObject((Integer) e.congregation.getValue());
		dpcDate.setDate((Date) e.dateFrom.getValue());
		dpcDate.setFuzzyDate((Date) e.dateTo.getValue());
		txtAmountFrom.setText(Util.floatToStr((Float) e.amountFrom.getValue()));
		txtAmountTo.setText(Util.floatToStr((Float) e.amountTo.getValue()));
		searchHistory.setSelection((Boolean) e.searchHistory.getValue());
		this.dpcHistory.setDate((Date) e.historyFrom.getValue());
		this.dpcHistory.setFuzzyDate((Date) e.historyTo.getValue());
	}

	/**
	 * A fresh, empty expression of the type this form fills.
	 */
	public DonationExpression createExp() {
		return new DonationExpression();
	}

	/**
	 * Supplies the entries shown in the group combo.
	 */
	public void setGroups(List<DomGroup> groups) {
		vwrGroups.setSource(groups);
	}

	public SearchMode getMode() {
		return SearchMode.DONATION;
	}

	protected void fillStandardList() {
	}

	/**
	 * After the base defaults, the session's congregation is looked up by name in the combo. If
	 * that name is not in the list, the selection stays as it was. If there is no session
	 * congregation, the first item is selected when the combo has any.
	 */
	public void setDefaults() {
		super.setDefaults();
		DomCongregation currentCong = new DefaultServiceSessionProvider().getSessionContext().orElse(null)!=null?new DefaultServiceSessionProvider().getSessionContext().orElse(null).getCongregation():null;
		if (currentCong != null) {
			int idx = cmbCongregation.indexOf(currentCong.getName());
			if (idx >= 0)
				cmbCongregation.select(idx);
		}
		else if (cmbCongregation.getItemCount() > 0)
			cmbCongregation.select(0);
	}
}
