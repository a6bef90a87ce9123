/*
 * Shows one donation read-only, alongside its change history. load fetches the donation, then its
 * congregation by the id stored on that donation, then its history, all through one shared
 * service. refresh puts a snapshot of the current donation at the front of the history and fills
 * the title and fields. It also gives each DiffText the field's current text as its base.
 * loadHistory then writes a chosen history entry into the same fields. So initControls must run
 * before refresh or loadHistory, and load must run before refresh.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DonationPreviewService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Toetuse ülevaade.
 * 
 */
public class VDonationPreview extends VPreview {

	/**
	 * Static, so every preview instance uses the same service object.
	 */
	private final static DonationPreviewService donationPreviewService = new DonationPreviewService();
	private DomDonation selectedObject;
	private DomCongregation congregation;
	/**
	 * Filled by load; after refresh, index 0 holds the snapshot of the current donation and the
	 * loaded entries start at index 1. historyID in loadHistory indexes this list.
	 */
	private List<DomDonationHistory> donationHistory;

	/* Contol groups */
	private Text txtSurename;
	private Text txtGivenName;
	private Text txtGroup;
	private Text txtDate;
	private Text txtCongregation;
	private Text txtAmount;
	/**
	 * Shows the currency for the donation date. loadHistory never changes it, so it keeps the
	 * current donation's currency.
	 */
	private Label lblAmountCurrency;

	/**
	 * Each DiffText wraps the text field of the same name and receives that field's text as its
	 * base in refresh. Congregation has no DiffText and is not touched by loadHistory.
	 */
	private DiffText diffSurename;
	private DiffText diffGivenName;
	private DiffText diffGroup;
	private DiffText diffDate;
	private DiffText diffAmount;

