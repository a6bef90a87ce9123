/*
 * Fixes the shared event result view to confirmations by returning event type 1 and the
 * CONFIRMATION search mode.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VConfirmationResult extends VEventResult {
	public VConfirmationResult(Composite cParent) {
		this(cParent, SWT.NONE);
	}
	public VConfirmationResult(Composite parent, int style) {
		super(parent, style);
	}
	@Override
	protected int getEventType() {
		return 1;
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.CONFIRMATION;
	}

}
