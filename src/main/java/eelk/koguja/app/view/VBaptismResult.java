/*
 * Search result list for baptisms: it supplies VEventResult with event type 0 and the BAPTISM
 * search mode.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VBaptismResult extends VEventResult {
	
	public VBaptismResult(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VBaptismResult(Composite parent, int aStyle) {
		super(parent, aStyle);
	}
	
	@Override
	protected int getEventType() {
		return 0;
	}


	@Override
	public SearchMode getMode() {
		return SearchMode.BAPTISM;
	}
}
