/*
 * Checks that AbstractSorter orders rows by the column last set, puts null values first, and
 * reverses the order when the same column is set again. The anonymous sorter reads each cell
 * straight from a String array row.
 */
package eelk.koguja.app.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Column-header sorting of the result and list tables. */
class AbstractSorterTest {

	private final AbstractSorter sorter = new AbstractSorter() {
		@SuppressWarnings("rawtypes")
		@Override
		public Comparable getSortValue(Object element, int column) {
			String[] row = (String[]) element;
			return row[column];
		}
	};

	@Test
	void sortsByColumnNullsFirstAndTogglesOnTheSameColumn() {
		String[] a = {"Tamm", "2"};
		String[] b = {null, "3"};
		String[] c = {"Aas", "1"};
		Object[] rows = {a, b, c};
		// No column is set yet, so the given order stays.
		sorter.sort(null, rows);
		assertArrayEquals(new Object[] {a, b, c}, rows);

		sorter.setColumn(0);
		sorter.sort(null, rows);
		// Ascending on column 0: the null name of b first, then Aas, then Tamm.
		assertArrayEquals(new Object[] {b, c, a}, rows);
		sorter.setColumn(0);
		sorter.sort(null, rows);
		// Setting column 0 a second time reverses that order.
		assertArrayEquals(new Object[] {a, c, b}, rows);
		sorter.setColumn(1);
		sorter.sort(null, rows);
		// A new column sorts ascending again: 1, 2, 3 gives c, a, b.
		assertArrayEquals(new Object[] {c, a, b}, rows);
	}
}