	public VDonationPreview(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public VDonationPreview(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Initializes the UI controls for this preview form.
	 */
	@Override
	protected void initControls() {

		// Two columns, so the donator group and the donation group sit side by side.
		this.setLayout(new GridLayout(2, false));

		Group grpDonator = new Group(this, SWT.NONE);
		grpDonator.setText(Resources.getString("VDonationPreview.grpDonator")); //$NON-NLS-1$
		grpDonator.setLayout(new GridLayout(2, false));
		grpDonator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		Group grpDonation = new Group(this, SWT.NONE);
		grpDonation.setText(Resources.getString("VDonationPreview.grpDonation")); //$NON-NLS-1$
		grpDonation.setLayout(new GridLayout(2, false));
		grpDonation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		Label lblSurename = new Label(grpDonator, SWT.NONE);
		lblSurename.setText(Resources.getString("VDonationPreview.lblSurename")); //$NON-NLS-1$
		lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtSurename = new Text(grpDonator, SWT.BORDER | SWT.SINGLE);
		txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtSurename.setEditable(false);

		Label lblGivenName = new Label(grpDonator, SWT.NONE);
		lblGivenName.setText(Resources.getString("VDonationPreview.lblGivenName")); //$NON-NLS-1$
		lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGivenName = new Text(grpDonator, SWT.BORDER | SWT.SINGLE);
		txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtGivenName.setEditable(false);

		Label lblGroup = new Label(grpDonator, SWT.NONE);
		lblGroup.setText(Resources.getString("VDonationPreview.lblGroup")); //$NON-NLS-1$
		lblGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGroup = new Text(grpDonator, SWT.BORDER | SWT.SINGLE);
		txtGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtGroup.setEditable(false);

		Label lblDate = new Label(grpDonation, SWT.NONE);
		lblDate.setText(Resources.getString("VDonationPreview.lblDate")); //$NON-NLS-1$
		lblDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtDate = new Text(grpDonation, SWT.BORDER | SWT.SINGLE);
		txtDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		txtDate.setEditable(false);

		Label lblCongregation = new Label(grpDonation, SWT.NONE);
		lblCongregation.setText(Resources.getString("VDonationPreview.lblCongregation")); //$NON-NLS-1$
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtCongregation = new Text(grpDonation, SWT.BORDER | SWT.SINGLE);
		txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCongregation.setEditable(false);

		Label lblAmount = new Label(grpDonation, SWT.NONE);
		lblAmount.setText(Resources.getString("VDonationPreview.lblAmount")); //$NON-NLS-1$
		lblAmount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// tekstikasti ja sümboli tarvis alamkomposiit
		Composite cmp = new Composite(grpDonation, SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout(2, false);
		// Zero margins stop the amount field from being indented by the inner layout, so it lines
		// up with the date and congregation fields.
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		cmp.setLayout(gridLayout);
		txtAmount = new Text(cmp, SWT.BORDER | SWT.SINGLE);
		txtAmount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		txtAmount.setEditable(false);
		// valuuta sümbol või kood
		lblAmountCurrency = new Label(cmp, SWT.NONE);
		lblAmountCurrency.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// alamvaadete muutuste esiletoomine
		diffSurename = new DiffText(txtSurename);
		diffGivenName = new DiffText(txtGivenName);
		diffGroup = new DiffText(txtGroup);
		diffDate = new DiffText(txtDate);
		diffAmount = new DiffText(txtAmount);

	}

	/**
	 * Laadib soovitud ajaloo sissekande info vaate elementidesse.
	 */
	@Override
	public void loadHistory() {
		// A null historyID means no entry is chosen, and the fields keep their current text.
		if (historyID == null) {
			return;
		}
		// historyID must be a valid index into the list as changed by refresh; index 0 shows the
		// current donation again. An index outside the list makes List.get throw
		// IndexOutOfBoundsException.
		DomDonationHistory historicalDonation = donationHistory.get(historyID);
		String newLastName = historicalDonation.getPersonLastName();
		String newFirstName = historicalDonation.getPersonFirstName();
		String newGroupName = historicalDonation.getGroupName();
		String newDonationDate = Util.dateToStr(historicalDonation.getDonationDate());
		String newAmount = Util.bigDecimalToStr(historicalDonation.getAmount());

		// The date and amount are turned into strings first, so all five values go through Util.d
		// before display.
		txtSurename.setText(Util.d(newLastName));
		txtGivenName.setText(Util.d(newFirstName));
		txtGroup.setText(Util.d(newGroupName));
		txtDate.setText(Util.d(newDonationDate));
		txtAmount.setText(Util.d(newAmount));
	}

	/**
	 * Tagastab ajaloo sissekannete kirjeldused (muutmise aeg ja muutja).
	 */
	@Override
	public List<String> getHistory() {
		// Returns an empty list, never null, when load has not filled the history.
		List<String> historyList = new ArrayList<String>();
		// Gives one string per entry, in list order, including the snapshot that refresh adds at
		// index 0.
		if (donationHistory != null) for (DomDonationHistory historyElement : donationHistory) {
			String s = Util.dateToStr(historyElement.getModified_on()) + " " + //$NON-NLS-1$
					historyElement.getModified_by();
			historyList.add(s);
		}
		return historyList;
	}

	/**
	 * Kontrollgruppide täitmine avalikustamiseks ja kuvamiseks.
	 */
	@Override
	public void refresh() {

		// Depends on load having set donationHistory and selectedObject. Each call inserts one
		// more entry at index 0, which moves every later index by one.
		donationHistory.add(0, new DomDonationHistory(selectedObject));

		// 0 - isik, 1 - grupp, 2 - anonüümne
		switch (selectedObject.getDonationFrom()) {

		// Person donation: build the title from the first and last names. Util.c is applied to
		// each name. If it gives null for the first name, the last name alone is used; if both are
		// non-null, they are joined by a space, e.g. "Mari" and "Tamm" give "Mari Tamm".
		case 0:

			String name = Util.c(selectedObject.getPersonFirstName());
			if (name == null) {
				name = Util.c(selectedObject.getPersonLastName());
			} else if (Util.c(selectedObject.getPersonLastName()) != null) {
				name = name + " " + selectedObject.getPersonLastName(); //$NON-NLS-1$
			}

			setTitle(Util.d(name));
			break;

		case 1:
			setTitle(selectedObject.getGroupName());
			break;

		case 2:
			setTitle(Resources.getString("VDonationPreview.TitleAnonymous")); //$NON-NLS-1$
			break;

		// Any donationFrom value other than 0, 1 or 2 leaves the title empty.
		default:
			setTitle(""); //$NON-NLS-1$
			break;

		}

		txtSurename.setText(Util.d(selectedObject.getPersonLastName()));
		txtGivenName.setText(Util.d(selectedObject.getPersonFirstName()));
		txtGroup.setText(Util.d(selectedObject.getGroupName()));

		txtDate.setText(Util.dateToStr(selectedObject.getDonationDate()));
		// load stores whatever congregation the service returned, which can be null, so the field
		// is cleared in that case.
		if (congregation == null) {
			txtCongregation.setText(""); //$NON-NLS-1$
		} else {
			txtCongregation.setText(Util.d(congregation.getName()));
		}

		txtAmount.setText(Util.bigDecimalToStr(selectedObject.getAmount()));
		// The symbol is chosen by the donation date; VDonationResult uses the same helper for its
		// amount column.
		lblAmountCurrency.setText(Currencies.getCurrencySymbol(selectedObject.getDonationDate()));

		// alamvaadete muutuste esiletoomine
		diffSurename.setBaseText(txtSurename.getText());
		diffGivenName.setBaseText(txtGivenName.getText());
		diffGroup.setBaseText(txtGroup.getText());
		diffDate.setBaseText(txtDate.getText());
		diffAmount.setBaseText(txtAmount.getText());

	}

	/**
	 * Laadib vaatega seotud objektid andmebaasist
	 * 
	 * @throws ObjectNotFound
	 * @throws SQLException
	 */
	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		// Without an object id nothing is loaded and the fields stay as they were, so a following
		// refresh has no donation to show.
		if (getObjectID() == null) {
			return;
		}

		ServiceResult<DomDonation> donationResult = donationPreviewService.loadDonation(getObjectID());
		if (donationResult.isFailure()) {
			// Service failures are rethrown as SQLException, keeping the message and cause. The
			// remaining steps are skipped, so earlier fields may already hold new values while
			// later ones stay stale.
			throw new SQLException(donationResult.getError().getMessage(), donationResult.getError().getCause());
		}
		selectedObject = donationResult.getValue();

		ServiceResult<DomCongregation> congregationResult =
				donationPreviewService.loadCongregation(selectedObject.getCongregationId());
		if (congregationResult.isFailure()) {
			throw new SQLException(congregationResult.getError().getMessage(), congregationResult.getError().getCause());
		}
		congregation = congregationResult.getValue();

		ServiceResult<List<DomDonationHistory>> historyResult =
				donationPreviewService.loadHistory(getObjectID());
		if (historyResult.isFailure()) {
			throw new SQLException(historyResult.getError().getMessage(), historyResult.getError().getCause());
		}
		donationHistory = historyResult.getValue();
	}

}
