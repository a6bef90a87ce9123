/*
 * Admin panel that lists donation types in the inherited attribute table and adds a
 * member-donation check box below the name field. The add, modify and delete buttons go through
 * widgetSelected to the create, modify and delete methods. Each method runs its service call
 * inside a progress operation and then calls load, which stores the fresh list in donationTypes.
 * After the operation, refresh pushes that list into the table. selectionChanged copies the
 * selected type's name and flag into the editor fields.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.service.DonationTypeAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class VDonationTypes extends VAttributes<DomDonationType> implements SelectionListener {
	private static final Logger logger = LogManager.getLogger(VDonationTypes.class);
	private final DonationTypeAdminService donationTypeAdminService = new DonationTypeAdminService();
	/**
	 * Written by load inside the progress runnable and read by refresh afterwards. When a service
	 * call fails, load is skipped and the table is set from the previous list again.
	 */
	private List<DomDonationType> donationTypes;
	private Button chkMemberDonation;

	public VDonationTypes(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VDonationTypes(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Left empty; the widgets are built in initControlsHere.
	 */
	protected void initControls() {
	}

	protected void initControlsHere() {
		super.initControlsHere();
		FormData formData = new FormData();
		// The check box is left-aligned with the name control and placed 8 pixels below it.
		formData.left = new FormAttachment(getNameControl(), 0, SWT.LEFT);
		formData.top = new FormAttachment(getNameControl(), 8);
		chkMemberDonation = new Button(getAttrPanel(), SWT.CHECK);
		chkMemberDonation.setText(Resources.getString("VDonationTypes.chkMemberDonation"));
		chkMemberDonation.setLayoutData(formData);
		// Puts the check box before the buttons panel in the panel's child order, which sets its
		// drawing and tab order.
		chkMemberDonation.moveAbove(super.getButtonsPanel());
		setTableHeaderText(Resources.getString("VDonationTypes.tblAttributes.colName"));
		setNameLabelText(Resources.getString("VDonationTypes.lblName"));
		getVwrAttributes().packColumns();
		getBtnAdd().addSelectionListener(this);
		getBtnModify().addSelectionListener(this);
		getBtnDelete().addSelectionListener(this);
	}

	public boolean getMbsDonationSelection() {
		return chkMemberDonation.getSelection();
	}

	public void setMbsDonationSelection(boolean isSelected) {
		chkMemberDonation.setSelection(isSelected);
	}

	public void selectionChanged(SelectionChangedEvent e) {
		// With nothing selected, the name is emptied and the check box unchecked, ready for a new
		// entry.
		if (e.getSelection().isEmpty()) {
			setAttributeText("");
			setMbsDonationSelection(false);
		} else {
			setAttributeText(getSelectedObject().toString());
			setMbsDonationSelection(getSelectedObject().getIsMbsDonation());
		}
		checkButtons();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection, such as pressing Enter on a button, is handled the same as a click.
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		// Dispatch is by which inherited button sent the event.
		if (e.getSource().equals(getBtnAdd()))
			createDonationType();
		else if (e.getSource().equals(getBtnModify()))
			modifyDonationType(getSelectedObject(), getAttributeText(), chkMemberDonation.getSelection());
		else if (e.getSource().equals(getBtnDelete()))
			deleteDonationType(getSelectedObject());
	}

	/**
	 * Creates a type with no confirmation dialog. Name and flag are read from the widgets before
	 * the runnable starts, so the runnable itself touches no widgets. Always returns 0.
	 */
	private int createDonationType() {
		String newDonationTypeName = getAttributeText();
		boolean isMbsDonation = getMbsDonationSelection();
		DomDonationType domDonationType = new DomDonationType();
		domDonationType.setName(newDonationTypeName);
		domDonationType.setIsMbsDonation(isMbsDonation);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<Integer> result = donationTypeAdminService.createDonationType(domDonationType);
					// A failed ServiceResult is turned into an SQLException, so the catch block
					// below reports it through SwtExceptionHandler and skips load.
					if (result.isFailure())
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					
					load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}
			}
		};

		Operation.run(getShell(), true, r);
		// Runs after Operation.run returns and sets the table from whatever list load left in
		// donationTypes.
		refresh();
		return 0;	
	}
	
	/**
	 * Returns -1 when the user declines the confirmation, otherwise 0.
	 */
	private int modifyDonationType(DomDonationType domDonationType, String newName, boolean newMbsDonation) {
		// The dialog shows the old name, old flag, new name and new flag. Each boolean becomes the
		// lowercase "true" or "false" key for Resources.getGenString.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationTypeMod", domDonationType.getName(),
				Resources.getGenString(String.valueOf(domDonationType.getIsMbsDonation()).toLowerCase()), newName,
				Resources.getGenString(String.valueOf(newMbsDonation).toLowerCase())))
			return -1;
		// The new name and flag are set on the object returned by clone(), not on the selected
		// domDonationType.
		final DomDonationType donationType = domDonationType.clone();
		donationType.setName(newName);
		donationType.setIsMbsDonation(newMbsDonation);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<DomDonationType> result = donationTypeAdminService.modifyDonationType(donationType);
					if (result.isFailure())
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					
					load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};

		Operation.run(getShell(), true, r);
		refresh();
		return 0;	
	}
	
	/**
	 * Asks for confirmation by name and returns -1 if declined. Only the type's id is sent to the
	 * service.
	 */
	private int deleteDonationType(DomDonationType domDonationType) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationTypeDel", domDonationType.getName()))
			return -1;
		final DomDonationType donationType = domDonationType;

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<Integer> result = donationTypeAdminService.deleteDonationType(donationType.getId());
					if (result.isFailure())
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					
					load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};

		Operation.run(getShell(), true, r);
		refresh();
		return 0;	
	}

	/**
	 * Fetches the list through listDonationTypes(false) and only stores it in donationTypes; the
	 * table is not updated until refresh. The progress monitor is not used here.
	 */
	public void load(IProgressMonitor p) throws SQLException {
		ServiceResult<List<DomDonationType>> result = donationTypeAdminService.listDonationTypes(false);
		if (result.isFailure())
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		
		donationTypes = result.getValue();
	}
	
	public void refresh() {
		setSource(donationTypes);
	}
}
