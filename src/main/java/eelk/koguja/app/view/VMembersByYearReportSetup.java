/*
 * Builds a setup form for a members-by-year report: a title field, ten year pickers each offering
 * the current year and the nineteen before it, and a choice of complete, deanery or congregation
 * scope. load fetches the deanery and congregation lists through the service, and refresh hands
 * them to the two scope pickers, so load must run first. Every input widget reports its disposal
 * to widgetDisposed, which copies its last value into a field; each getter reads the live widget
 * while it exists and that saved field afterwards. getReportParameters and getReportConstraints
 * turn those getters into keyed maps for the report.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ComboViewer;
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

public class VMembersByYearReportSetup extends View implements DisposeListener, ILoad {

	/**
	 * One service instance is shared by every instance of this view; load is its only user here.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();

	/**
	 * reportTitle and year1 to year10 hold values copied by widgetDisposed; they stay null until
	 * their widget is disposed, and the getters read them only after that.
	 */
	private String reportTitle;
	private Integer year1;
	private Integer year2;
	private Integer year3;
	private Integer year4;
	private Integer year5;
	private Integer year6;
	private Integer year7;
	private Integer year8;
	private Integer year9;
	private Integer year10;

	/**
	 * Saved scope code: 1 complete, 2 deanery, 3 congregation, and 0 until a selected radio button
	 * is disposed. The two saved IDs start at -1, the same value the ID getters return for none.
	 */
	private int scope = 0;
	private int deaneryID = -1;
	private int congregationID = -1;

	private Text txtTitle;
	private Button btnComplete;
	private Button btnDeanery;
	private Button btnCongregation;
	private Combo cmbDeanery;
	private DomComboViewer<DomDeanery> vwrDeanery;
	private Combo cmbCongregation;
	private DomComboViewer<DomCongregation> vwrCongregation;
	private Combo cmbYear1;
	private Combo cmbYear2;
	private Combo cmbYear3;
	private Combo cmbYear4;
	private Combo cmbYear5;
	private Combo cmbYear6;
	private Combo cmbYear7;
	private Combo cmbYear8;
	private Combo cmbYear9;
	private Combo cmbYear10;
	private ComboViewer vwrYear1;
	private ComboViewer vwrYear2;
	private ComboViewer vwrYear3;
	private ComboViewer vwrYear4;
	private ComboViewer vwrYear5;
	private ComboViewer vwrYear6;
	private ComboViewer vwrYear7;
	private ComboViewer vwrYear8;
	private ComboViewer vwrYear9;
	private ComboViewer vwrYear10;

	/**
	 * Filled by load and pushed into the viewers by refresh.
	 */
	private List<DomDeanery> deaneryList;
	private List<DomCongregation> congregationList;

	public VMembersByYearReportSetup(Composite parent) {
		super(parent);
	}

	public VMembersByYearReportSetup(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Lays out three stacked groups in one column: the title, then a five-column grid so the ten
	 * year combos wrap into two rows of five, then a two-column scope grid where each radio button
	 * sits beside its combo and the complete button spans both columns. Each input widget gets
	 * this view as dispose listener so its value survives disposal.
	 */
	@Override
	protected void initControls() {
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		GridData gData = null;

		// Aruande tiitel
		Composite cmpTitle = new Group(this, SWT.NULL);
		cmpTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpTitle.setLayout(new GridLayout(2, false));

		Label lblTitle = new Label(cmpTitle, SWT.NULL);
		lblTitle.setText(Resources.getString("VMembersByYearReportSetup.lblTitle"));
		lblTitle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtTitle = new Text(cmpTitle, SWT.BORDER);
		txtTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtTitle.addDisposeListener(this);

		// Perioodi aastad
		Group grpYears = new Group(this, SWT.NULL);
		grpYears.setText(Resources.getString("VMembersByYearReportSetup.grpYears"));
		grpYears.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpYears.setLayout(new GridLayout(5, false));

		cmbYear1 = new Combo(grpYears, SWT.BORDER);
		cmbYear1.addDisposeListener(this);
		cmbYear1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear1 = new ComboViewer(cmbYear1);

		cmbYear2 = new Combo(grpYears, SWT.BORDER);
		cmbYear2.addDisposeListener(this);
		cmbYear2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear2 = new ComboViewer(cmbYear2);

		cmbYear3 = new Combo(grpYears, SWT.BORDER);
		cmbYear3.addDisposeListener(this);
		cmbYear3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear3 = new ComboViewer(cmbYear3);

		cmbYear4 = new Combo(grpYears, SWT.BORDER);
		cmbYear4.addDisposeListener(this);
		cmbYear4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear4 = new ComboViewer(cmbYear4);

		cmbYear5 = new Combo(grpYears, SWT.BORDER);
		cmbYear5.addDisposeListener(this);
		cmbYear5.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear5 = new ComboViewer(cmbYear5);

		cmbYear6 = new Combo(grpYears, SWT.BORDER);
		cmbYear6.addDisposeListener(this);
		cmbYear6.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear6 = new ComboViewer(cmbYear6);

		cmbYear7 = new Combo(grpYears, SWT.BORDER);
		cmbYear7.addDisposeListener(this);
		cmbYear7.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear7 = new ComboViewer(cmbYear7);

		cmbYear8 = new Combo(grpYears, SWT.BORDER);
		cmbYear8.addDisposeListener(this);
		cmbYear8.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear8 = new ComboViewer(cmbYear8);

		cmbYear9 = new Combo(grpYears, SWT.BORDER);
		cmbYear9.addDisposeListener(this);
		cmbYear9.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear9 = new ComboViewer(cmbYear9);

		cmbYear10 = new Combo(grpYears, SWT.BORDER);
		cmbYear10.addDisposeListener(this);
		cmbYear10.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrYear10 = new ComboViewer(cmbYear10);

		// Ärivaldkond
		Group grpBusinessUnit = new Group(this, SWT.NULL);
		grpBusinessUnit.setText(Resources.getString("VMembersByYearReportSetup.grpBusinessUnit"));
		grpBusinessUnit.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpBusinessUnit.setLayout(new GridLayout(2, false));

		btnComplete = new Button(grpBusinessUnit, SWT.RADIO);
		btnComplete.addDisposeListener(this);
		btnComplete.setText(Resources.getString("VMembersByYearReportSetup.btnComplete"));
		gData = new GridData();
		gData.horizontalSpan = 2;
		btnComplete.setLayoutData(gData);

		btnDeanery = new Button(grpBusinessUnit, SWT.RADIO);
		btnDeanery.addDisposeListener(this);
		btnDeanery.setText(Resources.getString("VMembersByYearReportSetup.btnDeanery"));
		cmbDeanery = new Combo(grpBusinessUnit, SWT.BORDER);
		cmbDeanery.addDisposeListener(this);
		cmbDeanery.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrDeanery = new DomComboViewer<DomDeanery>(cmbDeanery);

		btnCongregation = new Button(grpBusinessUnit, SWT.RADIO);
		btnCongregation.addDisposeListener(this);
		btnCongregation.setText(Resources.getString("VMembersByYearReportSetup.btnCongregation"));
		cmbCongregation = new Combo(grpBusinessUnit, SWT.BORDER);
		cmbCongregation.addDisposeListener(this);
		cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

		// Complete starts selected, so getScope returns 1 until the user picks another scope.
		btnComplete.setSelection(true);

		addDisposeListener(this);
		// Each combo gets its own fresh array from getYears and no initial selection, so a year
		// getter returns null until the user picks a year.
		vwrYear1.add((Object[]) getYears());
		vwrYear2.add((Object[]) getYears());
		vwrYear3.add((Object[]) getYears());
		vwrYear4.add((Object[]) getYears());
		vwrYear5.add((Object[]) getYears());
		vwrYear6.add((Object[]) getYears());
		vwrYear7.add((Object[]) getYears());
		vwrYear8.add((Object[]) getYears());
		vwrYear9.add((Object[]) getYears());
		vwrYear10.add((Object[]) getYears());
	}

	/**
	 * Copies the disposing widget's value into its field. The radio branches match only the
	 * selected button, so scope ends up with the code of whichever button was selected, and
	 * unselected buttons leave it unchanged. The year combos are tested in separate ifs; a combo
	 * with no selection gives index -1, which the viewer's getElementAt turns into null.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		Object s = e.getSource();
		if (txtTitle == s) {
			reportTitle = txtTitle.getText();
		} else if (btnComplete == s && btnComplete.getSelection()) {
			scope = 1;
		} else if (btnDeanery == s && btnDeanery.getSelection()) {
			scope = 2;
		} else if (btnCongregation == s && btnCongregation.getSelection()) {
			scope = 3;
		} else if (cmbDeanery == s) {
			deaneryID = vwrDeanery.getSelectedObjectID();
		} else if (cmbCongregation == s) {
			congregationID = vwrCongregation.getSelectedObjectID();
		}
		if (cmbYear1 == s) {
			year1 = (Integer) vwrYear1.getElementAt(cmbYear1.getSelectionIndex());
		}
		if (cmbYear2 == s) {
			year2 = (Integer) vwrYear2.getElementAt(cmbYear2.getSelectionIndex());
		}
		if (cmbYear3 == s) {
			year3 = (Integer) vwrYear3.getElementAt(cmbYear3.getSelectionIndex());
		}
		if (cmbYear4 == s) {
			year4 = (Integer) vwrYear4.getElementAt(cmbYear4.getSelectionIndex());
		}
		if (cmbYear5 == s) {
			year5 = (Integer) vwrYear5.getElementAt(cmbYear5.getSelectionIndex());
		}
		if (cmbYear6 == s) {
			year6 = (Integer) vwrYear6.getElementAt(cmbYear6.getSelectionIndex());
		}
		if (cmbYear7 == s) {
			year7 = (Integer) vwrYear7.getElementAt(cmbYear7.getSelectionIndex());
		}
		if (cmbYear8 == s) {
			year8 = (Integer) vwrYear8.getElementAt(cmbYear8.getSelectionIndex());
		}
		if (cmbYear9 == s) {
			year9 = (Integer) vwrYear9.getElementAt(cmbYear9.getSelectionIndex());
		}
		if (cmbYear10 == s) {
			year10 = (Integer) vwrYear10.getElementAt(cmbYear10.getSelectionIndex());
		}
	}

	/**
	 * Reads the text box while it exists, otherwise the text saved when it was disposed.
	 */
	public String getReportTitle() {
		return txtTitle.isDisposed() ? reportTitle : txtTitle.getText();
	}

	/**
	 * Writes straight to the text box with no fallback to the saved field, so it needs the widget
	 * undisposed; SWT throws on a disposed widget.
	 */
	public void setReportTitle(String title) {
		txtTitle.setText(title);
	}

	/**
	 * No object ID is kept: the getter always returns null and the setter ignores its argument.
	 */
	@Override
	public Integer getObjectID() {
		return null;
	}

	@Override
	public void setObjectID(Integer i) {
	}

	/**
	 * Reports two units of work, one per service call. Each failed ServiceResult is rethrown as an
	 * SQLException carrying the error's message and cause, so a deanery failure stops before
	 * congregations are fetched and leaves both list fields as they were. Only the congregations
	 * that listMyCongregations returns for Read permission are offered.
	 */
	@Override
	public void load(IProgressMonitor monitor) throws SQLException {
		monitor.beginTask(Resources.getMsgString("Load.Loading"), 2);

		monitor.subTask(Resources.getMsgString("LoadingGroupMembership"));
		ServiceResult<List<DomDeanery>> deaneryResult = congregationAdminService.listDeaneries();
		if (deaneryResult.isFailure()) {
			throw new SQLException(deaneryResult.getError().getMessage(), deaneryResult.getError().getCause());
		}
		deaneryList = deaneryResult.getValue();
		monitor.worked(1);

		monitor.subTask(Resources.getMsgString("LoadingRoles"));
		ServiceResult<List<DomCongregation>> congregationResult = congregationAdminService.listMyCongregations(IDbUtil.Permission.Read);
		if (congregationResult.isFailure()) {
			throw new SQLException(congregationResult.getError().getMessage(), congregationResult.getError().getCause());
		}
		congregationList = congregationResult.getValue();
		monitor.worked(1);
	}

	/**
	 * Pushes the lists stored by load into the two pickers; before load has run, both fields are
	 * null.
	 */
	@Override
	public void refresh() {
		vwrDeanery.setSource(deaneryList);
		vwrCongregation.setSource(congregationList);
	}

	/**
	 * With a live combo this gives the element at the selected index, or null when nothing is
	 * selected (index -1); with a disposed combo it gives the value widgetDisposed saved. getYear2
	 * to getYear10 follow the same pattern.
	 */
	public Integer getYear1() {
		return cmbYear1.isDisposed() ? year1 : (Integer) vwrYear1.getElementAt(cmbYear1.getSelectionIndex());
	}

	public Integer getYear2() {
		return cmbYear2.isDisposed() ? year2 : (Integer) vwrYear2.getElementAt(cmbYear2.getSelectionIndex());
	}

	public Integer getYear3() {
		return cmbYear3.isDisposed() ? year3 : (Integer) vwrYear3.getElementAt(cmbYear3.getSelectionIndex());
	}

	public Integer getYear4() {
		return cmbYear4.isDisposed() ? year4 : (Integer) vwrYear4.getElementAt(cmbYear4.getSelectionIndex());
	}

	public Integer getYear5() {
		return cmbYear5.isDisposed() ? year5 : (Integer) vwrYear5.getElementAt(cmbYear5.getSelectionIndex());
	}

	public Integer getYear6() {
		return cmbYear6.isDisposed() ? year6 : (Integer) vwrYear6.getElementAt(cmbYear6.getSelectionIndex());
	}

	public Integer getYear7() {
		return cmbYear7.isDisposed() ? year7 : (Integer) vwrYear7.getElementAt(cmbYear7.getSelectionIndex());
	}

	public Integer getYear8() {
		return cmbYear8.isDisposed() ? year8 : (Integer) vwrYear8.getElementAt(cmbYear8.getSelectionIndex());
	}

	public Integer getYear9() {
		return cmbYear9.isDisposed() ? year9 : (Integer) vwrYear9.getElementAt(cmbYear9.getSelectionIndex());
	}

	public Integer getYear10() {
		return cmbYear10.isDisposed() ? year10 : (Integer) vwrYear10.getElementAt(cmbYear10.getSelectionIndex());
	}

	/**
	 * Checks the live buttons in the order complete, deanery, congregation. The saved scope is
	 * used only when none is both undisposed and selected, e.g. after all three are disposed with
	 * deanery selected it returns 2, and with nothing saved it returns 0.
	 */
	public int getScope() {
		if (!btnComplete.isDisposed() && btnComplete.getSelection()) {
			return 1;
		} else if (!btnDeanery.isDisposed() && btnDeanery.getSelection()) {
			return 2;
		} else if (!btnCongregation.isDisposed() && btnCongregation.getSelection()) {
			return 3;
		} else {
			return scope;
		}
	}

	/**
	 * Returns -1 unless the scope is congregation; otherwise it returns the live picker's selected
	 * ID or, once the picker is disposed, the saved one. getDeaneryID mirrors this for scope 2.
	 */
	public int getCongregationID() {
		if (getScope() == 3) {
			if (!cmbCongregation.isDisposed()) {
				return vwrCongregation.getSelectedObjectID();
			} else {
				return congregationID;
			}
		} else {
			return -1;
		}
	}

	public int getDeaneryID() {
		if (getScope() == 2) {
			if (!cmbDeanery.isDisposed()) {
				return vwrDeanery.getSelectedObjectID();
			} else {
				return deaneryID;
			}
		} else {
			return -1;
		}
	}

	/**
	 * TITLE is always put, but a yearN key is put only for a year that is set, so unset years are
	 * absent keys rather than null values. Each year getter runs twice, once for the test and once
	 * for the value.
	 */
	public Map<String, Object> getReportParameters() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("TITLE", getReportTitle());
		if (getYear1() != null) {
			m.put("year1", getYear1());
		}
		if (getYear2() != null) {
			m.put("year2", getYear2());
		}
		if (getYear3() != null) {
			m.put("year3", getYear3());
		}
		if (getYear4() != null) {
			m.put("year4", getYear4());
		}
		if (getYear5() != null) {
			m.put("year5", getYear5());
		}
		if (getYear6() != null) {
			m.put("year6", getYear6());
		}
		if (getYear7() != null) {
			m.put("year7", getYear7());
		}
		if (getYear8() != null) {
			m.put("year8", getYear8());
		}
		if (getYear9() != null) {
			m.put("year9", getYear9());
		}
		if (getYear10() != null) {
			m.put("year10", getYear10());
		}
		return m;
	}

	/**
	 * Scope 2 adds deanery_id and scope 3 adds congregation_id, with -1 stored as a null value so
	 * the key is present even when nothing was picked; scope 1 or 0 adds no ID key. The year keys
	 * follow the same rules as in getReportParameters, but TITLE is not included.
	 */
	public Map<String, Object> getReportConstraints() {
		Map<String, Object> m = new HashMap<String, Object>();
		int i = -1;
		switch (getScope()) {
			case 2:
				i = getDeaneryID();
				m.put("deanery_id", i == -1 ? null : i);
				break;
			case 3:
				i = getCongregationID();
				m.put("congregation_id", i == -1 ? null : i);
				break;
		}
		if (getYear1() != null) {
			m.put("year1", getYear1());
		}
		if (getYear2() != null) {
			m.put("year2", getYear2());
		}
		if (getYear3() != null) {
			m.put("year3", getYear3());
		}
		if (getYear4() != null) {
			m.put("year4", getYear4());
		}
		if (getYear5() != null) {
			m.put("year5", getYear5());
		}
		if (getYear6() != null) {
			m.put("year6", getYear6());
		}
		if (getYear7() != null) {
			m.put("year7", getYear7());
		}
		if (getYear8() != null) {
			m.put("year8", getYear8());
		}
		if (getYear9() != null) {
			m.put("year9", getYear9());
		}
		if (getYear10() != null) {
			m.put("year10", getYear10());
		}

		return m;
	}

	/**
	 * Returns twenty years, newest first: index i holds currentYear - i, so index 0 is the current
	 * year and index 19 is nineteen years back. The loop runs from 19 down, but each slot is set
	 * on its own, so the order of the loop does not change the result.
	 */
	private Integer[] getYears() {
		final int count = 20;
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		Integer[] result = new Integer[count];
		for (int i = count - 1; i >= 0; i--) {
			result[i] = currentYear - i;
		}
		return result;
	}
}
