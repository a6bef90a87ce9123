/*
 * An SWT/JFace view for maintaining user accounts: a user list, a form for username, access level,
 * owner congregation and password, a related-person panel, and an editable table of
 * per-congregation read, write and admin flags. Selecting a user fills the form and loads that
 * user's congregation accesses and linked person inside a progress operation. The add, modify,
 * delete and clear buttons of an attached panel are routed through widgetSelected. Each write path
 * validates the form, calls the maintenance service inside Operation.run, reloads the cached lists
 * with load, then pushes them into the viewers with refresh. setButtonsPanel must run before any
 * selection change, because checkButtons uses cmpButtons.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.OperationProgress;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.service.UserMaintenanceService;
import eelk.koguja.lib.service.UserReadService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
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
 * Acts as the selection listener for both the user list and the attached button panel, so both
 * kinds of event land in this one class.
 */
public class VUsers extends View implements ISelectionChangedListener, SelectionListener
{
/**
 * Passed to SwtExceptionHandler by every failing create, modify, delete and load runnable.
 */
private static final Logger logger = LogManager
    .getLogger(VUsers.class);
/**
 * Service instances are static, so all VUsers instances share them; they are called from inside
 * the progress runnables.
 */
private static final PersonReadService personReadService = new PersonReadService();
private static final CongregationAdminService congregationAdminService = new CongregationAdminService();
private static final UserReadService userReadService = new UserReadService();
private static final UserMaintenanceService userMaintenanceService = new UserMaintenanceService();
protected DomLabelProvider labelProvider;
/**
 * Written by the create runnable and read after Operation.run returns, to decide between selecting
 * the new user and clearing the password fields; only a successful creation resets it to false.
 */
private boolean userCreationFailed = false;
private DomTableViewer<DomUser> vwrUsers;
/**
 * Filled by load and shown by refresh; createUser takes the last element as the user it just
 * created.
 */
private List<DomUser> users;
private DomComboViewer<DomCongregation> vwrOwnerCongregations;
private List<DomCongregation> ownerCongregations;
/**
 * Accesses of the selected user, shown by refreshUserData; replaced by an empty list whenever no
 * user is selected.
 */
private List<DomUserCongregation> congregationAccesses;
/**
 * Rows edited in the access table, captured by collect just before a modification and passed to
 * setUserCong.
 */
private List<DomUserCongregation> ModifiedCongregationAccesses;
private DomTableViewer<DomUserCongregation> vwrCongAccess;
private Text txtUsername;
private Button btnNormalUser;
private Button btnSuperUser;
private Combo cmbOwner;
private Text txtPassword;
private Text txtPasswordRepeat;
private VPersonData vwRelatedPerson;
private VAddModDel cmpButtons;

public VUsers(Composite parent)
{
super(parent);
}

public VUsers(Composite parent, int style)
{
super(parent, style);
}

@Override
protected void initControls()
{
/* users list */
final TableEx tblUsers = new TableEx(this, SWT.FULL_SELECTION | SWT.BORDER);
tblUsers.setHeaderVisible(true);
tblUsers.setLinesVisible(true);
final TableColumn colUsername = new TableColumn(tblUsers.getTable(), SWT.CENTER);
colUsername.setText(Resources.getString("VUsers.colUsername"));
colUsername.pack();
vwrUsers = new DomTableViewer<DomUser>(tblUsers.getTable());
// Every change of list selection runs selectionChanged, which fills or resets the form.
vwrUsers.getViewer().addSelectionChangedListener(this);

/* user */
final Group grpUser = new Group(this, SWT.NONE);
grpUser.setText(Resources.getString("VUsers.grpUser"));
grpUser.setLayout(new GridLayout(2, false));

final Label lblUsername = new Label(grpUser, SWT.NONE);
lblUsername.setText(Resources.getString("VUsers.lblUsername"));
lblUsername.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
GuiUtil.displayAsMandatory(lblUsername);

txtUsername = new Text(grpUser, SWT.BORDER);
txtUsername.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

final Label lblLevel = new Label(grpUser, SWT.NONE);
lblLevel.setText(Resources.getString("VUsers.lblLevel"));
lblLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));
GuiUtil.displayAsMandatory(lblLevel);

