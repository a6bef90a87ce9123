/*
 * A read-only dialog shows one address in a grid of non-editable text boxes. Before calling open,
 * the caller passes the address and its validity dates in through the setters. open calls load,
 * which builds the dialog, copies each address field and the two formatted dates into the text
 * boxes, and returns true, so the dialog is then shown. When no address has been set, the boxes
 * stay empty. createContents hides the OK button and relabels Cancel, so a single button closes
 * the dialog.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VAddressEdit;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  Dialog for viewing an address
 */
public class DlgAddressView extends Dialog
{
// Fields --------------------------------------------------------------------------------------------------------------------------------------

    /** Minimal dimensions */
    private static final int MIN_WIDTH = 342;
    /**
     * Used as the shell's minimum size, the same 342 by 243 as the address edit dialog.
     */
    private static final int MIN_HEIGHT = 243;

    private Date validFrom;
    /**
     * The validity dates are held apart from the address and shown through Util.dateToStr.
     */
    private Date validTo;
    /**
     * When null, load skips filling the fields, so every text box stays empty.
     */
    private DomAddress address;

    // components
    private Text txtCountry;
    private Text txtCounty;
    private Text txtCity;
    private Text txtStreet;
    private Text txtHouseNo;
    private Text txtPostCode;
    private Text txtPhone;
    private Text txtRemark;
    private Text txtValidFrom;
    private Text txtValidTo;

    
// Constructors ------------------------------------------------------------------------------------------------------------------------

    public DlgAddressView(final Shell parentShell)
    {
        super(parentShell);
    }

    public DlgAddressView(final IShellProvider parent)
    {
        super(parent);
    }

// Getters/Setters
    
    public VAddressEdit getView()
    {
        // Always returns null; this dialog builds its own widgets instead of hosting a
        // VAddressEdit view.
        return null;
    }
    
// Methods --------------------------------------------------------------------------------------------------------------------------

    @Override
    public int open()
    {
        // load returns true on every path, so this branch is always taken.
        if (this.load())
        {
            return super.open();
        }

        return CANCEL;
    }

// Dialog creation

