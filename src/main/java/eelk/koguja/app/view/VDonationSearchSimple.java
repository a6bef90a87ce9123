/*
 * Simple donation search that reuses the individual simple search form. After the parent fills the
 * expression, fillExp clears group, congregation and the date range, so only the parent's fields
 * constrain the search.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.DonationExpression;
import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VDonationSearchSimple extends VIndividualSearchSimple<DonationExpression> {
	public VDonationSearchSimple(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VDonationSearchSimple(Composite parent, int style) {
		super(parent, style);
	}

	protected void initControls() {
		super.initControls();
	}

	public void fillExp(DonationExpression e) {
		if (e == null) return;
		super.fillExp(e);
		// These are reset after super.fillExp, so they end up null whatever the parent set.
		e.group.setValue(null);
		e.congregation.setValue(null);
		e.dateFrom.setValue(null);
		e.dateTo.setValue(null);
	}

	public void loadExp(DonationExpression e) {
		if (e == null) return;
		super.loadExp(e);
	}

	public DonationExpression createExp() {
		return new DonationExpression();
	}

	public SearchMode getMode() {
		return SearchMode.DONATION;
	}
}
