/*
 * Builds an SWT admin panel for a congregation's donation methods: a congregation picker, a table
 * of methods with bank, account number and comment, an edit form, and Add, Modify and Delete
 * buttons. load() fetches the congregations and banks, throwing SQLException on a failed service
 * result, and must run before refresh(), which fills both combos, preselects the session's
 * congregation and loads its methods. Each create, modify, delete or reload runs its service calls
 * inside a progress operation that replaces the shared methods list, and refreshMethods() then
 * pushes that list into the table. Selecting a table row fills the form, and selection and name
 * edits re-evaluate which buttons are enabled.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.DonationMethodAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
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
 * Acts as its own listener: selections from the congregation combo, the bank combo and the three
 * buttons arrive in widgetSelected, table selection arrives in selectionChanged, and name edits
 * arrive in modifyText.
 */
public class VDonationMethodAdmin extends View implements ISelectionChangedListener, ModifyListener, SelectionListener {

    private static final Logger logger = LogManager.getLogger(VDonationMethodAdmin.class);

    private final CongregationAdminService congregationAdminService = new CongregationAdminService();
    private final DonationMethodAdminService donationMethodAdminService = new DonationMethodAdminService();

    /**
     * Methods of the selected congregation; each background service call replaces the whole list,
     * and refreshMethods() shows it.
     */
    private List<DomDonationMethod> methods;
    private List<DomCongregation> congregations;
    /**
     * Set once in load(); the table's bank column and its sorter look up bank names here by id, so
     * it must be filled before any rows are displayed.
     */
    private List<DomBank> banks;

    private DomTableViewer<DomDonationMethod> vwrMethods;
    private DomComboViewer<DomCongregation> vwrCongregation;
    private DomComboViewer<DomBank> vwrBank;
    private Combo cmbCongregation;
    private Group grpGroups;
    private Text txtName;
    private Text txtBankAccountNo;
    private Text txtComment;
    private Combo cmbBank;

    private Button btnAdd;
    private Button btnModify;
    private Button btnDelete;

    public VDonationMethodAdmin(Composite parent) {
        super(parent);
    }