Group grpLevel = new Group(grpUser, SWT.NONE);
grpLevel.setLayout(new FillLayout(SWT.VERTICAL));
grpLevel.setLayoutData(new GridData(GridData.FILL_BOTH));
btnNormalUser = new Button(grpLevel, SWT.RADIO);
btnNormalUser.setText(Resources.getString("VUsers.btnNormalUser"));
btnSuperUser = new Button(grpLevel, SWT.RADIO);
btnSuperUser.setText(Resources.getString("VUsers.btnSuperUser"));

final Label lblOwner = new Label(grpUser, SWT.NONE);
lblOwner.setText(Resources.getString("VUsers.lblOwner"));
lblOwner.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
GuiUtil.displayAsMandatory(lblOwner);
// Read-only, so the owner can only be chosen from ownerCongregations, not typed in.
cmbOwner = new Combo(grpUser, SWT.BORDER | SWT.READ_ONLY);
cmbOwner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
vwrOwnerCongregations = new DomComboViewer<DomCongregation>(cmbOwner);

final Label lblPassword = new Label(grpUser, SWT.NONE);
lblPassword.setText(Resources.getString("VUsers.lblPassword"));
lblPassword.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
GuiUtil.displayAsMandatory(lblPassword);
txtPassword = new Text(grpUser, SWT.PASSWORD | SWT.BORDER);
txtPassword.setLayoutData(new GridData(SWT.PASSWORD | GridData.FILL_HORIZONTAL));

final Label lblPasswordRepeat = new Label(grpUser, SWT.NONE);
lblPasswordRepeat.setText(Resources.getString("VUsers.lblPasswordRepeat"));
lblPasswordRepeat.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
GuiUtil.displayAsMandatory(lblPasswordRepeat);
txtPasswordRepeat = new Text(grpUser, SWT.PASSWORD | SWT.BORDER);
txtPasswordRepeat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

/* person */
final Group grpRelatedPerson = new Group(this, SWT.NONE);
grpRelatedPerson.setText(Resources.getString("VUsers.grpRelatedPerson"));
grpRelatedPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
grpRelatedPerson.setLayout(new FillLayout());
GuiUtil.displayAsMandatory(grpRelatedPerson);

vwRelatedPerson = new VPersonData(grpRelatedPerson, true, false, true, false,
    SWT.NONE);

/* access table */
final Group grpAccess = new Group(this, SWT.FULL_SELECTION);
grpAccess.setText(Resources.getString("VUsers.grpAccess"));
grpAccess.setLayout(new GridLayout(1, false));