    @Override
	public Control createContents(Composite parent)
    {
        Composite panel = (Composite) super.createContents(parent);

        // Reuses the edit dialog's title key, so both dialogs show the same window title.
        getShell().setText(Resources.getString("DlgAddAddress"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        // Only one button is shown: the cancel button, relabelled as "OK"
        getButton(IDialogConstants.OK_ID).setVisible(false);
        // TODO getButton() can be null?
        Button btnOK = this.getButton(IDialogConstants.CANCEL_ID);
        // Guards the relabel step, since getButton returns null for a button that was never
        // created.
        if(btnOK != null)
        {
            // With OK hidden, this Cancel button is the only way to close the dialog, so open
            // returns CANCEL when the user closes it.
            btnOK.setText(Resources.getGenString("OK"));
        }

        return panel;
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------

    protected Control createDialogArea(Composite parent)
    {
        Composite panel = (Composite) super.createDialogArea(parent);

        // Two columns, not equal width: the labels go in the first column, and each field or
        // nested composite goes in the second.
        panel.setLayout(new GridLayout(2, false));

        Label lblStreet = new Label(panel, SWT.NONE);
        lblStreet.setText(Resources.getString("VAddAddress.lblStreet"));
        lblStreet.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtStreet = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        txtStreet.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every box gets a 240-character limit, although read-only boxes are filled only by load.
        txtStreet.setTextLimit(240);

        Label lblHouseNo = new Label(panel, SWT.NONE);
        lblHouseNo.setText(Resources.getString("VAddAddress.lblHouseNo"));
        lblHouseNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The hidden label still takes its grid cell, so the house-number box stays in the second
        // column but has no visible caption.
        lblHouseNo.setVisible(false);
        txtHouseNo = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        txtHouseNo.setTextLimit(240);
        txtHouseNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lblPostCode = new Label(panel, SWT.NONE);
        lblPostCode.setText(Resources.getString("VAddAddress.lblPostCode"));
        lblPostCode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // A nested three-column, equal-width grid puts post code, city label and city on one row.
        Composite cmp = new Composite(panel, SWT.NONE);
        GridLayout grlayout = new GridLayout(3, true);
        // GridLayout's default margin width and height of 5 plus these -5 margins give a net
        // margin of 0, so the nested fields line up with the outer grid.
        grlayout.marginLeft = -5;
        grlayout.marginRight = -5;
        grlayout.marginTop = -5;
        grlayout.marginBottom = -5;
        cmp.setLayout(grlayout);
    
        txtPostCode = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtPostCode.setTextLimit(240);
        Label lblCity = new Label(cmp, SWT.NONE);
        lblCity.setText(Resources.getString("VAddAddress.lblCity"));
        lblCity.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtCity = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtCity.setTextLimit(240);

        Label lblCounty = new Label(panel, SWT.NONE);
        lblCounty.setText(Resources.getString("VAddAddress.lblCounty"));
        lblCounty.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // Same nested-grid pattern as the post code row, with county, the country label and
        // country.
        cmp = new Composite(panel, SWT.NONE);
        grlayout = new GridLayout(3, true);
        grlayout.marginLeft = -5;
        grlayout.marginRight = -5;
        grlayout.marginTop = -5;
        grlayout.marginBottom = -5;
        cmp.setLayout(grlayout);

        txtCounty = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtCounty.setTextLimit(240);
        Label lblCountry = new Label(cmp, SWT.NONE);
        lblCountry.setText(Resources.getString("VAddAddress.lblCountry"));
        lblCountry.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        txtCountry = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtCountry.setTextLimit(240);

        Label lblPhone = new Label(panel, SWT.NONE);
        lblPhone.setText(Resources.getString("VAddAddress.lblPhone"));
        lblPhone.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // No layout data is set, so the phone box keeps its default size instead of stretching
        // like the street box.
        txtPhone = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        txtPhone.setTextLimit(240);

        Label lblRemark = new Label(panel, SWT.NONE);
        lblRemark.setText(Resources.getString("VAddAddress.lblRemark"));
        // The label fills its cell and aligns its text to the right, so it lines up against the
        // field like the other labels.
        lblRemark.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        lblRemark.setAlignment(SWT.RIGHT);
        txtRemark = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        txtRemark.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtRemark.setTextLimit(240);

        Label lblValidFrom = new Label(panel, SWT.NONE);
        lblValidFrom.setText(Resources.getString("DlgSetValidityPeriodAddress"));
        lblValidFrom.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        lblValidFrom.setAlignment(SWT.RIGHT);
        cmp = new Composite(panel, SWT.NONE);
        // Not equal width, so the narrow dash label does not get the same width as the two date
        // boxes.
        grlayout = new GridLayout(3, false);
        grlayout.marginLeft = -5;
        grlayout.marginRight = -5;
        grlayout.marginTop = -5;
        grlayout.marginBottom = -5;
        cmp.setLayout(grlayout);

        txtValidFrom = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtValidFrom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtValidFrom.setTextLimit(240);
        // Reusing the variable only changes the reference; the remark label built earlier keeps
        // its text and position.
        lblRemark = new Label(cmp, SWT.NONE);
        lblRemark.setText("-");
        lblRemark.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        lblRemark.setAlignment(SWT.RIGHT);
        txtValidTo = new Text(cmp, SWT.BORDER | SWT.READ_ONLY);
        txtValidTo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txtValidTo.setTextLimit(240);

        return panel;
    }

// Data operation --------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Data load
     */
    private boolean load()
    {
        // Builds the shell and widgets first, because the text boxes exist only after
        // createDialogArea has run.
        this.create();
    
        if(address != null)
        {
            // Each value passes through Util.d before setText, which in SWT throws for a null
            // string.
            txtCountry.setText(Util.d(address.getCountry()));
            txtCounty.setText(Util.d(address.getCounty()));
            txtCity.setText(Util.d(address.getCity()));
            txtStreet.setText(Util.d(address.getStreet()));
            txtHouseNo.setText(Util.d(address.getHouse()));
            txtPostCode.setText(Util.d(address.getPostcode()));
            txtPhone.setText(Util.d(address.getPhone()));
            txtRemark.setText(Util.d(address.getComment()));
            // The dates come from the dialog's own fields, not from the address, so the setters
            // must have been called for them to appear.
            txtValidFrom.setText(Util.dateToStr(this.getValidFrom()));
            txtValidTo.setText(Util.dateToStr(this.getValidTo()));
        }
        
        // true on every path, including when no address was set.
        return true;
    }

    public Date getValidFrom()
    {
        return validFrom;
    }

    public void setValidFrom(Date value)
    {
        // Read only inside load, so it has to be set before open to be shown.
        this.validFrom = value;
    }

    public Date getValidTo()
    {
        return validTo;
    }

    public void setValidTo(Date value)
    {
        this.validTo = value;
    }

    public void setAddress(DomAddress value)
    {
        // Must be set before open; a later call leaves the text boxes as they are.
        this.address = value;
    }

}
