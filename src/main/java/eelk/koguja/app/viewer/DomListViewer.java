/*
 * Binds an SWT List widget to business objects through the shared content and label providers;
 * selection, sorting and setSource come from DomAbstractStrucuredViewer.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.List;

public class DomListViewer <D extends BusinessObject> extends DomAbstractStrucuredViewer <D> {
	
	private final ListViewer listViewer;
	
	/**
	 * List here is the SWT widget, not java.util.List.
	 */
	public DomListViewer(List list) {
		listViewer = new ListViewer(list);
		listViewer.setContentProvider(this.contentProvider);
		listViewer.setLabelProvider(this.labelProvider);
		listViewer.setInput(this);
	}

	@Override
	public StructuredViewer getViewer() {
		return listViewer;
	}
}
