/*
 * Provides the wedding-specific part of the advanced search form: bride and groom groups, each
 * with first-name, surname and birth-date fields. fillExp lets the superclass fill its part of a
 * WeddingExpression and then copies these six fields into it, and loadExp does the reverse.
 * fillStandardList adds four predefined expressions that differ only in state. createExp, getMode
 * and getEventType tie the form to weddings.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Search criteria form for weddings, working on WeddingExpression objects.
 */
public class VWeddingSearchAdvanced extends VEventSearchAdvanced<WeddingExpression> {
    /**
     * These fields hold plain text only; names are passed through Util.c and dates are parsed in
     * fillExp.
     */
    private Text txtBrideName;
    private Text txtBrideSurename;
    private Text txtBrideDateOfBirth;
    private Text txtGroomName;
    private Text txtGroomSurename;
    private Text txtGroomDateOfBirth;


    public VWeddingSearchAdvanced(Composite parent) {
        this(parent, SWT.NONE);
    }
    public VWeddingSearchAdvanced(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected String getEventTitleName() {
        return Resources.getString("VWeddingSearchAdvanced.grpEvent");
    }

    @Override
    protected Composite getSpecificPane(Composite parent, int style) {
        Composite specificPane = new Composite(parent, style);
        // The bride group fills the left half and ends 1 px short of the 50% line. The groom group
        // starts 1 px right of the bride group, reaches the right edge, and aligns its bottom with
        // the bride's. This gives two columns of equal height with a small gap between them.
        specificPane.setLayout(new FormLayout());

        Group grpBride = new Group(specificPane, SWT.NONE);
        grpBride.setText(Resources.getString("VWeddingSearchAdvanced.grpBride"));
        Group grpGroom = new Group(specificPane, SWT.NONE);
        grpGroom.setText(Resources.getString("VWeddingSearchAdvanced.grpGroom"));

        grpBride.setLayout(new GridLayout(2, false));
        grpGroom.setLayout(new GridLayout(2, false));

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(50, -1);
        grpBride.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(grpBride, 0, SWT.BOTTOM);
        data.left = new FormAttachment(grpBride, 1);
        data.right = new FormAttachment(100, 0);
        grpGroom.setLayoutData(data);

        Label lblBrideName = new Label(grpBride, SWT.NONE);
        lblBrideName.setText(Resources.getString("VWeddingSearchAdvanced.lblBrideName"));
        lblBrideName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtBrideName = new Text(grpBride, SWT.SINGLE | SWT.BORDER);
        txtBrideName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblBrideSurename = new Label(grpBride, SWT.NONE);
        lblBrideSurename.setText(Resources.getString("VWeddingSearchAdvanced.lblBrideSurename"));
        lblBrideSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtBrideSurename = new Text(grpBride, SWT.SINGLE | SWT.BORDER);
        txtBrideSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblBrideDateOfBirth = new Label(grpBride, SWT.NONE);
        lblBrideDateOfBirth.setText(Resources.getString("VWeddingSearchAdvanced.lblBrideDateOfBirth"));
        lblBrideDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtBrideDateOfBirth = new Text(grpBride, SWT.SINGLE | SWT.BORDER);
        // GridData(0) sets no fill flags, so the birth-date field is not stretched the way the
        // name fields are.
        txtBrideDateOfBirth.setLayoutData(new GridData(0));

        Label lblGroomName = new Label(grpGroom, SWT.NONE);
        lblGroomName.setText(Resources.getString("VWeddingSearchAdvanced.lblGroomName"));
        lblGroomName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtGroomName = new Text(grpGroom, SWT.SINGLE | SWT.BORDER);
        txtGroomName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblGroomSurename = new Label(grpGroom, SWT.NONE);
        lblGroomSurename.setText(Resources.getString("VWeddingSearchAdvanced.lblGroomSurename"));
        lblGroomSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtGroomSurename = new Text(grpGroom, SWT.SINGLE | SWT.BORDER);
        txtGroomSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblGroomDateOfBirth = new Label(grpGroom, SWT.NONE);
        lblGroomDateOfBirth.setText(Resources.getString("VWeddingSearchAdvanced.lblGroomDateOfBirth"));
        lblGroomDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtGroomDateOfBirth = new Text(grpGroom, SWT.SINGLE | SWT.BORDER);
        txtGroomDateOfBirth.setLayoutData(new GridData(0));

        return specificPane;
    }

    @Override
    protected void initControls() {
        super.initControls();
    }

    @Override
    public void fillExp(WeddingExpression e) {
        if (e == null)
            return;

        super.fillExp(e);

        e.brideLastName.setValue(Util.c(txtBrideSurename.getText()));
        e.brideFirstName.setValue(Util.c(txtBrideName.getText()));
        e.groomLastName.setValue(Util.c(txtGroomSurename.getText()));
        e.groomFirstName.setValue(Util.c(txtGroomName.getText()));
        e.brideBirthDate.setValue((Date)Util.strToDate(txtBrideDateOfBirth.getText()));
        e.groomBirthDate.setValue((Date)Util.strToDate(txtGroomDateOfBirth.getText()));
    }

    @Override
    public void loadExp(WeddingExpression e) {
        if (e == null)
            return;

        super.loadExp(e);

        txtBrideSurename.setText(Util.d((String)e.brideLastName.getValue()));
        txtBrideName.setText(Util.d((String)e.brideFirstName.getValue()));
        txtGroomSurename.setText(Util.d((String)e.groomLastName.getValue()));
        txtGroomName.setText(Util.d((String)e.groomFirstName.getValue()));
        txtBrideDateOfBirth.setText(Util.dateToStr((java.util.Date)e.brideBirthDate.getValue()));
        txtGroomDateOfBirth.setText(Util.dateToStr((java.util.Date)e.groomBirthDate.getValue()));
    }

    @Override
    public WeddingExpression createExp() {
        return new WeddingExpression();
    }


    @Override
    public void setEventLocations(List<DomEventLocation> locations) {
        // Passes the location list straight to the place viewer as its source.
        getVwrPlace().setSource(locations);
    }

    @Override
    protected int getEventType() {
        // Returns 3, the same event type value that VWeddingPreview.getEventType returns.
        return 3;
    }

    @Override
    public SearchMode getMode() {
        return SearchMode.WEDDING;
    }

    @Override
    protected void fillStandardList() {
        WeddingExpression e;
        e = new WeddingExpression();
        e.state.setValue(0);
        getStandard().add(e);

        e = new WeddingExpression();
        e.state.setValue(1);
        getStandard().add(e);

        e = new WeddingExpression();
        e.state.setValue(2);
        getStandard().add(e);

        e = new WeddingExpression();
        e.state.setValue(3);
        getStandard().add(e);
    }

    @Override
    protected String getEventDateLabel() {
        return Resources.getString("VWeddingSearchAdvanced.lblEventDate");
    }
}
