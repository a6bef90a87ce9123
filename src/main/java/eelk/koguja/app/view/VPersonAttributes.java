/*
 * Manages the list of person attributes, each a rank and a name, in a sortable table with rank and
 * name fields and Add, Modify and Delete buttons. Selecting a row copies its values into the
 * fields, and changes to the name or the selection recompute which buttons are enabled. Each
 * button action validates the input through collectTo, asks for confirmation where needed, and
 * runs the AttributeAdminService call in a progress runnable that also reloads the list and
 * repopulates the attribute cache. Afterwards refresh hands the reloaded list to the table.
 * Service failures are rethrown as SQLException, so one catch handles both reported and thrown
 * errors.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.service.AttributeAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * View which manages the person attributes.
 */
public class VPersonAttributes extends View implements ISelectionChangedListener, ModifyListener, SelectionListener {

    private final static Logger logger = LogManager.getLogger(VPersonAttributes.class);

    /** Attribute administration service. */
    private final AttributeAdminService attributeAdminService = new AttributeAdminService();

    /** List of attributes. */
    private List<DomAttribute> attributes;

    /** Attributes viewer. */
    private DomTableViewer<DomAttribute> vwrAttributes;

    /**
     * Optional rank input; blank text means rank 1.
     */
    private Text txtRank;

    /**
     * Name input; its modify listener keeps the buttons in step with typing.
     */
    private Text txtName;

    private Button btnAdd;

    private Button btnModify;

    private Button btnDelete;

    /**
     * View constructor.
     *
     * @param parent the parent of this view.
     */
    public VPersonAttributes(Composite parent) {
        super(parent);
    }

