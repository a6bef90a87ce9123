/*
 * Advanced search form for funeral records. It takes the individual-event search layout from its
 * superclass and adds only the funeral-specific parts: resource-string titles and labels, a
 * factory for empty FuneralExpression objects, the FUNERAL search mode, a fixed event type code
 * and a list of preset standard expressions. The control setup, fill and load overrides only
 * delegate, so that behaviour is all inherited.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VFuneralSearchAdvanced
	extends VIndividualEventSearchAdvanced<FuneralExpression>
{

	/* ----------------------------------------------------------------
	 * Constructors
	 * ---------------------------------------------------------------- */ 
	
	public VFuneralSearchAdvanced(Composite parent)
	{
		// Delegates with SWT.NONE so that both constructors end in the same superclass setup.
		this(parent, SWT.NONE);
	}
	
	public VFuneralSearchAdvanced(Composite parent, int style)
	{
		super(parent, style);
	}


/* ----------------------------------------------------------------
 * View methods
 * ---------------------------------------------------------------- */

	protected String getIndividualTitleName()
	{
		return Resources.getString("VFuneralSearchAdvanced.grpIndividual");
	}
	
	protected String getEventTitleName()
	{
		return Resources.getString("VFuneralSearchAdvanced.grpEvent");
	}
	
	protected String getEventDateLabel()
	{
		return Resources.getString("VFuneralSearchAdvanced.lblEventDate");
	}
	
	protected Composite getSpecificPane(Composite parent, int style)
	{
		return super.getSpecificPane(parent, style);
	}

	protected void initControls()
	{
		super.initControls();
	}

	public void fillExp(FuneralExpression e)
	{
		super.fillExp(e);
	}
	
	public void loadExp(FuneralExpression e)
	{
		super.loadExp(e);
	}
	
	public FuneralExpression createExp()
	{
		// Each call returns a new, empty expression, so forms never share one instance.
		return new FuneralExpression();
	}
	
	public void setEventLocations(List<DomEventLocation> locations) {
		// The given locations become the choices of the place viewer held by the superclass.
		getVwrPlace().setSource(locations);
	}
	
	protected int getEventType()
	{
		// Fixed event type code that this form reports through the superclass hook.
		return 2;
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.FUNERAL;
	}

	@Override
	protected void fillStandardList() {
		// Builds four preset expressions that differ only in their state value, 0 through 3, and
		// appends each to the inherited standard list in that order.
		FuneralExpression e = new FuneralExpression(); e.state.setValue(0); getStandard().add(e);
		e = new FuneralExpression(); e.state.setValue(1); getStandard().add(e);
		e = new FuneralExpression(); e.state.setValue(2); getStandard().add(e);
		e = new FuneralExpression(); e.state.setValue(3); getStandard().add(e);		
	}

}
