/*
 * Sorts rows by their displayed text. A table label provider gives the text of the given column,
 * while a plain label provider gives the row's single text whatever the column; with no provider
 * or any other kind, the value is null.
 */
package eelk.koguja.app.viewer;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;

public class LabelSorter extends AbstractSorter {
	
	private final IBaseLabelProvider labelProvider;
	
	public LabelSorter(IBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Comparable getSortValue(Object o, int column) {
		if(this.labelProvider == null) {
			return null;
		}
		// The table check comes first, so a provider that implements both interfaces is sorted per
		// column.
		if(this.labelProvider instanceof ITableLabelProvider) {
			return ((ITableLabelProvider)labelProvider).getColumnText(o, column);
		} 
		if(this.labelProvider instanceof ILabelProvider) {
			return ((ILabelProvider)labelProvider).getText(o);
		}
		return null;
	}
}
