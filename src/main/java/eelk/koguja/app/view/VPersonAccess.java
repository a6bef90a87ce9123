/*
 * Edits which congregations one person may reach and with what rights. load fetches the person
 * plus two congregation lists, accessible and not yet accessible, through the shared
 * PersonAccessService. refresh pushes both lists into the table and the combo and fills the
 * read-only person fields. Picking a combo entry enables Add, which moves that entry from the
 * inaccessible list to the accessible one. collect copies the table's list into
 * modifiedCongAccess, and save hands that list to the service with progress bridged from the
 * Eclipse monitor, so the code needs setObjectID, load and refresh to run first and collect to run
 * before save.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.OperationProgress;
import eelk.koguja.lib.service.PersonAccessLoadResult;
import eelk.koguja.lib.service.PersonAccessService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * View of Person access.
 */
public class VPersonAccess extends View implements ILoad, ISave, SelectionListener {

    private final static Logger logger = LogManager.getLogger(VPersonAccess.class);
    
    /** Service for person access operations. */
    private static final PersonAccessService personAccessService = new PersonAccessService();

    /** ID of the user whose data are edited. */
    private Integer selectedPersonId;

    /** Selected user. */
    private DomPerson selectedPerson;

    /**
     * Congregations, to which the selected user has access. Congregations
     * chosen from the combo are added to this list.
     */
    private List<DomCongregationPerson> congAccess;

    /** Congregation access collected for saving. */
    private List<DomCongregationPerson> modifiedCongAccess;

    /**
     * Congregations, which are accessible, but the selected user has no access
     * to them. Congregations added to the user are removed from this list.
     */
    private List<DomCongregationPerson> congNoAccess;

    /** Viewer displaying the congregations the user has access to. */
    private DomTableViewer<DomCongregationPerson> vwrCongAccess;

    /** Accessible, but unassigned to the user congregations. */
    private DomComboViewer<DomCongregationPerson> vwrCongNoAccess;

    private Text txtSurname;

    private Text txtFirstname;

    private Text txtBirthDate;

    private Text txtID;

    /**
     * Lists congNoAccess through vwrCongNoAccess; selecting an entry here enables btnAdd.
     */
    private Combo cmbCongNoAccess;

    /**
     * Enabled only between a combo selection and the next press of Add.
     */
    private Button btnAdd;

    /**
     * view Constructor.
     * 
     * @param parent parent container.
     */
    public VPersonAccess(Composite parent) {
        super(parent);
    }

    /**
     * view Constructor.
     * 
     * @param parent parent container.
     * @param style The style (Resizable, etc.)
     */
    public VPersonAccess(Composite parent, int style) {
        super(parent, style);
    }

