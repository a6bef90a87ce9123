/*
 * Shows one person's record as a read-only, three-column preview panel, with personal data and
 * donations on the left, family and events in the center, and notes, groups and change history on
 * the right. initControls builds the widgets, label providers and table viewers. load asks
 * PersonPreviewService for everything at once and stores the parts in fields. refresh then pushes
 * those fields into the widgets and viewers, so load must run before refresh for data to appear.
 * refresh dereferences the viewers and DiffText objects that initControls creates, so it needs
 * initControls to have run. getHistory and loadHistory let a caller step through earlier saved
 * versions of the person, whose index 0 is the current state that load prepends.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationWithTypeName;
import eelk.koguja.lib.model.DomDonationsSum;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonEventHistory;
import eelk.koguja.lib.model.DomPersonHistory;
import eelk.koguja.lib.model.DomPersonWithRelationType;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonPreviewLoadResult;
import eelk.koguja.lib.service.PersonPreviewService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Loaded data lives in instance fields between load and refresh, and refresh reads them without
 * reloading.
 */
public class VPersonPreview extends VPreview {
  private static final Logger logger = LogManager.getLogger(VPersonPreview.class);
  /**
   * One static service instance is shared by every preview panel of this type.
   */
  private static final PersonPreviewService personPreviewService = new PersonPreviewService();
  
  /**
   * Set only by load. While it is null, refreshPersonalData leaves the personal fields untouched
   * and refresh blanks the marital status.
   */
  public DomPerson selectedPerson;
  private DomAddress address;
  private DomCongregation congregation;
  private List<DomAttribute> attributes;
  private List<DomGroupMember> groupMemberships;
  private DomTableViewer<DomGroupMember> vwrGroups;
  private List<DomShortEvent> events;
  private DomTableViewer<DomShortEvent> vwrEvents;
  private List<DomPersonEventHistory> history;
  private DomTableViewer<DomPersonEventHistory> vwrHistory;
  private List<DomPersonHistory> personHistory;
  /**
   * Any of these may be null after load, and refresh then shows an empty string instead of a name.
   */
  private DomPerson spouse, father, mother;
  private List<DomPerson> children;
  private DomTableViewer<DomPerson> vwrChildren;
  private List<DomPersonWithRelationType> relatives;
  private DomTableViewer<DomPersonWithRelationType> vwrRelatives;
  private List<DomDonationsSum> donations;
  private DomTableViewer<DomDonationsSum> vwrDonations;
  /**
   * Each DiffText wraps one of the Text widgets below. refreshPersonalData gives it the current
   * value as base text, while loadHistory writes historical values straight into the wrapped
   * widget.
   */
  private DiffText diffLastName;
  private DiffText diffFirstName;
  private DiffText diffCode;
  private DiffText diffBirthDate;
  private DiffText diffPhone;
  private DiffText diffEmail;
  private DiffText diffLink;
  private DiffText diffNotes;
  private Text txtSurename;
  private Text txtGivenName;
  private Text txtIdNumber;
  private Text txtDateOfBirth;
  private Text txtCongregation;
  private Text txtAddress;
  private Text txtPhone;
  private Text txtEmail;
  private Text txtMarital;
  private Text txtSpouse;
  private Text txtMother;
  private Text txtFather;
  private Text txtCommunion;
  private TableEx tblEvents;
  private TableEx tblChildren;
  private TableEx tblRelatives;
  private Text txtNotes;

  public VPersonPreview(Composite parent) {
    super(parent, SWT.NONE);
  }
  
  public VPersonPreview(Composite parent, int style) {
    super(parent, style);
  }

