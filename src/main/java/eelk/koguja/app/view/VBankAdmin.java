/*
 * An SWT view that lists banks in a sortable four-column table and lets the user add, modify or
 * delete them through four text fields and three buttons. Selecting a row copies that bank's
 * non-null fields into the text fields, and typing a name re-evaluates which buttons are enabled.
 * Each button action builds or picks a DomBank and runs the service call inside a progress
 * operation. On success it reloads the whole list into the attributes field through load and
 * repopulates the service's bank cache, and refresh then hands that list to the viewer. Buttons
 * are enabled only when editEnabled is true, plus whether a name is typed and whether a row is
 * selected.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.service.BankAdminService;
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
 * Lists and edits banks.
 * 
 */

public class VBankAdmin extends View implements ISelectionChangedListener, ModifyListener, SelectionListener {
	private static final Logger logger = LogManager.getLogger(VBankAdmin.class);
	/**
	 * Each constructor creates its own service instance, which every list, create, modify and
	 * delete call in this view goes through.
	 */
	private final BankAdminService bankAdminService;

	/**
	 * Holds the list most recently fetched by load; refresh passes this same list to the viewer.
	 */
	private List<DomBank> attributes;
	private DomTableViewer<DomBank> vwrAttributes;
	private Text txtName;
	private Text txtIban;
	private Text txtSwift;
	private Text txtFullName;
	private Button btnAdd;
	private Button btnModify;
	private Button btnDelete;
	/**
	 * Assigned only at the end of initControls from canEdit. While it is false, updateButtons
	 * keeps all three buttons disabled whatever is typed or selected.
	 */
	boolean editEnabled = true;

	public VBankAdmin(Composite parent) {
		super(parent);
		this.bankAdminService = new BankAdminService();
	}

	public VBankAdmin(Composite parent, int style) {
		super(parent, style);
		this.bankAdminService = new BankAdminService();
	}

