/*
 * Collects the settings for a members-by-age report: a title, a scope (complete, one deanery or
 * one congregation) and whether to count only fully qualified members. load fetches the deanery
 * and congregation lists from the admin service, and refresh then hands them to the two combo
 * viewers. Each getter reads the live widget while it exists, and otherwise reads the value that
 * widgetDisposed copied into a field, so the settings stay readable after the controls are gone.
 * getReportParameters and getReportConstraints turn these settings into maps for a report.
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

public class VMembersByAgeReportSetup extends View implements DisposeListener, ILoad {

    /**
     * A single service instance is shared by all instances of this view, and load uses it for both
     * lists.
     */
    private static final CongregationAdminService congregationAdminService = new CongregationAdminService();
    private String reportTitle;
    /**
     * Holds the scope captured at disposal: 1 for complete, 2 for deanery, 3 for congregation. It
     * stays 0 if no radio button was selected when the buttons were disposed.
     */
    private int scope = 0;
    /**
     * -1 means no deanery was captured, and getReportConstraints turns -1 into a null constraint
     * value.
     */
    private int deaneryID = -1;
    private int congregationID = -1;
    private boolean fullyQualified;
    private Text txtTitle;
    private Button btnComplete;
    private Button btnDeanery;
    private Button btnCongregation;
    private Combo cmbDeanery;
    private DomComboViewer<DomDeanery> vwrDeanery;
    private Combo cmbCongregation;
    private DomComboViewer<DomCongregation> vwrCongregation;
    private Button btnFullyQualifiedMembers;
    // data model
    private List<DomDeanery> deaneryList;
    /**
     * Both lists are set by load and stay null until it succeeds, so refresh must come after load.
     */
    private List<DomCongregation> congregationList;

    public VMembersByAgeReportSetup(Composite parent) {
        super(parent);
    }

    public VMembersByAgeReportSetup(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void initControls() {
        // main layout
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);
        // title
        Composite cmpTitle = new Group(this, SWT.NONE);
        cmpTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmpTitle.setLayout(new GridLayout(2, false));
        Label lblTitle = new Label(cmpTitle, SWT.NONE);
        lblTitle.setText(Resources.getString("VMembersByAgeReportSetup.lblTitle")); //$NON-NLS-1$
        lblTitle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtTitle = new Text(cmpTitle, SWT.BORDER);
        txtTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every input widget registers this view as its dispose listener so that its value is
        // copied into a field before the widget is gone.
        txtTitle.addDisposeListener(this);
        // scope
        Group grpBusinessUnit = new Group(this, SWT.NONE);
        grpBusinessUnit.setText(Resources.getString("VMembersByAgeReportSetup.grpBusinessUnit")); //$NON-NLS-1$
        grpBusinessUnit.setLayoutData(new GridData(GridData.FILL_BOTH));
        grpBusinessUnit.setLayout(new GridLayout(2, false));
        btnComplete = new Button(grpBusinessUnit, SWT.RADIO);
        btnComplete.addDisposeListener(this);
        btnComplete.setText(Resources.getString("VMembersByAgeReportSetup.btnComplete"));
        GridData gData = new GridData();
        // The complete radio spans both columns because it has no combo beside it, while the
        // deanery and congregation radios share a row with their combo.
        gData.horizontalSpan = 2;
        btnComplete.setLayoutData(gData);
        // deanery
        btnDeanery = new Button(grpBusinessUnit, SWT.RADIO);
        btnDeanery.addDisposeListener(this);
        btnDeanery.setText(Resources.getString("VMembersByAgeReportSetup.btnDeanery"));
        cmbDeanery = new Combo(grpBusinessUnit, SWT.BORDER);
        cmbDeanery.addDisposeListener(this);
        cmbDeanery.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrDeanery = new DomComboViewer<>(cmbDeanery);
        // congregation
        btnCongregation = new Button(grpBusinessUnit, SWT.RADIO);
        btnCongregation.addDisposeListener(this);
        btnCongregation.setText(Resources.getString("VMembersByAgeReportSetup.btnCongregation"));
        cmbCongregation = new Combo(grpBusinessUnit, SWT.BORDER);
        cmbCongregation.addDisposeListener(this);
        cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrCongregation = new DomComboViewer<>(cmbCongregation);
        // other options
        Composite cmpFullyQualified = new Group(this, SWT.NONE);
        cmpFullyQualified.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmpFullyQualified.setLayout(new GridLayout(1, false));
        btnFullyQualifiedMembers = new Button(cmpFullyQualified, SWT.CHECK);
        btnFullyQualifiedMembers.addDisposeListener(this);
        btnFullyQualifiedMembers.setText(Resources.getString("VMembersByAgeReportSetup.btnFullyQualifiedMembers"));

        // set initial values
        btnComplete.setSelection(true);

        // The view also listens to its own disposal, but that source matches no branch in
        // widgetDisposed and stores nothing.
        this.addDisposeListener(this);
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        // Only the disposed widget's own value is stored. A radio button writes scope only if it
        // is selected at that moment, so the selected radio of the three sets it and the others
        // leave it unchanged.
        Object source = event.getSource();
        if (txtTitle == source) {
            reportTitle = txtTitle.getText();
        } else if (btnComplete == source && btnComplete.getSelection()) {
            // complete
            scope = 1;
        } else if (btnDeanery == source && btnDeanery.getSelection()) {
            // deanery
            scope = 2;
        } else if (btnCongregation == source && btnCongregation.getSelection()) {
            // congregation
            scope = 3;
        } else if (cmbDeanery == source) {
            deaneryID = vwrDeanery.getSelectedObjectID();
        } else if (cmbCongregation == source) {
            congregationID = vwrCongregation.getSelectedObjectID();
        } else if (btnFullyQualifiedMembers == source) {
            fullyQualified = btnFullyQualifiedMembers.getSelection();
        }
    }

    public String getReportTitle() {
        return txtTitle.isDisposed() ? reportTitle : txtTitle.getText();
    }

    public void setReportTitle(String title) {
        // Writes straight to the widget, so this works only while the text field is not disposed;
        // SWT throws on a disposed widget.
        txtTitle.setText(title);
    }

    public int getScope() {
        // Checks the radios in order, and the first one that still exists and is selected wins.
        // Once all three are disposed, the captured scope is returned; for example, deanery
        // selected at close gives 2.
        if (!btnComplete.isDisposed() && btnComplete.getSelection()) {
            // complete
            return 1;
        } else if (!btnDeanery.isDisposed() && btnDeanery.getSelection()) {
            // deanery
            return 2;
        } else if (!btnCongregation.isDisposed() && btnCongregation.getSelection()) {
            // congregation
            return 3;
        } else {
            return scope;
        }
    }

    public int getCongregationID() {
        if (this.getScope() == 3) {
            // Other scopes return -1, so at most one of the two IDs is ever reported.
            return !cmbCongregation.isDisposed() ? vwrCongregation.getSelectedObjectID() : congregationID;
        } else {
            return -1;
        }
    }

    public int getDeaneryID() {
        if (this.getScope() == 2) {
            // Falls back to the ID captured when the deanery combo was disposed.
            return !cmbDeanery.isDisposed() ? vwrDeanery.getSelectedObjectID() : deaneryID;
        } else {
            return -1;
        }
    }

    public boolean isFullyQuelified() {
        // Returns the captured checkbox state once the checkbox is disposed.
        return btnFullyQualifiedMembers.isDisposed() ? fullyQualified : btnFullyQualifiedMembers.getSelection();
    }

    @Override
    public Integer getObjectID() {
        // No single object backs this setup view, so there is no ID to return and setObjectID
        // ignores its argument.
        return null;
    }

    @Override
    public void setObjectID(Integer id) {
    }

    @Override
    public void load(IProgressMonitor monitor) throws SQLException {
        // The two units of work match the two lists, and worked(1) is called after each one.
        monitor.beginTask(Resources.getMsgString("Load.Loading"), 2);
        // deaneries
        monitor.subTask(Resources.getMsgString("LoadingGroupMembership"));
        ServiceResult<List<DomDeanery>> deaneryResult = congregationAdminService.listDeaneries();
        if(deaneryResult.isFailure()) {
            // A failed service result is rethrown as SQLException with the error's message and
            // cause. This ends load before the congregation list is requested.
            throw new SQLException(deaneryResult.getError().getMessage(), deaneryResult.getError().getCause());
        }
        deaneryList = deaneryResult.getValue();
        monitor.worked(1);
        // congregations
        monitor.subTask(Resources.getMsgString("LoadingRoles"));
        // Requests congregations at the Read permission level.
        ServiceResult<List<DomCongregation>> congregationResult = congregationAdminService.listMyCongregations(IDbUtil.Permission.Read);
        if(congregationResult.isFailure()) {
            throw new SQLException(congregationResult.getError().getMessage(), congregationResult.getError().getCause());
        }
        congregationList = congregationResult.getValue();
        monitor.worked(1);
    }

    @Override
    public void refresh() {
        // Before a successful load both lists are still null.
        vwrDeanery.setSource(deaneryList);
        vwrCongregation.setSource(congregationList);
    }

    public Map<String, Object> getReportParameters() {
        Map<String, Object> parameters = new HashMap<>();
        // The title is always the only parameter.
        parameters.put("TITLE", this.getReportTitle());
        return parameters;
    }

    public Map<String, Object> getReportConstraints() {
        Map<String, Object> constraints = new HashMap<>();
        int id = -1;
        // Complete scope (1) and an unset scope (0) add no ID constraint. For example, scope 3
        // with no congregation chosen gives id -1, so the key congregation_id is present with a
        // null value.
        switch (this.getScope()) {
            case 2:
                // deanery
                id = this.getDeaneryID();
                constraints.put("deanery_id", id == -1 ? null : id);
                break;
            case 3:
                // congregation
                id = this.getCongregationID();
                constraints.put("congregation_id", id == -1 ? null : id);
                break;
            default:
                break;
        }
        if (this.isFullyQuelified()) {
            // The key is added only when the box is checked; when it is unchecked the key is
            // absent rather than false.
            constraints.put("is_fully_qualified", true);
        }
        return constraints;
    }
}