    public VDonationMethodAdmin(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void initControls() {
        setLayout(new GridLayout(1, false));
        
        // Congregation Combo
        Composite cmpCongregation = new Composite(this, SWT.NONE);
        cmpCongregation.setLayout(new GridLayout(2, false));
        Label lblCongregation = new Label(cmpCongregation, SWT.NONE);
        lblCongregation.setText(Resources.getString("VDonationMethodAdmin.lblCongregation"));
        lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Read-only, so only listed congregations can be chosen; selecting one reloads the methods
        // for that congregation's id through widgetSelected.
        cmbCongregation = new Combo(cmpCongregation, SWT.BORDER | SWT.READ_ONLY);
        cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbCongregation.addSelectionListener(this);
        vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);
        
        // Table
        Composite cmpTable = new Composite(this, SWT.NONE);
        cmpTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        cmpTable.setLayout(new GridLayout(1, true));
        TableEx tblAttributes = new TableEx(cmpTable, SWT.BORDER | SWT.FULL_SELECTION);
        tblAttributes.setHeaderVisible(true);
        tblAttributes.setLayoutData(new GridData(GridData.FILL_BOTH));
        tblAttributes.setLinesVisible(true);
        
        TableColumn colName = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colName.setText(Resources.getString("VDonatonMethodAdmin.colName"));
        TableColumn colBank = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colBank.setText(Resources.getString("VDonationMethodAdmin.colBank"));
        TableColumn colAccountNo = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colAccountNo.setText(Resources.getString("VDonationMethodAdmin.colAccountNo"));
        TableColumn colComment = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colComment.setText(Resources.getString("VDonationMethodAdmin.colCommment"));
        // Both calls take one value per column, in the order the four columns were added: name,
        // bank, account number, comment.
        tblAttributes.setColMaxWidths(50, 50, 50, 50);
        tblAttributes.setFixedSizeColumns(false, false, false, false);
        if (getLayout() == null) {
            setLayout(new FormLayout());
        }
        vwrMethods = new DomTableViewer<DomDonationMethod>(tblAttributes.getTable(), 
                new DomLabelProvider<DomBank>() {
            @Override
            public String getColumnText(Object element, int columnIndex) {
                // Column text for one method row, with columns mapped by index in the order they
                // were created above.
                if (element == null) {
                    throw new NullPointerException("element");
                }
                DomDonationMethod attribute = (DomDonationMethod)element;
                if (columnIndex == 0) {
                    return attribute.getName();
                } else if (columnIndex == 1) {
                    // Linear search of banks for the method's bank id. b is reset to null after
                    // every non-match, so a search that finds nothing ends with null and the cell
                    // shows "-". For example, bank id 7 with banks of ids 3 and 7 breaks on the
                    // second entry and shows its name; a null bank id never matches.
                    DomBank b = null;
                    int j = banks.size();
                    for (int i = 0; i < j; i++) {
                        b = banks.get(i);
                        if (attribute.getBankId() != null && b.getId() == attribute.getBankId().intValue()) {
                            break;
                        }
                        b = null;
                    }
                    return b != null ? b.getName() : "-";
                } else if (columnIndex == 2) {
                    // A missing account number shows as "-", which collectTo later treats as
                    // "leave unchanged" if it is copied back into the form.
                    return attribute.getBankAccountNo() != null ? attribute.getBankAccountNo() : "-";
                } else if (columnIndex == 3) {
                    return attribute.getComment();
                }
                // Only four columns exist, so any other index is rejected.
                throw new IllegalArgumentException("columnindex");
            }
        },
        new AbstractSorter() {

            @Override
            public Comparable<String> getSortValue(Object element, int column) {
                // Sort keys mirror the displayed text, so sorting by the bank column orders rows
                // by bank name, or "-", rather than by bank id.
                if (element == null) {
                    throw new NullPointerException("element");
                }
                DomDonationMethod attribute = (DomDonationMethod)element;
                if (column == 0) {
                    return attribute.getName();
                } else if (column == 1) {
                    // Same bank lookup as the label provider, so the sort order matches what the
                    // cell shows.
                    DomBank b = null;
                    int j = banks.size();
                    for (int i = 0; i < j; i++) {
                        b = banks.get(i);
                        if (attribute.getBankId() != null && b.getId() == attribute.getBankId().intValue()) {
                            break;
                        }
                        b = null;
                    }
                    return b != null ? b.getName() : "-";
                } else if (column == 2) {
                    return attribute.getBankAccountNo() != null ? attribute.getBankAccountNo() : "-";
                } else if (column == 3) {
                    return attribute.getComment();
                }
                throw new IllegalArgumentException("column");
            }
        });
        // Table selection drives both the form contents and the button state through
        // selectionChanged.
        vwrMethods.getViewer().addSelectionChangedListener(this);
        
        // Editing
        Composite cmpEditing = new Composite(this, SWT.NONE);
        cmpEditing.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmpEditing.setLayout(new GridLayout(2, false));
        Label lblName = new Label(cmpEditing, SWT.NONE);
        lblName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblName.setText(Resources.getString("VDonationMethodAdmin.lblName"));
        GuiUtil.displayAsMandatory(lblName);
        txtName = new Text(cmpEditing, SWT.BORDER);
        txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only the name field has a modify listener, because the name alone decides whether Add is
        // enabled.
        txtName.addModifyListener(this);
        Label lblBank = new Label(cmpEditing, SWT.NONE);
        lblBank.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblBank.setText(Resources.getString("VDonationMethodAdmin.lblBank"));
        cmbBank = new Combo(cmpEditing, SWT.BORDER | SWT.READ_ONLY);
        cmbBank.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrBank = new DomComboViewer<DomBank>(cmbBank);
        // Bank selections reach widgetSelected but match none of its branches; the chosen bank is
        // only read when Add or Modify calls collectTo.
        cmbBank.addSelectionListener(this);
        Label lblBankAccountNo = new Label(cmpEditing, SWT.NONE);
        lblBankAccountNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblBankAccountNo.setText(Resources.getString("VDonationMethodAdmin.lblBankAccountNo"));
        txtBankAccountNo = new Text(cmpEditing, SWT.BORDER);
        txtBankAccountNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label lblComment = new Label(cmpEditing, SWT.NONE);
        lblComment.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblComment.setText(Resources.getString("VDonationMethodAdmin.lblComment"));
        txtComment = new Text(cmpEditing, SWT.BORDER);
        txtComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        
        // Buttons
        Composite cmpButtons = new Composite(this, SWT.NONE);
        cmpButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three equal-width columns, one for each button.
        cmpButtons.setLayout(new GridLayout(3, true));
        btnAdd = new Button(cmpButtons, SWT.NONE);
        btnAdd.setText(Resources.getGenString("Add")); //$NON-NLS-1$
        btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnAdd.addSelectionListener(this);
        btnModify = new Button(cmpButtons, SWT.NONE);
        btnModify.setText(Resources.getGenString("Modify")); //$NON-NLS-1$
        btnModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnModify.addSelectionListener(this);
        btnDelete = new Button(cmpButtons, SWT.NONE);
        btnDelete.setText(Resources.getGenString("Delete")); //$NON-NLS-1$
        btnDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnDelete.addSelectionListener(this);
        
        // With no table row selected yet, this leaves Modify and Delete disabled and sets Add from
        // the empty name field.
        updateButtons();
        
    }
    

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Events are routed by comparing the source with each control. Add takes the congregation
        // id from the combo, while Modify and Delete act on the selected table row, which their
        // enabled state requires to exist.
        if (e.getSource().equals(cmbCongregation)) {
            loadMethods(vwrCongregation.getSelectedObjectID());
        } else if (e.getSource().equals(btnAdd)) {
            createMethod(vwrCongregation.getSelectedObjectID());
        } else if (e.getSource().equals(btnModify)) {
            modifyMethod(vwrMethods.getSelectedObject());
        } else if (e.getSource().equals(btnDelete)) {
            deleteMethod(vwrMethods.getSelectedObject());
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection, such as pressing Enter, is handled exactly like a plain selection.
        widgetSelected(e);
    }

