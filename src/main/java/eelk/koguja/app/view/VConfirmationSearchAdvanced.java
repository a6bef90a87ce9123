/*
 * Specializes the advanced individual-event search for confirmations. It supplies the group titles
 * and the event date label from resources, creates ConfirmationExpression objects, and returns
 * event type 1 with the CONFIRMATION mode. It feeds event locations to the inherited place viewer
 * and seeds a standard list of four expressions. Filling, loading and building the controls are
 * left to the superclass.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VConfirmationSearchAdvanced extends VIndividualEventSearchAdvanced<ConfirmationExpression> {


	public VConfirmationSearchAdvanced(Composite cParent) {
		this(cParent, SWT.NONE);
	}

	public VConfirmationSearchAdvanced(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		super.initControls();
	}
	
	
	@Override
	protected String getIndividualTitleName() {
		return Resources.getString("VConfirmationSearchAdvanced.grpIndividual");
	}

	@Override
	protected String getEventTitleName() {
		return Resources.getString("VConfirmationSearchAdvanced.grpEvent");
	}

	@Override
	public void fillExp(ConfirmationExpression e) {
		super.fillExp(e);
	}

	@Override
	public void loadExp(ConfirmationExpression e) {
		super.loadExp(e);
	}

	@Override
	public ConfirmationExpression createExp() {
		return new ConfirmationExpression();
	}

	@Override
	public void setEventLocations(List<DomEventLocation> locations) {
		// The locations become the choices of the inherited place viewer.
		getVwrPlace().setSource(locations);
	}

	@Override
	protected int getEventType() {
		return 1;
	}
	@Override
	public SearchMode getMode() {
		return SearchMode.CONFIRMATION;
	}

	@Override
	protected void fillStandardList() {
		// A list of must have objects
		ConfirmationExpression e = new ConfirmationExpression();
		// Adds one expression for each state value 0, 1, 2 and 3, in that order. A new object is
		// created each time, so the four list entries stay distinct.
		e.state.setValue(0);
		getStandard().add(e);
		e = new ConfirmationExpression();
		e.state.setValue(1);
		getStandard().add(e);
		e = new ConfirmationExpression();
		e.state.setValue(2);
		getStandard().add(e);
		e = new ConfirmationExpression();
		e.state.setValue(3);
		getStandard().add(e);
	}
	@Override
	protected String getEventDateLabel() {
		return Resources.getString("VConfirmationSearchAdvanced.lblEventDate");
	}

}
