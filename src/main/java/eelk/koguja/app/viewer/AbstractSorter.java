package eelk.koguja.app.viewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts viewer elements by the sort value of one column. Selecting the same
 * column again reverses the order; until a column is set the order is kept.
 * Null values sort first in ascending order; strings by the locale's collator.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public abstract class AbstractSorter extends ViewerSorter {

	private int column = -1;
	private boolean descending = false;

	public AbstractSorter() {
	}

	public abstract Comparable getSortValue(Object element, int column);

	// Picking the same column again flips the order, and a new column always starts ascending. For
	// example, 2, 2, 2 gives descending, then ascending; 3 after that is ascending.
	public void setColumn(int column) {
		descending = (column == this.column) && !descending;
		this.column = column;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (column < 0) return 0;
		Comparable v1 = getSortValue(e1, column);
		Comparable v2 = getSortValue(e2, column);
		int result;
		// Nulls are handled before compareTo. Strings compare by the collator rather than by char
		// codes.
		if (v1 == null) result = (v2 == null) ? 0 : -1;
		else if (v2 == null) result = 1;
		else if (v1 instanceof String && v2 instanceof String) result = getComparator().compare((String) v1, (String) v2);
		else result = v1.compareTo(v2);
		// Negating also moves nulls last when descending.
		return descending ? -result : result;
	}
}
