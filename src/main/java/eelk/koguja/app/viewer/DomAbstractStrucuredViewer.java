/*
 * Wraps a JFace structured viewer, supplied by subclasses through getViewer, over a list of
 * business objects. The list is shared with a DomListContentProvider, and selection is read and
 * written as business objects or by id. A LabelSorter built on the label provider is the default
 * sorter, and sort re-applies it for a chosen column.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public abstract class DomAbstractStrucuredViewer <D extends BusinessObject> {
	
	protected final DomListContentProvider<D> contentProvider = new DomListContentProvider<D>();
	protected final IBaseLabelProvider labelProvider;
	protected final AbstractSorter sorter;
	/**
	 * Keeps the same list reference that setSource hands to the content provider.
	 */
	private List<D> source;
	
	public DomAbstractStrucuredViewer() {
		this(new DomLabelProvider());
	}
	
	public DomAbstractStrucuredViewer(IBaseLabelProvider labelProvider) {
		this(labelProvider, new LabelSorter(labelProvider));
	}
	
	public DomAbstractStrucuredViewer(IBaseLabelProvider labelProvider, AbstractSorter sorter) {
		this.labelProvider = labelProvider;
		this.sorter = sorter;
	}
		
	public List<D> getSource() {
		return source;
	}

	public void setSource(List<D> source) {
		
		//Update providers and force layout refresh
		contentProvider.setSource(source);
		// refresh asks the content provider for elements, so the provider must receive the new
		// list first.
		getViewer().refresh();
		
		//Save new source
		this.source = source;
	}

	public abstract StructuredViewer getViewer();
	
	public void sort(int column) {
		sorter.setColumn(column);
		// The sorter is cleared and then set again so that the viewer applies the newly chosen
		// column.
		getViewer().setSorter(null);
        getViewer().setSorter(sorter);
	}
	
	public int getSelectedObjectID() {
		D selObject = getSelectedObject();
		// Returns -1 when nothing is selected; when several objects are selected, it returns the
		// id of the first.
		if(selObject == null) return -1;
		else return selObject.getId();
	}
	
	public D getSelectedObject() {
		List<D> lst = getSelectedObjects();
		if(lst.isEmpty()) return null;
		else return lst.get(0);
	}
	
	public void setSelectedObject(Integer objectId) {
		
		//Find object by id
		BusinessObject bo = null;
		StructuredSelection selection = null;
		if(objectId != null) {
			List<D> list = contentProvider.getSource();
			// A null id or an id with no match in the current list clears the selection; for
			// example, setSelectedObject(null) empties it.
			bo = BusinessObject.find(list, objectId);
		}
		
		//Select found object
		if(bo == null) {
			selection = StructuredSelection.EMPTY;
		} else {
			selection = new StructuredSelection(bo);
		}
		getViewer().setSelection(selection);
	}
	
	@SuppressWarnings("unchecked")
	public List<D> getSelectedObjects() {
		// Copies the selection into a new list in selection order; the list is empty when nothing
		// is selected.
		IStructuredSelection s = (IStructuredSelection) getViewer().getSelection();
		List<?> list = s.toList();
		List<D> result = new ArrayList<D>();
		for(Object o : list) {
			result.add( (D)o );
		}
		return result;
	}
	
}