  /**
   * One sorter is shared by the donations, events and history viewers, so the meaning of a column
   * index depends on the row's runtime type. For events, column 0 sorts by type name, 1 by date
   * and 2 by state name. For event history, column 0 sorts by date, 1 by event name and 2 by time
   * description. Any other type, column 3 and higher columns give null.
   */
  protected AbstractSorter naturalOrderSorter() {
    return new AbstractSorter() {
      @Override
      public Comparable getSortValue(Object o, int column) {
        if (o == null)
          return null;
        
        // Example: a DomShortEvent in column 1 returns getEventDate, whereas a
        // DomDonationWithTypeName in column 1 returns getAmount, despite the case labels.
        switch (column) {
        case 0: // Date
          if (o instanceof DomDonationWithTypeName) return ((DomDonationWithTypeName)o).getDonationDate();
          else if (o instanceof DomShortEvent) return DomShortEvent.nameOf(((DomShortEvent)o).getType());
          else if (o instanceof DomPersonEventHistory) return ((DomPersonEventHistory)o).getEventDate();
          else return null;
        case 1: // Amount
          if (o instanceof DomDonationWithTypeName) return ((DomDonationWithTypeName)o).getAmount();
          else if (o instanceof DomShortEvent) return ((DomShortEvent)o).getEventDate();
          else if (o instanceof DomPersonEventHistory) return DomPersonEventHistory.nameOfEvent(((DomPersonEventHistory)o).getEventType());
          else return null;
        case 2: // Type
          if (o instanceof DomDonationWithTypeName) return ((DomDonationWithTypeName)o).getTypeName();
          else if (o instanceof DomShortEvent) return DomEventState.nameOf(((DomShortEvent)o).getType(), ((DomShortEvent)o).getState());
          else if (o instanceof DomPersonEventHistory) return DomPersonEventHistory.nameOfTime(((DomPersonEventHistory)o).getTimeType(), 
              ((DomPersonEventHistory)o).getEventType(), ((DomPersonEventHistory)o).getTargetName());
          else return null;
        case 3: // Description
          return null;
        default:
          return null;
        }
      }
    };
  }

