/*
 * Simple baptism search form in which VIndividualSearchSimple does the work. This class supplies
 * new BaptismExpression objects and the BAPTISM search mode, and its other overrides only call the
 * superclass.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VBaptismSearchSimple extends VIndividualSearchSimple<BaptismExpression> {
	
	public VBaptismSearchSimple(Composite parent) {
		this(parent, SWT.NONE);
	}
	
	public VBaptismSearchSimple(Composite parent, int style) {
		super(parent, style);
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
		// Each call returns a new, empty expression.
		return new BaptismExpression();
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.BAPTISM;
	}

}
