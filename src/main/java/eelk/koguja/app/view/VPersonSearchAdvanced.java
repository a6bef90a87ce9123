/*
 * Builds the advanced person-search panel and copies values between its widgets and a
 * PersonExpression. The panel has a grid of person fields on the left and a table of checkable
 * attributes on the right. fillExp reads every widget into the expression. loadExp writes an
 * expression back into the widgets and rebuilds the attribute table from the reference data
 * service. Selection events enable the full-member checkboxes only when a real congregation is
 * chosen, and keep the two sex checkboxes from both being ticked. The list setters and
 * updateControls use widgets and viewers that initControls creates, so calling them before
 * initControls throws a NullPointerException.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.FillDtpc;
import eelk.koguja.app.gui.FuzzyDatePickerSearch;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.PersonReferenceDataService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.DateProvider;
import eelk.koguja.lib.util.DateUtils;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.ServerDateProvider;
import eelk.koguja.lib.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * One SelectionListener instance is shared by the congregation combo, both sex checkboxes and the
 * event type and donation type combos; widgetSelected reacts only to the first three.
 */
public class VPersonSearchAdvanced extends VAdvancedSearch<PersonExpression> implements SelectionListener {
    /**
     * Date source read by updateControls to label the full-member checkboxes with the previous and
     * the current year.
     */
    private final DateProvider dateProvider = new ServerDateProvider();
    /**
     * Used only by loadExp, which fetches the full attribute list on every load instead of reusing
     * the table's current rows.
     */
    private final PersonReferenceDataService personReferenceDataService = new PersonReferenceDataService();

    private Text txtSurename;
    private Text txtGivenName;
    private Text txtIdNumber;
    private Combo cmbCongregation;
    /**
     * Both full-member checkboxes start disabled and are enabled only through widgetSelected, once
     * a congregation past the first combo entry is chosen.
     */
    private Button chkFullMemberLastYear;
    private Button chkFullMemberThisYear;
    private Text txtAgeBegin;
    private Text txtAgeEnd;
    private Button chkSexMale;
    private Button chkSexFemale;
    private Text txtDayOfBirthBegin;
    private Text txtDayOfBirthEnd;
    private Text txtMonthOfBirthBegin;
    private Text txtMonthOfBirthEnd;
    private Text txtPlace;
    private Text txtPostal;
    private Text txtNotes;
    private Combo cmbGroup;
    private Text txtDonationFrom;
    private Text txtDonationTo;
    /**
     * Each fuzzy date picker supplies a pair of values: getSqlDate becomes the lower bound and
     * getSqlFuzzyDate the upper bound of that criterion.
     */
    private FuzzyDatePickerSearch dpcDonationDate;
    private FuzzyDatePickerSearch dpcDeathDate;
    private DomComboViewer<DomGroup> vwrGroup;
    private Combo cmbEventType;
    private FuzzyDatePickerSearch dpcEventDate;
    private Combo cmbDonationType;
    private DomComboViewer<DomDonationType> vwrDonationType;
    /**
     * Each row carries usedInSearch and yes flags, which fillExp turns into the positive and
     * negative attribute id lists.
     */
    private DomTableViewer<DomAttributeSearch> vwrAttributes;

    /**
     * Create the composite
     *
     * @param parent
     */
    public VPersonSearchAdvanced(Composite parent) {
        super(parent, SWT.NONE);
    }

    public VPersonSearchAdvanced(Composite parent, int style) {
        super(parent, style);
    }



