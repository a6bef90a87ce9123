/*
 * Shows a person's addresses in a list and lets the user add, edit, remove, copy from a relative,
 * change validity dates of, or view them, each through a dialog sequence. load fetches the
 * addresses for the current object ID, or starts an empty list when there is none, and refresh
 * hands that list to the list viewer. widgetSelected routes each button click to a handler. Most
 * handlers build their sequence on first use, feed it the selected address, run it, and only on
 * SeqCompleted apply the result to the in-memory DomPersonAddress and refresh the viewer. save and
 * collect return false, so changes stay in the list that getAddressList returns.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqGetRelativeAddress;
import eelk.koguja.app.seq.SeqModifyAddressValidity;
import eelk.koguja.app.seq.SeqModifyPersonAddress;
import eelk.koguja.app.seq.SeqNewAddress;
import eelk.koguja.app.seq.SeqRemoveAddress;
import eelk.koguja.app.seq.SeqViewPersonAddress;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.viewer.DomListViewer;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * List of addresses for a person.
 */
public class VAddressList extends VEdit implements SelectionListener {

  public static Logger logger = LogManager.getLogger(SeqRemoveAddress.class);

  private static final PersonReadService personReadService = new PersonReadService();
  // In case a previous congregation is specified, preset that for address
  // creation
  private Integer preCongId = null;
  // internal ID base for new addresses
  private int nextId = 0;

  // Sequences are created on first use and reused afterwards.
  private SeqNewAddress seqNewAddress;
  /**
   * Each sequence below is kept after its first run, so setters must be called again before every
   * run to overwrite values left from the previous one.
   */
  private SeqModifyPersonAddress seqModifyAddress;
  private SeqRemoveAddress seqRemoveAddress;
  private SeqGetRelativeAddress seqGetRelativeAddress;
  private SeqModifyAddressValidity seqModifyValidity;
  private SeqViewPersonAddress seqViewAddress;

  /**
   * Filled by load; addNewAddress also appends here, and refresh passes it to vwrAddresses.
   */
  private List<DomPersonAddress> addresses;
  private DomListViewer<DomPersonAddress> vwrAddresses;
  private org.eclipse.swt.widgets.List lstAddresses;
  private Button btnNew;
  private Button btnEdit;
  private Button btnRemove;
  private Button btnAddFromRelative;
  private Button btnSetValidity;
  private Button btnViewAddress;

  public VAddressList(Composite parent) {
    super(parent);
  }

  /**
   * Returns the viewer's current source, including addresses added in this view that carry
   * negative temporary ids.
   */
  public List<DomPersonAddress> getAddressList() {
    return vwrAddresses.getSource();
  }

  /**
   * The value is handed to SeqNewAddress on every createAddress call, so it must be set before the
   * user presses New to take effect.
   */
  public void setPrefillCong(Integer value) {
    this.preCongId = value;
  }