    /**
     * View constructor.
     *
     * @param parent the parent of this view.
     * @param style the style
     */
    public VPersonAttributes(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initControls() {
        this.setLayout(new GridLayout(1, false));

        Composite cmpTable = new Composite(this, SWT.NONE);
        cmpTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        cmpTable.setLayout(new GridLayout(1, true));

        TableEx tblAttributes = new TableEx(cmpTable,
                SWT.BORDER | SWT.FULL_SELECTION);
        tblAttributes.setHeaderVisible(true);
        tblAttributes.setLayoutData(new GridData(GridData.FILL_BOTH));
        tblAttributes.setLinesVisible(true);

        TableColumn colRank = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colRank.setText(Resources.getString("VPersonAttributes.colRank"));

        TableColumn colName = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
        colName.setText(Resources.getString("VPersonAttributes.colName"));

        // TableEx settings for the two columns, given in column order: rank first, then name.
        tblAttributes.setColMaxWidths(50, 50);
        tblAttributes.setFixedSizeColumns(true, false);

        vwrAttributes = new DomTableViewer<DomAttribute>(tblAttributes.getTable(),
                new DomLabelProvider<DomAttribute>() {
                    public String getColumnText(Object element, int columnIndex) {
                        // A null row or an unknown column index fails with an exception rather
                        // than falling back to a default text.
                        if (element == null) {
                            throw new NullPointerException("element");
                        }
                        DomAttribute attribute = (DomAttribute) element;
                        if (columnIndex == 0) {
                            return Util.dInt(attribute.getRank());
                        } else if (columnIndex == 1) {
                            return attribute.getName();
                        } else {
                            throw new IllegalArgumentException("columnindex");
                        }
                    }
                },
                new AbstractSorter() {
                    @Override
                    public Comparable getSortValue(Object element, int column) {
                        if (element == null) {
                            throw new NullPointerException("element");
                        }
                        DomAttribute attribute = (DomAttribute) element;
                        if (column == 0) {
                            // The sorter compares the raw rank value and the name string, not the
                            // displayed rank text.
                            return attribute.getRank();
                        } else if (column == 1) {
                            return attribute.getName();
                        } else {
                            throw new IllegalArgumentException("column");
                        }
                    }

                });
        // Selection changes reach selectionChanged, which fills the fields and updates the
        // buttons.
        vwrAttributes.getViewer().addSelectionChangedListener(this);

        Composite cmpEditing = new Composite(this, SWT.NONE);
        cmpEditing.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmpEditing.setLayout(new GridLayout(2, false));
        Label lblRank = new Label(cmpEditing, SWT.NONE);
        lblRank.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblRank.setText(Resources.getString("VPersonAttributes.lblRank"));
        GuiUtil.displayAsMandatory(lblRank);
        txtRank = new Text(cmpEditing, SWT.BORDER);
        txtRank.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label lblName = new Label(cmpEditing, SWT.NONE);
        lblName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lblName.setText(Resources.getString("VPersonAttributes.lblName"));
        GuiUtil.displayAsMandatory(lblName);
        txtName = new Text(cmpEditing, SWT.BORDER);
        txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only the name field has a modify listener, because canAdd and canModify look at the name
        // alone; rank edits leave button states unchanged.
        txtName.addModifyListener(this);

        Composite cmpButtons = new Composite(this, SWT.NONE);
        cmpButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three equal-width columns, one per button.
        cmpButtons.setLayout(new GridLayout(3, true));
        btnAdd = new Button(cmpButtons, SWT.NONE);
        btnAdd.setText(Resources.getGenString("Add"));
        btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnAdd.addSelectionListener(this);
        btnModify = new Button(cmpButtons, SWT.NONE);
        btnModify.setText(Resources.getGenString("Modify"));
        btnModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnModify.addSelectionListener(this);
        btnDelete = new Button(cmpButtons, SWT.NONE);
        btnDelete.setText(Resources.getGenString("Delete"));
        btnDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnDelete.addSelectionListener(this);

        // Sets the button states before any row is selected or any name is typed.
        updateButtons();
    }

    /**
     * If possible, copies the data of the input fields into a passed
     * {@link DomAttribute}.
     *
     * @param attribute the person attribute
     * @return if the copying was successful
     */
    private boolean collectTo(DomAttribute attribute) {
        // Blank rank text defaults to 1; non-blank text goes through Util.i and is rejected when
        // that yields null. For example, "" gives rank 1.
        if (!txtRank.getText().trim().equals("")) {
            attribute.setRank(Util.i(txtRank.getText()));
            if (attribute.getRank() == null) {
                // Shows the error, puts focus on the rank field and stops; by this point the
                // attribute's rank has already been overwritten.
                GuiUtil.informationDialog(getShell(), "Err.VPersonAttributes.Rank");
                txtRank.setFocus();
                return false;
            }
        } else {
            attribute.setRank(1);
        }
        // The name is stored as typed; only the blank check trims it, so "  " fails while " Foo "
        // is kept with its spaces.
        attribute.setName(txtName.getText());
        if (attribute.getName().trim().equals("")) {
            GuiUtil.informationDialog(getShell(), "Err.VPersonAttributes.Name");
            txtName.setFocus();
            return false;
        }

        // Reached only when both rank and name have passed.
        return true;
    }

    /**
     * Attempts to create a new person attribute.
     *
     * @return -1 if the input was invalid, otherwise 0
     */
    private int createAttribute() {
        final DomAttribute attribute = new DomAttribute();
        // Invalid input ends here with -1, before any service call.
        if (!collectTo(attribute)) {
            return -1;
        }

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                // The total is -1, the unknown amount of work, since the service call has no
                // countable steps.
                monitor.beginTask(Resources.getMsgString("CreatingObject"), -1);

                try {
                    ServiceResult<Integer> result = attributeAdminService.createAttribute(attribute);
                    if (result.isFailure()) {
                        // A failed ServiceResult becomes an SQLException so the catch below logs
                        // and reports it like any thrown database error.
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    // Reloads the list so attributes includes the new row, then repopulates the
                    // service's attribute cache to match.
                    load(monitor);
                    attributeAdminService.populateAttributeCache();
                    monitor.done();
                } catch (SQLException e) {
                    logger.error(e);
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
                }
            }
        };

        // Operation.run executes the runnable with this view's shell as parent.
        Operation.run(getShell(), true, runnable);

        // Hands whatever attributes now holds to the table.
        refresh();
        return 0;
    }