final TableEx tblAccess = new TableEx(grpAccess, SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION
    | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
tblAccess.setHeaderVisible(true);
tblAccess.setLinesVisible(true);
tblAccess.setLayoutData(new GridData(GridData.FILL_BOTH));

final TableColumn colCongregation = new TableColumn(tblAccess.getTable(), SWT.CENTER);
colCongregation.setText(Resources.getString("VUsers.colCongregation"));
colCongregation.pack();
final TableColumn colRead = new TableColumn(tblAccess.getTable(), SWT.CENTER);
colRead.setText(Resources.getString("VUsers.colRead"));
colRead.pack();
final TableColumn colWrite = new TableColumn(tblAccess.getTable(), SWT.CENTER);
colWrite.setText(Resources.getString("VUsers.colWrite"));
colWrite.pack();
final TableColumn colAdmin = new TableColumn(tblAccess.getTable(), SWT.CENTER);
colAdmin.setText(Resources.getString("VUsers.colAdmin"));
colAdmin.pack();

// Maps column indexes 0 to 3 to the congregation name and the three flags, rendered with
// Util.blnToStr; any other index, or a null row, gives an empty string.
labelProvider = new DomLabelProvider<DomUserCongregation>()
{
	@Override
	public String getColumnText(Object o, int column)
	{
		if (o == null)
			return "";

		String res = "";
		DomUserCongregation u = (DomUserCongregation) o;
		switch (column)
		{
		case 0:
			res = u.getCongregationName();
			break;
		case 1:
			res = Util.blnToStr(u.isReadAccess());
			break;
		case 2:
			res = Util.blnToStr(u.isWriteAccess());
			break;
		case 3:
			res = Util.blnToStr(u.isAdminAccess());
			break;
		}
		return res;
	}
};
vwrCongAccess = new DomTableViewer<DomUserCongregation>(tblAccess.getTable(), labelProvider);

// Column 0 gets no editor, so the congregation name cannot be edited; columns 1 to 3 are
// checkboxes. The property names below identify the edited column to the cell modifier, so their
// order must match the table columns.
CellEditor[] cellEditors = new CellEditor[4];
cellEditors[0] = null;
cellEditors[1] = new CheckboxCellEditor(tblAccess.getTable());
cellEditors[2] = new CheckboxCellEditor(tblAccess.getTable());
cellEditors[3] = new CheckboxCellEditor(tblAccess.getTable());
String[] colNames = { "congregation_name", "read_access", "write_access", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    "admin_access" }; //$NON-NLS-1$
TableViewer v = (TableViewer) vwrCongAccess.getViewer();
v.setColumnProperties(colNames);
v.setCellEditors(cellEditors);

// The FormData objects below only take effect under a FormLayout, so one is installed if the
// superclass set no layout.
if (getLayout() == null)
	setLayout(new FormLayout());

/* users table */
FormData formData1 = new FormData();
formData1.top = new FormAttachment(0, 10);
formData1.left = new FormAttachment(0, 10);
formData1.right = new FormAttachment(20, 0);
// A FormAttachment(80, 0) puts the bottom edge at 80% of the parent's height; this leaves the
// lower strip free for the button panel anchored bottom-right.
formData1.bottom = new FormAttachment(80, 0);
tblUsers.setLayoutData(formData1);

/* user */
FormData formData2 = new FormData();
formData2.top = new FormAttachment(0, 10);
formData2.left = new FormAttachment(tblUsers, 10);
formData2.right = new FormAttachment(60, 0);
// FormAttachment(0, 210) fixes the bottom at 210 pixels from the top, whatever the window size;
// the access group is attached below this.
formData2.bottom = new FormAttachment(0, 210);
grpUser.setLayoutData(formData2);

/* person */
FormData formData6 = new FormData();
formData6.top = new FormAttachment(0, 10);
formData6.left = new FormAttachment(grpUser, 10);
formData6.right = new FormAttachment(100, 0);
formData6.bottom = new FormAttachment(0, 210);
grpRelatedPerson.setLayoutData(formData6);

/* access table */
FormData formData3 = new FormData();
formData3.top = new FormAttachment(grpUser, 10);
formData3.left = new FormAttachment(tblUsers, 10);
formData3.right = new FormAttachment(100, 0);
formData3.bottom = new FormAttachment(80, 0);
grpAccess.setLayoutData(formData3);

btnNormalUser.setSelection(true);

// Users who are not superusers cannot change the level; the radios then only display the loaded
// value.
if (!DbUtil.isSuperuser(getShell(), false))
{
	btnNormalUser.setEnabled(false);
	btnSuperUser.setEnabled(false);
}
}

/**
 * Reparents the panel into this view and anchors it 10 pixels from the bottom-right corner. It
 * registers this view on all four buttons, then sets the modify/delete enabled state for the
 * current selection.
 */
public void setButtonsPanel(VAddModDel cmp)
{
this.cmpButtons = cmp;
this.cmpButtons.setParent(this);
FormData formData1 = new FormData();
formData1.right = new FormAttachment(100, -10);
formData1.bottom = new FormAttachment(100, -10);
this.cmpButtons.setLayoutData(formData1);
this.cmpButtons.getBtnAdd().addSelectionListener(this);
this.cmpButtons.getBtnModify().addSelectionListener(this);
this.cmpButtons.getBtnDelete().addSelectionListener(this);
this.cmpButtons.getBtnClear().addSelectionListener(this);
checkButtons();
}