    /** {@inheritDoc} */
    @Override
    protected void initControls() {
        // One column: the person group on top and the access group below, which takes the
        // remaining space.
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        Group grpPerson = new Group(this, SWT.NONE);
        grpPerson.setText(Resources.getString("VPersonAccess.grpPerson"));
        grpPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        grpPerson.setLayout(new GridLayout(2, false));

        Label lblSurname = new Label(grpPerson, SWT.NONE);
        lblSurname.setText(Resources.getString("VPersonAccess.lblSurname"));
        lblSurname.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtSurname = new Text(grpPerson, SWT.BORDER);
        txtSurname.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The person fields are display-only; setUserData fills them from selectedPerson.
        txtSurname.setEditable(false);

        Label lblFirstname = new Label(grpPerson, SWT.NONE);
        lblFirstname.setText(Resources.getString("VPersonAccess.lblFirstname"));
        lblFirstname.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtFirstname = new Text(grpPerson, SWT.BORDER);
        txtFirstname.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtFirstname.setEditable(false);

        Label lblBirthDate = new Label(grpPerson, SWT.NONE);
        lblBirthDate.setText(Resources.getString("VPersonAccess.lblBirthDate"));
        lblBirthDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtBirthDate = new Text(grpPerson, SWT.BORDER);
        txtBirthDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtBirthDate.setEditable(false);

        Label lblID = new Label(grpPerson, SWT.NONE);
        lblID.setText(Resources.getString("VPersonAccess.lblID"));
        lblID.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtID = new Text(grpPerson, SWT.BORDER);
        txtID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtID.setEditable(false);

        Group grpAccess = new Group(this, SWT.NONE);
        grpAccess.setText(Resources.getString("VPersonAccess.grpAccess"));
        grpAccess.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Three columns for label, combo and Add button; the table below spans all three.
        grpAccess.setLayout(new GridLayout(3, false));

        Label lblCongregation = new Label(grpAccess, SWT.NONE);
        lblCongregation.setText(Resources.getString("VPersonAccess.lblCongregation"));
        lblCongregation.setLayoutData(new GridData(SWT.BEGINNING));

        cmbCongNoAccess = new Combo(grpAccess, Combo.LIMIT);
        cmbCongNoAccess.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The view listens to itself, and widgetSelected tells the combo and the button apart by
        // event source.
        cmbCongNoAccess.addSelectionListener(this);
        vwrCongNoAccess = new DomComboViewer<DomCongregationPerson>(cmbCongNoAccess);

        btnAdd = new Button(grpAccess, SWT.PUSH);
        btnAdd.setText(Resources.getGenString("Add"));
        btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnAdd.addSelectionListener(this);
        // Add starts disabled; only a combo selection enables it.
        btnAdd.setEnabled(false);

        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
                | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;

        TableEx tblAccess = new TableEx(grpAccess, style);

        tblAccess.setHeaderVisible(true);
        tblAccess.setLinesVisible(true);

        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 3;
        tblAccess.setLayoutData(data);

        // Column order here must match the label provider's indexes, colNames and the cellEditors
        // array: 0 name, 1 read, 2 write, 3 admin.
        TableColumn colName1 = new TableColumn(tblAccess.getTable(), SWT.CENTER);
        colName1.setText(Resources.getString("VPersonAccess.colName1"));
        colName1.pack();

        TableColumn colName2 = new TableColumn(tblAccess.getTable(), SWT.CENTER);
        colName2.setText(Resources.getString("VPersonAccess.colName2"));
        colName2.pack();

        TableColumn colName3 = new TableColumn(tblAccess.getTable(), SWT.CENTER);
        colName3.setText(Resources.getString("VPersonAccess.colName3"));
        colName3.pack();

        TableColumn colName4 = new TableColumn(tblAccess.getTable(), SWT.CENTER);
        colName4.setText(Resources.getString("VPersonAccess.colName4"));
        colName4.pack();

        DomLabelProvider<DomCongregationPerson> labelProvider =
                new DomLabelProvider<DomCongregationPerson>() {
                    @Override
                    public String getColumnText(Object element, int column) {
                        // A null row shows as an empty string in every column instead of failing.
                        if (element == null) {
                            return "";
                        }
                        String res = "";
                        DomCongregationPerson congregationPerson = (DomCongregationPerson)element;
                        switch (column) {
                            case 0:
                                res = congregationPerson.getCongregationName();
                                break;

                            case 1:
                                // The three rights are booleans turned into display text through
                                // Util.blnToStr.
                                res = Util.blnToStr(congregationPerson.isReadAccess());
                                break;

                            case 2:
                                res = Util.blnToStr(congregationPerson.isWriteAccess());
                                break;

                            case 3:
                                res = Util.blnToStr(congregationPerson.isAdminAccess());
                                break;
                            // Any index past 3 yields an empty string.
                            default:
                                break;
                        }

                        return res;
                    }
                };

        vwrCongAccess = new DomTableViewer<DomCongregationPerson>(tblAccess.getTable(),
            labelProvider);

        // Index 0 is null so the congregation name gets no editor; indexes 1 to 3 get checkbox
        // editors for the three rights.
        CellEditor cellEditors[] = new CellEditor[4];
        cellEditors[0] = null;
        cellEditors[1] = new CheckboxCellEditor(tblAccess);
        cellEditors[2] = new CheckboxCellEditor(tblAccess);
        cellEditors[3] = new CheckboxCellEditor(tblAccess);

        // Property names are paired with cell editors by position, so these four must stay in the
        // same order as the columns.
        String[] colNames = new String[] {"congregation_name", "read_access",
            "write_access", "admin_access"};

        // Cast to TableViewer to reach setColumnProperties and setCellEditors on the wrapped
        // viewer.
        TableViewer viewer = (TableViewer)vwrCongAccess.getViewer();
        viewer.setColumnProperties(colNames);
        viewer.setCellEditors(cellEditors);
    }

    /** {@inheritDoc} */
    @Override
    public Integer getObjectID() {
        return selectedPersonId;
    }

    /** {@inheritDoc} */
    @Override
    public void setObjectID(Integer personId) {
        selectedPersonId = personId;
    }

    /** {@inheritDoc} */
    public void widgetDefaultSelected(SelectionEvent e) {
        // A default selection, such as Enter in the combo, is handled exactly like a normal
        // selection.
        widgetSelected(e);
    }

