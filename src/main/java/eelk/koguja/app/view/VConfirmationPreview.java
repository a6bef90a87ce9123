/*
 * Shows one confirmation read-only and lets the user view its earlier versions. After the
 * superclass load, if selectedObject is set, load also looks up the confirmed person's
 * congregation name. refresh writes the current values into the fields and sets them as base texts
 * on the DiffText wrappers. loadHistory overwrites the same fields with the values of the chosen
 * historical version. getHistoryList builds the list of versions and puts the current state at its
 * head.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomConfirmationHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.ConfirmationPreviewService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VConfirmationPreview extends VEventPreview<DomConfirmation, DomConfirmationHistory> {
	/**
	 * The logger and both services are static, so every preview instance shares them.
	 */
	private static final Logger logger = LogManager.getLogger(VConfirmationPreview.class);
	private static final PersonReadService personReadService = new PersonReadService();
	private static final ConfirmationPreviewService confirmationPreviewService = new ConfirmationPreviewService();
	/**
	 * Filled by load and displayed by refresh. It stays null until a lookup succeeds and keeps its
	 * old value when a lookup fails.
	 */
	private String	personCongregation;
	private Text	txtSurename;
	private Text	txtGivenName;
	private Text	txtDateOfBirth;
	private Text	txtCongregation;
	private Text	txtGrade;

	/**
	 * Diff wrappers for four of the fields. The congregation field has no wrapper and is not
	 * changed by loadHistory.
	 */
	private DiffText	diffLastName;
	private DiffText	diffFirstName;
	private DiffText	diffDateOfBirth;
	private DiffText	diffGrade;

	public VConfirmationPreview(Composite cParent) {
		this(cParent, SWT.NONE);
	}

	public VConfirmationPreview(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Composite getSpecificPane(Composite parent, int style) {
		// A single group under FillLayout, laid out in two columns with a right-aligned label
		// beside each read-only field.
		Composite specificPane = new Composite(parent, style);
		specificPane.setLayout(new FillLayout());

		Group grpIndividual = new Group(specificPane, SWT.NONE);
		grpIndividual.setText(Resources.getString("VConfirmationPreview.grpIndividual"));
		grpIndividual.setLayout(new GridLayout(2, false));

		Label lblSurename = new Label(grpIndividual, SWT.NONE);
		lblSurename.setText(Resources.getString("VConfirmationPreview.lblSurename"));
		lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtSurename = new Text(grpIndividual, SWT.SINGLE | SWT.BORDER);
		txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtSurename.setEditable(false); // Can not edit

		Label lblGivenName = new Label(grpIndividual, SWT.NONE);
		lblGivenName.setText(Resources.getString("VConfirmationPreview.lblGivenName"));
		lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGivenName = new Text(grpIndividual, SWT.SINGLE | SWT.BORDER);
		txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtGivenName.setEditable(false); // Can not edit

		Label lblDateOfBirth = new Label(grpIndividual, SWT.NONE);
		lblDateOfBirth.setText(Resources.getString("VConfirmationPreview.lblDateOfBirth"));
		lblDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtDateOfBirth = new Text(grpIndividual, SWT.SINGLE | SWT.BORDER);
		txtDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDateOfBirth.setEditable(false); // Can not edit

		Label lblGrade = new Label(grpIndividual, SWT.NONE);
		lblGrade.setText(Resources.getString("VConfirmationPreview.lblGrade"));
		lblGrade.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGrade = new Text(grpIndividual, SWT.SINGLE | SWT.BORDER);
		txtGrade.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtGrade.setEditable(false); // Can not edit

		Label lblCongregation = new Label(grpIndividual, SWT.NONE);
		lblCongregation.setText(Resources.getString("VConfirmationPreview.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtCongregation = new Text(grpIndividual, SWT.SINGLE | SWT.BORDER);
		txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCongregation.setEditable(false); // Can not edit

		return specificPane;
	}

	@Override
	protected void initControls() {
		// The wrappers are built after the superclass setup and bind to the Text fields created in
		// getSpecificPane.
		super.initControls();

		// Init diffs
		diffLastName = new DiffText(txtSurename);
		diffFirstName = new DiffText(txtGivenName);
		diffDateOfBirth = new DiffText(txtDateOfBirth);
		diffGrade = new DiffText(txtGrade);
	}

	@Override
	protected void setSelectedObject(Integer objectId) throws SQLException, ObjectNotFound {
		// The result is stored in the inherited selectedObject, which getHistoryList and refresh
		// read later.
		ServiceResult<DomConfirmation> confirmationResult = confirmationPreviewService.loadConfirmation(objectId);
		if (confirmationResult.isFailure()) throw new SQLException(confirmationResult.getError().getMessage(), confirmationResult.getError().getCause());
		selectedObject = confirmationResult.getValue();
	}

	@Override
	protected List<DomConfirmationHistory> getHistoryList() throws SQLException, ObjectNotFound {
		ServiceResult<List<DomConfirmationHistory>> historyResult = confirmationPreviewService.loadHistory(getObjectID());
		if (historyResult.isFailure()) throw new SQLException(historyResult.getError().getMessage(), historyResult.getError().getCause());
		List<DomConfirmationHistory> list = historyResult.getValue();
		// The current state is inserted at index 0, so three stored versions yield a list of four
		// with the current record first. This call needs the service to return a modifiable list.
		list.add(0, new DomConfirmationHistory(selectedObject));
		return list;
	}


	@Override
	public void loadHistory() {
		// With no history entry chosen, the fields keep their current values.
		if (historyID == null)
			return;
		
		super.loadHistory();

		// These values are read from historicalObject after super.loadHistory has run. The
		// congregation field keeps showing the current value.
		String newLastName = Util.d(historicalObject.getPersonLastName());
		String newFirstName = Util.d(historicalObject.getPersonFirstName());
		String newDateOfBirth = Util.dateToStr(historicalObject.getPersonBirthDate());
		String newGrade = Util.d(historicalObject.getMark());
		txtSurename.setText(newLastName);
		txtGivenName.setText(newFirstName);
		txtDateOfBirth.setText(newDateOfBirth);
		txtGrade.setText(newGrade);
	}

	@Override
	public void refresh() {
		super.refresh();

		// This method expects selectedObject to be set; its last name also becomes the view title.
		DomConfirmation confirmation = selectedObject;
		setTitle(Util.d(confirmation.getPersonLastName()));
		txtSurename.setText(Util.d(confirmation.getPersonLastName()));
		txtGivenName.setText(Util.d(confirmation.getPersonFirstName()));
		txtCongregation.setText(Util.d(personCongregation));
		txtDateOfBirth.setText(Util.dateToStr(confirmation.getPersonBirthDate()));
		txtGrade.setText(Util.d(confirmation.getMark()));

		// set the difftext base values
		diffLastName.setBaseText(confirmation.getPersonLastName());
		diffFirstName.setBaseText(confirmation.getPersonFirstName());
		diffDateOfBirth.setBaseText(Util.dateToStr(confirmation.getPersonBirthDate()));
		diffGrade.setBaseText(confirmation.getMark());
	}

	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		super.load(monitor);

		// When nothing was loaded, the congregation lookup is skipped.
		if (selectedObject == null) {
			return;
		}

		ServiceResult<String> congregationResult = personReadService.getCongregationName(selectedObject.getPersonId());
		if (congregationResult.isFailure()) {
			// The error is shown and logged, but load still returns normally, so the view opens
			// without a congregation name.
			ServiceErrorPresenter.show(congregationResult.getError(), logger, "Load", "ObjectNotFound");
			return;
		}
		personCongregation = congregationResult.getValue();
	}

	@Override
	protected int getEventType() {
		// Must match the value returned by the other confirmation views.
		return 1; // Confirmation
	}
}