/**
 * A default selection, such as Enter on a button, is handled exactly like a click.
 */
public void widgetDefaultSelected(SelectionEvent e)
{
widgetSelected(e);
}

/**
 * Dispatches on the event source; modify and delete get the list's current selection, and
 * checkButtons keeps those two buttons enabled only while a user is selected.
 */
public void widgetSelected(SelectionEvent e)
{
if (e.getSource().equals(this.cmpButtons.getBtnAdd()))
	this.createUser();
else if (e.getSource().equals(this.cmpButtons.getBtnModify()))
	this.modifyUser(vwrUsers.getSelectedObject());
else if (e.getSource().equals(this.cmpButtons.getBtnDelete()))
	this.deleteUser(vwrUsers.getSelectedObject());
else if (e.getSource().equals(this.cmpButtons.getBtnClear()))
	this.clearFields();
}

public void selectionChanged(SelectionChangedEvent e)
{
setUserAttributes(!e.getSelection().isEmpty());
}

/**
 * The owner combo and the person panel are cleared directly here, as well as the list selection.
 */
private void clearFields()
{
vwrUsers.setSelectedObject(null);
vwrOwnerCongregations.setSelectedObject(null);
this.vwRelatedPerson.emptyPerson();
}

/**
 * Checks in order: password present, repeat present, both equal. The first failure focuses the
 * field, shows a message and returns false. A field counts as missing when Util.c of its text is
 * null. On a mismatch both fields are emptied so the user retypes both.
 */
private boolean isPasswordCorrectForCreate()
{
if (Util.c(txtPassword.getText()) == null)
{
	txtPassword.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.Password");
	return false;
}
if (Util.c(txtPasswordRepeat.getText()) == null)
{
	txtPasswordRepeat.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.PasswordRepeat");
	return false;
}
if (Util.compare(Util.c(txtPassword.getText()), Util.c(txtPasswordRepeat.getText())) != 0)
{
	txtPassword.setText("");
	txtPasswordRepeat.setText("");
	txtPassword.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.PasswordError");
	return false;
}
return true;
}

/**
 * Two blank password fields pass, so a user can be modified without giving a password. If either
 * field has text the create rules apply; for example, a filled password with a blank repeat fails.
 */
private boolean isPasswordCorrectForModify()
{
if (Util.c(txtPassword.getText()) == null && Util.c(txtPasswordRepeat.getText()) == null)
	return true;
return isPasswordCorrectForCreate();
}

private void checkButtons()
{
if (vwrUsers.getSelectedObject() == null)
{
	this.cmpButtons.getBtnDelete().setEnabled(false);
	this.cmpButtons.getBtnModify().setEnabled(false);
}
else
{
	this.cmpButtons.getBtnDelete().setEnabled(true);
	this.cmpButtons.getBtnModify().setEnabled(true);
}
}

/**
 * Modification only requires an owner congregation; username and password are checked elsewhere or
 * not needed.
 */
private boolean isFieldsReadyForModify()
{

if (vwrOwnerCongregations.getSelectedObject() == null)
{
	cmbOwner.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.Owner");
	return false;
}
return true;
}

/**
 * The username must be present and must come out of UTF-8 URL encoding unchanged. Example:
 * "anna.k" passes, but "anna k" encodes to "anna+k" and is rejected, as is any character that
 * URLEncoder turns into a %XX sequence.
 */
private boolean isFieldsReadyForCreate()
{
if (Util.c(txtUsername.getText()) == null)
{
	txtUsername.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.Username");
	return false;
}
else if (!Util.c(txtUsername.getText()).equals(
    URLEncoder.encode(Util.c(txtUsername.getText()), StandardCharsets.UTF_8)))
{
	txtUsername.setFocus();
	GuiUtil.informationDialog(getShell(), "Err.VUsers.Username.Format");
	return false;
}

// After the username checks, creation needs the same owner check as modification.
return isFieldsReadyForModify();
}

