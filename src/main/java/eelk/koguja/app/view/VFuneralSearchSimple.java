/*
 * Simple funeral search form. All controls and the fill and load logic come from the individual
 * simple-search superclass, and it adds only a FuneralExpression factory and the FUNERAL search
 * mode.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VFuneralSearchSimple
	extends VIndividualSearchSimple<FuneralExpression>
{
	/* ----------------------------------------------------------------
	 * Constructors
	 * ---------------------------------------------------------------- */ 
	
	public VFuneralSearchSimple(Composite parent)
	{
		this(parent, SWT.NONE);
	}

	public VFuneralSearchSimple(Composite parent, int style)
	{
		super(parent, style);
	}

	/* ----------------------------------------------------------------
	 * View methods
	 * ---------------------------------------------------------------- */

	@Override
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
	
	public FuneralExpression createExp() {
		// A new expression on each call, so filled forms never share state.
		return new FuneralExpression();
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.FUNERAL;
	}

}
