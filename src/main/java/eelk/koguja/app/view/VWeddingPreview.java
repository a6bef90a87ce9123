/*
 * Shows one wedding record read-only, with a side-by-side bride and groom pane of text fields.
 * Once the superclass has loaded the record, load looks up each party's congregation name and
 * caches it, and refresh copies the current record and those cached names into the fields. Refresh
 * also sets the base text of the DiffText wrappers around the name and birth-date fields. Picking
 * a history entry makes loadHistory overwrite the same six fields with that entry's values.
 * getHistoryList puts an entry built from the current record in front of the stored history, so
 * the current state is selectable alongside past ones.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.DomWeddingHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingPreviewService;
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

/**
 * Ehteenne eelvaade
 */
public class VWeddingPreview extends VEventPreview<DomWedding, DomWeddingHistory> {
    private static final Logger logger = LogManager.getLogger(VWeddingPreview.class);
    /**
     * Both services are static, so every preview instance shares the same two service objects.
     */
    private static final PersonReadService personReadService = new PersonReadService();
    private static final WeddingPreviewService weddingPreviewService = new WeddingPreviewService();
    /**
     * Cached by load and read only by refresh; if either lookup in load fails, both keep whatever
     * values they held before, since load returns before assigning either one.
     */
    private String brideCongregation;
    private String groomCongregation;

    private Text txtBrideSurename;
    private Text txtBrideGivenName;
    private Text txtBrideDateOfBirth;
    private Text txtBrideCongregation;

    private Text txtGroomSurename;
    private Text txtGroomGivenName;
    private Text txtGroomDateOfBirth;
    private Text txtGroomCongregation;

    /**
     * These exist only after initControls has run, and only names and birth dates get one; the
     * congregation fields have no DiffText wrapper.
     */
    private DiffText diffBrideLastName;
    private DiffText diffBrideFirstName;
    private DiffText diffBrideDateOfBirth;
    private DiffText diffGroomLastName;
    private DiffText diffGroomFirstName;
    private DiffText diffGroomDateOfBirth;

    public VWeddingPreview(Composite parent) {
        super(parent, SWT.NONE);
    }

    public VWeddingPreview(Composite parent, int style) {
        super(parent, style);
    }