    /**
     * Create contents of the tab and contained controls
     */
    @Override
    protected void initControls() {
        // Two columns: the person group goes into the first and the attribute group into the
        // second, in the order they are created below.
        setLayout(new GridLayout(2, false));

        // Left Group containing logically cohesive fields
        Group grpPerson = new Group(this, SWT.NONE);
        grpPerson.setText(Resources.getString("VPersonSearchAdvanced.grpPerson")); //$NON-NLS-1$
        // Six columns hold three label/field pairs per row, and controls fill the cells in
        // creation order. Row three, for example, is congregation label, combo, the full-member
        // composite spanning two cells, then notes label and field. Moving a creation call
        // therefore shifts every later field.
        grpPerson.setLayout(new GridLayout(6, false));
        GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
        grpPerson.setLayoutData(gdata);
        // The group is packed here so that its size can be read on the next lines; without packing
        // first, the size would not reflect the group's contents.
        grpPerson.pack();

        Group grpAttributes = new Group(this, SWT.NONE);
        grpAttributes.setText(Resources.getString("VPersonSearchAdvanced.grpAttributes")); //$NON-NLS-1$
        grpAttributes.setLayout(new GridLayout(1, false));
        gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        // Taking the height from the packed person group makes the attribute table the same height
        // as the form, instead of sizing it by its rows.
        gdata.heightHint = grpPerson.getSize().y; // the left composite will be larger
        grpAttributes.setLayoutData(gdata);

        // SINGLE with FULL_SELECTION lets the user pick one whole attribute row at a time.
        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
        final Table tblAttributes = new Table(grpAttributes, style);
        tblAttributes.setHeaderVisible(true);
        tblAttributes.setLinesVisible(true);
        gdata = new GridData(GridData.FILL_BOTH);
        tblAttributes.setLayoutData(gdata);

        TableColumn colUsage = new TableColumn(tblAttributes, SWT.CENTER);
        colUsage.setText(Resources.getString("VPersonSearchAdvanced.colUsage")); //$NON-NLS-1$
        colUsage.pack();

        TableColumn colAttributes = new TableColumn(tblAttributes, SWT.LEFT);
        colAttributes.setText(Resources.getString("VPersonSearchAdvanced.colAttributes")); //$NON-NLS-1$
        colAttributes.pack();

        // Column 0 shows only an image and column 1 only the attribute name; any other column
        // index yields empty text and no image.
        DomLabelProvider<DomAttributeSearch> labelProvider = new DomLabelProvider<DomAttributeSearch>() {
            @Override
            public String getColumnText(Object element, int columnIndex) {
                if (element == null) {
                    return "";
                }
                DomAttributeSearch m = (DomAttributeSearch) element;
                switch (columnIndex) {
                    case 0:
                        // Returning null text leaves the usage column to the image from
                        // getColumnImage.
                        return null;
                    case 1:
                        return m.getName();
                    default:
                        return "";
                }
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                if (element == null) {
                    return null;
                }
                DomAttributeSearch m = (DomAttributeSearch) element;
                switch (columnIndex) {
                    case 0:
                        // A used attribute shows a check when it is marked yes and a red X when it
                        // is marked no; an attribute not used in the search shows no image.
                        return m.isUsedInSearch()
                                ? (m.isYes()
                                ? ImageFactory.getImage(ImageFactory.ImageCollection.CHECK)
                                : ImageFactory.getImage(ImageFactory.ImageCollection.REDX))
                                : null;
                    case 1:
                        return null;
                    default:
                        return null;
                }
            }
        };

        vwrAttributes = new DomTableViewer<DomAttributeSearch>(tblAttributes, labelProvider);

        // The cast exposes the JFace TableViewer so that column properties and cell editors can be
        // set. Both arrays pair with the table columns by position: "used_in_search" and the
        // checkbox editor go to column 0, and "name" with no editor goes to column 1.
        TableViewer v = (TableViewer) vwrAttributes.getViewer();
        v.setColumnProperties(new String[]{"used_in_search", "name"});
        v.setCellEditors(new CellEditor[]{new CheckboxCellEditor(tblAttributes), null});

        Label lblSurename = new Label(grpPerson, SWT.NONE);

        lblSurename.setText(Resources.getString("VPersonSearchAdvanced.lblSurename")); //$NON-NLS-1$
        lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtSurename = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblGivenName = new Label(grpPerson, SWT.NONE);
        lblGivenName.setText(Resources.getString("VPersonSearchAdvanced.lblGivenName"));
        lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtGivenName = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblPlace = new Label(grpPerson, SWT.NONE);
        lblPlace.setText(Resources.getString("VPersonSearchAdvanced.lblPlace"));
        lblPlace.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtPlace = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtPlace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblGroup = new Label(grpPerson, SWT.NONE);
        lblGroup.setText(Resources.getString("VPersonSearchAdvanced.lblGroup"));
        lblGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // Group items come later from setGroups; fillExp treats index 0 as no group selected.
        cmbGroup = new Combo(grpPerson, Combo.LIMIT);
        cmbGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        vwrGroup = new DomComboViewer<DomGroup>(cmbGroup);

        Label lblIdNumber = new Label(grpPerson, SWT.NONE);
        lblIdNumber.setText(Resources.getString("VPersonSearchAdvanced.lblIdNumber"));
        lblIdNumber.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtIdNumber = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtIdNumber.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblPostal = new Label(grpPerson, SWT.NONE);
        lblPostal.setText(Resources.getString("VPersonSearchAdvanced.lblPostal"));
        lblPostal.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtPostal = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtPostal.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblCongregation = new Label(grpPerson, SWT.NONE);
        lblCongregation.setText(Resources.getString("VPersonSearchAdvanced.lblCongregation"));
        lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        cmbCongregation = new Combo(grpPerson, Combo.LIMIT);
        cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Registered so that widgetSelected can enable or disable the full-member checkboxes
        // whenever the congregation changes.
        cmbCongregation.addSelectionListener(this);
        vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

        // The composite spans two cells, so the two year checkboxes sit right after the
        // congregation combo and the notes pair still ends the row.
        Composite cmp = new Composite(grpPerson, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        cmp.setLayoutData(gridData);
        cmp.setLayout(new GridLayout(2, true));
        chkFullMemberLastYear = new Button(cmp, SWT.CHECK);
        chkFullMemberLastYear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        chkFullMemberLastYear.setEnabled(false);
        chkFullMemberThisYear = new Button(cmp, SWT.CHECK);
        chkFullMemberThisYear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        chkFullMemberThisYear.setEnabled(false);

        Label lblNotes = new Label(grpPerson, SWT.NONE);
        lblNotes.setText(Resources.getString("VPersonSearchAdvanced.lblNotes"));
        lblNotes.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtNotes = new Text(grpPerson, SWT.BORDER | SWT.SINGLE);
        txtNotes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblBirthday = new Label(grpPerson, SWT.NONE);
        lblBirthday.setText(Resources.getString("VPersonSearchAdvanced.lblBirthday"));
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
        lblBirthday.setLayoutData(data);

        Composite cmpBDayPane = new Composite(grpPerson, SWT.NONE);

        GridLayout bDayLayout = new GridLayout(5, false);
        bDayLayout.marginWidth = 0;
        bDayLayout.marginHeight = 0;
        cmpBDayPane.setLayout(bDayLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        cmpBDayPane.setLayoutData(data);

        // One GridData object is shared by all four birthday text fields, so changing dataB
        // changes the layout of every one of them.
        GridData dataB = new GridData(GridData.FILL_HORIZONTAL);

        dataB.widthHint = 15;
        dataB.grabExcessHorizontalSpace = true;

        // The five-column pane holds, in order, begin day, begin month, a dash, end day and end
        // month, giving a day.month range.
        txtDayOfBirthBegin = new Text(cmpBDayPane, SWT.BORDER | SWT.SINGLE);
        txtDayOfBirthBegin.setLayoutData(dataB);
        txtMonthOfBirthBegin = new Text(cmpBDayPane, SWT.BORDER | SWT.SINGLE);
        txtMonthOfBirthBegin.setLayoutData(dataB);
        Label lblLine2 = new Label(cmpBDayPane, SWT.NONE);
        lblLine2.setText("-");
        txtDayOfBirthEnd = new Text(cmpBDayPane, SWT.BORDER | SWT.SINGLE);
        txtDayOfBirthEnd.setLayoutData(dataB);
        txtMonthOfBirthEnd = new Text(cmpBDayPane, SWT.BORDER | SWT.SINGLE);
        txtMonthOfBirthEnd.setLayoutData(dataB);

        // Two characters are enough for a day (1–31) or a month (1–12); fillExp passes whatever is
        // typed through Util.i.
        txtMonthOfBirthBegin.setTextLimit(2);
        txtMonthOfBirthEnd.setTextLimit(2);
        txtDayOfBirthBegin.setTextLimit(2);
        txtDayOfBirthEnd.setTextLimit(2);

        // Sits between the birthday pair and the death date pair, so the sex label and checkboxes
        // fill the middle of row four.
        createSexComposite(grpPerson);

        Label lblDeathDate = new Label(grpPerson, SWT.NONE);
        lblDeathDate.setText(Resources.getString("VPersonSearchAdvanced.lblDeathDate"));
        lblDeathDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The picker is given its own three-column layout with zero margins so that it lines up
        // with the other range composites in the grid.
        dpcDeathDate = new FuzzyDatePickerSearch(grpPerson, SWT.BORDER);

        GridLayout deathLayout = new GridLayout(3, false);
        deathLayout.marginWidth = 0;
        deathLayout.marginHeight = 0;
        GridData deathDateData = new GridData(GridData.FILL_HORIZONTAL);
        deathDateData.grabExcessHorizontalSpace = true;
        dpcDeathDate.setLayout(deathLayout);
        dpcDeathDate.setLayoutData(deathDateData);

        Label lblDonation = new Label(grpPerson, SWT.NONE);
        lblDonation.setText(Resources.getString("VPersonSearchAdvanced.lblDonation"));
        lblDonation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // Composite for the donation amount range: from field, dash, to field, in three columns.
        Composite donation = new Composite(grpPerson, SWT.NONE);
        GridLayout donLayout2 = new GridLayout(3, false);
        donLayout2.marginWidth = 0;
        donLayout2.marginHeight = 0;
        donation.setLayout(donLayout2);
        donation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData donData = new GridData(GridData.FILL_HORIZONTAL);

        donData.grabExcessHorizontalSpace = true;
        donData.widthHint = 5;
        txtDonationFrom = new Text(donation, SWT.BORDER | SWT.SINGLE);
        // Twelve characters cap the typed amount; fillExp converts it with Util.strToFloat.
        txtDonationFrom.setTextLimit(12);
        txtDonationFrom.setLayoutData(donData);
        Label lblLine3 = new Label(donation, SWT.NONE);
        lblLine3.setText("-");
        txtDonationTo = new Text(donation, SWT.BORDER | SWT.SINGLE);
        txtDonationTo.setTextLimit(12);
        txtDonationTo.setLayoutData(donData);

        Label lblDonationDate = new Label(grpPerson, SWT.NONE);
        lblDonationDate.setText(Resources.getString("VPersonSearchAdvanced.lblDonationDate"));
        lblDonationDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The donation date picker gets a default value at the end of initControls, unlike the
        // death date and event date pickers.
        dpcDonationDate = new FuzzyDatePickerSearch(grpPerson, SWT.BORDER);
        GridLayout donLayout = new GridLayout(3, false);
        donLayout.marginWidth = 0;
        donLayout.marginHeight = 0;
        dpcDonationDate.setLayout(donLayout);
        GridData donDateData = new GridData(GridData.FILL_HORIZONTAL);
        donDateData.grabExcessVerticalSpace = false;
        dpcDonationDate.setLayoutData(donDateData);

        Label lblAge = new Label(grpPerson, SWT.NONE);
        lblAge.setText(Resources.getString("VPersonSearchAdvanced.lblAge"));
        lblAge.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // Age range composite laid out like the donation range: begin field, dash, end field.
        Composite age = new Composite(grpPerson, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        age.setLayout(layout);
        age.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData ageData = new GridData(GridData.FILL_HORIZONTAL);

        ageData.widthHint = 5;
        ageData.grabExcessHorizontalSpace = true;
        txtAgeBegin = new Text(age, SWT.BORDER | SWT.SINGLE);
        txtAgeBegin.setLayoutData(ageData);
        Label lblLine1 = new Label(age, SWT.NONE);
        lblLine1.setText("-");
        txtAgeEnd = new Text(age, SWT.BORDER | SWT.SINGLE);
        txtAgeEnd.setLayoutData(ageData);

        // Donation type label and combo start row six, ahead of the event type and event date
        // pairs.
        createDonationTypeFields(grpPerson);

        Label lblEventType = new Label(grpPerson, SWT.NONE);
        lblEventType.setText(Resources.getString("VPersonSearchAdvanced.lblEventType"));
        lblEventType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // Items come from setEventTypes, which puts a blank entry first; the selected index itself
        // is stored as the event type.
        cmbEventType = new Combo(grpPerson, Combo.LIMIT);
        cmbEventType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbEventType.addSelectionListener(this);

        Label lblEventDate = new Label(grpPerson, SWT.NONE);
        lblEventDate.setText(Resources.getString("VPersonSearchAdvanced.lblEventDate"));
        lblEventDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        dpcEventDate = new FuzzyDatePickerSearch(grpPerson, SWT.BORDER);
        GridLayout eventLayout = new GridLayout(3, false);
        eventLayout.marginWidth = 0;
        eventLayout.marginHeight = 0;
        GridData eventDateData = new GridData(GridData.FILL_HORIZONTAL);
        eventDateData.grabExcessHorizontalSpace = true;
        dpcEventDate.setLayout(eventLayout);
        dpcEventDate.setLayoutData(eventDateData);

        // donation date picker defaults to the start of the current year
        Calendar defaultDate = Calendar.getInstance();
        // The calendar is moved to 1 January and keeps the current year and time of day; a run on
        // any day of a year gives 1 January of that same year.
        defaultDate.setTime(new Date());
        defaultDate.set(Calendar.MONTH, Calendar.JANUARY);
        defaultDate.set(Calendar.DAY_OF_MONTH, 1);

        // FillDtpc is created only for its effect on dpcDonationDate; the instance is not kept.
        new FillDtpc(dpcDonationDate, defaultDate.getTime());
        // Must come after the full-member checkboxes exist, because it sets their year labels.
        updateControls();
    }

    /**
     * Adds the sex label to the parent grid and both checkboxes inside a zero-margin composite,
     * each reported to widgetSelected so that ticking one clears the other.
     */
    private void createSexComposite(Group parent) {
        Label lblSex = new Label(parent, SWT.NONE);
        lblSex.setText(Resources.getString("VPersonSearchAdvanced.lblSex"));
        lblSex.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));

        Composite sexComposite = new Composite(parent, SWT.NONE);

        GridLayout sexLayout = new GridLayout(3, false);
        sexLayout.marginWidth = 0;
        sexLayout.marginHeight = 0;
        sexComposite.setLayout(sexLayout);
        sexComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        chkSexMale = new Button(sexComposite, SWT.CHECK);
        chkSexMale.setText(Resources.getString("VPersonSearchAdvanced.chkSexMale")); //$NON-NLS-1$
        chkSexMale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        chkSexMale.addSelectionListener(this);
        chkSexFemale = new Button(sexComposite, SWT.CHECK);
        chkSexFemale.setText(Resources.getString("VPersonSearchAdvanced.chkSexFemale")); //$NON-NLS-1$
        chkSexFemale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        chkSexFemale.addSelectionListener(this);
    }

    /**
     * Adds the donation type label and combo as two cells of the parent grid and wraps the combo
     * in a viewer that setDonationTypes fills.
     */
    private void createDonationTypeFields(Group parent) {
        Label lblDonationType = new Label(parent, SWT.NONE);
        lblDonationType.setText(Resources.getString("VPersonSearchAdvanced.lblDonationType")); //$NON-NLS-1$
        lblDonationType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));

