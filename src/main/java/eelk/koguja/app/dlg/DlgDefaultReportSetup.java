/*
 * Shows a report setup dialog with one view, built in createDialogArea, that holds the report
 * title and the fields the user may order by. The ReportSetup methods answer by reading that view.
 * The view exists only once the dialog contents are created, so the getters need open() or
 * create() to have run first. setReportOrder creates the contents itself when needed. Report
 * constraints are not offered and come back as null.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.report.report.ReportSetup;
import eelk.koguja.app.view.VSeqReportSetup;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.util.Resources;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgDefaultReportSetup extends OKCancelDialog implements ReportSetup {

	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 270;

	private final String title;
	/**
	 * Fields offered for ordering; they reach the view only when the dialog area is built.
	 */
	private final List<DomReportField> orderableFields;

	private VSeqReportSetup vwReportSetup;
	
	public DlgDefaultReportSetup(Shell parentShell, String title, List<DomReportField> orderableFields) {
		super(parentShell);
		this.title = title;
		this.orderableFields = orderableFields;
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite) super.createContents(parent);
		getShell().setText(Resources.getString("DlgSeqReportSetup"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		return panel;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) panel.getLayout();
		layout.numColumns = 1;
		// Zero margins with a single column let the view fill the dialog area edge to edge.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		vwReportSetup = new VSeqReportSetup(panel);
		vwReportSetup.setLayoutData(new GridData(GridData.FILL_BOTH));
		vwReportSetup.setOrderableFields(orderableFields);
		vwReportSetup.setReportTitle(title);
		return panel;
	}
	
	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportParameters()
	 */
	public Map<String, Object> getReportParameters() {
		return vwReportSetup.getReportParameters();
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportOrder()
	 */
	public List<DomReportField> getReportOrder() {
		return vwReportSetup.getOrderFields();
	}
	
	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#setReportOrder(java.util.List)
	 */
	public void setReportOrder(List<DomReportField> fields) {
		// create() builds the shell and runs createDialogArea, so the view exists before the order
		// is applied below.
		if (vwReportSetup == null) // open() not yet called
			create();
		vwReportSetup.setOrderFields(fields);
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.app.report.report.ReportSetup#getReportConstraints()
	 */
	public Map<String, Object> getReportConstraints() {
		// This dialog collects no constraint values, so callers get null rather than an empty map.
		return null;
	}
	
}
