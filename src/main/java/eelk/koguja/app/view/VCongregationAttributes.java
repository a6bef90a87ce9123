/*
 * Edits the extra attributes of one congregation beside the inherited name field and table:
 * location, e-mail, a read-only address with a button to create or change it, and an automail
 * checkbox. A table selection fills the fields and loads the congregation's address through
 * AddressLookupService inside a progress operation, while an empty selection clears them. The
 * address button runs a new-address or modify-address sequence, and a completed sequence's result
 * becomes the cached address. The owning view reads the fields back through getCongregation and
 * the getters, and Add stays disabled while no address is held.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqModifyAddress;
import eelk.koguja.app.seq.SeqNewAddress;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.service.AddressLookupService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VCongregationAttributes extends VAttributes<DomCongregation> {
	private static final Logger logger = LogManager.getLogger(VCongregationAttributes.class);
	private final AddressLookupService addressLookupService = new AddressLookupService();
	/**
	 * Both sequences are created on first use in modifyAddress and reused for later clicks.
	 */
	private SeqNewAddress seqNew;
	private SeqModifyAddress seqModify;
	/**
	 * Address shown in txtAddress; null means none is held, which blocks Add and makes the address
	 * button start a new-address sequence.
	 */
	private DomAddress address;
	/**
	 * Last congregation put into the fields, compared by identity in selectionChanged to skip
	 * reloading when the same object is selected again.
	 */
	private DomCongregation congregation;
	
	private Text txtLocation;
	private Text txtEMail;
	private Text txtAddress;
	private Button btnAddress;
	private Button chkAutomailEnabled;

	public VCongregationAttributes(Composite parent) {
		super(parent);
	}

	public  VCongregationAttributes(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Empty body; every control of this view is built in initControlsHere after the superclass
	 * part.
	 */
	@Override
	protected void initControls() {
		
	}
	
	@Override
	protected void initControlsHere() {
		super.initControlsHere();
		
		// Labels sit right-aligned in the first column and inputs fill the second, so each
		// label/control pair below forms one row.
		getAttrPanel().setLayout(new GridLayout(2, false));
		
		getNameLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		getNameControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblLocation = new Label(getAttrPanel(), SWT.NONE);
		lblLocation.setText(Resources.getString("VCongregations.vwCongregations.lblLocation"));
		lblLocation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtLocation = new Text(getAttrPanel(), SWT.BORDER);
		txtLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblEMail = new Label(getAttrPanel(), SWT.NONE);
		lblEMail.setText(Resources.getString("VCongregations.vwCongregations.lblEMail"));
		lblEMail.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		txtEMail = new Text(getAttrPanel(), SWT.BORDER);
		txtEMail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblAddress = new Label(getAttrPanel(), SWT.NONE);
		lblAddress.setText(Resources.getString("VCongregations.vwCongregations.lblAddress"));
		lblAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// The address text and its button share the second column through this nested two-column
		// composite.
		Composite cmp = new Composite(getAttrPanel(), SWT.NONE);
		GridLayout grlay = new GridLayout(2, false);
		cmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Negative margins line the nested address row up with the other fields
		grlay.marginBottom = -5;
		grlay.marginLeft = -5;
		grlay.marginRight = -5;
		grlay.marginTop = -5;
		cmp.setLayout(grlay);
		
		txtAddress = new Text(cmp, SWT.BORDER);
		txtAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Disabled so the user cannot type an address; it changes only through the address button.
		txtAddress.setEnabled(false);
		
		btnAddress = new Button(cmp, SWT.PUSH);
		btnAddress.setText(Resources.getString("VCongregations.vwCongregations.btnAddress"));
		btnAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnAddress.addSelectionListener(this);
		
		Label lblAutomailEnabled = new Label(getAttrPanel(), SWT.NONE);
		lblAutomailEnabled.setText(Resources.getString("VCongregations.vwCongregations.lblAutomailEnabled"));
		lblAutomailEnabled.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));
		
		chkAutomailEnabled = new Button(getAttrPanel(), SWT.CHECK);
		chkAutomailEnabled.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Stays disabled until a congregation is selected; selectionChanged turns it on.
		chkAutomailEnabled.setEnabled(false);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		
		// The base handling runs first for every button; only the address button gets extra work
		// here.
		if (e.getSource() == btnAddress) {
			modifyAddress();
		}
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		// An empty selection resets every field and both cached objects, so getCongregation then
		// yields a congregation with a null address id.
		if (e.getSelection().isEmpty()) {
			setAttributeText("");
			txtLocation.setText("");
			txtEMail.setText("");
			txtAddress.setText("");
			address = null;
			congregation = null;
			chkAutomailEnabled.setSelection(false);
			chkAutomailEnabled.setEnabled(false);
		} else {
			DomCongregation cong = getVwrAttributes().getSelectedObject();
			
			// Same congregation selected again: keep the fields as they are
			if (cong == congregation) {
				return;
			}
				
			congregation = cong;
			setAttributeText(getSelectedObject().toString());
			txtLocation.setText(Util.d(cong.getLocation()));
			txtEMail.setText(Util.d(cong.getEMail()));
			loadCongAddress(cong.getAddressId());
			txtAddress.setText(address == null ? "" : address.toString());
			chkAutomailEnabled.setSelection(cong.getAutomailerEnabled());
			chkAutomailEnabled.setEnabled(true);
		}
		
		// Runs after both branches so button states follow the new address; the early return for a
		// repeated selection skips it.
		checkButtons();
	}
	
	/**
	 * Builds a fresh congregation from the current field values without id or deanery id, so
	 * createCongregation in the owning view adds the deanery id; the address id comes from the
	 * cached address, not from the text field.
	 */
	public DomCongregation getCongregation() {
		DomCongregation result = new DomCongregation();
		
		result.setName(getAttributeText());
		result.setLocation(getCongLocation());
		result.setEMail(getEMail());
		result.setAddressId(address == null ? null : address.getId());
		result.setAutomailerEnabled(getAutomailEnabled());
		
		return result;
	}
	
	public Boolean getAutomailEnabled() {
		return chkAutomailEnabled.getSelection();
	}
	
	public String getCongLocation() {
		return txtLocation.getText();
	}
	
	public String getEMail() {
		return txtEMail.getText();
	}
	
	public Integer getAddressId() {
		return address == null ? null : address.getId();
	}
	
	@Override
	public boolean isAddEnabled() {
		// Add needs an address id on top of the base condition; the owning view narrows this
		// further.
		return super.isAddEnabled() && getAddressId() != null;
	}
	
	/**
	 * Starts a new-address sequence when no address is held, else a modify sequence seeded with
	 * the current one, both marked as congregation addresses. Only a completed sequence replaces
	 * the cached address, so a cancelled one leaves the address and its text unchanged.
	 */
	private void modifyAddress() {
		if (address == null) {
			if (seqNew == null) {
				seqNew = new SeqNewAddress(getShell());
			}

			seqNew.setCongregationAddress(true);

			if (Sequence.execSequence(seqNew) == Sequence.SeqResult.SeqCompleted) {
				address = seqNew.getAddress();
			} 
		} else {
			if (seqModify == null) {
				seqModify = new SeqModifyAddress(getShell());
			}

			seqModify.setAddress(address);
			seqModify.setCongregationAddress(true);

			if (Sequence.execSequence(seqModify) == Sequence.SeqResult.SeqCompleted) {
				address = seqModify.getAddress();
			}
		}
		
		if (address != null) {
			txtAddress.setText(address.toString());
		}
		
		checkButtons();
	}
	
	/**
	 * A null id clears the address without any lookup. Otherwise the address is fetched by id
	 * inside a progress operation and stored in the address field; on failure the error's cause
	 * goes to the exception handler and the field keeps its old value.
	 */
	private void loadCongAddress(final Integer id) {
		if (id == null) {
			address = null;
			txtAddress.setText("");
			return;
		}
							
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);

				ServiceResult<DomAddress> result = addressLookupService.getAddress(id);
				
				if (result.isFailure()) {
					p.done();
					SwtExceptionHandler.instance().Ex(result.getError().getCause(),  logger, Resources.getErrString("Load"));
					return;
				}

				address = result.getValue();
				p.done();
			}
		});
		
		// Reads the address stored by the runnable above, so it must follow Operation.run.
		txtAddress.setText(address == null ? "" : address.toString());
	}
}