	/**
	 * Builds a one-column grid holding three parts: a table area that fills the remaining space, a
	 * two-column label and text grid, and a row of three equal-width buttons. It finishes by
	 * computing edit permission and the initial button state.
	 */
	@Override
	protected void initControls() {
		GridData gdata;
		Composite cmpTable;
		TableEx tblAttributes;
		TableColumn colName;
		TableColumn colSwift;
		TableColumn colIban;
		TableColumn colFullName;
		Composite cmpEditing;
		Label lblName;
		Label lblSwift;
		Label lblIban;
		Label lblFullName;
		Composite cmpButtons;

		setLayout(new GridLayout(1, false));

		// Table
		cmpTable = new Composite(this, SWT.NONE);
		cmpTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmpTable.setLayout(new GridLayout(1, true));
		tblAttributes = new TableEx(cmpTable, SWT.FULL_SELECTION | SWT.BORDER);
		tblAttributes.setHeaderVisible(true);
		tblAttributes.setLayoutData(new GridData(GridData.FILL_BOTH));
		tblAttributes.setLinesVisible(true);
		// Columns are created in the order name, SWIFT, IBAN, full name, and indices 0 to 3 in the
		// label provider and sorter below must follow this order.
		colName = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
		colName.setText(Resources.getString("VBankAdmin.colName"));
		colSwift = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
		colSwift.setText(Resources.getString("VBankAdmin.colSwift"));
		colIban = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
		colIban.setText(Resources.getString("VBankAdmin.colIban"));
		colFullName = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
		colFullName.setText(Resources.getString("VBankAdmin.colFullName"));

		tblAttributes.setColMaxWidths(50, 50, 50, 50);
		tblAttributes.setFixedSizeColumns(false, false, false, false);
		// Maps a column index to a bank getter. A null element or an index outside 0 to 3 throws,
		// so a new column needs a new branch here and in the sorter.
		vwrAttributes = new DomTableViewer<>(tblAttributes.getTable(), new DomLabelProvider<DomBank>() {

			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element == null) {
					throw new NullPointerException("element");
				}
				DomBank b = ((DomBank) element);
				if (columnIndex == 0) {
					return b.getName();
				} else if (columnIndex == 1) {
					return b.getSwift();
				} else if (columnIndex == 2) {
					return b.getIban();
				} else if (columnIndex == 3) {
					return b.getFullName();
				} else {
					throw new IllegalArgumentException("columnindex");
				}
			}
		}, new AbstractSorter() {

			@Override
			public Comparable<String> getSortValue(Object element, int column) {
				if (element == null) {
					throw new NullPointerException("element");
				}
				DomBank domBank = ((DomBank) element);
				if (column == 0) {
					return domBank.getName();
				} else if (column == 1) {
					return domBank.getSwift();
				} else if (column == 2) {
					return domBank.getIban();
				} else if (column == 3) {
					return domBank.getFullName();
				} else {
					throw new IllegalArgumentException("column");
				}
			}

		});
		// Row selection drives selectionChanged, which refills the text fields and recomputes the
		// button states.
		vwrAttributes.getViewer().addSelectionChangedListener(this);

		// Editing fields
		cmpEditing = new Composite(this, SWT.NONE);
		cmpEditing.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpEditing.setLayout(new GridLayout(2, false));
		lblName = new Label(cmpEditing, SWT.NONE);
		gdata = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		lblName.setLayoutData(gdata);
		lblName.setText(Resources.getString("VBankAdmin.lblName"));
		GuiUtil.displayAsMandatory(lblName);
		txtName = new Text(cmpEditing, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only the name field has a modify listener because canAdd looks only at the name, so the
		// other fields cannot change button state.
		txtName.addModifyListener(this);

		lblSwift = new Label(cmpEditing, SWT.NONE);
		gdata = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		lblSwift.setLayoutData(gdata);
		lblSwift.setText(Resources.getString("VBankAdmin.lblSwift"));
		GuiUtil.displayAsMandatory(lblSwift);
		txtSwift = new Text(cmpEditing, SWT.BORDER);
		txtSwift.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		lblIban = new Label(cmpEditing, SWT.NONE);
		gdata = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		lblIban.setLayoutData(gdata);
		lblIban.setText(Resources.getString("VBankAdmin.lblIban"));
		GuiUtil.displayAsMandatory(lblIban);
		txtIban = new Text(cmpEditing, SWT.BORDER);
		txtIban.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		lblFullName = new Label(cmpEditing, SWT.NONE);
		gdata = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		lblFullName.setLayoutData(gdata);
		lblFullName.setText(Resources.getString("VBankAdmin.lblFullName"));
		GuiUtil.displayAsMandatory(lblFullName);
		txtFullName = new Text(cmpEditing, SWT.BORDER);
		txtFullName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Buttons
		cmpButtons = new Composite(this, SWT.NONE);
		cmpButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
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

		// Evaluated once here and never again, so a change in superuser status only takes effect
		// when the view is built anew.
		editEnabled = canEdit();
		updateButtons();
	}

	/**
	 * Copies the text fields into the given bank. It returns false after showing a dialog and
	 * focusing the offending field. SWIFT, IBAN and full name are set only when their trimmed text
	 * is non-empty, so a blank field leaves the bank's existing value untouched. A getter
	 * returning null after its setter ran is treated as invalid input. The name is checked last
	 * and is the only field rejected when blank.
	 */
	private boolean collectTo(DomBank attribute) {
		if (!txtFullName.getText().trim().equals("")) { //$NON-NLS-1$
			// The untrimmed text is stored here; trimming is used only for the emptiness test.
			attribute.setFullName(txtFullName.getText());
			if (attribute.getFullName() == null) {
				GuiUtil.informationDialog(getShell(), "Err.VBankAdmin.FullName");
				txtFullName.setFocus();
				return false;
			}
		}

		if (!txtSwift.getText().trim().equals("")) { //$NON-NLS-1$
			attribute.setSwift(txtSwift.getText());
			if (attribute.getSwift() == null) {
				GuiUtil.informationDialog(getShell(), "Err.VBankAdmin.Swift");
				txtSwift.setFocus();
				return false;
			}
		}

		if (!txtIban.getText().trim().equals("")) { //$NON-NLS-1$
			attribute.setIban(txtIban.getText());
			if (attribute.getIban() == null) {
				GuiUtil.informationDialog(getShell(), "Err.VBankAdmin.Iban");
				txtIban.setFocus();
				return false;
			}
		}

		attribute.setName(txtName.getText());
		// The emptiness check uses the trimmed text, so a name of only spaces such as "  " is
		// rejected even though setName received it as typed.
		if (attribute.getName().trim().equals("")) { //$NON-NLS-1$
			GuiUtil.informationDialog(getShell(), "Err.VPersonAttributes.Name"); //$NON-NLS-1$
			txtName.setFocus();
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 when collectTo rejects the input and 0 otherwise, including when the service call
	 * fails inside the runnable. widgetSelected ignores this value.
	 */
	private int createBank() {
		final DomBank attribute;
		IRunnableWithProgress r;

		attribute = new DomBank();
		if (!collectTo(attribute)) {
			return -1; // Error info has been provided.
		}

		r = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					ServiceResult<Integer> result = bankAdminService.createBank(attribute);
					if (result.isFailure()) {
						// Wrapping a service failure in SQLException lets one catch block log and
						// report both service errors and failures from load.
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					// Runs before the cache is repopulated, so if load throws, populateBankCache
					// is skipped.
					load(monitor);
					bankAdminService.populateBankCache();
					monitor.done();
				} catch (SQLException e) {
					logger.error(e);
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create")); //$NON-NLS-1$
				}
			}
		};
		Operation.run(getShell(), true, r);
		// Runs after the operation returns. If the reload failed, attributes still holds the
		// previous list and the table shows that.
		refresh();
		return 0;
	}

	private int modifyBank(final DomBank domBank) {
		final DomBank attribute;
		IRunnableWithProgress r;

		// Edits go to the object returned by clone, not to the selected bank itself, so a rejected
		// input or a cancelled confirmation leaves the listed bank as it was.
		attribute = domBank.clone();
		if (!collectTo(attribute)) {
			return -1; // Error info has been provided.
		}
		// Asks for confirmation only when the name changed. Renaming "Bank A" to "Bank B" prompts,
		// while changing only the SWIFT or IBAN saves directly.
		if (!attribute.getName().equals(domBank.getName())) {
			if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmBankMod", domBank.getName(), txtName.getText())) {
				return -1;
			}
		}

		r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getGenString("Save.Saving"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					ServiceResult<DomBank> result = bankAdminService.modifyBank(attribute);
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					load(monitor);
					bankAdminService.populateBankCache();
					monitor.done();
				} catch (SQLException e) {
					logger.error(e);
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
				}
			}
		};
		Operation.run(getShell(), true, r);
		refresh();
		return 0;
	}

	private int deleteBank(final DomBank domBank) {
		IRunnableWithProgress r;

		// The user must confirm before anything is sent; the delete itself passes only the bank's
		// id to the service.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmBankDel", domBank.getName())) {
			return -1;
		}

		final DomBank attribute = domBank;
		r = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					ServiceResult<Integer> result = bankAdminService.deleteBank(attribute.getId());
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					load(monitor);
					bankAdminService.populateBankCache();
					monitor.done();
				} catch (SQLException e) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
				}
			}
		};
		Operation.run(getShell(), true, r);
		refresh();
		return 0;
	}

	/**
	 * Replaces attributes with a fresh list from the service and touches no widget, which lets it
	 * run inside the progress runnable. refresh must follow to show the result. A service failure
	 * is raised as SQLException carrying the error's message and cause.
	 */
	public void load(IProgressMonitor p) throws SQLException {
		ServiceResult<List<DomBank>> result = bankAdminService.listBanks();
		if (result.isFailure()) {
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		} else {
			attributes = result.getValue();
		}
	}

	public void refresh() {
		vwrAttributes.setSource(attributes);
	}

	/**
	 * Add needs a name, Delete needs a selected row, and Modify needs both.
	 */
	public void updateButtons() {
		if (!editEnabled) {
			btnAdd.setEnabled(false);
			btnModify.setEnabled(false);
			btnDelete.setEnabled(false);
		} else {
			btnAdd.setEnabled(canAdd());
			btnModify.setEnabled(canModify());
			btnDelete.setEnabled(canDelete());
		}
	}

	/**
	 * Controllers.
	 */

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateButtons();

		// Both branches clear all four fields first, so a null value in the newly selected bank
		// shows as empty instead of keeping the previous bank's text. Setting txtName fires
		// modifyText, which calls updateButtons again.
		if (event.getSelection().isEmpty()) {
			txtSwift.setText(""); //$NON-NLS-1$
			txtIban.setText(""); //$NON-NLS-1$
			txtFullName.setText(""); //$NON-NLS-1$
			txtName.setText(""); //$NON-NLS-1$
		} else {
			txtSwift.setText(""); //$NON-NLS-1$
			txtIban.setText(""); //$NON-NLS-1$
			txtFullName.setText(""); //$NON-NLS-1$
			txtName.setText(""); //$NON-NLS-1$
			if (vwrAttributes.getSelectedObject().getSwift() != null) {
				txtSwift.setText(vwrAttributes.getSelectedObject().getSwift());
			}
			if (vwrAttributes.getSelectedObject().getIban() != null) {
				txtIban.setText(vwrAttributes.getSelectedObject().getIban());
			}
			if (vwrAttributes.getSelectedObject().getFullName() != null) {
				txtFullName.setText(vwrAttributes.getSelectedObject().getFullName());
			}
			if (vwrAttributes.getSelectedObject().getName() != null) {
				txtName.setText(vwrAttributes.getSelectedObject().getName());
			}
		}
	}

	@Override
	public void modifyText(ModifyEvent event) {
		updateButtons();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection, such as pressing Enter on a focused button, is handled like a normal
		// click.
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Dispatches on the event source. Modify and Delete act on the viewer's current selection,
		// and their buttons are enabled only while a row is selected.
		if (e.getSource().equals(btnAdd)) {
			createBank();
		} else if (e.getSource().equals(btnModify)) {
			modifyBank(vwrAttributes.getSelectedObject());
		} else if (e.getSource().equals(btnDelete)) {
			deleteBank(vwrAttributes.getSelectedObject());
		}
	}

	private boolean canAdd() {
		return Util.c(txtName.getText()) != null;
	}

	private boolean canModify() {
		return canAdd() && canDelete();
	}

	private boolean canDelete() {
		return !vwrAttributes.getViewer().getSelection().isEmpty();
	}

	private boolean canEdit() {
		// The result in both branches is DbUtil's superuser check for this view's shell.
		if (canDelete()) {
			@SuppressWarnings("unused")
			DomBank dm = vwrAttributes.getSelectedObject();
			// Only a superuser may edit.
			return DbUtil.isSuperuser(getShell(), false);
		}
		return DbUtil.isSuperuser(getShell(), false);
	}

}
