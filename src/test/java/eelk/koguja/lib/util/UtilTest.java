/*
 * Checks that Util.strToDate reads day.month.year text with two- or four-digit years and gives
 * null for text it cannot read, and that Util.age counts a year only once the birthday itself is
 * reached.
 */
package eelk.koguja.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** Date text as the date fields read it, and the age the previews and reports show. */
class UtilTest {

	@Test
	void readsDatesWithTwoOrFourDigitYears() {
		// GregorianCalendar counts months from zero, so month 4 matches "05" in the text.
		assertEquals(new GregorianCalendar(1976, 4, 3).getTime(), Util.strToDate("03.05.1976"));
		// The two-digit year 76 must resolve to the same full year as the four-digit form.
		assertEquals(new GregorianCalendar(1976, 4, 3).getTime(), Util.strToDate("03.05.76"));
		assertNull(Util.strToDate("3 May"));
		assertNull(Util.strToDate(""));
	}

	@Test
	void countsAgeUpToTheDayBeforeTheBirthday() {
		// The day before the fiftieth birthday gives 49 and the birthday itself gives 50.
		assertEquals(49, Util.age(new GregorianCalendar(1976, 4, 3).getTime(), new GregorianCalendar(2026, 4, 2).getTime()));
		assertEquals(50, Util.age(new GregorianCalendar(1976, 4, 3).getTime(), new GregorianCalendar(2026, 4, 3).getTime()));
		// With the birth date after the reference date, the result is -1.
		assertEquals(-1, Util.age(new GregorianCalendar(2026, 4, 3).getTime(), new GregorianCalendar(1976, 4, 3).getTime()));
	}
}
