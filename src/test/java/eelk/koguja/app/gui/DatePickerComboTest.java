package eelk.koguja.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Date fields of the edit views and the date ranges of the advanced searches. */
class DatePickerComboTest {

	/**
	 * A fresh parent shell for each test, disposed after it.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/** The edit views tell "invalid date" (getSqlDate null, getDate not) from "no date" (both null). */
	@Test
	void invalidTextHasADateButNoSqlDate() {
		DatePickerCombo dpc = new DatePickerCombo(shell, SWT.BORDER);
		dpc.setText("03.05.1976");
		// The SQL date equals a java.util.Date at local midnight of the entered day.
		assertEquals(new GregorianCalendar(1976, 4, 3).getTime(), dpc.getSqlDate());
		dpc.setText("3 May");
		assertNull(dpc.getSqlDate());
		assertNotNull(dpc.getDate());
		dpc.setText("");
		assertNull(dpc.getSqlDate());
		assertNull(dpc.getDate());
	}

	/** Birth, death and event dates: a year, a month or an exact date, shown back as entered. */
	@Test
	void fuzzyDateIsAPeriodOfTheYearOrMonth() {
		FuzzyDatePickerCombo dpc = new FuzzyDatePickerCombo(shell, SWT.BORDER);
		dpc.setText("1950");
		assertEquals(new GregorianCalendar(1950, 0, 1).getTime(), dpc.getSqlDate());
		assertEquals(new GregorianCalendar(1950, 11, 31).getTime(), dpc.getSqlFuzzyDate());
		dpc.setText("02.1952");
		assertEquals(new GregorianCalendar(1952, 1, 1).getTime(), dpc.getSqlDate());
		// 1952 is a leap year, so the February period ends on the 29th.
		assertEquals(new GregorianCalendar(1952, 1, 29).getTime(), dpc.getSqlFuzzyDate());
		dpc.setText("03.05.1976");
		assertEquals(new GregorianCalendar(1976, 4, 3).getTime(), dpc.getSqlDate());
		// An exact date has no period end.
		assertNull(dpc.getSqlFuzzyDate());
		// Month 13 is invalid: there are no SQL dates, but getDate still holds a value.
		dpc.setText("13.1950");
		assertNull(dpc.getSqlDate());
		assertNull(dpc.getSqlFuzzyDate());
		assertNotNull(dpc.getDate());

		// Setting the start and end of a whole year or month shows the short form again.
		dpc.setDate(new GregorianCalendar(1950, 0, 1).getTime());
		dpc.setFuzzyDate(new GregorianCalendar(1950, 11, 31).getTime());
		assertEquals("1950", dpc.getText());
		dpc.setDate(new GregorianCalendar(1952, 1, 1).getTime());
		dpc.setFuzzyDate(new GregorianCalendar(1952, 1, 29).getTime());
		assertEquals("02.1952", dpc.getText());
	}

	/** Search ranges: from the start of the from period to the end of the to period; focus fills the default from. */
	@Test
	void searchRangeRunsFromStartToEnd() {
		FuzzyDatePickerSearch dps = new FuzzyDatePickerSearch(shell, SWT.BORDER);
		// FillDtpc gives the from picker, child 0, the default 2024-01-01, which is filled in when
		// its text control gets focus; child 2 is the to picker.
		new FillDtpc(dps, new GregorianCalendar(2024, 0, 1).getTime());
		((DatePickerCombo) dps.getChildren()[0]).getChildren()[0].notifyListeners(SWT.FocusIn, null);
		assertEquals(new GregorianCalendar(2024, 0, 1).getTime(), dps.getSqlDate());
		assertNull(dps.getSqlFuzzyDate());

		((DatePickerCombo) dps.getChildren()[0]).setText("1950");
		((DatePickerCombo) dps.getChildren()[2]).setText("05.1951");
		// The range starts at the start of 1950 and ends at the last day of May 1951.
		assertEquals(new GregorianCalendar(1950, 0, 1).getTime(), dps.getSqlDate());
		assertEquals(new GregorianCalendar(1951, 4, 31).getTime(), dps.getSqlFuzzyDate());
		// setFuzzyDate replaces the end of the to period with an exact date.
		dps.setFuzzyDate(new GregorianCalendar(1951, 4, 3).getTime());
		assertEquals(new GregorianCalendar(1951, 4, 3).getTime(), dps.getSqlFuzzyDate());
	}
}