        cmbDonationType = new Combo(parent, Combo.LIMIT);
        cmbDonationType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbDonationType.addSelectionListener(this);
        vwrDonationType = new DomComboViewer<DomDonationType>(cmbDonationType);
    }

    @Override
    public void fillExp(PersonExpression e) {
        if (e == null) {
            return;
        }
        e.lastName.setValue(Util.c(txtSurename.getText()));
        e.firstName.setValue(Util.c(txtGivenName.getText()));
        e.code.setValue(Util.c(txtIdNumber.getText()));
        DomCongregation d = vwrCongregation.getSelectedObject();
        // With the first congregation entry selected, the criterion is null even if the viewer
        // returns an object for that entry.
        e.congregation.setValue(d != null && cmbCongregation.getSelectionIndex() > 0 ? d.getId() : null);
        e.fullMemberLastYear.setValue(chkFullMemberLastYear.getSelection());
        e.fullMemberThisYear.setValue(chkFullMemberThisYear.getSelection());
        e.ageFrom.setValue(Util.i(txtAgeBegin.getText()));
        e.ageTo.setValue(Util.i(txtAgeEnd.getText()));
        e.dayOfBirthFrom.setValue(Util.i(txtDayOfBirthBegin.getText()));
        e.dayOfBirthTo.setValue(Util.i(txtDayOfBirthEnd.getText()));
        e.monthOfBirthFrom.setValue(Util.i(txtMonthOfBirthBegin.getText()));
        e.monthOfBirthTo.setValue(Util.i(txtMonthOfBirthEnd.getText()));
        e.city.setValue(Util.c(txtPlace.getText()));
        e.postcode.setValue(Util.c(txtPostal.getText()));
        e.comment.setValue(Util.c(txtNotes.getText()));
        DomGroup g = vwrGroup.getSelectedObject();
        e.group.setValue(g != null && cmbGroup.getSelectionIndex() > 0 ? g.getId() : null);
        e.donationFrom.setValue(Util.strToFloat(txtDonationFrom.getText()));
        e.donationTo.setValue(Util.strToFloat(txtDonationTo.getText()));
        // The lower and upper donation date bounds both come from the one picker, as its plain
        // date and its fuzzy date.
        e.donationDateFrom.setValue(dpcDonationDate.getSqlDate());
        e.donationDateTo.setValue(dpcDonationDate.getSqlFuzzyDate());
        DomDonationType donationType = vwrDonationType.getSelectedObject();
        e.donationType.setValue(donationType != null && cmbDonationType.getSelectionIndex() > 0 ? donationType.getId() : null);
        e.deathDateFrom.setValue(dpcDeathDate.getSqlDate());
        e.deathDateTo.setValue(dpcDeathDate.getSqlFuzzyDate());
        // Index 0 (the blank entry from setEventTypes) and -1 (no selection) both give null; index
        // 3 stores 3. loadExp selects that same index, so the event type list must keep its order
        // between saving and loading.
        e.eventType.setValue(cmbEventType.getSelectionIndex() <= 0 ? null : cmbEventType.getSelectionIndex());
        e.eventDateFrom.setValue(dpcEventDate.getSqlDate());
        e.eventDateTo.setValue(dpcEventDate.getSqlFuzzyDate());

        // Male is stored as 0 and female as 1; if both were somehow ticked, male wins; neither
        // ticked stores null.
        if (chkSexMale.getSelection()) {
            e.sex.setValue(0);

        } else if (chkSexFemale.getSelection()) {
            e.sex.setValue(1);
        } else {
            e.sex.setValue(null);
        }

        // Builds ";"-terminated id lists from the table's current rows. For example, attribute 4
        // yes, 7 no, 9 yes and 2 unused give positive "4;9;" and negative "7;".
        List<DomAttributeSearch> modified = vwrAttributes.getSource();
        StringBuilder positiveAttr = new StringBuilder();
        StringBuilder negativeAttr = new StringBuilder();
        for (DomAttributeSearch element : modified) {
            if (element.isUsedInSearch()) {
                if (element.isYes()) {
                    positiveAttr.append(element.getId()).append(";"); //$NON-NLS-1$
                }
            }
            if (element.isUsedInSearch()) {
                if (!element.isYes()) {
                    negativeAttr.append(element.getId()).append(";"); //$NON-NLS-1$
                }
            }
        }
        e.positiveAttributes.setValue(Util.c(positiveAttr.toString()));
        e.negativeAttributes.setValue(Util.c(negativeAttr.toString()));

    }

    @Override
    public void loadExp(PersonExpression e) {
        if (e == null) {
            return;
        }
        txtSurename.setText(Util.d(e.lastName.getValue()));
        txtGivenName.setText(Util.d(e.firstName.getValue()));
        txtIdNumber.setText(Util.d(e.code.getValue()));
        // The viewer is given the congregation id; the full-member checkboxes are then set or
        // cleared depending on whether an id is present.
        vwrCongregation.setSelectedObject((Integer) e.congregation.getValue());
        if (e.congregation.getValue() == null) {
            chkFullMemberLastYear.setSelection(false);
            chkFullMemberThisYear.setSelection(false);
        } else {
            if (e.fullMemberLastYear.getValue() == null) {
                chkFullMemberLastYear.setSelection(false);
            } else {
                chkFullMemberLastYear.setSelection((Boolean) e.fullMemberLastYear.getValue());
            }
            if (e.fullMemberThisYear.getValue() == null) {
                chkFullMemberThisYear.setSelection(false);
            } else {
                chkFullMemberThisYear.setSelection((Boolean) e.fullMemberThisYear.getValue());
            }
        }
        // Numbers are shown through Util.dInt and amounts through Util.floatToStr.
        txtAgeBegin.setText(Util.dInt(e.ageFrom.getValue()));
        txtAgeEnd.setText(Util.dInt(e.ageTo.getValue()));
        txtDayOfBirthBegin.setText(Util.dInt(e.dayOfBirthFrom.getValue()));
        txtMonthOfBirthBegin.setText(Util.dInt(e.monthOfBirthFrom.getValue()));
        txtDayOfBirthEnd.setText(Util.dInt(e.dayOfBirthTo.getValue()));
        txtMonthOfBirthEnd.setText(Util.dInt(e.monthOfBirthTo.getValue()));
        txtPlace.setText(Util.d(e.city.getValue()));
        txtPostal.setText(Util.d(e.postcode.getValue()));
        txtNotes.setText(Util.d(e.comment.getValue()));
        txtDonationFrom.setText(Util.floatToStr((Float) e.donationFrom.getValue()));
        txtDonationTo.setText(Util.floatToStr((Float) e.donationTo.getValue()));
        // Each picker gets its lower bound as the date and its upper bound as the fuzzy date,
        // mirroring fillExp.
        dpcDonationDate.setDate((Date) e.donationDateFrom.getValue());
        dpcDonationDate.setFuzzyDate((Date) e.donationDateTo.getValue());
        vwrDonationType.setSelectedObject((Integer) e.donationType.getValue());
        dpcDeathDate.setDate((Date) e.deathDateFrom.getValue());
        dpcDeathDate.setFuzzyDate((Date) e.deathDateTo.getValue());
        // The stored event type is used directly as the combo index; select(-1) clears the
        // selection when none is stored.
        if (e.eventType.getValue() != null) {
            cmbEventType.select((Integer) e.eventType.getValue());
        } else {
            cmbEventType.select(-1);
        }
        dpcEventDate.setDate((Date) e.eventDateFrom.getValue());
        dpcEventDate.setFuzzyDate((Date) e.eventDateTo.getValue());

        // Only 0 and 1 are recognised as a sex; any other value, like null, leaves both checkboxes
        // unticked.
        if (e.sex.getValue() != null && ((((Integer) e.sex.getValue()).intValue() == 0)
                || (((Integer) e.sex.getValue()).intValue() == 1))) {

            if (((Integer) e.sex.getValue()).intValue() == 0) {
                chkSexMale.setSelection(true);
                chkSexFemale.setSelection(false);
            } else if (((Integer) e.sex.getValue()).intValue() == 1) {
                chkSexFemale.setSelection(true);
                chkSexMale.setSelection(false);
            }
        } else {
            chkSexMale.setSelection(false);
            chkSexFemale.setSelection(false);
        }

        // This only disables the full-member checkboxes when the congregation is missing or is the
        // first entry; it never enables them, so after loading a congregation they keep whatever
        // enabled state they had.
        if (vwrCongregation.getSelectedObject() == null
                || cmbCongregation.getSelectionIndex() <= 0) {
            chkFullMemberLastYear.setEnabled(false);
            chkFullMemberThisYear.setEnabled(false);
        }

        vwrGroup.setSelectedObject((Integer) e.group.getValue());

        // If the service call fails, the list stays empty, and the table is cleared after loading.
        List<DomAttributeSearch> atrList = new ArrayList<DomAttributeSearch>();
        ServiceResult<List<DomAttributeSearch>> atrResult = personReferenceDataService.listAttributesForSearch();
        if (atrResult.isSuccess()) {
            atrList = atrResult.getValue();
        }

        // Negative ids are applied before positive ones, so an id found in both lists ends up as
        // yes. Ids with no matching attribute are ignored, and a token that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String attributes = e.negativeAttributes.getValue();
        if (attributes != null) {
            StringTokenizer st = new StringTokenizer(attributes, ";"); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                int i = Integer.parseInt(st.nextToken());
                for (DomAttributeSearch attribute : atrList) {
                    if (attribute.getId() == i) {
                        attribute.setUsedInSearch(true);
                        attribute.setYes(false);
                    }

                }
            }
        }

        attributes = e.positiveAttributes.getValue();
        if (attributes != null) {
            StringTokenizer st = new StringTokenizer(attributes, ";"); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                int i = Integer.parseInt(st.nextToken());
                for (DomAttributeSearch attribute : atrList) {
                    if (attribute.getId() == i) {
                        attribute.setUsedInSearch(true);
                        attribute.setYes(true);
                    }
                }
            }
        }

        // The freshly fetched list replaces the table rows, and refresh redraws them with the new
        // flags.
        vwrAttributes.setSource(atrList);
        vwrAttributes.getViewer().refresh();
    }

    @Override
    public PersonExpression createExp() {
        // Gives a new expression with no criteria set, which fillExp then fills.
        return new PersonExpression();
    }

    /**
     * Replaces the group combo's items; fillExp treats the first one as no group selected.
     */
    public void setGroups(List<DomGroup> groups) {
        vwrGroup.setSource(groups);
    }

    /**
     * The caller's list is changed in place: a blank entry is inserted at index 0. Calling this
     * twice with the same list adds two blanks and shifts every stored event type index.
     */
    public void setEventTypes(List<String> eventTypes) {
        eventTypes.add(0, "");
        String[] a = new String[eventTypes.size()];
        eventTypes.toArray(a);
        cmbEventType.setItems(a);
    }

    /**
     * Replaces the attribute table rows; their usedInSearch and yes flags are what fillExp reads.
     */
    public void setAttributes(List<DomAttributeSearch> attributes) {
        vwrAttributes.setSource(attributes);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (cmbCongregation == e.getSource()) {
            boolean fullMemberEnabled = vwrCongregation.getSelectedObject() != null && cmbCongregation.getSelectionIndex() > 0;
            chkFullMemberLastYear.setEnabled(fullMemberEnabled);
            chkFullMemberThisYear.setEnabled(fullMemberEnabled);
        } else if (chkSexMale == e.getSource()) {
            chkSexFemale.setSelection(false);
        } else if (chkSexFemale == e.getSource()) {
            chkSexMale.setSelection(false);
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    @Override
    public SearchMode getMode() {
        // Marks this panel as the person search.
        return SearchMode.PERSON;
    }

    @Override
    public void updateControls() {
        Date date = dateProvider != null ? dateProvider.getDate() : null;
        date = date != null ? date : Calendar.getInstance().getTime();

        chkFullMemberLastYear.setText((DateUtils.getYear(date) - 1) + " "
                + Resources.getString("VPersonSearchAdvanced.chkFullMember"));
        chkFullMemberThisYear.setText(DateUtils.getYear(date) + " "
                + Resources.getString("VPersonSearchAdvanced.chkFullMember"));
    }

    @Override
    protected void fillStandardList() {

    }

    /**
     * Package-private setter that replaces the donation type combo's items; fillExp treats index 0
     * as no type selected.
     */
    void setDonationTypes(List<DomDonationType> donationTypes) {
        vwrDonationType.setSource(donationTypes);

    }

}