@SuppressWarnings("null")
private int createUser()
{
// The checks short-circuit, so at most one error dialog is shown and no service call is made on
// bad input.
if (!isFieldsReadyForCreate() || !isPasswordCorrectForCreate() || !vwRelatedPerson.isPersonOk())
	return -1;

final DomUser domUser = new DomUser();
domUser.setUsername(Util.d(txtUsername.getText()));
domUser.setPassword(Util.d(txtPassword.getText()));
// Access level 1 marks a superuser and 0 a normal user; setUserAttributes reads the same two
// values back.
if (btnSuperUser.getSelection())
	domUser.setAccessLevel(1);
else
	domUser.setAccessLevel(0);
domUser.setPersonId(vwRelatedPerson.getPerson().getId());
domUser.setCongregationId(vwrOwnerCongregations.getSelectedObjectID());

// A failure result, a null id, or an id below 1 is turned into an SQLException, so one catch block
// reports every failure. On success the cached lists are reloaded while still inside the
// operation.
IRunnableWithProgress r = new IRunnableWithProgress()
{
	@Override
	public void run(IProgressMonitor p)
	{
		p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
		try
		{
			ServiceResult<Integer> createResult = userMaintenanceService.createUser(domUser);
			if (createResult.isFailure() || createResult.getValue() == null
			    || createResult.getValue().intValue() < 1)
				throw new SQLException(createResult.isFailure() ? createResult.getError()
				    .getMessage() : "Failed to create new user.");
			load(p);
			p.done();
			userCreationFailed = false;
		}
		catch (SQLException e)
		{
			p.done();
			SwtExceptionHandler.instance().Ex(e, VUsers.logger,
			    Resources.getErrString("Create"));
			userCreationFailed = true;
		}
	}
};
Operation.run(getShell(), true, r);

// Runs after the operation, so the viewers show the reloaded lists; if creation failed, load was
// skipped and the previous lists are set again.
refresh();

// The last entry of the reloaded list is taken as the new user. On failure only the passwords are
// cleared, so the rest of the form can be corrected and resubmitted.
if (!users.isEmpty() && !userCreationFailed)
	vwrUsers.setSelectedObject(users.get(users.size() - 1).getId());
else if (userCreationFailed)
{
	txtPassword.setText("");
	txtPasswordRepeat.setText("");
}
checkButtons();
return 0;
}

private int modifyUser(DomUser user)
{
if (!isFieldsReadyForModify() || !isPasswordCorrectForModify()
    || !vwRelatedPerson.isPersonOk())
	return -1;

// The typed username is never saved, because the changes are applied to a clone of the selected
// user; this dialog only informs, and the modification continues.
if (!txtUsername.getText().equals(user.getUsername()))
	GuiUtil.informationDialog(getShell(), "Msg.Inf.CanNotChangeUsername");
// If the user declines, the selected user's stored data is reloaded into the form, discarding the
// edits.
if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmUserMod", user.getUsername()))
{
	loadUserData(getSelectedUser());
	setUserAttributes(true);
	return -1;
}
// Must run before the runnable starts, so ModifiedCongregationAccesses holds the rows edited in
// the access table.
collect();
final DomUser domUser = user.clone();
if (btnSuperUser.getSelection())
	domUser.setAccessLevel(1);
else
	domUser.setAccessLevel(0);
domUser.setPersonId(vwRelatedPerson.getPerson().getId());
domUser.setCongregationId(vwrOwnerCongregations.getSelectedObjectID());
domUser.setPassword(Util.c(txtPassword.getText()));

IRunnableWithProgress r = new IRunnableWithProgress()
{
	@Override
	public void run(IProgressMonitor p)
	{
		p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
		try
		{
			// The user record is saved first; if that fails, the exception skips the access update
			// entirely.
			ServiceResult<DomUser> modifyResult = userMaintenanceService.modifyUser(domUser);
			if (modifyResult.isFailure())
				throw new SQLException(modifyResult.getError().getMessage(), modifyResult
				    .getError().getCause());

			// Adapter that forwards cancellation checks and work units from the service to the
			// progress monitor.
			OperationProgress progress = new OperationProgress()
			{
				public boolean isCanceled()
				{
					return p.isCanceled();
				}

				public void worked(int units)
				{
					p.worked(units);
				}
			};

			ServiceResult<Integer> result = userMaintenanceService.setUserCong(
			    ModifiedCongregationAccesses, progress);
			// A failure, a null value or -1 all count as failure; the SQLException carries no
			// message in that case.
			if (result.isFailure() || result.getValue() == null
			    || result.getValue().intValue() == -1)
				throw new SQLException();
			load(p);
			p.done();
		}
		catch (SQLException e)
		{
			p.done();
			SwtExceptionHandler.instance().Ex(e, VUsers.logger,
			    Resources.getErrString("Modify"));
		}
	}
};
Operation.run(getShell(), true, r);

refresh();
// The list is repopulated by refresh, so the modified user is selected again by id to keep the
// form on it.
vwrUsers.setSelectedObject(user.getId());
checkButtons();
return 0;
}

