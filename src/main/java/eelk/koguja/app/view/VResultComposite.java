/*
 * Stacks one result table per search mode in a scrollable area and shows only the table for the
 * current mode. setMode switches visibility, and addResult, getResult and getCurrent find a table
 * by using the mode's number as an index into lstResult. Business-object creation events become
 * result rows, which are appended to the table of the matching mode. initControls must run first,
 * because it builds the list these methods index into.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.events.IBusinessObjectListener;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.search.BaptismResult;
import eelk.koguja.lib.search.ConfirmationResult;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class VResultComposite extends View implements IBusinessObjectListener {
	
	private SearchMode mode;
	private Composite cmpResult;	
	/**
	 * Index i holds the view for the search mode whose getMode() returns i; the list stays null
	 * until initControls runs.
	 */
	private List<VResult> lstResult;	
	
	public VResultComposite(Composite parent) {
		this(parent, SWT.NONE);
	}
	
	public VResultComposite(Composite parent, int style) {
		super(parent, style);		
	}
	
	public SearchMode getMode() {
		return mode;
	}
	
	public void setMode(SearchMode mode) {
		// A mode with the same number as the current one is ignored, so selecting the active mode
		// again changes nothing.
		if (getMode() != null && mode.getMode() == getMode().getMode()) return;				
		
		if (getMode() != null) {
			// The previous view is hidden before the new one is shown, so at most one view is
			// visible in the shared area.
			lstResult.get(getMode().getMode()).setVisible(false);
		}
		
		lstResult.get(mode.getMode()).setVisible(true);
		this.mode = mode;		
	}
	
	@Override
	protected void initControls() {						
		this.setLayout(new FillLayout());
		ScrolledComposite cmpAll = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);				 		
		cmpAll.setExpandHorizontal(true);
		cmpAll.setExpandVertical(true);
						
		cmpResult = new Composite(cmpAll, SWT.NONE);		
		FormLayout resultLayout = new FormLayout();		
		cmpResult.setLayout(resultLayout);
		
		cmpAll.setContent(cmpResult);
				
		initResultViews();			
		// The minimum scroll size is computed after the views exist, so scroll bars appear once
		// the area is smaller than the views need.
		cmpAll.setMinSize(cmpResult.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
		
		BusinessObjectEventFactory.addListener(this);
	}	
			
	private void initResultViews() {
		
		lstResult = new ArrayList<VResult>();
		
		// the list index matches the search mode number
		lstResult.add(new VBaptismResult(cmpResult));
		lstResult.add(new VConfirmationResult(cmpResult));
		lstResult.add(new VDonationResult(cmpResult));
		lstResult.add(new VFuneralResult(cmpResult));
		lstResult.add(new VPersonResult(cmpResult));
		lstResult.add(new VWeddingResult(cmpResult));
			
		for (VResult vw : lstResult) {
			vw.setVisible(false);		
			vw.setLayoutData(createResultFormData());
		}										
	}
			
	/**
	 * Attaching all four edges at 0% and 100% with no offset makes every view fill the whole
	 * result composite, so they overlap and visibility decides which one is seen; each call makes
	 * a new FormData for one view.
	 */
	private FormData createResultFormData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		result.top = new FormAttachment(0, 0);
		result.right = new FormAttachment(100, 0);
		result.bottom = new FormAttachment(100, 0);
		
		return result;
	}		
	
	public void addResult(SearchMode mode, Result value) {
		lstResult.get(mode.getMode()).addResult(value);
	}	
	
	public VResult getCurrent() {
		// The mode stays null until setMode has been called once.
		if (getMode() == null) {
			return null;
		}
		
		return lstResult.get(getMode().getMode());
	}
	
	public VResult getResult(SearchMode m) {
		return lstResult.get(m.getMode());		
	}
	
	public List<VResult> getLstResult() {
		return lstResult;		
	}
	
	public void clearAllResults() {
		// Guards calls made before initControls has built the list.
		if (lstResult == null) return;
		for (VResult r : lstResult) {
			r.clearResults();
		}
	}

	/**
	 * What data holds depends on the object type: a person needs a DomAddress at data[0], and a
	 * donation needs a DomDonationType at data[0] and a DomCongregation at data[1]. Other types
	 * ignore data, and types not listed here add no row.
	 */
	public void businessObjectCreated(BusinessObject object, Object... data) {
		if (object instanceof DomPerson) {			
									
			PersonResult result = new PersonResult((DomPerson)object, (DomAddress)data[0]);
			getResult(SearchMode.PERSON).addResult(result);
		}
		else if (object instanceof DomBaptism) {			
			BaptismResult result = new BaptismResult((DomBaptism)object);
			getResult(SearchMode.BAPTISM).addResult(result);
		}
		else if (object instanceof DomConfirmation) {			
			ConfirmationResult result = new ConfirmationResult((DomConfirmation)object);
			getResult(SearchMode.CONFIRMATION).addResult(result);
		}
		else if (object instanceof DomWedding) {			
			WeddingResult result = new WeddingResult((DomWedding)object);
			getResult(SearchMode.WEDDING).addResult(result);
		}
		else if (object instanceof DomFuneral) {			
			FuneralResult result = new FuneralResult((DomFuneral)object);
			getResult(SearchMode.FUNERAL).addResult(result);
		}
		else if (object instanceof DomDonation) {			
			DonationResult result = new DonationResult((DomDonation)object, (DomDonationType)data[0], (DomCongregation)data[1]);
			getResult(SearchMode.DONATION).addResult(result);
		}		
	}

	public void businessObjectModified(BusinessObject object) {
	}	
	public void businessObjectDeleted(BusinessObject object) {
	}	
}
