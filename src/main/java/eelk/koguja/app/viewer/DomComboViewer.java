/*
 * Binds a combo box to a list of business objects through the shared content and label providers.
 * getTextOf looks an id up in the current list and returns that object's toString, or an empty
 * string for a null id or no match.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Combo;

public class DomComboViewer <D extends BusinessObject> extends DomAbstractStrucuredViewer <D> {
	
	private final ComboViewer comboViewer;
	
	public DomComboViewer(Combo combo) {
		comboViewer = new ComboViewer(combo);
		comboViewer.setContentProvider(this.contentProvider);
		comboViewer.setLabelProvider(this.labelProvider);
		// The input is only a placeholder, because the content provider ignores it and returns its
		// own list.
		comboViewer.setInput(this);
	}
	
	public String getTextOf(Integer objectId) {
		if(objectId == null) return "";
		List<D> list = contentProvider.getSource();
		BusinessObject bo = BusinessObject.find(list, objectId);
		if(bo == null) return "";
		else return bo.toString();
	}

	@Override
	public StructuredViewer getViewer() {
		return comboViewer;
	}
}