    /**
     * Attempts to modify a person attribute.
     *
     * @param domAttribute the attribute object
     * @return -1 if the input was invalid or the change was not confirmed,
     *         otherwise 0
     */
    private int modifyAttribute(DomAttribute domAttribute) {
        // Works on a clone so collectTo can change fields, or fail halfway, without altering the
        // object behind the selected row.
        final DomAttribute attribute = domAttribute.clone();
        if (!collectTo(attribute)) {
            return -1;
        }

        // Confirmation is asked only when the name changes: renaming "Member" to "Guest" asks,
        // while a rank-only change saves without asking; declining returns -1.
        if (!attribute.getName().equals(domAttribute.getName())
                && !GuiUtil.confirmationDialog(getShell(),
                "Msg.ConfirmAttributeMod", domAttribute.getName(),
                txtName.getText())) {
            return -1;
        }

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getGenString("Save.Saving"), -1);
                try {
                    // Sends the edited clone; the reload afterwards replaces the table's objects
                    // anyway.
                    ServiceResult<DomAttribute> result = attributeAdminService.modifyAttribute(attribute);
                    if (result.isFailure()) {
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    load(monitor);
                    attributeAdminService.populateAttributeCache();
                    monitor.done();
                } catch (SQLException e) {
                    logger.error(e);
                    monitor.done();
                    // Failures in modification are reported with the "Load" error text.
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        Operation.run(getShell(), true, runnable);

        refresh();
        return 0;
    }

    /**
     * Attempts to delete a person attribute.
     *
     * @param domAttribute the attribute object
     * @return -1 if the deletion was not confirmed, otherwise 0
     */
    private int deleteAttribute(DomAttribute domAttribute) {
        // Deletion needs confirmation but no field validation; the row is identified to the
        // service only by its id.
        if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmAttributeDel", domAttribute.getName())) {
            return -1;
        }
        final DomAttribute attribute = domAttribute;

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                monitor.beginTask(Resources.getMsgString("DeletingObject"), -1);

                try {
                    ServiceResult<Integer> result = attributeAdminService.deleteAttribute(attribute.getId());
                    if (result.isFailure()) {
                        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
                    }
                    // As with create and modify, the list and cache are reloaded so the deleted
                    // row disappears.
                    load(monitor);
                    attributeAdminService.populateAttributeCache();
                    monitor.done();
                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };

        Operation.run(getShell(), true, runnable);

        refresh();
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void load(final IProgressMonitor monitor) throws SQLException {
        // Unlike the button actions, a failure here is thrown to the caller rather than shown in a
        // dialog.
        ServiceResult<List<DomAttribute>> result = attributeAdminService.listAttributes();
        if (result.isFailure()) {
            throw new SQLException(result.getError().getMessage(), result.getError().getCause());
        }
        // Replaces the list; the table sees it only after refresh.
        attributes = result.getValue();
    }

    /**
     * {@inheritDoc}
     */
    public void refresh() {
        vwrAttributes.setSource(attributes);
    }

    /**
     * Updates the buttons state.
     */
    public void updateButtons() {
        // Each button's state is recomputed from the name text and the table selection.
        btnAdd.setEnabled(canAdd());
        btnModify.setEnabled(canModify());
        btnDelete.setEnabled(canDelete());
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // Buttons are updated first; setting the texts below fires modifyText, which updates them
        // again.
        updateButtons();
        // An empty selection clears both fields; otherwise the selected attribute's rank and name
        // are copied in.
        if (event.getSelection().isEmpty()) {
            txtRank.setText("");
            txtName.setText("");
        } else {
            txtRank.setText(Util.dInt(vwrAttributes.getSelectedObject().getRank()));
            txtName.setText(vwrAttributes.getSelectedObject().getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void modifyText(ModifyEvent event) {
        updateButtons();
    }

    /**
     * {@inheritDoc}
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        // Modify and Delete act on the selected row, and their buttons are enabled only while a
        // row is selected.
        if (e.getSource().equals(btnAdd)) {
            createAttribute();
        } else if (e.getSource().equals(btnModify)) {
            modifyAttribute(vwrAttributes.getSelectedObject());
        } else if (e.getSource().equals(btnDelete)) {
            deleteAttribute(vwrAttributes.getSelectedObject());
        }
    }

    /**
     * State control variable for a single button.
     *
     * @return if add is enabled
     */
    private boolean canAdd() {
        // Enabled when Util.c of the name text is non-null; the rank plays no part.
        return Util.c(txtName.getText()) != null;
    }

    /**
     * State control variable for a single button.
     *
     * @return if modify is enabled
     */
    private boolean canModify() {
        // Needs both a usable name and a selected row; with a row selected and the name cleared,
        // Delete is on but Modify is off.
        return canAdd() && canDelete();
    }

    /**
     * State control variable for a single button.
     *
     * @return if delete is enabled
     */
    private boolean canDelete() {
        // Depends only on the table having a selection.
        return !vwrAttributes.getViewer().getSelection().isEmpty();
    }
}