  @Override
  protected void initControls() {
    FormData fData;
    
    // The panel uses FormLayout so the three panes below can be attached by percentage of the
    // panel width.
    setLayout(new FormLayout());
    
    Composite cmpLeft = new Composite(this, SWT.NONE);
    cmpLeft.setLayout(new GridLayout(2, false));
    Composite cmpCenter = new Composite(this, SWT.NONE);
    cmpCenter.setLayout(new GridLayout(4, false));
    Composite cmpRight = new Composite(this, SWT.NONE);
    cmpRight.setLayout(new FormLayout());
    
    // Left, Center, Right positions:
    fData = new FormData();
    fData.top = new FormAttachment(0, 0);
    fData.bottom = new FormAttachment(100, 0);
    fData.left = new FormAttachment(0, 0);
    fData.right = new FormAttachment(25, 0);
    cmpLeft.setLayoutData(fData);
    
    fData = new FormData();
    fData.top = new FormAttachment(0, 0);
    fData.bottom = new FormAttachment(100, 0);
    fData.left = new FormAttachment(25, 2);
    fData.right = new FormAttachment(70, 0);
    cmpCenter.setLayoutData(fData);
    
    fData = new FormData();
    fData.top = new FormAttachment(0, 0);
    fData.bottom = new FormAttachment(100, 0);
    fData.left = new FormAttachment(70, 2);
    fData.right = new FormAttachment(100, 0);
    cmpRight.setLayoutData(fData);

    // Personal data
    Label lblSurename = new Label(cmpLeft, SWT.NONE);
    lblSurename.setText(Resources.getString("VPersonPreview.lblSurename"));
    lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtSurename = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtSurename.setEditable(false);
    {
      // A bold font is built from the widget's first FontData entry, keeping its face and height
      // and changing only the style. The same pattern is used for the congregation field.
      FontData fontData = txtSurename.getFont().getFontData()[0];
      txtSurename.setFont(new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD)));
    }
    
    Label lblGivenName = new Label(cmpLeft, SWT.NONE);
    lblGivenName.setText(Resources.getString("VPersonPreview.lblGivenName"));
    lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtGivenName  = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtGivenName.setEditable(false);
    
    Label lblIdNumber = new Label(cmpLeft, SWT.NONE);
    lblIdNumber.setText(Resources.getString("VPersonPreview.lblIdNumber"));
    lblIdNumber.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtIdNumber = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtIdNumber.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtIdNumber.setEditable(false);
    
    Label lblDateOfBirth = new Label(cmpLeft, SWT.NONE);
    lblDateOfBirth.setText(Resources.getString("VPersonPreview.lblDateOfBirth"));
    lblDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtDateOfBirth = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtDateOfBirth.setEditable(false);
    
    Label lblMother = new Label(cmpLeft, SWT.NONE);
    lblMother.setText(Resources.getString("VPersonPreview.lblMother"));
    lblMother.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtMother = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtMother.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtMother.setEditable(false);
    
    Label lblFather = new Label(cmpLeft, SWT.NONE);
    lblFather.setText(Resources.getString("VPersonPreview.lblFather"));
    lblFather.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
    
    txtFather = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtFather.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
    txtFather.setEditable(false);
    
    Label lblAddress = new Label(cmpLeft, SWT.NONE);
    lblAddress.setText(Resources.getString("VPersonPreview.lblAddress"));
    lblAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
    
    // The address field is MULTI, unlike the single-line fields, so text from the address's
    // toString can span several lines.
    txtAddress = new Text(cmpLeft, SWT.MULTI | SWT.BORDER);
    txtAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtAddress.setEditable(false);
    
    Label lblPhone = new Label(cmpLeft, SWT.NONE);
    lblPhone.setText(Resources.getString("VPersonPreview.lblPhone"));
    lblPhone.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtPhone = new Text(cmpLeft, SWT.BORDER);
    txtPhone.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtPhone.setEditable(false);
    
    // Only mouseDoubleClick does anything. The listener is attached to txtEmail alone, so the
    // source check below always selects the mailto branch here.
    MouseListener execute = new MouseListener() {
      public void mouseUp(MouseEvent m) { }
      public void mouseDown(MouseEvent m) { }
      
      public void mouseDoubleClick(MouseEvent m) {
        // check if Email address is set
        if (!txtEmail.getText().isEmpty()) {
          // The address is turned into a mailto target, for example "mailto:" followed by the
          // field text, and handed to the desktop's default handler.
          String run = m.getSource() == txtEmail ? "mailto:" + txtEmail.getText() : "http://registry.example/";
          try {
            // arguments are passed separately so no shell parses the address
            if (SWT.getPlatform().equals("win32"))
              Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", run });
            else
              Runtime.getRuntime().exec(new String[] { "open", run });
          } catch (IOException e) {
            // A launch failure is only printed to the error stream; the preview itself is not
            // affected.
            e.printStackTrace();
          }
        }
      }
    }; // for opening URL or EmailAddress

    Label lblEmail = new Label(cmpLeft, SWT.NONE);
    lblEmail.setText(Resources.getString("VPersonPreview.lblEmail"));
    lblEmail.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtEmail= new Text(cmpLeft, SWT.BORDER);
    txtEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtEmail.setEditable(false);
    
    txtEmail.addMouseListener(execute);

    Label lblCongregation = new Label(cmpLeft, SWT.NONE);
    lblCongregation.setText(Resources.getString("VPersonPreview.lblCongregation"));
    lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtCongregation = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtCongregation.setEditable(false);
    {
      FontData fontData = txtCongregation.getFont().getFontData()[0];
      txtCongregation.setFont(new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD)));
    }

    Label lblCommunion = new Label(cmpLeft, SWT.NONE);
    lblCommunion.setText(Resources.getString("VPersonPreview.lblCommunion"));
    lblCommunion.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
    txtCommunion = new Text(cmpLeft, SWT.SINGLE | SWT.BORDER);
    txtCommunion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
    txtCommunion.setEditable(false);

    // Table donations and others
    Composite incmp = new Composite(cmpLeft, SWT.NONE);
    incmp.setLayout(new GridLayout(1, false));
    // The donations table fills both columns of the left grid and takes three rows, absorbing
    // whatever height is left below the personal fields.
    incmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
    // Table
    TableEx tblDonations = new TableEx(incmp, SWT.BORDER | SWT.FULL_SELECTION);
    tblDonations.setHeaderVisible(true);
    tblDonations.setLayoutData(new GridData(GridData.FILL_BOTH));
    tblDonations.setLinesVisible(true);
    
    TableColumn colDonationDate = new TableColumn(tblDonations.getTable(), SWT.NULL);
    colDonationDate.setText(Resources.getString("VPersonPreview.lblDonations"));
    colDonationDate.pack();
    TableColumn colDonationAmount = new TableColumn(tblDonations.getTable(), SWT.NULL);
    colDonationAmount.setText(Resources.getString("VPersonPreview.colDonationAmount"));
    colDonationAmount.pack();
    TableColumn colDonationType = new TableColumn(tblDonations.getTable(), SWT.NULL);
    colDonationType.setText(Resources.getString("VPersonPreview.colDonationType"));
    colDonationType.pack();
    tblDonations.setColMaxWidths(50, 50, 50);

    // Renders DomDonationsSum rows as date, formatted amount and type name. The date is shown as
    // stored text, because it may be fuzzy and not parse as a full date.
    final DomLabelProvider<DomDonationsSum> donationsLabelProvider = new DomLabelProvider<DomDonationsSum>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";

        DomDonationsSum m = (DomDonationsSum) element;
        switch (columnIndex) {
        case 0: // Date
          return m.getDate();
        case 1: { // Amount
          // A null here means the text did not parse as a full date, which sends control into the
          // fuzzy-date branch below.
          Date date = Util.strToDate(m.getDate());
          boolean isDonationInEuros = false;
          String amount;

          if (m.getAmount() != null) {
            // This branch needs both an unparsable date and a non-null result from Util.c. A
            // parsable date goes to the else-if, and a null date that fails the Util.c check is
            // marked as not in euros.
            if (date == null && Util.c(m.getDate()) != null) {
              // Date is not parsable into specific date due to fuzzy dates
              Integer year = Util.i(m.getDate());
              // A year-only value is tested on February 1 of that year, since GregorianCalendar
              // months are zero-based. When no year can be read, the amount is assumed to be in
              // euros.
              if (year == null || Currencies.isEuroDate(new GregorianCalendar(year, 1, 1).getTime())) {
                // No valid year included or the year falls into the euro period
                isDonationInEuros = true;
              }
            } else if (Currencies.isEuroDate(date)) {
              // Date is valid and falls into the euro period
              isDonationInEuros = true;
            }

            // Example: amount 25 with a euro-period date gives "25 €". Amount 100 with an earlier
            // date gives "100 kr (X€)", where X is whatever Currencies.getEekInEur returns for
            // 100.
            if (isDonationInEuros) {
              String amountInEur = String.valueOf(m.getAmount());
              amount = String.format("%s %s", amountInEur, "\u20ac");
            } else {
              String amountInEek = String.valueOf(m.getAmount());
              String amountInEur = String.valueOf(Currencies.getEekInEur(m.getAmount()));
              amount = String.format("%s %s (%s%s)", amountInEek, "kr", amountInEur, "\u20ac");
            }
          } else {
            // Rows without an amount show the donation object text in the amount column instead,
            // so non-monetary donations still display.
            amount = m.getDonationObject();
          }
          return amount;
        }
        case 2: // Type
          return m.getTypeName();
        default:
          return "";
        }
      }
    };

    // Donations use naturalOrderSorter, which only reads DomDonationWithTypeName. Rows of any
    // other type, such as DomDonationsSum, give null sort values in every column.
    vwrDonations = new DomTableViewer<DomDonationsSum>(tblDonations.getTable(), donationsLabelProvider, naturalOrderSorter());
    
    // Personal data 2 pane
    incmp = new Composite(cmpCenter, SWT.NONE);
    incmp.setLayout(new GridLayout(2, false));
    incmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

    Label lblMarital = new Label(incmp, SWT.NONE);
    lblMarital.setText(Resources.getString("VPersonPreview.lblMarital"));
    lblMarital.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtMarital = new Text(incmp, SWT.SINGLE | SWT.BORDER);
    txtMarital.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtMarital.setEditable(false);
    
    Label lblSpouse = new Label(incmp, SWT.NONE);
    lblSpouse.setText(Resources.getString("VPersonPreview.lblSpouse"));
    lblSpouse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    txtSpouse = new Text(incmp, SWT.SINGLE | SWT.BORDER);
    txtSpouse.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtSpouse.setEditable(false);
    
    // Children
    tblChildren = new TableEx(cmpCenter, SWT.BORDER | SWT.FULL_SELECTION);
    tblChildren.setHeaderVisible(true);
    // The children table takes one cell of the four-column center grid and grows in both
    // directions.
    GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
    tblChildren.setLayoutData(data);
    tblChildren.setLinesVisible(true);
    
    TableColumn colChildrenName = new TableColumn(tblChildren.getTable(), SWT.NULL);
    colChildrenName.setText(Resources.getString("VPersonPreview.lblChildren"));
    colChildrenName.pack();
    TableColumn colChildrenBirthDate = new TableColumn(tblChildren.getTable(), SWT.NULL);
    colChildrenBirthDate.setText(Resources.getString("VPersonPreview.colChildrenBirthDate"));
    colChildrenBirthDate.pack();
    tblChildren.setColMaxWidths(40, 40);
    
    final DomLabelProvider<DomPerson> childrenLabelProvider = new DomLabelProvider<DomPerson>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";
        
        DomPerson m = (DomPerson)element;
        switch (columnIndex) {
        case 0:
          // The child's first and last name are joined by one space. The birth date column formats
          // getBirthDate alone, without a fuzzy end date.
          return m.getFirstName() + " " + m.getLastName();
        case 1:
          return Util.dateToStr(m.getBirthDate());
        default:
          return "";
        }
      }
    };

    // The children viewer is built without a sorter, unlike the donations, events and history
    // viewers.
    vwrChildren = new DomTableViewer<DomPerson>(tblChildren.getTable(), childrenLabelProvider);
    
    // Relatives
    tblRelatives = new TableEx(cmpCenter, SWT.BORDER | SWT.FULL_SELECTION);
    tblRelatives.setHeaderVisible(true);
    data = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
    // The relatives table spans the remaining three center columns beside the children table and
    // never shrinks below 50 pixels high.
    data.horizontalSpan = 3;
    data.minimumHeight = 50;
    tblRelatives.setLayoutData(data);
    tblRelatives.setLinesVisible(true);
    
    TableColumn colRelativesName = new TableColumn(tblRelatives.getTable(), SWT.NULL);
    colRelativesName.setText(Resources.getString("VPersonPreview.lblRelatives"));
    colRelativesName.pack();
    TableColumn colRelativesRelation = new TableColumn(tblRelatives.getTable(), SWT.NULL);
    colRelativesRelation.setText(Resources.getString("VPersonPreview.colRelativesRelation"));
    colRelativesRelation.pack();
    tblRelatives.setColMaxWidths(40, 40);
    
    final DomLabelProvider<DomPersonWithRelationType> relativeLabelProvider = new DomLabelProvider<DomPersonWithRelationType>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";
        
        DomPersonWithRelationType m = (DomPersonWithRelationType)element;
        switch (columnIndex) {
        case 0:
          return m.getFirstName() + " " + m.getLastName();
        case 1:
          return m.getRelationshipName();
        default:
          return "";
        }
      }
    };

    vwrRelatives = new DomTableViewer<DomPersonWithRelationType>(tblRelatives.getTable(), relativeLabelProvider);

    incmp = new Composite(cmpCenter, SWT.NONE);
    incmp.setLayout(new GridLayout(1, false));
    // The events block spans all four center columns and three rows, so it takes the lower part of
    // the center pane.
    incmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3));
    // Table
    tblEvents = new TableEx(incmp, SWT.BORDER | SWT.FULL_SELECTION);
    tblEvents.setHeaderVisible(true);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 3;
    tblEvents.setLayoutData(data);
    tblEvents.setLinesVisible(true);
    
    TableColumn colEventsEvent = new TableColumn(tblEvents.getTable(), SWT.NULL);
    colEventsEvent.setText(Resources.getString("VPersonPreview.lblEvents"));
    colEventsEvent.pack();
    TableColumn colEventsDate = new TableColumn(tblEvents.getTable(), SWT.NULL);
    colEventsDate.setText(Resources.getString("VPersonPreview.colEventsDate"));
    colEventsDate.pack();
    TableColumn colEventsState = new TableColumn(tblEvents.getTable(), SWT.NULL);
    colEventsState.setText(Resources.getString("VPersonPreview.colEventsState"));
    colEventsState.pack();
    TableColumn colEventsCongregation = new TableColumn(tblEvents.getTable(), SWT.NULL);
    colEventsCongregation.setText(Resources.getString("VPersonPreview.colEventsCongregation"));
    colEventsCongregation.pack();
    tblEvents.setColMaxWidths(40, 40, 10, 45);
    
    final DomLabelProvider<DomShortEvent> eventLabelProvider = new DomLabelProvider<DomShortEvent>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";
        
        DomShortEvent m = (DomShortEvent)element;
        switch (columnIndex) {
        case 0:
          return DomShortEvent.nameOf(m.getType());
        case 1:
          // A fuzzy event date shows as a range, such as "start - end". Without a fuzzy end, only
          // the start date is shown.
          return Util.dateToStr(m.getEventDate()) + (m.getEventDateFuzzyEnd() != null ? " - " + Util.dateToStr(m.getEventDateFuzzyEnd()) : "");
        case 2:
          // The state column shows the abbreviated state name, while the sorter compares events by
          // the full name from DomEventState.nameOf.
          return DomEventState.abbrOf(m.getState());
        case 3:
          return m.getCongregationName();
        default:
          return "";
        }
      }
    };

    vwrEvents = new DomTableViewer<DomShortEvent>(tblEvents.getTable(), eventLabelProvider, naturalOrderSorter());
    
    // Right panel
    TableEx tblGroups = new TableEx(cmpRight, SWT.BORDER | SWT.FULL_SELECTION);
    tblGroups.setHeaderVisible(true);
    tblGroups.setLinesVisible(true);
    
    TableColumn colGroupsGroup = new TableColumn(tblGroups.getTable(), SWT.NULL);
    colGroupsGroup.setText(Resources.getString("VPersonPreview.lblGroups"));
    colGroupsGroup.pack();
    TableColumn colGroupsRole = new TableColumn(tblGroups.getTable(), SWT.NULL);
    colGroupsRole.setText(Resources.getString("VPersonPreview.colGroupsRole"));
    colGroupsRole.pack();
    tblGroups.setColMaxWidths(40, 40);
    
    final DomLabelProvider<DomGroupMember> groupLabelProvider = new DomLabelProvider<DomGroupMember>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";
        
        DomGroupMember m = (DomGroupMember) element;
        switch (columnIndex) {
        case 0:
          return m.getGroupName();
        case 1:
          return m.getRoleName();
        default:
          return "";
        }
      }
    };
    
    vwrGroups = new DomTableViewer<DomGroupMember>(tblGroups.getTable(), groupLabelProvider);

    TableEx tblHistory = new TableEx(cmpRight, SWT.BORDER | SWT.FULL_SELECTION);
    tblHistory.setHeaderVisible(true);
    // This GridData is assigned to lblMarital and replaces its earlier end-aligned layout data, so
    // the marital label is top-aligned and no longer right-aligned.
    GridData gData = new GridData();
    gData.verticalAlignment = SWT.BEGINNING;
    lblMarital.setLayoutData(gData);
    
    txtNotes = new Text(cmpRight, SWT.WRAP | SWT.BORDER);
    txtNotes.setEditable(false);
    
    fData = new FormData();
    // The right pane stacks notes from the top down to 20% of its height, groups down to 50% and
    // history down to 90%, each with 5-pixel margins. Each control's top is attached to the
    // control above it.
    fData.left = new FormAttachment(txtNotes, 0, SWT.LEFT);
    fData.right = new FormAttachment(100, -5);
    fData.top = new FormAttachment(0, 5);
    fData.bottom = new FormAttachment(20, -5);
    txtNotes.setLayoutData(fData);
    
    fData = new FormData();
    fData.left = new FormAttachment(tblGroups, 0, SWT.LEFT);
    fData.right = new FormAttachment(100, -5);
    fData.top = new FormAttachment(txtNotes, 5);
    fData.bottom = new FormAttachment(50, -5);
    tblGroups.setLayoutData(fData);
    
    fData = new FormData();
    fData.left = new FormAttachment(tblHistory, 0, SWT.LEFT);
    fData.right = new FormAttachment(100, -5);
    fData.top = new FormAttachment(tblGroups, 5);
    fData.bottom = new FormAttachment(90, -5);
    tblHistory.setLayoutData(fData);

    tblHistory.setLinesVisible(true);
    
    TableColumn colHistoryDate = new TableColumn(tblHistory.getTable(), SWT.NULL);
    colHistoryDate.setText(Resources.getString("VPersonPreview.lblHistory"));
    colHistoryDate.pack();
    TableColumn colHistoryType = new TableColumn(tblHistory.getTable(), SWT.NULL);
    colHistoryType.setText(Resources.getString("VPersonPreview.colHistoryType"));
    colHistoryType.pack();
    TableColumn colHistoryDesc = new TableColumn(tblHistory.getTable(), SWT.NULL);
    colHistoryDesc.setText(Resources.getString("VPersonPreview.colHistoryDesc"));
    colHistoryDesc.pack();
    tblHistory.setColMaxWidths(40, 40, 40);
    
    final DomLabelProvider<DomPersonEventHistory> historyLabelProvider = new DomLabelProvider<DomPersonEventHistory>() {
      @Override
      public String getColumnText(Object element, int columnIndex) {
        if (element == null)
          return "";

        DomPersonEventHistory m = (DomPersonEventHistory) element;
        switch (columnIndex) {
        case 0:
          return Util.dateToStr(m.getEventDate());
        case 1:
          return DomPersonEventHistory.nameOfEvent(m.getEventType());
        case 2:
          return DomPersonEventHistory.nameOfTime(m.getTimeType(), m.getEventType(), m.getTargetName());
        default:
          return "";
        }
      }
    };
    
    vwrHistory = new DomTableViewer<DomPersonEventHistory>(tblHistory.getTable(), historyLabelProvider, naturalOrderSorter());
    
    // The DiffText objects are created last because they wrap Text widgets that must already
    // exist.
    diffLastName = new DiffText(txtSurename);
    diffFirstName = new DiffText(txtGivenName);
    diffCode = new DiffText(txtIdNumber);
    diffBirthDate = new DiffText(txtDateOfBirth);
    diffPhone = new DiffText(txtPhone);
    diffEmail = new DiffText(txtEmail);
    diffNotes = new DiffText(txtNotes);
  }
  
  @Override
  public List<String> getHistory() {
    List<String> historyList = new ArrayList<>();
    if (personHistory != null) {
      for (DomPersonHistory historyElement : personHistory){
        String s = Util.dateToStr(historyElement.getModified_on()) + " " + historyElement.getModified_by();
        historyList.add(s);
      }
    }
    return historyList;
  }
  
  @Override
  public void loadHistory() {
    // Without a chosen history index the widgets keep whatever refresh or an earlier call left in
    // them.
    if (historyID == null) return;

    // historyID indexes personHistory directly, where entry 0 is the current person and later
    // entries come from the service in its own order.
    DomPersonHistory historicalPerson = personHistory.get(historyID);
    // The maiden-name suffix is added only when a maiden name is present and differs from the last
    // name. For example, last name X and maiden name Y give "X", a space, the localized
    // maiden-name label, a space and "Y".
    String maidenName = Util.c(historicalPerson.getMaidenName()) != null &&
        !historicalPerson.getMaidenName().equals(historicalPerson.getLastName()) ? " " + Resources.getString("VPersonPreview.lblMaidenName") + " " + historicalPerson.getMaidenName() : "";

    String newLastName = historicalPerson.getLastName();
    String newFirstName = historicalPerson.getFirstName();
    String newCode = historicalPerson.getCode();
    String newDateOfBirth = Util.dateToStr(historicalPerson.getBirthDate()) + (historicalPerson.getBirthDateFuzzyEnd() != null ? " - " + Util.dateToStr(historicalPerson.getBirthDateFuzzyEnd()) : "");
    String newPhone = historicalPerson.getPhone();
    String newEmail = historicalPerson.getEmail();
    String newLink = historicalPerson.getLink();
    String newNotes = historicalPerson.getComment();

    // Only the seven text widgets change. Congregation, address, communion, relations and tables
    // keep their current values, and the DiffText base texts from refreshPersonalData stay as they
    // were.
    txtSurename.setText(newLastName + maidenName);
    txtGivenName.setText(Util.d(newFirstName));
    txtIdNumber.setText(Util.d(newCode));
    txtDateOfBirth.setText(Util.d(newDateOfBirth));
    txtPhone.setText(Util.d(newPhone));
    txtEmail.setText(Util.d(newEmail));
    txtNotes.setText(Util.d(newNotes));
  }

  private void refreshPersonalData() {
    // Nothing is written when no person is loaded, so the widgets keep their previous contents.
    DomPerson person = selectedPerson;
    if (person == null) return;

    String maidenName = Util.c(person.getMaidenName()) != null && !person.getMaidenName().equals(person.getLastName()) ? 
                        " " + Resources.getString("VPersonPreview.lblMaidenName") + " " + person.getMaidenName() : "";

    // Full data
    txtSurename.setText(person.getLastName() + maidenName);
    txtGivenName.setText(Util.d(person.getFirstName()));
    txtIdNumber.setText(Util.d(person.getCode()));
    txtDateOfBirth.setText(Util.dateToStr(person.getBirthDate()) + (person.getBirthDateFuzzyEnd() != null ? " - " + Util.dateToStr(person.getBirthDateFuzzyEnd()) : ""));
    
    // The panel title is set to the last name alone, without the maiden-name suffix.
    setTitle(person.getLastName());

    if (congregation != null)
      txtCongregation.setText(Util.d(congregation.getName()));
    else
      txtCongregation.setText("");

    if (address != null)
      txtAddress.setText(address.toString());
    else
      txtAddress.setText("");
    
    txtPhone.setText(Util.d(person.getPhone()));
    txtEmail.setText(Util.d(person.getEmail()));

    txtNotes.setText(Util.d(person.getComment()));

    // Scans the attributes for names starting with "armulaud". substring(9) drops the eight prefix
    // characters and one more, and the largest numeric rest is kept. Example: "armulaud 5" then
    // "armulaud 12" gives al "5", then "12", because 12 > 5.
    String al = "";
    String altmp = "";
    String attrname = "";
    if (attributes != null) {
      for (DomAttribute attribute : attributes) {
        attrname = attribute.getName();
        if (attrname != null) {
          // When a name lacks the prefix, altmp keeps its value from the previous attribute and
          // that value takes part in the comparison again.
          if (attrname.indexOf("armulaud") ==  0)
            altmp = attrname.substring(9);
          if (al.isEmpty() || Integer.valueOf(altmp) > Integer.valueOf(al))
            al = altmp;

        }
      }
    }
    // A dash is shown when no attribute produced a value.
    txtCommunion.setText(al.isEmpty() ? "-" : al);
    
    // Save base data in diff text
    diffLastName.setBaseText(person.getLastName() + maidenName);
    diffFirstName.setBaseText(person.getFirstName());
    diffCode.setBaseText(person.getCode());
    diffBirthDate.setBaseText(Util.dateToStr(person.getBirthDate()) + (person.getBirthDateFuzzyEnd() != null ? " - " + Util.dateToStr(person.getBirthDateFuzzyEnd()) : ""));
    
    diffPhone.setBaseText(person.getPhone());
    diffEmail.setBaseText(person.getEmail());
  }

  @Override
  public void refresh() {
    // Personal data is written first, and then each viewer receives the list that load stored.
    // Nothing is fetched here, so calling refresh twice shows the same data.
    refreshPersonalData();
    
    vwrGroups.setSource(groupMemberships);

    vwrEvents.setSource(events);
    
    vwrHistory.setSource(history);

    // Marital status comes from the person object itself, while spouse, father and mother come
    // from separately loaded records.
    if (selectedPerson != null)
      txtMarital.setText(selectedPerson.maritalStatusToString());
    else
      txtMarital.setText("");

    if (spouse != null) 
      txtSpouse.setText(spouse.getFirstName() + " " +  spouse.getLastName());
    else
      txtSpouse.setText("");

    if (father != null) 
      txtFather.setText(father.getFirstName() + " " +  father.getLastName());
    else
      txtFather.setText("");

    if (mother != null)
      txtMother.setText(mother.getFirstName() + " " +  mother.getLastName());
    else
      txtMother.setText("");
    
    // Children
    vwrChildren.setSource(children);
    
    // Relatives
    vwrRelatives.setSource(relatives);
    
    // Donations
    vwrDonations.setSource(donations);
  }

  @Override
  public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
    // Load person data
    if (getObjectID() == null)
      return;

    // One service call returns every part of the preview, so the fields below are always replaced
    // together from the same result.
    ServiceResult<PersonPreviewLoadResult> result = personPreviewService.loadPreview(getObjectID());
    // On failure the error is shown and logged under the "Load" label, and the method returns
    // normally. The previous fields stay in place and the declared exceptions are not used for
    // this case.
    if (result.isFailure()) {
      ServiceErrorPresenter.show(result.getError(), logger, "Load");
      return;
    }

    PersonPreviewLoadResult preview = result.getValue();

    selectedPerson = preview.getSelectedPerson();
    address = preview.getAddress();
    congregation = preview.getCongregation();
    groupMemberships = preview.getGroupMemberships();
    events = preview.getEvents();
    history = preview.getHistory();
    personHistory = preview.getPersonHistory();
    // get current person
    if (personHistory != null)
      personHistory.add(0, new DomPersonHistory(selectedPerson));
    spouse = preview.getSpouse();
    father = preview.getFather();
    mother = preview.getMother();
    children = preview.getChildren();
    relatives = preview.getRelatives();
    donations = preview.getDonations();
    attributes = preview.getAttributes();
  }

  /**
   * The Table and Text getters return widgets that initControls creates, so they are usable only
   * after it has run.
   */
  public Table getTblEvents() {
    return tblEvents.getTable();
  }

  public Table getTblChildren() {
    return tblChildren.getTable();
  }

  public Text getTxtFather() {
    return txtFather;
  }

  public Text getTxtMother() {
    return txtMother;
  }

  public Text getTxtSpouse() {
    return txtSpouse;
  }

  /**
   * These getters return the relatives stored by the last successful load, which is null before
   * any load or when the person has no such relation.
   */
  public DomPerson getFather() {
    return father;
  }

  public DomPerson getMother() {
    return mother;
  }

  public DomPerson getSpouse() {
    return spouse;
  }

  /**
   * The viewers returned here are the same instances that refresh feeds, so a later refresh
   * replaces whatever source another caller set.
   */
  public DomTableViewer<DomShortEvent> getVwrEvents() {
    return vwrEvents;
  }

  public DomTableViewer<DomPerson> getVwrChildren() {
    return vwrChildren;
  }

  public Table getTblRelatives() {
    return tblRelatives.getTable();
  }

  public DomTableViewer<DomPersonWithRelationType> getVwrRelatives() {
    return vwrRelatives;
  }
}