    @Override
    protected Composite getSpecificPane(Composite parent, int style) {
        Composite specificPane = new Composite(parent, style);

        FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
        fillLayout.spacing = 5;
        specificPane.setLayout(fillLayout);

        Group grpBride = new Group(specificPane, SWT.NONE);
        grpBride.setText(Resources.getString("VWeddingPreview.grpBride"));
        grpBride.setLayout(new GridLayout(2, false));

        Group grpGroom = new Group(specificPane, SWT.NONE);
        grpGroom.setText(Resources.getString("VWeddingPreview.grpGroom"));
        grpGroom.setLayout(new GridLayout(2, false));

        Label lblBrideSurename = new Label(grpBride, SWT.NONE);
        lblBrideSurename.setText(Resources.getString("VWeddingPreview.lblSurename"));
        lblBrideSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtBrideSurename = new Text(grpBride,  SWT.SINGLE  | SWT.BORDER);
        txtBrideSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every field in this pane is set non-editable because the view only displays stored data.
        txtBrideSurename.setEditable(false);

        // Given name
        Label lblBrideGivenName = new Label(grpBride, SWT.NONE);
        lblBrideGivenName.setText(Resources.getString("VWeddingPreview.lblGivenName"));
        lblBrideGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtBrideGivenName = new Text(grpBride,  SWT.SINGLE  | SWT.BORDER);
        txtBrideGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtBrideGivenName.setEditable(false);

        // Birthdate
        Label lblBrideDateOfBirth = new Label(grpBride, SWT.NONE);
        lblBrideDateOfBirth.setText(Resources.getString("VWeddingPreview.lblDateOfBirth"));
        lblBrideDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtBrideDateOfBirth = new Text(grpBride,  SWT.SINGLE  | SWT.BORDER);
        txtBrideDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtBrideDateOfBirth.setEditable(false);

        // Congregation
        Label lblBrideCongregation = new Label(grpBride, SWT.NONE);
        lblBrideCongregation.setText(Resources.getString("VWeddingPreview.lblCongregation"));
        lblBrideCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtBrideCongregation = new Text(grpBride, SWT.SINGLE | SWT.BORDER);
        txtBrideCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtBrideCongregation.setEditable(false);

        Label lblGroomSurename = new Label(grpGroom, SWT.NONE);
        lblGroomSurename.setText(Resources.getString("VWeddingPreview.lblSurename"));
        lblGroomSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtGroomSurename = new Text(grpGroom,  SWT.SINGLE  | SWT.BORDER);
        txtGroomSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGroomSurename.setEditable(false);

        Label lblGroomGivenName = new Label(grpGroom, SWT.NONE);
        lblGroomGivenName.setText(Resources.getString("VWeddingPreview.lblGivenName"));
        lblGroomGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtGroomGivenName = new Text(grpGroom,  SWT.SINGLE  | SWT.BORDER);
        txtGroomGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGroomGivenName.setEditable(false);

        // Birthdate
        Label lblGroomDateOfBirth = new Label(grpGroom, SWT.NONE);
        lblGroomDateOfBirth.setText(Resources.getString("VWeddingPreview.lblDateOfBirth"));
        lblGroomDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtGroomDateOfBirth = new Text(grpGroom,  SWT.SINGLE  | SWT.BORDER);
        txtGroomDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGroomDateOfBirth.setEditable(false);

        // Congregation
        Label lblGroomCongregation = new Label(grpGroom, SWT.NONE);
        lblGroomCongregation.setText(Resources.getString("VWeddingPreview.lblCongregation"));
        lblGroomCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        txtGroomCongregation = new Text(grpGroom, SWT.SINGLE | SWT.BORDER);
        txtGroomCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtGroomCongregation.setEditable(false);

        return specificPane;
    }

    @Override
    protected void initControls() {
        super.initControls();

        diffBrideLastName = new DiffText(txtBrideSurename);
        diffBrideFirstName = new DiffText(txtBrideGivenName);
        diffBrideDateOfBirth = new DiffText(txtBrideDateOfBirth);
        diffGroomLastName = new DiffText(txtGroomSurename);
        diffGroomFirstName = new DiffText(txtGroomGivenName);
        diffGroomDateOfBirth = new DiffText(txtGroomDateOfBirth);
    }

    @Override
    protected void setSelectedObject(Integer objectId) throws SQLException, ObjectNotFound {
      ServiceResult<DomWedding> weddingResult = weddingPreviewService.loadWedding(objectId);
      if (weddingResult.isFailure()) {
          throw new SQLException(weddingResult.getError().getMessage(), weddingResult.getError().getCause());
      }
      selectedObject = weddingResult.getValue();
    }

    @Override
    protected List<DomWeddingHistory> getHistoryList() throws SQLException, ObjectNotFound {
        ServiceResult<List<DomWeddingHistory>> historyResult = weddingPreviewService.loadHistory(getObjectID());
        if (historyResult.isFailure()) {
            throw new SQLException(historyResult.getError().getMessage(), historyResult.getError().getCause());
        }
        // List of history items for selected wedding
        List<DomWeddingHistory> list = historyResult.getValue();

        // adding current selected items as first item in list
        list.add(0, new DomWeddingHistory(selectedObject));
        return list;
    }