    /** {@inheritDoc} */
    public void widgetSelected(SelectionEvent e) {
        if (e.getSource().equals(cmbCongNoAccess)) {
            // Choosing any combo entry arms the Add button.
            btnAdd.setEnabled(true);
        }
        else
            if (e.getSource().equals(btnAdd)) {
                // Both lists are updated before refreshCongAccess, while the combo still reports
                // the chosen entry; the refresh then replaces the combo's source.
                congAccess.add(vwrCongNoAccess.getSelectedObject());
                congNoAccess.remove(vwrCongNoAccess.getSelectedObject());
                refreshCongAccess();
                // Disabled again, so a further Add needs a fresh pick from the refreshed combo.
                btnAdd.setEnabled(false);
            }

    }

    /** Refresh the congregation access viewers. */
    public void refreshCongAccess() {
        // Gives both viewers the current lists, so each move made by Add shows in both controls.
        vwrCongAccess.setSource(congAccess);
        vwrCongNoAccess.setSource(congNoAccess);
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        refreshCongAccess();
        // setUserData reads selectedPerson, which only a successful load sets.
        setUserData();
    }

    /** Sets the data of the user, which are not on a editable control. */
    private void setUserData() {
        txtSurname.setText(selectedPerson.getLastName());
        txtFirstname.setText(selectedPerson.getFirstName());
        txtBirthDate.setText(Util.dateToStr(selectedPerson.getBirthDate()));
        txtID.setText(Util.d(selectedPerson.getCode()));
    }

    /** {@inheritDoc} */
    @Override
    public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
        // Two work units: one for the congregation lists, one for the person data.
        monitor.beginTask(Resources.getMsgString("Load.Loading"), 2);
        
        ServiceResult<PersonAccessLoadResult> result = personAccessService.load(getObjectID());
        // On failure the monitor is closed, the error is shown with the "Load" and
        // "ObjectNotFound" keys, and the fields keep their previous values; nothing is thrown.
        if (result.isFailure()) {
            monitor.done();
            ServiceErrorPresenter.show(result.getError(), logger, "Load", "ObjectNotFound");
            return;
        }
        
        PersonAccessLoadResult loadResult = result.getValue();

        monitor.subTask(Resources.getMsgString("LoadingCongregationAccess"));
        // Both lists are replaced with the ones from the load result; Add later moves entries
        // between these same list objects.
        congNoAccess = loadResult.getInaccessibleCongregations();
        congAccess = loadResult.getAccessibleCongregations();
        monitor.worked(1);

        monitor.subTask(Resources.getMsgString("LoadingPersonData"));
        selectedPerson = loadResult.getPerson();
        monitor.worked(1);
    }

    /** {@inheritDoc} */
    @Override
    public SaveMode getMode() {
        // Saves from this view always use the update mode.
        return SaveMode.SaveUpdate;
    }

    /** {@inheritDoc} */
    @Override
    public boolean save(IProgressMonitor monitor) throws SQLException {
        // With nothing collected, save reports success without touching the monitor or calling the
        // service.
        if (modifiedCongAccess == null || modifiedCongAccess.isEmpty()) {
            return true;
        }

        // One work unit per access entry; for 3 entries the total is 3, and the service reports
        // units through the adapter.
        monitor.beginTask(Resources.getMsgString("SavingCongregationAccess"), modifiedCongAccess.size());

        ServiceResult<Void> result = personAccessService.save(modifiedCongAccess, adaptProgress(monitor));
        if (result.isFailure()) {
            monitor.done();
            // The error is shown here, and false tells the caller that the save did not succeed.
            ServiceErrorPresenter.show(result.getError(), logger, "Save");
            return false;
        }

        return true;
    }

    /**
     * Bridges an Eclipse {@link IProgressMonitor} to the service-layer
     * {@link OperationProgress} contract.
     */
    private OperationProgress adaptProgress(final IProgressMonitor progressMonitor) {
        // A null monitor gets OperationProgress.NO_OP instead of an adapter wrapped around null.
        if (progressMonitor == null) {
            return OperationProgress.NO_OP;
        }
        // Only cancellation checks and worked units are forwarded to the Eclipse monitor.
        return new OperationProgress() {
            @Override
            public boolean isCanceled() {
                return progressMonitor.isCanceled();
            }

            @Override
            public void worked(int units) {
                progressMonitor.worked(units);
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public boolean collect() {
        // Takes the whole list held by the access table, not only changed rows, so save sends
        // every entry shown; it returns true because there is nothing to validate.
        modifiedCongAccess = vwrCongAccess.getSource();
        return true;
    }

}
