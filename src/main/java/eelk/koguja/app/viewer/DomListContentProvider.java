/*
 * Content provider that serves whatever list was last given to setSource and ignores the viewer
 * input entirely; a null list yields no elements. Each getElements call copies the list into a new
 * array, so a viewer sees list changes only on its next refresh.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DomListContentProvider<D extends BusinessObject> implements IStructuredContentProvider {
	
	private static final Logger logger = LogManager.getLogger(DomListContentProvider.class);
	
	private List<D> source;
	
	@Override
	public void dispose() {}
	
	public List<D> getSource() {
		return source;
	}

	public void setSource(List<D> source) {
		this.source = source;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if(source == null) return new Object[0];
		return source.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	
}