private void deleteUser(DomUser user)
{
// Deleting the logged-in account is refused; the comparison is by username with the session's
// user, and is skipped when there is no session or no user in it.
Optional<SessionContext> sessionContext = new DefaultServiceSessionProvider()
    .getSessionContext();
if (sessionContext.isPresent() && sessionContext.get().getUser() != null
    && sessionContext.get().getUser().getUsername().equals(user.getUsername()))
{
	GuiUtil.informationDialog(getShell(), "Msg.Inf.CanNotDelYourself", user.getUsername());
	return;
}
if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmUserDel", user.getUsername()))
	return;
// Copied into a final local so the anonymous runnable can use it.
final int id = user.getId();
IRunnableWithProgress r = new IRunnableWithProgress()
{
	@Override
	public void run(IProgressMonitor p)
	{
		p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
		try
		{
			ServiceResult<Integer> deleteResult = userMaintenanceService.deleteUser(id);
			// Same result rules as creation: a failure, a null count or a count below 1 becomes an
			// SQLException, and the lists are reloaded only on success.
			if (deleteResult.isFailure() || deleteResult.getValue() == null
			    || deleteResult.getValue().intValue() < 1)
				throw new SQLException(deleteResult.isFailure() ? deleteResult.getError()
				    .getMessage() : null);
			load(p);
			p.done();
		}
		catch (SQLException e)
		{
			p.done();
			SwtExceptionHandler.instance().Ex(e, VUsers.logger,
			    Resources.getErrString("Modify"));
		}
	}
};
Operation.run(getShell(), true, r);
refresh();
checkButtons();
return;
}

/**
 * With no user, the access list becomes empty. Otherwise a runnable fetches the user's
 * congregation accesses and points the person panel at the linked person, but only if that person
 * still exists. A missing person thus shows an empty panel instead of failing the load. Either
 * failure is reported and leaves the earlier values in place.
 */
