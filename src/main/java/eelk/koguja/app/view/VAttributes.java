/*
 * Displays business objects in a one-column table above an editing row made of a label, a name
 * control and Add, Modify and Delete buttons. The name control is a text field or a read-only
 * combo, fixed by the NameMode given at construction. Selecting a row copies its toString into the
 * name control, an empty selection clears it, and every selection change or edit of the name
 * re-evaluates which buttons are enabled. No actions are attached to the buttons here; owners
 * reach the buttons, the viewer and the name text through the getters and supply that behavior.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * A set of attributes shown in a table. Each attribute is a simple string,
 * entered in a name control below the table, with buttons to add, modify or
 * delete it.
 */
public class VAttributes<D extends BusinessObject> extends View
    implements ISelectionChangedListener, SelectionListener, ModifyListener {

  /** Name mode of this set of attributes */
  public enum NameMode {
    /**
     * TextField builds an editable Text, ComboBox builds a read-only Combo as the name control.
     */
    TextField, ComboBox
  }

  private TableEx tblAttributes;
  private TableColumn colName;
  private Composite cmpAttributes;
  private Label lblName;
  private Text txtAttribute;
  private Combo cmbAttribute;
  private Composite cmpTable;
  private Composite cmpButtons;

  private DomTableViewer<D> vwrAttributes;
  private Button btnAdd;
  private Button btnModify;
  private Button btnDelete;

  /**
   * Decides which of txtAttribute and cmbAttribute is created; the other stays null, so every
   * accessor branches on this field.
   */
  private final NameMode mode;

  public VAttributes(Composite parent) {
    this(parent, SWT.NONE);
  }

  public VAttributes(Composite parent, NameMode mode) {
    this(parent, SWT.NONE, mode);
  }

  public VAttributes(Composite parent, int style) {
    // Defaults to a text field when no mode is given.
    this(parent, style, NameMode.TextField);
  }

  public VAttributes(Composite parent, int style, NameMode mode) {
    super(parent, style);
    this.mode = mode;
    // Controls are built here, after mode is assigned, because building them reads mode.
    initControlsHere();
  }

  public void setSource(List<D> source) {
    vwrAttributes.setSource(source);
  }

  @Override
  protected void initControls() {
  }

  protected void initControlsHere() {
    // A grid layout is installed only when none is set yet, so a layout that is already in place
    // is kept.
    if (getLayout() == null) {
      setLayout(new GridLayout(1, false));
    }
    cmpTable = new Composite(this, SWT.NONE);
    cmpTable.setLayoutData(new GridData(GridData.FILL_BOTH));
    cmpTable.setLayout(new GridLayout(1, true));
    tblAttributes = new TableEx(cmpTable, SWT.BORDER | SWT.FULL_SELECTION);
    tblAttributes.setHeaderVisible(true);
    tblAttributes.setLayoutData(new GridData(GridData.FILL_BOTH));
    tblAttributes.setLinesVisible(true);
    // The single column whose header is read and set through getTableHeaderText and
    // setTableHeaderText.
    colName = new TableColumn(tblAttributes.getTable(), SWT.CENTER);
    vwrAttributes = new DomTableViewer<D>(tblAttributes.getTable());
    vwrAttributes.getViewer().addSelectionChangedListener(this);

    Composite cmpEditing = new Composite(this, SWT.NONE);
    cmpEditing.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmpEditing.setLayout(new GridLayout(1, false));

    cmpAttributes = new Composite(cmpEditing, SWT.NONE);
    cmpAttributes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmpAttributes.setLayout(new FormLayout());
    FormData formData = new FormData();
    // The label sits 20 pixels from the left edge; the name control below starts 8 pixels right of
    // the label and stretches to the right edge.
    formData.left = new FormAttachment(0, 20);
    lblName = new Label(cmpAttributes, SWT.NONE);
    lblName.setLayoutData(formData);
    GuiUtil.displayAsMandatory(lblName);

    formData = new FormData();
    formData.left = new FormAttachment(lblName, 8);
    formData.right = new FormAttachment(100, 0);
    // The two branches cover both enum values, so exactly one name control is created.
    if (mode.equals(NameMode.TextField)) {
      txtAttribute = new Text(cmpAttributes, SWT.BORDER);
      txtAttribute.setLayoutData(formData);
      txtAttribute.addModifyListener(this);
    } else if (mode.equals(NameMode.ComboBox)) {
      cmbAttribute = new Combo(cmpAttributes, SWT.BORDER | SWT.READ_ONLY);
      cmbAttribute.setLayoutData(formData);
      cmbAttribute.addModifyListener(this);
    }

    cmpButtons = new Composite(cmpEditing, SWT.NONE);
    cmpButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmpButtons.setLayout(new GridLayout(3, true));
    btnAdd = new Button(cmpButtons, SWT.NONE);
    btnAdd.setText(Resources.getGenString("Add"));
    btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    btnModify = new Button(cmpButtons, SWT.NONE);
    btnModify.setText(Resources.getGenString("Modify"));
    btnModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    btnDelete = new Button(cmpButtons, SWT.NONE);
    btnDelete.setText(Resources.getGenString("Delete"));
    btnDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    checkButtons();
  }

  public String getTableHeaderText() {
    return colName.getText();
  }

  public void setTableHeaderText(String text) {
    colName.setText(text);
  }

  public Label getNameLabel() {
    return lblName;
  }

  public void setNameLabelText(String text) {
    lblName.setText(text);
  }

  public Composite getButtonsPanel() {
    return cmpButtons;
  }

  protected Table getAttributesTable() {
    return tblAttributes.getTable();
  }

  protected Composite getTablePanel() {
    return cmpTable;
  }

  protected Composite getAttrPanel() {
    return cmpAttributes;
  }

  public String getAttributeText() {
    // Any mode other than TextField reads the combo, matching the control created in
    // initControlsHere.
    if (mode == NameMode.TextField) {
      return txtAttribute.getText();
    } else {
      return cmbAttribute.getText();
    }
  }

  public void setAttributeText(String text) {
    if (mode == NameMode.TextField) {
      txtAttribute.setText(Util.d(text));
    } else {
      cmbAttribute.setText(Util.d(text));
    }
  }

  public DomTableViewer<D> getVwrAttributes() {
    return vwrAttributes;
  }

  public Button getBtnAdd() {
    return btnAdd;
  }

  public Button getBtnDelete() {
    return btnDelete;
  }

  public Button getBtnModify() {
    return btnModify;
  }

  public Control getNameControl() {
    if (mode == NameMode.TextField) {
      return txtAttribute;
    } else {
      return cmbAttribute;
    }
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // Default selection is routed to widgetSelected so both events are handled the same way.
    widgetSelected(e);
  }

  public D getSelectedObject() {
    return vwrAttributes.getSelectedObject();
  }

  @Override
  public void selectionChanged(SelectionChangedEvent e) {
    if (e.getSelection().isEmpty()) {
      setAttributeText("");
    } else {
      // The selection is non-empty here, so the selected object's toString is shown as the
      // editable name.
      setAttributeText(getSelectedObject().toString());
    }
    checkButtons();
  }

  public boolean isAddEnabled() {
    // Add depends only on the name text passed through Util.c, not on any table selection.
    return Util.c(getAttributeText()) != null;
  }

  public boolean isModEnabled() {
    // Modify needs both a usable name text and a selected row, so it is disabled after the
    // selection clears.
    return Util.c(getAttributeText()) != null && !vwrAttributes.getViewer().getSelection().isEmpty();
  }

  public boolean isDelEnabled() {
    return !vwrAttributes.getViewer().getSelection().isEmpty();
  }

  /**
   * Runs at the end of initControlsHere, after each selection change and after each name edit, so
   * button states follow both the table and the name control.
   */
  public void checkButtons() {
    btnAdd.setEnabled(isAddEnabled());
    btnModify.setEnabled(isModEnabled());
    btnDelete.setEnabled(isDelEnabled());
  }

  /**
   * Registered on whichever name control exists, so typing or choosing a combo entry updates the
   * buttons at once.
   */
  public void modifyText(ModifyEvent e) {
    checkButtons();
  }

}