    @Override
    public void loadHistory() {
        // With no history entry chosen there is nothing to show, and the fields keep the values
        // refresh put there.
        if (historyID == null)
            return;

        super.loadHistory();

        // Reads historicalObject after the superclass has handled historyID. Names go through
        // Util.d and dates through Util.dateToStr, which are the same conversions refresh uses for
        // the displayed text. The congregation fields are not touched here.
        String newBLastName = Util.d(historicalObject.getBrideLastName());
        String newBFirstName = Util.d(historicalObject.getBrideFirstName());
        String newBDateOfBirth = Util.dateToStr(historicalObject.getBrideBirthdate());

        String newGLastName = Util.d(historicalObject.getGroomLastName());
        String newGFirstName = Util.d(historicalObject.getGroomFirstName());
        String newGDateOfBirth = Util.dateToStr(historicalObject.getGroomBirthdate());

        txtBrideSurename.setText(newBLastName);
        txtBrideGivenName.setText(newBFirstName);
        txtBrideDateOfBirth.setText(newBDateOfBirth);

        txtGroomSurename.setText(newGLastName);
        txtGroomGivenName.setText(newGFirstName);
        txtGroomDateOfBirth.setText(newGDateOfBirth);

    }

    @Override
    public void refresh() {
        // Needs selectedObject to be non-null. The title joins the two last names, so bride "Tamm"
        // and groom "Kask" give "Tamm - Kask".
        super.refresh();
        DomWedding wedding = selectedObject;

        String brideLastName = Util.d(wedding.getBrideLastName());
        String groomLastName = Util.d(wedding.getGroomLastName());

        setTitle(brideLastName + " - " + groomLastName);

        txtBrideSurename.setText(Util.d(wedding.getBrideLastName()));
        txtBrideGivenName.setText(Util.d(wedding.getBrideFirstName()));
        // Congregations come from the fields cached by load rather than from the wedding object,
        // so they reflect the last successful lookup.
        txtBrideCongregation.setText(Util.d(brideCongregation));
        txtBrideDateOfBirth.setText(Util.dateToStr(wedding.getBrideBirthdate()));

        txtGroomSurename.setText(Util.d(wedding.getGroomLastName()));
        txtGroomGivenName.setText(Util.d(wedding.getGroomFirstName()));
        txtGroomCongregation.setText(Util.d(groomCongregation));
        txtGroomDateOfBirth.setText(Util.dateToStr(wedding.getGroomBirthdate()));

        // Name base texts are passed as the raw getter values, not through Util.d. Date base texts
        // use dateToStr, matching the string loadHistory puts into the date fields.
        diffBrideLastName.setBaseText(wedding.getBrideLastName());
        diffBrideFirstName.setBaseText(wedding.getBrideFirstName());
        diffBrideDateOfBirth.setBaseText(Util.dateToStr(wedding.getBrideBirthdate()));

        diffGroomLastName.setBaseText(wedding.getGroomLastName());
        diffGroomFirstName.setBaseText(wedding.getGroomFirstName());
        diffGroomDateOfBirth.setBaseText(Util.dateToStr(wedding.getGroomBirthdate()));
    }

    @Override
    public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
        // The superclass runs first; if it leaves selectedObject null, no congregation lookup is
        // done.
        super.load(p);
        
        if (selectedObject == null)
            return;

        ServiceResult<String> brideCongregationResult = personReadService.getCongregationName(selectedObject.getBrideId());
        if (brideCongregationResult.isFailure()) {
            // The error is shown through ServiceErrorPresenter with the "Load" and
            // "ObjectNotFound" keys. Returning here skips the groom lookup and leaves both cached
            // names unchanged.
            ServiceErrorPresenter.show(brideCongregationResult.getError(), logger, "Load", "ObjectNotFound");
            return;
        }

        ServiceResult<String> groomCongregationResult = personReadService.getCongregationName(selectedObject.getGroomId());
        if (groomCongregationResult.isFailure()) {
            ServiceErrorPresenter.show(groomCongregationResult.getError(), logger, "Load", "ObjectNotFound");
            return;
        } 
        
        // Both names are assigned only after both lookups succeed, so the bride and groom values
        // are always updated together.
        brideCongregation = brideCongregationResult.getValue();
        groomCongregation = groomCongregationResult.getValue();
    }

    @Override
    protected int getEventType() {
        // Returns 3, the same event type value that VWeddingSearchAdvanced.getEventType returns.
        return 3;
    }
}