  @Override
  public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
    // A null object ID is treated as a person with no stored addresses yet, so the view starts
    // empty instead of querying.
    if (getObjectID() == null) {
      addresses = new ArrayList<>();
    } else {
      ServiceResult<List<DomPersonAddress>> result = personReadService.getPersonAddresses(getObjectID());
      if (result.isFailure()) {
        // A service failure is rethrown as SQLException with the error's message and cause,
        // matching the declared throws of load.
        throw new SQLException(result.getError().getMessage(), result.getError().getCause());
      }
      addresses = result.getValue();
    }
  }

  @Override
  public void refresh() {
    // Must run after load, since addresses is null until load has assigned it.
    vwrAddresses.setSource(addresses);
  }

  @Override
  public boolean save(IProgressMonitor p) throws SQLException {
    // Returns false without writing anything; address edits live only in the list that
    // getAddressList returns.
    return false;
  }

  @Override
  public boolean collect() {
    return false;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The source is compared by identity to the button fields, so each button maps to exactly one
    // handler; a list selection only re-evaluates button states.
    if (btnNew == e.getSource()) {
      createAddress();
    } else if (btnEdit == e.getSource()) {
      modifyAddress();
    } else if (btnRemove == e.getSource()) {
      removeAddress();
    } else if (btnAddFromRelative == e.getSource()) {
      getFromRelative();
    } else if (btnSetValidity == e.getSource()) {
      modifyValidity();
    } else if (btnViewAddress == e.getSource()) {
      viewAddress();
    } else if (lstAddresses == e.getSource()) {
      updateButtonsEnabledState();
    }
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
  }

  @Override
  protected void initControls() {
    setLayout(new GridLayout(1, false));

    Label lblAddresses = new Label(this, SWT.NONE);
    lblAddresses.setText(Resources.getString("VAddressList.lblAddresses"));
    lblAddresses.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

    // The SWT List is wrapped by vwrAddresses below; handlers read the selection through the
    // viewer, not through this widget.
    lstAddresses = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    lstAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
    lstAddresses.addSelectionListener(this);
    vwrAddresses = new DomListViewer<DomPersonAddress>(lstAddresses);

    Composite cmpManageAddresses = new Composite(this, SWT.NONE);
    cmpManageAddresses.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    // Three equal columns, so the six buttons wrap into two rows of three.
    cmpManageAddresses.setLayout(new GridLayout(3, true));
    btnNew = new Button(cmpManageAddresses, SWT.NONE);
    btnNew.setText(Resources.getGenString("New"));
    btnNew.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnNew.addSelectionListener(this);
    btnEdit = new Button(cmpManageAddresses, SWT.NONE);
    btnEdit.setText(Resources.getGenString("Edit"));
    btnEdit.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnEdit.addSelectionListener(this);
    btnRemove = new Button(cmpManageAddresses, SWT.NONE);
    btnRemove.setText(Resources.getGenString("Remove"));
    btnRemove.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnRemove.addSelectionListener(this);

    btnAddFromRelative = new Button(cmpManageAddresses, SWT.NONE);
    btnAddFromRelative.setText(Resources.getString("VAddressList.btnAddFromRelative"));
    btnAddFromRelative.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnAddFromRelative.addSelectionListener(this);
    btnSetValidity = new Button(cmpManageAddresses, SWT.NONE);
    btnSetValidity.setText(Resources.getString("VAddressList.btnSetValidity"));
    btnSetValidity.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnSetValidity.addSelectionListener(this);
    btnViewAddress = new Button(cmpManageAddresses, SWT.NONE);
    btnViewAddress.setText(Resources.getString("VAddressList.btnViewAddress"));
    btnViewAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    btnViewAddress.addSelectionListener(this);

    // Sets the initial state while nothing is selected, which disables the four
    // selection-dependent buttons.
    updateButtonsEnabledState();
  }

  private void updateButtonsEnabledState() {
    // New and add-from-relative are never touched here, so they stay enabled because they need no
    // selection.
    boolean enabled = vwrAddresses.getSelectedObject() != null;
    btnEdit.setEnabled(enabled);
    btnRemove.setEnabled(enabled);
    btnSetValidity.setEnabled(enabled);
    btnViewAddress.setEnabled(enabled);
  }

  private void createAddress() {
    if (seqNewAddress == null) {
      seqNewAddress = new SeqNewAddress(getShell());
    }
    seqNewAddress.setPrefillCong(preCongId);
    if (Sequence.execSequence(seqNewAddress).equals(Sequence.SeqResult.SeqCompleted)) {
      addNewAddress(seqNewAddress.getAddress());
    }
  }

  /**
   * Add a new address with the given details.
   */
  private void addNewAddress(DomAddress addr) {
    // The person ID is -1 when the view has no object ID, for an address added to a person not yet
    // stored.
    DomPersonAddress address = new DomPersonAddress(getObjectID() == null ? -1 : getObjectID(), addr);
    // Pre-decrement starting from nextId 0 gives ids -1, -2, -3 and so on, distinct for each
    // address added in this view; the id is then used to select the new entry.
    address.setId(--nextId);
    this.addresses.add(address);
    // The source is reset before selecting so the viewer contains the new address when
    // setSelectedObject looks up its id.
    this.vwrAddresses.setSource(addresses);
    this.vwrAddresses.setSelectedObject(address.getId());
    this.vwrAddresses.getViewer().refresh();
    updateButtonsEnabledState();
  }

  private void modifyAddress() {
    if (vwrAddresses.getSelectedObject() == null) {
      return;
    }
    if (seqModifyAddress == null) {
      seqModifyAddress = new SeqModifyPersonAddress(getShell());
    }
    // Only the inner DomAddress is handed to the sequence; validity dates and the person link are
    // left untouched.
    seqModifyAddress.setAddress(vwrAddresses.getSelectedObject().getAddress());
    if (Sequence.execSequence(seqModifyAddress).equals(Sequence.SeqResult.SeqCompleted)) {
      // Update address details, object identities stay the same
      vwrAddresses.getSelectedObject().setAddress(seqModifyAddress.getAddress());
      vwrAddresses.getViewer().refresh();
    }
    updateButtonsEnabledState();
  }

  private void removeAddress() {
    if (vwrAddresses.getSelectedObject() == null) {
      return;
    }
    if (seqRemoveAddress == null) {
      seqRemoveAddress = new SeqRemoveAddress(getShell());
    }
    seqRemoveAddress.setAddress(vwrAddresses.getSelectedObject().getAddress());
    // The person ID may be null for a person not yet stored; the sequence receives it as is.
    seqRemoveAddress.setPersonId(getObjectID());
    if (Sequence.execSequence(seqRemoveAddress).equals(Sequence.SeqResult.SeqCompleted)) {
      // Removes from the viewer's source list; the selected object must be read before the refresh
      // that follows.
      vwrAddresses.getSource().remove(vwrAddresses.getSelectedObject());
      vwrAddresses.getViewer().refresh();
    }
    updateButtonsEnabledState();
  }

  private void getFromRelative() {
    if (seqGetRelativeAddress == null) {
      seqGetRelativeAddress = new SeqGetRelativeAddress(getShell());
    }
    // Passes the current person so the sequence can look up relatives; the returned address is
    // added like a new one, with a fresh negative id.
    seqGetRelativeAddress.setPersonId(getObjectID());
    if (Sequence.execSequence(seqGetRelativeAddress).equals(Sequence.SeqResult.SeqCompleted)) {
      addNewAddress(seqGetRelativeAddress.getAddress());
    }
  }

  private void modifyValidity() {
    if (vwrAddresses.getSelectedObject() == null) {
      return;
    }
    if (seqModifyValidity == null) {
      seqModifyValidity = new SeqModifyAddressValidity(getShell());
    }
    DomPersonAddress address = vwrAddresses.getSelectedObject();
    seqModifyValidity.setAddress(address.getAddress());
    seqModifyValidity.setValidFrom(address.getValidFrom());
    seqModifyValidity.setValidTo(address.getValidTo());
    if (Sequence.execSequence(seqModifyValidity).equals(Sequence.SeqResult.SeqCompleted)) {
      // The returned dates are converted to java.sql.Date through their millisecond value, and a
      // null date stays null, which clears that bound.
      Date date = seqModifyValidity.getValidFrom() == null ? null : new Date(seqModifyValidity.getValidFrom().getTime());
      address.setValidFrom(date);
      date = seqModifyValidity.getValidTo() == null ? null : new Date(seqModifyValidity.getValidTo().getTime());
      address.setValidTo(date);
      vwrAddresses.getViewer().refresh();
    }
    updateButtonsEnabledState();
  }

  private void viewAddress() {
    if (vwrAddresses.getSelectedObject() == null) {
      return;
    }
    if (seqViewAddress == null) {
      seqViewAddress = new SeqViewPersonAddress(getShell());
    }
    DomPersonAddress address = vwrAddresses.getSelectedObject();
    // Validity dates are passed for display; on completion only the address details are copied
    // back, not the dates.
    seqViewAddress.setValidFrom(address.getValidFrom());
    seqViewAddress.setValidTo(address.getValidTo());
    seqViewAddress.setAddress(vwrAddresses.getSelectedObject().getAddress());
    if (Sequence.execSequence(seqViewAddress).equals(Sequence.SeqResult.SeqCompleted)) {
      // Update address details, object identities stay the same
      vwrAddresses.getSelectedObject().setAddress(seqViewAddress.getAddress());
      vwrAddresses.getViewer().refresh();
    }
    updateButtonsEnabledState();
  }

}
