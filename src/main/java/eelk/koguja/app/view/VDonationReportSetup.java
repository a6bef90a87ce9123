/*
 * A setup form for a donation report: a title, a start and end date, and a scope of whole church,
 * one deanery or one congregation. The getters read the widgets while they exist. Each input
 * widget, and the composite itself, has this class as its dispose listener, which copies the
 * widget's value into a field as it is disposed. That lets the getters keep returning the last
 * entered values after the form closes. load fetches the deanery list and the congregations
 * readable by the user, and refresh passes them to the combo viewers. getReportParameters and
 * getReportConstraints build the report maps from the getters.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Aruande häälestusvaade, näiteks perioodi alguse ja lõpu sisestamine.
 * 
 */
public class VDonationReportSetup extends View implements DisposeListener, ILoad {

	/**
	 * Teenus kogudusega seotud objektide jaoks.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();

	/* aruande seadistused */
	private String reportTitle;
	/**
	 * Set only in widgetDisposed; null when the text could not be parsed with Util.getDateFormat.
	 */
	private Date startDate;
	private Date endDate;

	/* aruande ulatus: 1 - kõik, 2 - praostkond, 3 - kogudus */
	private int scope = 0;

	/* alamaruande piirangud */
	private int deaneryID = -1;
	/**
	 * -1 means nothing is chosen; like deaneryID, it is copied from the combo viewer only when the
	 * combo is disposed.
	 */
	private int congregationID = -1;

	/* UI kontrollid */
	private Text txtTitle;

	private Text txtStartDate;
	private Text txtEndDate;

	private Button btnComplete;
	private Button btnDeanery;
	private Combo cmbDeanery;
	private DomComboViewer<DomDeanery> vwrDeanery;
	private Button btnCongregation;
	private Combo cmbCongregation;
	private DomComboViewer<DomCongregation> vwrCongregation;

	/* Valikuloendite andmed. */
	private List<DomDeanery> deaneryList;
	/**
	 * Filled by load and passed to the combo viewers by refresh.
	 */
	private List<DomCongregation> congregationList;

