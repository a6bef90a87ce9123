package eelk.koguja.app.view;

import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Specializes the simple individual search for confirmations. It creates ConfirmationExpression
 * objects and reports the CONFIRMATION mode, and its overrides of initControls, fillExp and
 * loadExp only call the superclass.
 */
public class VConfirmationSearchSimple extends VIndividualSearchSimple<ConfirmationExpression> {

	public VConfirmationSearchSimple(Composite cParent) {
		this(cParent, SWT.NONE);
	}
	public VConfirmationSearchSimple(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		super.initControls();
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
		// A fresh expression is returned on every call, so callers never share one instance.
		return new ConfirmationExpression();
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.CONFIRMATION;
	}

}
