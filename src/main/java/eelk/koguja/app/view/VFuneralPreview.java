/*
 * A read-only funeral preview built on VEventPreview, adding a pane that shows the deceased's
 * surname, given name, birth and death dates and congregation. load reads the funeral through
 * FuneralPreviewService via the base class, then fetches the congregation name. refresh writes the
 * current values into the fields and sets them as the base text of DiffText wrappers. loadHistory
 * then puts a chosen history entry's name and birth date into the same fields, so the DiffTexts
 * can show how they differ from the current record.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomFuneralHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.FuneralPreviewService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VFuneralPreview extends VEventPreview<DomFuneral, DomFuneralHistory> {

    private static final Logger logger = LogManager.getLogger(VFuneralPreview.class);
    /**
     * Both services are static, so all preview instances share them.
     */
    private static final PersonReadService personReadService = new PersonReadService();
    private static final FuneralPreviewService funeralPreviewService = new FuneralPreviewService();
    /**
     * Set in load and shown by refresh. When the lookup fails it keeps its previous value, which
     * starts as null.
     */
    private String personCongregation;
    private Text txtSurename;
    private Text txtGivenName;
    private Text txtDateOfBirth;
    private Text txtCongregation;
    private Text txtDateOfDeath;
    private DiffText diffLastName;
    private DiffText diffFirstName;
    private DiffText diffDateOfBirth;

    /**
     * Create the composite.
     */
    public VFuneralPreview(Composite parent) {
        super(parent, SWT.NONE);
    }

    public VFuneralPreview(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected int getEventType() {
        // Matches the event type 2 that VFuneralEdit gives to its event control.
        return 2;
    }

    @Override
    protected Composite getSpecificPane(Composite parent, int style) {
        Composite specificPane = new Composite(parent, style);
        specificPane.setLayout(new FillLayout());

        Group grpIndividual = new Group(specificPane, SWT.NONE);
        grpIndividual.setText(Resources.getString("VFuneralPreview.grpIndividual")); //$NON-NLS-1$
        grpIndividual.setLayout(new GridLayout(2, false));

        Label lblSurename = new Label(grpIndividual, SWT.NONE);
        lblSurename.setText(Resources.getString("VFuneralPreview.lblSurename")); //$NON-NLS-1$
        lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // Every field in this pane is read-only. Values come only from refresh and loadHistory.
        txtSurename = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
        txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtSurename.setEditable(false);

        Label lblGivenName = new Label(grpIndividual, SWT.NONE);
        lblGivenName.setText(Resources.getString("VFuneralPreview.lblGivenName")); //$NON-NLS-1$
        lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtGivenName = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
        txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGivenName.setEditable(false);

        Label lblDateOfBirth = new Label(grpIndividual, SWT.NONE);
        lblDateOfBirth.setText(Resources.getString("VFuneralPreview.lblDateOfBirth")); //$NON-NLS-1$
        lblDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtDateOfBirth = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
        txtDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtDateOfBirth.setEditable(false);

        Label lblDateOfDeath = new Label(grpIndividual, SWT.NONE);
        lblDateOfDeath.setText(Resources.getString("VFuneralPreview.lblDateOfDeath")); //$NON-NLS-1$
        lblDateOfDeath.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtDateOfDeath = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
        txtDateOfDeath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtDateOfDeath.setEditable(false);

        Label lblCongregation = new Label(grpIndividual, SWT.NONE);
        lblCongregation.setText(Resources.getString("VFuneralPreview.lblCongregation")); //$NON-NLS-1$
        lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtCongregation = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
        txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtCongregation.setEditable(false);

        return specificPane;
    }

    @Override
    protected void initControls() {
        // init generic event controls
        super.initControls();

        // Each DiffText wraps a text field created in getSpecificPane, so those fields must exist
        // when this runs. Death date and congregation get no wrapper.
        diffLastName = new DiffText(txtSurename);
        diffFirstName = new DiffText(txtGivenName);
        diffDateOfBirth = new DiffText(txtDateOfBirth);
    }

    @Override
    public void loadHistory() {
        // With no history entry selected, the fields keep the current record's values.
        if (historyID == null)
            return;
        super.loadHistory(); // will set historicalObject

        // Only surname, given name and birth date are replaced by historical values. Date of death
        // and congregation keep the current record's values.
        String newLastName = Util.d(historicalObject.getPersonLastName());
        String newFirstName = Util.d(historicalObject.getPersonFirstName());
        String newDateOfBirth = Util.dateToStr(historicalObject.getPersonBirthDate());

        txtSurename.setText(newLastName);
        txtGivenName.setText(newFirstName);
        txtDateOfBirth.setText(newDateOfBirth);
    }

    @Override
    protected void setSelectedObject(Integer objectId) throws SQLException, ObjectNotFound {
        ServiceResult<DomFuneral> funeralResult = funeralPreviewService.loadFuneral(objectId);
        if (funeralResult.isFailure()) {
            throw new SQLException(funeralResult.getError().getMessage(), funeralResult.getError().getCause());
        }
        selectedObject = funeralResult.getValue();
    }

    @Override
    protected List<DomFuneralHistory> getHistoryList() throws SQLException, ObjectNotFound {
        ServiceResult<List<DomFuneralHistory>> historyResult = funeralPreviewService.loadHistory(getObjectID());
        if (historyResult.isFailure()) {
            throw new SQLException(historyResult.getError().getMessage(), historyResult.getError().getCause());
        }
        List<DomFuneralHistory> list = historyResult.getValue();
        // The current record is wrapped as a history entry and put at index 0, so the list begins
        // with the present state followed by the stored history. The service's returned list is
        // changed in place.
        list.add(0, new DomFuneralHistory(selectedObject));
        return list;
    }

    @Override
    public void refresh() {
        super.refresh();

        DomFuneral funeral = selectedObject;
        setTitle(Util.d(funeral.getPersonLastName()));
        txtSurename.setText(Util.d(funeral.getPersonLastName()));
        txtGivenName.setText(Util.d(funeral.getPersonFirstName()));
        txtCongregation.setText(Util.d(personCongregation));
        txtDateOfBirth.setText(Util.dateToStr(funeral.getPersonBirthDate()));
        txtDateOfDeath.setText(Util.dateToStr(funeral.getDeathDate()));

        // diff chekers sync
        diffLastName.setBaseText(funeral.getPersonLastName());
        diffFirstName.setBaseText(funeral.getPersonFirstName());
        diffDateOfBirth.setBaseText(Util.dateToStr(funeral.getPersonBirthDate()));
    }

    @Override
    public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
        super.load(p); // will set selectedObject
        // Without a loaded funeral there is no person to look up a congregation for.
        if (selectedObject == null)
            return;

        ServiceResult<String> congregationResult = personReadService.getCongregationName(selectedObject.getPersonId());
        // A failed congregation lookup is shown to the user and logged instead of thrown, so the
        // preview still opens, with personCongregation left unchanged.
        if (congregationResult.isFailure()) {
            ServiceErrorPresenter.show(congregationResult.getError(), logger,
                    "Load", "ObjectNotFound");
            return;
        }
        personCongregation = congregationResult.getValue();
    }
}