	public VDonationReportSetup(Composite parent) {
		super(parent);
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public VDonationReportSetup(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Initializes the main controls for this form.
	 */
	@Override
	protected void initControls() {
		// One column, so the title, period and scope groups stack vertically.
		GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);

		Composite cmpTitle = new Group(this, SWT.NONE);
		cmpTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpTitle.setLayout(new GridLayout(2, false));

		Label lblTitle = new Label(cmpTitle, SWT.NONE);
		lblTitle.setText(Resources.getString("VDonationReportSetup.lblTitle")); //$NON-NLS-1$
		lblTitle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtTitle = new Text(cmpTitle, SWT.BORDER);
		txtTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Registering this class lets widgetDisposed save the title text before the field
		// disappears; each input below does the same.
		txtTitle.addDisposeListener(this);

		Group grpPeriod = new Group(this, SWT.NONE);
		grpPeriod.setText(Resources.getString("VDonationReportSetup.grpPeriod")); //$NON-NLS-1$
		grpPeriod.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpPeriod.setLayout(new GridLayout(3, false));

		txtStartDate = new Text(grpPeriod, SWT.BORDER);
		// The start date is limited to 10 characters; the end date field has no limit.
		txtStartDate.setTextLimit(10);
		txtStartDate.setLayoutData(new GridData(GridData.BEGINNING));
		txtStartDate.addDisposeListener(this);

		Label lblDash = new Label(grpPeriod, SWT.NONE);
		lblDash.setText("-"); //$NON-NLS-1$
		lblDash.setLayoutData(new GridData(GridData.BEGINNING));

		txtEndDate = new Text(grpPeriod, SWT.BORDER);
		txtEndDate.setLayoutData(new GridData(GridData.BEGINNING));
		txtEndDate.addDisposeListener(this);

		/* Millise osa kogudusest kohta aruanne käib */

		Group grpBusinessUnit = new Group(this, SWT.NONE);
		grpBusinessUnit.setText(Resources.getString("VDonationReportSetup.grpBusinessUnit")); //$NON-NLS-1$
		grpBusinessUnit.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpBusinessUnit.setLayout(new GridLayout(2, false));

		// All three radio buttons share the parent grpBusinessUnit, so SWT lets only one of them
		// be selected at a time.
		btnComplete = new Button(grpBusinessUnit, SWT.RADIO);
		btnComplete.addDisposeListener(this);
		btnComplete.setText(Resources.getString("VDonationReportSetup.btnComplete")); //$NON-NLS-1$
		GridData gData = new GridData();
		// Spans both columns because no combo follows it. The deanery and congregation buttons
		// each share a row with their combo.
		gData.horizontalSpan = 2;
		btnComplete.setLayoutData(gData);

		btnDeanery = new Button(grpBusinessUnit, SWT.RADIO);
		btnDeanery.addDisposeListener(this);
		btnDeanery.setText(Resources.getString("VDonationReportSetup.btnDeanery")); //$NON-NLS-1$

		cmbDeanery = new Combo(grpBusinessUnit, SWT.BORDER);
		cmbDeanery.addDisposeListener(this);
		cmbDeanery.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrDeanery = new DomComboViewer<DomDeanery>(cmbDeanery);

		btnCongregation = new Button(grpBusinessUnit, SWT.RADIO);
		btnCongregation.addDisposeListener(this);
		btnCongregation.setText(Resources.getString("VDonationReportSetup.btnCongregation")); //$NON-NLS-1$

		cmbCongregation = new Combo(grpBusinessUnit, SWT.BORDER);
		cmbCongregation.addDisposeListener(this);
		cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

		/* Vaikimisi on valitud algusest kogu koguduse aruanne */
		btnComplete.setSelection(true);

		/* UI elementide kustutussündmusteks koos kuuldajatega on valmis. */
		this.addDisposeListener(this);

	}

	/**
	 * Siduri kustutussündmuse käsitlejameetod aruande seadistuste lahtrite
	 * tarvis.
	 * 
	 * @param e
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {

		// One handler for every registered widget; the source decides which value is saved.
		Object s = e.getSource();

		// A radio button sets scope only if it is selected when disposed. An unselected button
		// matches no branch and leaves scope unchanged, so scope stays 0 if nothing was selected.
		if (txtTitle == s) {
			/* loeme aruande tiitli sisu */
			reportTitle = txtTitle.getText();

		} else if (btnComplete == s && btnComplete.getSelection()) {
			scope = 1;

		} else if (btnDeanery == s && btnDeanery.getSelection()) {
			scope = 2;

		} else if (btnCongregation == s && btnCongregation.getSelection()) {
			scope = 3;

		} else if (cmbDeanery == s) {
			// Saves the viewer's selected id for use after the combo is gone.
			deaneryID = vwrDeanery.getSelectedObjectID();

		} else if (cmbCongregation == s) {
			congregationID = vwrCongregation.getSelectedObjectID();

		} else if (txtStartDate == s) {
			try {
				// Parsed with the shared date format and turned into java.sql.Date through epoch
				// milliseconds. Any exception, such as text the format cannot parse, leaves null.
				startDate = new Date(Util.getDateFormat().parse(txtStartDate.getText()).getTime());
			} catch (Exception ex) {
				startDate = null;
			}
		} else if (txtEndDate == s) {
			try {
				endDate = new Date(Util.getDateFormat().parse(txtEndDate.getText()).getTime());
			} catch (Exception ex) {
				endDate = null;
			}
		}
	}

	/**
	 * Aruande tiitli tagastamine kirjakomplektide kujul.
	 * 
	 * @return
	 */
	public String getReportTitle() {
		// Reads the live text while the field exists; otherwise returns the value saved in
		// widgetDisposed.
		return this.txtTitle.isDisposed() ? reportTitle
		: this.txtTitle.getText();
	}

	public void setReportTitle(String title) {
		// Works only while txtTitle exists; SWT throws on setText for a disposed widget.
		this.txtTitle.setText(title);
	}

	@Override
	public Integer getObjectID() {
		// The form edits no stored object, so it has no id and setObjectID ignores its argument.
		return null;
	}

	@Override
	public void setObjectID(Integer i) {}

	/**
	 * Laadib praostkondade ja kasutaja koguduste nimekirjad
	 */
	@Override
	public void load(IProgressMonitor p) throws SQLException {
		// Two units of work, one for each list, each reported with worked(1); p must not be null.
		p.beginTask(Resources.getMsgString("Load.Loading"), 2); //$NON-NLS-1$

		p.subTask(Resources.getMsgString("LoadingGroupMembership")); //$NON-NLS-1$
		ServiceResult<List<DomDeanery>> deaneryResult = congregationAdminService.listDeaneries();
		if (deaneryResult.isFailure()) {
			// A failure is rethrown as SQLException, and the congregation list is then not loaded.
			throw new SQLException(deaneryResult.getError().getMessage(), deaneryResult.getError().getCause());
		}
		deaneryList = deaneryResult.getValue();
		p.worked(1);

		p.subTask(Resources.getMsgString("LoadingRoles")); //$NON-NLS-1$
		// Congregations are requested with Read permission, not the full list used for deaneries.
		ServiceResult<List<DomCongregation>> congregationResult = congregationAdminService.listMyCongregations(IDbUtil.Permission.Read);
		if (congregationResult.isFailure()) {
			throw new SQLException(congregationResult.getError().getMessage(), congregationResult.getError().getCause());
		}
		congregationList = congregationResult.getValue();
		p.worked(1);
	}

	@Override
	public void refresh() {

		// Must follow load; before that, both lists are still null.
		vwrDeanery.setSource(deaneryList);

		vwrCongregation.setSource(congregationList);

	}

	/**
	 * Tagastab aruande ulatuse (kogu kirik, praostkond või konkreetne
	 * kogudus).
	 * 
	 * @return
	 */
	public int getScope() {
		/*
		 * tagastame vaate tegeliku oleku, kui kontrolle pole veel kustutatud
		 */
		if (!btnComplete.isDisposed() && btnComplete.getSelection()) {
			return 1;
		}
		// Buttons are checked in the order whole, deanery, congregation, and the first one still
		// alive and selected wins. Only when none qualifies does the method fall back to the saved
		// scope.
		if (!btnDeanery.isDisposed() && btnDeanery.getSelection()) {
			return 2;
		}
		if (!btnCongregation.isDisposed() && btnCongregation.getSelection()) {
			return 3;
		}

		/*
		 * tagastame muutuja, milles hoiame vaate viimast olekut, kui vaate
		 * lahtreid pole enam olemas, vaata: widgetDisposed()
		 */
		return scope;

	}

	/**
	 * Tagastab koguduse konteksti, kui aruanne käib ühe koguduse kohta.
	 * 
	 * @return
	 */
	public int getCongregationID() {
		// A congregation id is returned only for scope 3; any other scope gives -1 even if the
		// combo has a selection.
		if (getScope() == 3) {
			if (!cmbCongregation.isDisposed()) {
				return vwrCongregation.getSelectedObjectID();
			}
			return congregationID;
		}
		return -1;
	}

	/**
	 * Tagastab praostkonna konteksti, kui aruanne käib ühe praostkonna kohta.
	 * 
	 * @return
	 */
	public int getDeaneryID() {
		// A deanery id is returned only for scope 2; otherwise -1, whatever the combo shows.
		if (getScope() == 2) {
			if (!cmbDeanery.isDisposed()) {
				return vwrDeanery.getSelectedObjectID();
			}
			return deaneryID;
		}
		return -1;
	}

	/**
	 * Tagastab aruande perioodi alguskuupäeva
	 * 
	 * @return
	 */
	public Date getStartDate() {
		// After disposal, returns the value saved in widgetDisposed; before that, the text is
		// parsed again on every call.
		if (txtStartDate.isDisposed()) {
			return startDate;
		}
		try {
			// Text that cannot be parsed gives null here instead of an exception.
			return new Date(Util.getDateFormat().parse(txtStartDate.getText()).getTime());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Tagastab aruande perioodi lõppkuupäeva
	 * 
	 * @return
	 */
	public Date getEndDate() {
		// Works like getStartDate, but for the end field.
		if (txtEndDate.isDisposed()) {
			return endDate;
		}
		try {
			return new Date(Util.getDateFormat().parse(txtEndDate.getText()).getTime());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Määrab aruande parameetrid: tiitel ning perioodi algus- ja lõppkuupäev
	 * tekstina.
	 * @return
	 */
	public Map<String, Object> getReportParameters() {
		// Holds values for the report to display: the title, and both dates formatted back into
		// strings with Util.dateToStr.
		Map<String, Object> m = new HashMap<String, Object>();

		m.put("TITLE", getReportTitle());
		m.put("DateFrom", Util.dateToStr(getStartDate()));
		m.put("DateTo", Util.dateToStr(getEndDate()));

		return m;
	}

	/**
	 * Määrab aruande piirangud. Piiranguteks on kogudus või praostkond, kuupäevade intervall, mida kasutatakse andmebaasi päringutes.
	 * @return
	 */
	public Map<String, Object> getReportConstraints() {
		Map<String, Object> m = new HashMap<String, Object>();

		// Scopes 1 and 0 add no unit key. Scope 3 or 2 always adds its key, holding null when the
		// id is -1; for example, scope 2 with id 7 gives deanery_id 7.
		int i = -1;
		switch (getScope()) {
			case 3 :
				i = getCongregationID();
				m.put("congregation_id", i == -1 ? null : i);
				break;
			case 2 :
				i = getDeaneryID();
				m.put("deanery_id", i == -1 ? null : i);
				break;
		}
		// A date is added only when it parses, so a missing or invalid date leaves its key out
		// instead of mapping it to null.
		if (getStartDate() != null) {
			m.put("start_date", getStartDate());
		}
		if (getEndDate() != null) {
			m.put("end_date", getEndDate());
		}

		return m;
	}

}
