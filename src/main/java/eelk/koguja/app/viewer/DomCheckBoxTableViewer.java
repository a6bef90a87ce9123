/*
 * Table viewer variant whose rows carry check boxes. It overrides createViewer to build a
 * CheckboxTableViewer instead of a plain TableViewer, and it adds reading and setting of checked
 * objects. createViewer runs from the DomTableViewer constructor, so the fields it sets are
 * assigned during super construction.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DomCheckBoxTableViewer <D extends BusinessObject> extends DomTableViewer <D> {
	
	/**
	 * Assigned by createViewer during the superclass constructor; because the field has no
	 * initialiser, that value survives construction.
	 */
	private CheckboxTableViewer tableViewer;
	
	public DomCheckBoxTableViewer(Table table) {
		super(table);
	}
	
	public DomCheckBoxTableViewer(Table table, ITableLabelProvider labelProvider) {
		super(table, labelProvider);
	}
	
	@Override
	protected void createViewer(Table table) {
		
		//Create viewer
		setTable(table);
		tableViewer = new CheckboxTableViewer(table);
		tableViewer.setContentProvider(this.contentProvider);
		tableViewer.setLabelProvider(this.labelProvider);
		// Stores the modifier through the base setter, so getCellModifier and the clearModified
		// call in setSource act on this modifier.
		setCellModifier(new DomCellModifier<D>(tableViewer));
		tableViewer.setCellModifier(getCellModifier());
		tableViewer.setInput(this);
		setPackingColumns(false);
		
		//Prepare column adjusters
		TableColumn[] tc = getTable().getColumns();
		// One flag per column, all false, so packColumns sizes every column until that column is
		// resized.
		setColResized(new boolean[tc.length]);
		
		//Register this instance as table column listener and reset adjuster
		for(int i=0, j=tc.length; j>i; i++) {			
			tc[i].addControlListener(this);
			tc[i].addSelectionListener(this);
			getColResized()[i] = false;
		}
	}
	
	@Override
	public StructuredViewer getViewer() {
		return tableViewer;
	}
	
	@SuppressWarnings("unchecked")
	public List<D> getCheckedObjects() {
		List<D> result = new ArrayList<D>();
		for(Object o : tableViewer.getCheckedElements()) {
			result.add( (D)o );
		}
		return result;
	}
	
	public void setCheckedObjects(List<D> objects) {
		// All checks are cleared first, so exactly the given objects end up checked.
		tableViewer.setAllChecked(false);
		for(D d : objects) {
			tableViewer.setChecked(d, true);
		}
	}
}
