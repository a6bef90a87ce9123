/*
 * A reusable SWT panel that shows a linked person (last and first name, a code or birth date, and
 * optionally marital status, active address and congregation) and lets the user pick one through a
 * person-selection sequence or clear it. The mode fixes the layout: SELECT_CLEAR puts Select and
 * Clear buttons in a panel below a two-column grid, and ADD_REMOVE puts Add, Remove and Clear in a
 * third grid column. A caller sets the identity with setPerson or setObjectID, then load fetches
 * data through PersonReadService, refresh copies it into the widgets, and collect writes the
 * marital status back and checks that the person still exists. The isPersonSet flag decides
 * whether load fetches the whole person or only its congregation and address. Registered listeners
 * get a BusinessObjectManagedEvent carrying the current person: type 1 after a successful select
 * or add, 2 on remove and 4 when the panel is emptied.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqSelectPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.events.BusinessObjectManagedEvent;
import eelk.koguja.lib.events.IBusinessObjectManagedListener;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonDataLoadResult;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.PersonCode;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VPersonData extends VEdit implements SelectionListener, ModifyListener {
	/**
	 * A single service instance is shared by every panel, since it is static.
	 */
	private static final PersonReadService personReadService = new PersonReadService();

	/**
	 * Mode values for the constructors; the other code only checks for these two, so any other
	 * value gets no grid layout and no buttons.
	 */
	public static final int SELECT_CLEAR = 0;
	public static final int ADD_REMOVE = 1;

	private static final Logger logger = LogManager.getLogger(VPersonData.class);
	/**
	 * True when the caller supplied the person directly, so load keeps it and fetches only the
	 * congregation and address; every setObjectID call resets it.
	 */
	private boolean isPersonSet = false; 
	private DomPerson person;
	private DomCongregation congregation;
	private boolean isDeleted = false;
	/**
	 * Written from inside the progress runnable in collect, because an anonymous class cannot
	 * assign a local variable of the enclosing method.
	 */
	private boolean collectSucceeded;
	private DomAddress activeAddress;
	private final List<IBusinessObjectManagedListener> lstBusinessObjectListeners = new ArrayList<>();
	private SeqSelectPerson seqSelectPerson;
	private final boolean createCode;
	private final boolean createCong;
	/**
	 * Not final, because the four-argument constructor leaves it at its default of false.
	 */
	private boolean createAddress;
	/**
	 * Defaults to true for every constructor except the one that takes it as an argument.
	 */
	private boolean createMaritalStatus = true;
	private final int mode;
	private Text txtName;
	private Text txtFirstName;
	private Text txtPersonCode;
	private Text txtAddress;
	private Text txtCongregation;
	private Button chkCurrentCongOnly;
	private Button btnSelect;
	private Button btnClearPerson;
	private Button btnAdd;
	private Button btnRemove;
	private Combo cmbMaritalStatus;

	public VPersonData(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Shows the code and congregation rows but no address, in SELECT_CLEAR mode.
	 */
	public VPersonData(Composite parent, int style) {
		super(parent, style);
		this.createCode = true;
		this.createCong = true;
		this.createAddress = false;
		this.mode = SELECT_CLEAR;
		initControlsRep();
	}

	public VPersonData(Composite parent, boolean createCode, boolean createCong, int mode) {
		super(parent, SWT.NONE);
		this.createCode = createCode;
		this.createCong = createCong;
		this.mode = mode;
		initControlsRep();
	}


	public VPersonData(Composite parent, boolean createCode, boolean createAddress, boolean createCong, int mode) {
		super(parent, SWT.NONE);
		this.createCode = createCode;
		this.createAddress = createAddress;
		this.createCong = createCong;
		this.mode = mode;
		initControlsRep();
	}
	
	public VPersonData(Composite parent, boolean createCode, boolean createAddress, boolean createCong, boolean createMaritalStatus, int mode) {
		super(parent, SWT.NONE);
		this.createCode = createCode;
		this.createAddress = createAddress;
		this.createCong = createCong;
		this.createMaritalStatus = createMaritalStatus;
		this.mode = mode;
		initControlsRep();
	}	

	public DomPerson getPerson() {
		return person;
	}

	/**
	 * setObjectID must run before isPersonSet is set to true, because it clears the flag; with the
	 * steps reversed, load would reload the whole person and replace this copy.
	 */
	public void setPerson(DomPerson value) {
		person = new DomPerson(value);
		isDeleted = false;
		setObjectID(value == null ? null : value.getId());
		isPersonSet = true;
	}
	
	/**
	 * Builds a partial person from separate values; a null id becomes -1 on the person while the
	 * object ID itself stays null, so load returns without fetching anything.
	 */
	public void setPerson(Integer id, String firstName, String lastName, Date birthdate, String code) {
		setObjectID(id);
		person = new DomPerson();
		person.setId(id == null ? -1 : id);
		person.setFirstName(firstName);
		person.setLastName(lastName);
		person.setBirthDate(birthdate);
		person.setCode(code);
		isDeleted = false;
		isPersonSet = true;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	@Override
	public void setObjectID(Integer objectID) {
		super.setObjectID(objectID);
		isPersonSet = false;     //will be true if setPerson is subsequently called
	}

	/**
	 * Clears the identity and every visible field, then unticks the checkbox, so in SELECT_CLEAR
	 * mode Select stays enabled only if chechMandatory still finds a name; listeners get event 4
	 * with a null person.
	 */
	public void emptyPerson() {
		setObjectID(null);
		person = null;
		congregation = null;
		activeAddress = null;
		isDeleted = false;
		txtName.setText("");
		txtFirstName.setText("");
		if (mode == SELECT_CLEAR && createMaritalStatus) {
			cmbMaritalStatus.select(0);
		}
		if (createCong) {
			txtCongregation.setText("");
		}
		if (createAddress) {
			txtAddress.setText("");
		}
		if (createCode) {
			txtPersonCode.setText("");
		}
		chkCurrentCongOnly.setSelection(false);
		chechMandatory();
		notifyListeners(4);
	}
	
	/**
	 * Checks that the name and code fields still match the stored person, so edits typed after a
	 * selection are caught; the code field is compared the same way refresh fills it, using the
	 * birth date as a string when present and otherwise the code.
	 */
	public boolean isPersonOk() {
		if (getPerson() == null) {
			GuiUtil.informationDialog(getShell(), "Err.RelatedPersonMissing");
			txtName.setFocus();
			return false;
		}
		
		boolean result = true;

		if (Util.compare(Util.d(getPerson().getFirstName()), Util.d(txtFirstName.getText())) != 0) {
			result = false;
		}
		if (Util.compare(Util.d(getPerson().getLastName()), Util.d(txtName.getText())) != 0) {
			result = false;
		}
		if (createCode) {
			String shownCode = getPerson().getBirthDate() != null ? Util.dateToStr(getPerson().getBirthDate()) : getPerson().getCode();
			if (Util.compare(Util.d(shownCode), Util.d(txtPersonCode.getText())) !=0) {
				result = false;
			}
		}
		
		if (!result) {
			(btnSelect != null ? btnSelect : btnAdd).setFocus();
			GuiUtil.informationDialog(getShell(), "Err.RelatedPersonChanged");
		}
		
		return result;
	}

	@Override
	public void refresh() {
		// With no person, only the fields this mode and these flags created are cleared; each is
		// null otherwise.
		if (person == null) {
			txtName.setText("");
			txtFirstName.setText("");
			if (mode == SELECT_CLEAR && createMaritalStatus) {
				cmbMaritalStatus.select(0);	
			}	
			if (createCode) {
				txtPersonCode.setText("");
			}	
			if (createAddress) {
				txtAddress.setText("");
			}	
			if (createCong) {
				txtCongregation.setText("");
			}	
			return;
		}
		// In ADD_REMOVE mode a non-null person leaves the fields as they are.
		if (mode == SELECT_CLEAR) {
			txtName.setText(Util.d(person.getLastName()));
			txtFirstName.setText(Util.d(person.getFirstName()));
			if (createMaritalStatus) {
				// Combo index is status plus one, since index 0 means unset; for example, stored
				// status 2 selects index 3.
				cmbMaritalStatus.select(person.getMaritalStatus() == null ? 0 : person.getMaritalStatus() + 1);	
			}	
			if (person.getBirthDate() != null && createCode) {
				txtPersonCode.setText(Util.dateToStr(person.getBirthDate()));
			}
			else if (person.getCode() != null && createCode) {
				txtPersonCode.setText(Util.d(person.getCode()));
			}
			if (createAddress) {
				txtAddress.setText(activeAddress == null ? "" : Util.d(activeAddress.toString()));
			}
			if (createCong) {
				txtCongregation.setText(congregation == null ? "" : congregation.getName());	
			}
		}
	}
	
	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		// With no ID nothing is fetched; a person given directly through setPerson is kept, while
		// any other person is dropped.
		if (getObjectID() == null) {
			if (!isPersonSet) {
				person = null;
			}
			return;
		}

		if (!isPersonSet) {
			// The second argument is true here and the person is taken from the result; on failure
			// the error is shown and the earlier person, congregation and address stay.
			ServiceResult<PersonDataLoadResult> result = personReadService.loadPersonData(getObjectID(), true, createAddress);
			if (result.isFailure()) {
				ServiceErrorPresenter.show(result.getError(), logger, "Load", "ObjectNotFound");
				return;
			}
			PersonDataLoadResult loadResult = result.getValue();
			person = loadResult.getPerson();
			congregation = loadResult.getCongregation();
			activeAddress = loadResult.getActiveAddress();
			logger.debug(person.getMaritalStatus());
			isPersonSet = false;
		}
		else {
			// The caller's person is kept, so only the congregation and active address come from
			// the result.
			ServiceResult<PersonDataLoadResult> result = personReadService.loadPersonData(getObjectID(), false, createAddress);
			if (result.isFailure()) {
				ServiceErrorPresenter.show(result.getError(), logger, "Load", "ObjectNotFound");
				return;
			}
			PersonDataLoadResult loadResult = result.getValue();
			congregation = loadResult.getCongregation();
			activeAddress = loadResult.getActiveAddress();
		}
	}	

	@Override
	public boolean save(IProgressMonitor monitor) throws SQLException {
		// The panel saves nothing itself and always reports false.
		return false;
	}

	@Override
	public boolean collect() {
		// An empty panel needs no check and always passes.
		if (getObjectID() == null) {
			return true;
		}

		if (mode == SELECT_CLEAR && createMaritalStatus) {
			// combo index 0 means "unset"; the rest are shifted by one
			person.setMaritalStatus(cmbMaritalStatus.getSelectionIndex() == 0 ? null : cmbMaritalStatus.getSelectionIndex() - 1);
		}
		// The existence check runs under a progress dialog; a service failure or a runtime
		// exception counts as a missing person.
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);

					ServiceResult<Boolean> existsResult = personReadService.exists(getObjectID());
					if (existsResult.isFailure()) {
						ServiceErrorPresenter.show(existsResult.getError(), logger, "Save");
						collectSucceeded = false;
					} else {
						collectSucceeded = existsResult.getValue();
					}
					monitor.done();
				}
				catch (RuntimeException ex) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					collectSucceeded = false;
				}	
			}
		});
		
		// When the person can't be confirmed, the user decides through a confirmation dialog, and
		// that answer becomes the result.
		if (!collectSucceeded) {
			return GuiUtil.confirmationDialog(GuiUtil.activeShell(), "Err.VPersonData.PersonDeleted", getPerson().toString());
		}
		return true;
	}

	public void addBusinessObjectListener(IBusinessObjectManagedListener<DomPerson> listener) {
		lstBusinessObjectListeners.add(listener);
	}

	public void removeBusinessObjectListener(IBusinessObjectManagedListener<DomPerson> listener) {
		lstBusinessObjectListeners.remove(listener);
	}

	/**
	 * The event carries whatever person is current at call time, so callers that need the old
	 * person must notify before clearing it.
	 */
	protected void notifyListeners(int eventType) {
		BusinessObjectManagedEvent<DomPerson> e = new BusinessObjectManagedEvent<DomPerson>(this, person, eventType);
		for (IBusinessObjectManagedListener<DomPerson> listener : lstBusinessObjectListeners) {
			listener.businessObjectManaged(e);
		}
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		// Only the last-name field is registered for this listener, and it controls whether Select
		// is enabled.
		if (txtName == e.getSource()) {
			chechMandatory();
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (btnSelect == e.getSource()) {
			if (selectPerson()) {
				notifyListeners(1);
			}
		}
		else if (btnClearPerson == e.getSource()) {
			emptyPerson();
		}
		else if (btnAdd == e.getSource()) {
			if (selectPerson()) {
				notifyListeners(1);
			}
		}
		else if (btnRemove == e.getSource()) {
			// Notifies before emptying, so event 2 still carries the removed person; emptyPerson
			// then sends event 4 with a null person.
			notifyListeners(2);
			emptyPerson();
		}
		else if (chkCurrentCongOnly == e.getSource()) {
			chechMandatory();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (txtName != null) {
			txtName.setEnabled(enabled);
		}
		if (txtFirstName != null) {
			txtFirstName.setEnabled(enabled);
		}
		if (txtPersonCode != null) {
			txtPersonCode.setEnabled(enabled);
		}
		if (cmbMaritalStatus != null) {
			cmbMaritalStatus.setEnabled(enabled);
		}
		if (chkCurrentCongOnly != null) {
			chkCurrentCongOnly.setEnabled(enabled);
		}
	}	

	/**
	 * Returns false and changes nothing if the user doesn't complete the sequence. The code text
	 * is passed both as a possible date and, only when PersonCode.isCorrect accepts it, as a code,
	 * and the checkbox selection is passed negated. setObjectID clears isPersonSet, so load
	 * fetches the whole chosen person; it returns true even when that load reports an error.
	 */
	protected boolean selectPerson() {
		if (seqSelectPerson == null) {
			// Created once and reused on later selections.
			seqSelectPerson = new SeqSelectPerson(getShell());
		}
		String code = createCode ? txtPersonCode.getText() : null;
		seqSelectPerson.setSearchCond(txtFirstName.getText(), txtName.getText(), Util.strToSqlDate(code), PersonCode.isCorrect(code) ? code : null, !chkCurrentCongOnly.getSelection());
		if (!Sequence.execSequence(seqSelectPerson).equals(Sequence.SeqResult.SeqCompleted)) {
			return false;
		}
		setObjectID(seqSelectPerson.getPersonId());
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					VPersonData.this.load(monitor);
					monitor.done();
				}
				catch (SQLException ex) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
				catch (ObjectNotFound ex) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		});
		refresh();	
		return true;
	}
	
	@Override
	protected void initControls() {
	}
	
	/**
	 * Builds the widgets row by row into a grid under a FormLayout; each row is a right-aligned
	 * label and a field, plus a third cell in ADD_REMOVE mode. Fields whose flags are off are
	 * never created and stay null. It runs from the constructors instead of the empty
	 * initControls, after the flags and mode are assigned.
	 */
	protected void initControlsRep() {
		setLayout(new FormLayout());		

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		
		Composite cmpData = new Composite(this, SWT.NONE);
		cmpData.setLayoutData(formData);

		switch (mode) {
			case SELECT_CLEAR:
				cmpData.setLayout(new GridLayout(2, false));
				break;
			case ADD_REMOVE:
				cmpData.setLayout(new GridLayout(3, false));
				break;
		}
		
		Label lblName = new Label(cmpData, SWT.NONE);
		lblName.setText(Resources.getString("VPersonData.lblName"));
		lblName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtName = new Text(cmpData, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtName.addModifyListener(this);
		txtName.setTextLimit(240);
		if (mode == ADD_REMOVE) {
			btnAdd = new Button(cmpData, SWT.PUSH);
			btnAdd.setText(Resources.getGenString("AddF"));
			btnAdd.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			btnAdd.addSelectionListener(this);
		}
		
		Label lblFirstName = new Label(cmpData, SWT.NONE);
		lblFirstName.setText(Resources.getString("VPersonData.lblFirstName"));
		lblFirstName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtFirstName = new Text(cmpData, SWT.BORDER);
		txtFirstName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtFirstName.setTextLimit(240);
		if (mode == ADD_REMOVE) {
			btnRemove = new Button(cmpData, SWT.PUSH);
			btnRemove.setText(Resources.getGenString("Remove"));
			btnRemove.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			btnRemove.addSelectionListener(this);
		}

		if (createCode) {
			Label lblPersonCode = new Label(cmpData, SWT.NONE);
			lblPersonCode.setText(Resources.getString("VPersonData.lblPersonCode")); //$NON-NLS-1$
			lblPersonCode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			txtPersonCode = new Text(cmpData, SWT.BORDER);
			txtPersonCode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtPersonCode.setTextLimit(240);
			if (mode == ADD_REMOVE) {
				// Fills the third column so the next row starts at its label.
				@SuppressWarnings("unused")
				Label fillerLabel = new Label(cmpData, SWT.NONE);
			}
		}
		// The combo exists only in SELECT_CLEAR mode with the flag on; every other combo use
		// checks the same condition.
		if (mode == SELECT_CLEAR && createMaritalStatus) {
			Label lblMaritalStatus = new Label(cmpData, SWT.NONE);
			lblMaritalStatus.setText(Resources.getString("VPersonEdit.lblMaritalStatus"));
			lblMaritalStatus.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			cmbMaritalStatus = new Combo(cmpData, SWT.BORDER | SWT.READ_ONLY);
			cmbMaritalStatus.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Index 0 is the unset entry; collect and refresh shift the stored status by one to
			// match.
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbUnset"), 0);
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbSingle"), 1);
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbMarried"), 2);
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbDivorced"), 3);
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbWidow"), 4);
			cmbMaritalStatus.add(Resources.getString("VPersonEdit.rdbCommonlaw"), 5);
			cmbMaritalStatus.select(0);	
		}
		if (createAddress) {
			Label lblAddress = new Label (cmpData, SWT.NONE);
			lblAddress.setText(Resources.getString("VPersonData.lblAddress"));
			lblAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			txtAddress = new Text(cmpData, SWT.BORDER);
			txtAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtAddress.setEnabled(false);
			txtAddress.setTextLimit(240);
			if (mode == ADD_REMOVE) {
				@SuppressWarnings("unused")
				Label fillerLabel = new Label(cmpData, SWT.NONE);
			}
		}
		if (createCong) {
			Label lblCongregation = new Label (cmpData, SWT.NONE);
			lblCongregation.setText(Resources.getString("VPersonData.lblCongregation")); 
			lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			txtCongregation = new Text(cmpData, SWT.BORDER);
			txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtCongregation.setEnabled(false);
			txtCongregation.setTextLimit(240);
			if (mode == ADD_REMOVE) {
				@SuppressWarnings("unused")
				Label fillerLabel = new Label(cmpData, SWT.NONE);
			}
		}
		// Takes the label column so the checkbox lines up under the fields.
		@SuppressWarnings("unused")
		Label fillerLabel = new Label(cmpData, SWT.NONE);
		chkCurrentCongOnly = new Button(cmpData, SWT.CHECK);
		chkCurrentCongOnly.setText(Resources.getString("VPersonData.chkAllPersons")); 
		// Starts ticked, so Select is enabled at first even with no name typed.
		chkCurrentCongOnly.setSelection(true);
		chkCurrentCongOnly.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		chkCurrentCongOnly.addSelectionListener(this);
		if (mode == ADD_REMOVE) {
			// In ADD_REMOVE mode, Clear sits in the third column of the checkbox row.
			btnClearPerson = new Button(cmpData, SWT.NONE);
			btnClearPerson.setText(Resources.getGenString("Clear")); 
			btnClearPerson.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			btnClearPerson.addSelectionListener(this);
		}

		else if (mode == SELECT_CLEAR) {
			// The Select/Clear panel is attached below the grid and to the right edge.
			Composite cmpPanelButtons = new Composite(this, SWT.NONE);
			cmpPanelButtons.setLayout(new GridLayout(2, true));
			formData = new FormData();
			formData.top = new FormAttachment(cmpData);
			formData.right = new FormAttachment(100, 0);
			cmpPanelButtons.setLayoutData(formData);
			btnSelect = new Button(cmpPanelButtons, SWT.NONE);
			btnSelect.setText(Resources.getGenString("SelectF"));
			btnSelect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			btnSelect.addSelectionListener(this);
			btnClearPerson = new Button(cmpPanelButtons, SWT.NONE);
			btnClearPerson.setText(Resources.getGenString("Clear")); 
			btnClearPerson.setLayoutData(new GridData());
			btnClearPerson.addSelectionListener(this);
		}
		// Must run after the buttons exist, since in SELECT_CLEAR mode it sets Select's enabled
		// state.
		chechMandatory();
	}
	
	/**
	 * Enables Select when the last name gives a non-null value from Util.c or the checkbox is
	 * ticked; only SELECT_CLEAR mode has a Select button.
	 */
	private void chechMandatory() {
		if (mode == SELECT_CLEAR) {
			btnSelect.setEnabled(Util.c(txtName.getText()) != null || chkCurrentCongOnly.getSelection());
		}
	}

	/**
	 * Needs the marital status combo, which exists only in SELECT_CLEAR mode with
	 * createMaritalStatus.
	 */
	public void setMaritalStatusEnabled(boolean value) {
		cmbMaritalStatus.setEnabled(value);
	}
	
	/**
	 * Takes a raw combo index, not a stored status; index 0 is unset, so status 1 needs value 2.
	 */
	public void setMaritalStatus(int value) {
		cmbMaritalStatus.select(value);
	}
}
