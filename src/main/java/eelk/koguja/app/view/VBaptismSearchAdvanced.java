/*
 * Advanced baptism search form built on VIndividualEventSearchAdvanced. It supplies the baptism
 * group titles and date label, creates BaptismExpression objects, and reports event type 0 and the
 * BAPTISM search mode. Event locations go into the superclass's place viewer. The getSpecificPane,
 * initControls, fillExp and loadExp overrides only call the superclass.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VBaptismSearchAdvanced extends VIndividualEventSearchAdvanced<BaptismExpression> {
	
	public VBaptismSearchAdvanced(Composite parent) {
		this(parent, SWT.NONE);
	}
	
	public VBaptismSearchAdvanced(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected String getIndividualTitleName() {
		return Resources.getString("VBaptismSearchAdvanced.grpIndividual");
	}

	@Override
	protected String getEventTitleName() {
		return Resources.getString("VBaptismSearchAdvanced.grpEvent");
	}

	@Override
	protected Composite getSpecificPane(Composite parent, int style) {
		return super.getSpecificPane(parent, style);
	}

	@Override
	protected void initControls() {
		super.initControls();
	}
	
	@Override
	public void fillExp(BaptismExpression expression) {
		super.fillExp(expression);
	}
	
	@Override
	public void loadExp(BaptismExpression expression) {
		super.loadExp(expression);
	}
	
	@Override
	public BaptismExpression createExp() {
		return new BaptismExpression();
	}

	@Override
	public void setEventLocations(List<DomEventLocation> locations) {
		// The given locations replace the place viewer's whole source.
		getVwrPlace().setSource(locations);
	}

	@Override
	protected int getEventType() {
		return 0;
	}
	
	@Override
	public SearchMode getMode() {
		return SearchMode.BAPTISM;
	}
	
	@Override
	protected void fillStandardList() {
		BaptismExpression expression;
		
		expression = new BaptismExpression();
		expression.state.setValue(0);
		getStandard().add(expression);
		expression = new BaptismExpression();
		expression.state.setValue(1);
		getStandard().add(expression);
		expression = new BaptismExpression();
		expression.state.setValue(2);
		getStandard().add(expression);
		expression = new BaptismExpression();
		expression.state.setValue(3);
		getStandard().add(expression);
	}

	@Override
	protected String getEventDateLabel() {
		return Resources.getString("VBaptismSearchAdvanced.lblEventDate");
	}

}
