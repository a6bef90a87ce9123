package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VReportSetup;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for setting possible sorting order of report.
 *
 */
public class DlgReportSetup extends OKCancelDialog {
	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 400, MIN_HEIGHT = 270;

	// local members
	private final String title;
	/**
	 * Kept as the given list reference and handed to the view unchanged.
	 */
	private final List<DomReportField> orderFields;
	
	// modules and local members
	private VReportSetup vwReportSetup;

	/**
	 * Constructor requiring reference to parent shell.
	 *
	 * @param parentShell Parent shell.
	 * @param title Title of this report.
	 * @param orderFields List of report ordering options. Each option is <code>DomReportField</code> object containing
	 *                    option description and selected order (ascending/descending).
	 */
	public DlgReportSetup(Shell parentShell, String title, List<DomReportField> orderFields) {
		super(parentShell);
		this.title = title;
		this.orderFields = orderFields;
	}
	
	@Override
    public Control createContents(Composite parent) {
        // configureShell runs earlier during creation, so this text replaces the report title set
        // there. The title still reaches the view through setReportTitle.
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgReportSetup"));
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
		// The cast assumes a GridLayout from the superclass. A single column with no margins lets
		// the view fill the area.
		GridLayout layout = (GridLayout) panel.getLayout();
		layout.numColumns = 1;
		layout.marginHeight = layout.marginWidth = 0;
		
		vwReportSetup = new VReportSetup(panel);
		vwReportSetup.setLayoutData(new GridData(GridData.FILL_BOTH));
		vwReportSetup.setOrderFields(orderFields);
		vwReportSetup.setReportTitle(title);
		
		return panel;
	}

	/**
	 * Returns reference to the view handling the report setup.
	 * 
	 * @return View for editing report.
	 */
	public VReportSetup getView() {
		return vwReportSetup;
	}
}
