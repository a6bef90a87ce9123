/*
 * A search result view for funerals that reuses VEventResult unchanged, supplying only event type
 * 2 and the FUNERAL search mode, which select funeral records.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.SearchMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VFuneralResult extends VEventResult {

    /**
     * Create the composite.
     */
    public VFuneralResult(Composite parent) {
        this(parent, SWT.NONE);
    }

    public VFuneralResult(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected int getEventType() {
        return 2;
    }

    @Override
    public SearchMode getMode() {
        return SearchMode.FUNERAL;
    }
}