    /**
     * Copies the form into the given method and returns false when the name is blank, after
     * showing a message and focusing the name field. A field reading "-" after trimming leaves the
     * existing account number or comment untouched, and an empty bank selection leaves the bank id
     * as it was. The name is written before the check, so a failed call may still have changed the
     * object.
     */
    private boolean collectTo(DomDonationMethod attribute) {
        if (!txtBankAccountNo.getText().trim().equals("-")) {
            attribute.setBankAccountNo(txtBankAccountNo.getText());
        }
        if (!txtComment.getText().trim().equals("-")) {
            attribute.setComment(txtComment.getText());
        }
        attribute.setName(txtName.getText());
        // Trimming means a name of only spaces is rejected as well.
        if (attribute.getName().trim().equals("")) {
            GuiUtil.informationDialog(getShell(), "Err.VDonationMethodAdmin.Name");
            txtName.setFocus();
            return false;
        }
        if (vwrBank.getSelectedObject() != null) {
            attribute.setBankId(vwrBank.getSelectedObjectID());
        }
        return true;
    }
    
    /**
     * Returns -1 when validation fails and 0 otherwise, including when the service call fails,
     * because service errors are reported inside the runnable rather than returned.
     */
    protected int createMethod(int congId) {
        DomDonationMethod attribute = new DomDonationMethod();
        if (!collectTo(attribute)) {
            return -1;
        }
        // The congregation comes from the combo's selected id, not from the form, and is set only
        // after validation succeeds.
        attribute.setCongregationId(congId);
        
        IRunnableWithProgress r = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getMsgString("CreatingObject"), -1);
                try {
                    ServiceResult<Integer> createResult = donationMethodAdminService.createDonationMethod(attribute);
                    if (createResult.isFailure()) {
                        // Turning a failed result into SQLException sends it to the single catch
                        // block, which ends the progress task and reports the error; methods then
                        // keeps its previous list.
                        throw new SQLException(createResult.getError().getMessage(), createResult.getError().getCause());
                    }
                    // The whole list is reloaded for the congregation so that the new row appears
                    // as the service stored it.
                    ServiceResult<List<DomDonationMethod>> methodsResult = donationMethodAdminService.listDonationMethods(attribute.getCongregationId());
                    if (methodsResult.isFailure()) {
                        throw new SQLException(methodsResult.getError().getMessage(), methodsResult.getError().getCause());
                    }
                    methods = methodsResult.getValue();
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
                }
            }
        };
        Operation.run(getShell(), true, r);
        // Runs after the operation returns and shows whatever methods holds, whether newly loaded
        // or unchanged after an error.
        refreshMethods();
        return 0;
    }
    
    private int modifyMethod(DomDonationMethod domMethod) {
        // Form values are written to the clone rather than domMethod, whose name is then compared
        // with the new one and shown in the confirmation.
        final DomDonationMethod attribute = domMethod.clone();
        if (!collectTo(attribute)) {
            return -1;
        }
        // Only a rename asks for confirmation, showing the old and the new name; changes to bank,
        // account number or comment are saved without asking.
        if (!attribute.getName().equals(domMethod.getName())) {
            if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationMethodMod", domMethod.getName(), txtName.getText())) {
                return -1;
            }
        }
        
        IRunnableWithProgress r = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getMsgString("Save.Saving"), -1);
                try {
                    // The returned method is not used; the table is rebuilt from the reloaded list
                    // instead.
                    ServiceResult<DomDonationMethod> modifyResult = donationMethodAdminService.modifyDonationMethod(attribute);
                    if (modifyResult.isFailure()) {
                        throw new SQLException(modifyResult.getError().getMessage(), modifyResult.getError().getCause());
                    }
                    ServiceResult<List<DomDonationMethod>> methodsResult = donationMethodAdminService.listDonationMethods(attribute.getCongregationId());
                    if (methodsResult.isFailure()) {
                        throw new SQLException(methodsResult.getError().getMessage(), methodsResult.getError().getCause());
                    }
                    methods = methodsResult.getValue();
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    // A failed save is reported under the "Load" error string.
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }    
        };
        Operation.run(getShell(), true, r);
        refreshMethods();
        return 0;
    }
    
    private int deleteMethod(DomDonationMethod domMethod) {
        // Deletion always needs confirmation; declining returns -1 without any service call.
        if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationMethodDel", domMethod.getName())) {
            return -1;
        }
        
        // Captured by the runnable, which also takes the congregation id for the reload from the
        // deleted method itself.
        final DomDonationMethod attribute = domMethod;
        
        IRunnableWithProgress r = new IRunnableWithProgress() {
            
            @Override
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getMsgString("DeletingObject"), -1);
                try {
                    // As with modify, only failure matters here; the reloaded list decides what
                    // the table shows.
                    ServiceResult<Integer> deleteResult = donationMethodAdminService.deleteDonationMethod(attribute);
                    if (deleteResult.isFailure()) {
                        throw new SQLException(deleteResult.getError().getMessage(), deleteResult.getError().getCause());
                    }
                    ServiceResult<List<DomDonationMethod>> methodsResult = donationMethodAdminService.listDonationMethods(attribute.getCongregationId());
                    if (methodsResult.isFailure()) {
                        throw new SQLException(methodsResult.getError().getMessage(), methodsResult.getError().getCause());
                    }
                    methods = methodsResult.getValue();
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        
        Operation.run(getShell(), true, r);
        refreshMethods();
        return 0;
    }

    protected void loadMethods(int congId) {
        // An id of -1 first resets methods to an empty list; the service call below still runs
        // with that id and replaces the list on success.
        if (congId == -1) {
            methods = new ArrayList<DomDonationMethod>();
        }
        final int id = congId;
        
        IRunnableWithProgress r = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor p) {
                p.beginTask(Resources.getString("Msg.LoadingDonationMethods"), -1);
                try {
                    // Lists the methods of the given congregation id, captured through the final
                    // local id.
                    ServiceResult<List<DomDonationMethod>> methodsResult = donationMethodAdminService.listDonationMethods(id);
                    if (methodsResult.isFailure()) {
                        throw new SQLException(methodsResult.getError().getMessage(), methodsResult.getError().getCause());
                    }
                    methods = methodsResult.getValue();
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
            
        };
        
        Operation.run(getShell(), true, r);
        // The table is refreshed even when loading failed, then showing the previous or reset
        // list.
        refreshMethods();
    }

    /**
     * Runs both fetches in order; a failure of the first stops before banks are requested, and
     * either failure leaves the later field unassigned. The progress monitor is not used.
     */
    public void load(IProgressMonitor p) throws SQLException {
        ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listAdminCongregations();
        if (congregationsResult.isFailure()) {
            throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
        }
        congregations = congregationsResult.getValue();
        ServiceResult<List<DomBank>> banksResult = donationMethodAdminService.listBanks();
        if (banksResult.isFailure()) {
            throw new SQLException(banksResult.getError().getMessage(), banksResult.getError().getCause());
        }
        banks = banksResult.getValue();

    }

    /**
     * Needs load() to have run first, since it hands congregations and banks to the combos.
     */
    public void refresh() {
        vwrCongregation.setSource(congregations);
        vwrBank.setSource(banks);
        // With a congregation id in the session, that congregation is preselected and its methods
        // are loaded; without one, nothing is loaded here.
        Integer congId = new DefaultServiceSessionProvider().getCongregationId();
        if (congId != null) {
            vwrCongregation.setSelectedObject(congId);
            loadMethods(congId);
        }
        // Covers the case without a session congregation, where loadMethods did not run and
        // refresh the table itself.
        refreshMethods();
    }
    
    public void refreshMethods() {
        vwrMethods.setSource(methods);
    }
    

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Button state is updated before the form changes, from the new selection alone.
        updateButtons();
        // Clearing the selection empties every form field and the bank combo, so the form is ready
        // to enter a new method.
        if (event.getSelection().isEmpty()) {
            txtComment.setText("");
            txtName.setText("");
            txtBankAccountNo.setText("");
            vwrBank.setSelectedObject(null);
        }
        else {
            if (vwrMethods.getSelectedObject().getComment() != null) {
                txtComment.setText(vwrMethods.getSelectedObject().getComment());
            } else {
                txtComment.setText("");
            }
            if (vwrMethods.getSelectedObject().getBankAccountNo() != null) {
                txtBankAccountNo.setText(vwrMethods.getSelectedObject().getBankAccountNo());
            } else {
                txtBankAccountNo.setText("");
            }
            // A null name leaves the previous text in place, unlike the comment and account
            // number, which are cleared.
            if (vwrMethods.getSelectedObject().getName() != null) {
                txtName.setText(vwrMethods.getSelectedObject().getName());
            }
            // A method without a bank clears the bank combo, so collectTo then keeps the bank id
            // unchanged.
            if (vwrMethods.getSelectedObject().getBankId() != null) {
                vwrBank.setSelectedObject(vwrMethods.getSelectedObject().getBankId());
            } else {
                vwrBank.setSelectedObject(null);
            }
        }
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Typing only refreshes Add; Modify, which also needs a non-empty name, is recomputed on
        // the next table selection.
        updateAddButton();
    }
    
    public void updateButtons() {
        updateAddButton();
        // When editing is not allowed, Modify and Delete are both disabled regardless of the
        // selection.
        if (!canEdit()) {
            btnModify.setEnabled(false);
            btnDelete.setEnabled(false);
        }
        else {
            btnModify.setEnabled(canModify());
            btnDelete.setEnabled(canDelete());
        }
    }
    
    public void updateAddButton() {
        btnAdd.setEnabled(canAdd());
    }
    private boolean canAdd() {
        // Add depends only on the name text as passed through Util.c.
        return Util.c(txtName.getText()) != null;
    }
    private boolean canModify() {
        // Modify needs both an acceptable name and a selected row.
        return canAdd() && canDelete();
    }
    private boolean canDelete() {
        // Delete needs a selected row.
        return !vwrMethods.getViewer().getSelection().isEmpty();
    }
    private boolean canEdit() {
        // With a row selected, editing is allowed when the method's congregation id is not 0, or
        // when DbUtil.isSuperuser reports true for this shell. With no selection it returns true,
        // and canModify and canDelete then disable both buttons anyway.
        if (canDelete()) {
            DomDonationMethod dm = vwrMethods.getSelectedObject();
            return dm.getCongregationId().intValue() != 0 || DbUtil.isSuperuser(getShell(), false);
        }
        return true;
    }
}
