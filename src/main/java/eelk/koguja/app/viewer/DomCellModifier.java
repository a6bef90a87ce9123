/*
 * Cell modifier that writes edited values straight into business objects through setProperty,
 * using the column property name as the key, and remembers each edited object once. Callers read
 * getModifiedObjects to learn what changed and call clearModified to start over; the
 * DomTableViewer classes install one per table and clear it whenever a new source is set.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Item;

/**
 * Implements modifications of cells of data-object-mapped tables
 * @param <D> Generic type of business object
 */
public class DomCellModifier <D extends BusinessObject> implements ICellModifier {

	private final StructuredViewer vwrStructured;
	/**
	 * Edited objects in first-edit order; the same list instance is returned to callers.
	 */
	private final List<D> modifiedObjects;
	
    public DomCellModifier(StructuredViewer vwrStructured) {
    	this.vwrStructured = vwrStructured;
    	modifiedObjects = new ArrayList<D>();
    }
    
    public List<D> getModifiedObjects() {
    	return modifiedObjects;
    }
    
    public void clearModified() {
    	modifiedObjects.clear();
    }

    @Override
    public boolean canModify(Object businessObject, String property) {
        //Every property is editable
        return true;
    }
    
    @Override
	public Object getValue(Object businessObject, String property) {
    	if(businessObject == null) return null;
        // getValue receives the row element itself, whereas modify receives the table item and has
        // to unwrap it.
        return ((BusinessObject)businessObject).getProperty(property);
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public void modify(Object tableItem, String property, Object value) {
    	if (tableItem == null) return;
    	BusinessObject businessObject = (BusinessObject)((Item)tableItem).getData();
    	if(businessObject == null) return;
    	businessObject.setProperty(property, value);
    	// contains uses equals, so an object equal to one already recorded is not added again.
    	if(!modifiedObjects.contains(businessObject)) modifiedObjects.add((D)businessObject);
    	if(vwrStructured != null) {
    		// update redraws the changed property of the row, and refresh then re-reads the
    		// elements from the content provider.
    		vwrStructured.update(businessObject, new String[]{property});
    		vwrStructured.refresh();
    	}
    }
}
