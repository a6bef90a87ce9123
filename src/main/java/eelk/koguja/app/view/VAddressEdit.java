/*
 * Edit view for a single address that follows the load, refresh, collect, save cycle. load picks
 * the mode. With an object ID it switches to update mode and fetches the address through
 * AddressEditService. Without one it switches to add mode and builds a new address, optionally
 * prefilled from a congregation's stored address. refresh copies the address into the text fields,
 * collect reads them back and checks the required fields, and save sends the address to the
 * service.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VAddressEdit extends VEdit {
	private DomAddress address;
	private final AddressEditService addressEditService = new AddressEditService();
	private final CongregationAdminService congregationAdminService = new CongregationAdminService();
	/**
	 * skipLoad keeps an address given through setAddress. isCongregationAddress changes the remark
	 * label's text. forceCreate makes save create a new record even in update mode.
	 */
	private boolean skipLoad = false, isCongregationAddress = false, forceCreate = false;
	/**
	 * The congregation whose stored address prefills city, county and country for a new address.
	 */
	private Integer preCongId = null;
	private Text txtCountry, txtCounty, txtCity, 
		txtStreet, txtHouseNo, txtPostCode, txtPhone;
	private Label lblRemark;
	private Text txtRemark;

	public DomAddress getAddress() {return address;}
	/**
	 * Must be called before load to take effect. skipLoad is never reset, so every later load
	 * keeps this address and leaves the mode unchanged.
	 */
	public void setAddress(DomAddress value) {
		skipLoad = true;
		address = value;
	}
	public boolean isCongregationAddress() {return isCongregationAddress;}
	public void setCongregationAddress(boolean value) {
		// Returning early when the value is unchanged avoids relabelling. lblRemark exists only
		// after initControls, so this must be called once the controls are built.
		if (isCongregationAddress == value) return;
		isCongregationAddress = value;
		lblRemark.setText(Resources.getString(isCongregationAddress? "VAddAddress.lblRegCode" : "VAddAddress.lblRemark"));
	}
	public void forceCreate() {forceCreate = true;}
	public void setPrefillCong(Integer value) { preCongId = value; }

	public VAddressEdit(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VAddressEdit(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		if (skipLoad) 
			return;
		if (getObjectID() != null) {
			setMode(ISave.SaveMode.SaveUpdate);
			ServiceResult<DomAddress> addressResult = addressEditService.loadAddress(getObjectID());
			if (addressResult.isFailure()) {
				// The service failure is rethrown as an SQLException with the same message and
				// cause, which fits ILoad's throws clause.
				throw new SQLException(addressResult.getError().getMessage(), addressResult.getError().getCause());
			}
			address = addressResult.getValue();
		} else {
			setMode(ISave.SaveMode.SaveAdd);
			address = new DomAddress();
			// The default country is set first so that a successful prefill below can overwrite
			// it.
			address.setCountry("Eesti");
			// Each prefill step needs the previous one to succeed and a non-null address ID. Any
			// failure is silently skipped, leaving the new address with only the default country.
			if (preCongId != null) {
				ServiceResult<DomCongregation> congregationResult = congregationAdminService.getCongregation(preCongId);
				if (congregationResult.isSuccess()) {
					DomCongregation cong = congregationResult.getValue();
					if ( cong != null && cong.getAddressId() != null) {
						ServiceResult<DomAddress> prefillAddressResult = addressEditService.loadAddress(cong.getAddressId());
						if (prefillAddressResult.isSuccess()) {
							DomAddress adrs = prefillAddressResult.getValue();
							// Only city, county and country are copied, so street, house, post
							// code, phone and remark start empty.
							address.setCity(adrs.getCity());
							address.setCounty(adrs.getCounty());
							address.setCountry(adrs.getCountry());
						}
					}
				}
			}
		}
	}
	@Override
	public void refresh() {
		// Without an address the fields keep whatever they currently show.
		if (address == null) return;
		txtCountry.setText(Util.d(address.getCountry()));
		txtCounty.setText(Util.d(address.getCounty()));
		txtCity.setText(Util.d(address.getCity()));
		txtStreet.setText(Util.d(address.getStreet()));
		txtHouseNo.setText(Util.d(address.getHouse()));
		txtPostCode.setText(Util.d(address.getPostcode()));
		txtPhone.setText(Util.d(address.getPhone()));
		txtRemark.setText(Util.d(address.getComment()));
	}
	@Override
	public boolean save(IProgressMonitor monitor) throws SQLException {
		// The create flag is true in add mode or after forceCreate(). For example, update mode
		// plus forceCreate gives true, so the loaded address is saved as a new record.
		ServiceResult<Integer> result = addressEditService.saveAddress(address, getMode().equals(ISave.SaveMode.SaveAdd) || forceCreate);
		if (result.isFailure()) {
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		}
		// The result counts as saved only when the returned value is positive. For example, 0
		// gives false.
		return result.getValue() > 0;
	}
	@Override
	public boolean collect() {
		// Creating an address here lets collect work even if load never ran.
		if (address == null) address = new DomAddress();
		// validate
		address.setStreet(Util.c(txtStreet.getText()));
		address.setHouse(Util.c(txtHouseNo.getText()));
		address.setPostcode(Util.c(txtPostCode.getText()));
		if (address.getPostcode() == null) { GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.PostCode"); txtPostCode.setFocus(); return false; }
		address.setCity(Util.c(txtCity.getText()));
		if (address.getCity() == null) { GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.City"); txtCity.setFocus(); return false; }
		address.setCounty(Util.c(txtCounty.getText()));
		address.setCountry(Util.c(txtCountry.getText()));
		if (address.getCountry() == null) { GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.Country"); txtCountry.setFocus(); return false; }
		address.setPhone(Util.c(txtPhone.getText()));
		address.setComment(Util.c(txtRemark.getText()));
		return true;
	}

	@Override
	protected void initControls() {
		// Two columns: right-aligned labels on the left, input controls on the right.
		setLayout(new GridLayout(2, false));
		Label lblStreet = new Label(this, SWT.NONE);
		lblStreet.setText(Resources.getString("VAddAddress.lblStreet")); 
		lblStreet.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtStreet = new Text(this, SWT.BORDER);
		txtStreet.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every text field in this form has the same 240-character limit.
		txtStreet.setTextLimit(240);
		Label lblHouseNo = new Label(this, SWT.NONE);
		lblHouseNo.setText(Resources.getString("VAddAddress.lblHouseNo")); 
		lblHouseNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// The label is hidden but keeps its grid cell. The house number field still shows and is
		// still collected.
		lblHouseNo.setVisible(false);
		txtHouseNo = new Text(this, SWT.BORDER);
		txtHouseNo.setTextLimit(240);
		txtHouseNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblPostCode = new Label(this, SWT.NONE);
		lblPostCode.setText(Resources.getString("VAddAddress.lblPostCode")); 
		lblPostCode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblPostCode);
		// This nested composite fits post code, the city label and the city field into the single
		// right-hand cell of the row.
		Composite cmp = new Composite(this, SWT.NONE);
		GridLayout grlayout = new GridLayout(3, true);
		// GridLayout's default margins are 5 pixels, so these -5 margins cancel them and line the
		// nested fields up with the outer column.
		grlayout.marginLeft = -5;
		grlayout.marginRight = -5;
		grlayout.marginTop = -5;
		grlayout.marginBottom = -5;
		cmp.setLayout(grlayout);
		txtPostCode = new Text(cmp, SWT.BORDER);
		txtPostCode.setTextLimit(240);
		Label lblCity = new Label(cmp, SWT.NONE);
		lblCity.setText(Resources.getString("VAddAddress.lblCity")); 
		lblCity.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblCity);
		txtCity = new Text(cmp, SWT.BORDER);
		txtCity.setTextLimit(240);
		Label lblCounty = new Label(this, SWT.NONE);
		lblCounty.setText(Resources.getString("VAddAddress.lblCounty")); 
		lblCounty.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// The same nested layout holds county, the country label and the country field.
		cmp = new Composite(this, SWT.NONE);
		grlayout = new GridLayout(3, true);
		grlayout.marginLeft = -5;
		grlayout.marginRight = -5;
		grlayout.marginTop = -5;
		grlayout.marginBottom = -5;
		cmp.setLayout(grlayout);
		txtCounty = new Text(cmp, SWT.BORDER);
		txtCounty.setTextLimit(240);
		Label lblCountry = new Label(cmp, SWT.NONE);
		lblCountry.setText(Resources.getString("VAddAddress.lblCountry")); 
		lblCountry.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblCountry);
		txtCountry = new Text(cmp, SWT.BORDER);
		txtCountry.setTextLimit(240);
		Label lblPhone = new Label(this, SWT.NONE);
		lblPhone.setText(Resources.getString("VAddAddress.lblPhone")); 
		lblPhone.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtPhone = new Text(this, SWT.BORDER);
		txtPhone.setTextLimit(240);
		// Kept as a field because setCongregationAddress swaps its text. Fill with right alignment
		// keeps the text flush right whatever its length.
		lblRemark = new Label(this, SWT.NONE);
		lblRemark.setText(Resources.getString("VAddAddress.lblRemark")); 
		lblRemark.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		lblRemark.setAlignment(SWT.RIGHT);
		txtRemark = new Text(this, SWT.BORDER);
		txtRemark.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtRemark.setTextLimit(240);
	}
}