protected void loadUserData(DomUser selectedUser)
{
if (selectedUser == null)
{
	congregationAccesses = new ArrayList<DomUserCongregation>();
}
else
{
	// Copied into final locals for use inside the anonymous runnable.
	final int selectedUserId = selectedUser.getId();
	final Integer selectedUserPersonId = selectedUser.getPersonId();

	IRunnableWithProgress r = new IRunnableWithProgress()
	{
		@Override
		public void run(IProgressMonitor p)
		{
			p.beginTask(Resources.getMsgString("LoadingCongregations"),
			    IProgressMonitor.UNKNOWN);
			try
			{
				ServiceResult<List<DomUserCongregation>> congregationResult = userReadService
				    .listUserCongregations(selectedUserId);
				if (congregationResult.isFailure())
					throw new SQLException(congregationResult.getError().getMessage(),
					    congregationResult.getError().getCause());
				congregationAccesses = congregationResult.getValue();

				if (selectedUserPersonId != null)
				{
					ServiceResult<Boolean> existsResult = personReadService
					    .exists(selectedUserPersonId);
					if (existsResult.isFailure())
						throw new SQLException(existsResult.getError().getMessage(),
						    existsResult.getError().getCause());
					// Boolean.TRUE.equals treats a null value like false, so the panel is cleared
					// in that case too.
					if (Boolean.TRUE.equals(existsResult.getValue()))
						vwRelatedPerson.setObjectID(selectedUserPersonId);
					else
						vwRelatedPerson.setObjectID(null);
				}
				else
					vwRelatedPerson.setObjectID(null);

				// Uses the same monitor, so the person's data is fetched as part of this
				// operation.
				vwRelatedPerson.load(p);
			}
			catch (SQLException e)
			{
				p.done();
				SwtExceptionHandler.instance().Ex(e, VUsers.logger,
				    Resources.getErrString("Load"));
			}
			catch (ObjectNotFound e)
			{
				p.done();
				SwtExceptionHandler.instance().Ex(e, VUsers.logger,
				    Resources.getErrString("Load"));
			}
		}
	};
	Operation.run(getShell(), true, r);
}
// Runs whether or not loading succeeded, after the operation, so the table and person panel show
// whatever state was left.
refreshUserData();
vwRelatedPerson.refresh();
}

/**
 * Only fetches; no widget is touched, which is why callers run refresh after Operation.run. users
 * is assigned before the congregations are fetched, so a failure in the second call leaves new
 * users alongside the old ownerCongregations.
 */
public void load(IProgressMonitor p) throws SQLException
{
ServiceResult<List<DomUser>> usersResult = userReadService.listMyUsers();
if (usersResult.isFailure())
	throw new SQLException(usersResult.getError().getMessage(), usersResult.getError()
	    .getCause());
users = usersResult.getValue();

ServiceResult<List<DomCongregation>> ownerCongregationsResult = congregationAdminService
    .listAdminCongregations();
if (ownerCongregationsResult.isFailure())
	throw new SQLException(ownerCongregationsResult.getError().getMessage(),
	    ownerCongregationsResult.getError().getCause());
ownerCongregations = ownerCongregationsResult.getValue();
}

public void refresh()
{
vwrUsers.setSource(users);
vwrOwnerCongregations.setSource(ownerCongregations);
}

public void refreshUserData()
{
vwrCongAccess.setSource(congregationAccesses);
}

/**
 * With fill, the form is filled from the selected user: level 0 checks the normal radio, 1 the
 * superuser radio, and any other value checks neither. The user's accesses are then loaded.
 * Without fill the form resets to a normal user with no accesses. In both cases the password
 * fields are cleared and the button state is updated.
 */
private void setUserAttributes(boolean fill)
{
if (fill)
{
	txtUsername.setText(getSelectedUser().getUsername());
	btnNormalUser.setSelection(getSelectedUser().getAccessLevel() == 0);
	btnSuperUser.setSelection(getSelectedUser().getAccessLevel() == 1);
	vwrOwnerCongregations.setSelectedObject(getSelectedUser().getCongregationId());

	loadUserData(getSelectedUser());
}
else
{
	txtUsername.setText("");
	btnNormalUser.setSelection(true);
	btnSuperUser.setSelection(false);
	congregationAccesses = new ArrayList<DomUserCongregation>();
	refreshUserData();
}
txtPassword.setText("");
txtPasswordRepeat.setText("");
checkButtons();
}

private DomUser getSelectedUser()
{
return vwrUsers.getSelectedObject();
}

/**
 * Takes the rows the table's cell modifier has marked as changed; always returns true.
 */
public boolean collect()
{
ModifiedCongregationAccesses = vwrCongAccess
    .getCellModifier().getModifiedObjects();
return true;
}
}
