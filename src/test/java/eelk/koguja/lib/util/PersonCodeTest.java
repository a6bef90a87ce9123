package eelk.koguja.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The personal code check used when a person is saved (VPersonEdit). */
class PersonCodeTest {

	@Test
	void acceptsValidCodeAndReadsSexAndBirthDate() {
		assertTrue(PersonCode.isCorrect("37605030299"));
		// sex as DomPerson codes it: 0 male, 1 female
		assertEquals(0, PersonCode.getSex("37605030299"));
		assertEquals(1, PersonCode.getSex("47605030299"));
		// GregorianCalendar months start at 0, so 4 is May, matching the digits 760503.
		assertEquals(new GregorianCalendar(1976, 4, 3).getTime(), PersonCode.getDate("37605030299"));
	}

	@Test
	void rejectsWrongChecksumLengthAndDate() {
		// Only the last digit differs from the valid code, so the checksum alone must reject it.
		assertFalse(PersonCode.isCorrect("37605030298"));
		assertFalse(PersonCode.isCorrect("3760503029"));
		assertFalse(PersonCode.isCorrect("3760503029x"));
		// 29 February of 2001 (not a leap year) and of 2000
		assertFalse(PersonCode.isCorrect("50102290016"));
		assertTrue(PersonCode.isCorrect("50002290013"));
		// A failing checksum yields no date even though its date digits are valid.
		assertNull(PersonCode.getDate("37605030298"));
	}
}
