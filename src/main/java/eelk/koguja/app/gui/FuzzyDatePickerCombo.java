package eelk.koguja.app.gui;

import eelk.koguja.lib.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;

/**
 * Date field for a date or a period when the exact date is unknown:
 * "1950" is 01.01.1950 - 31.12.1950, "05.1950" is 01.05.1950 - 31.05.1950,
 * "dd.MM.yyyy - dd.MM.yyyy" any period, "dd.MM.yyyy" an exact date.
 * getSqlDate() is the start, getSqlFuzzyDate() the end (null for an exact date).
 */
public class FuzzyDatePickerCombo extends DatePickerCombo {

	/**
	 * Each pattern must match the whole text; period() tries YEAR, MONTH_YEAR, PERIOD, then a
	 * plain date, in that order.
	 */
	private static final Pattern YEAR = Pattern.compile("(\\d{4})");
	private static final Pattern MONTH_YEAR = Pattern.compile("(\\d{1,2})\\.(\\d{4})");
	/**
	 * Lazy first group splits at the first dash: "01.01.1950 - 31.12.1950" gives the two dates,
	 * spaces around the dash dropped.
	 */
	private static final Pattern PERIOD = Pattern.compile("(.+?)\\s*-\\s*(.+)");

	public FuzzyDatePickerCombo(Composite parent, int style) {
		super(parent, style);
	}

	/** @return Start of the period; null if the text is empty or not a date */
	@Override
	public java.sql.Date getSqlDate() {
		java.sql.Date[] period = period();
		return period == null ? null : period[0];
	}

	/** @return End of the period; null for an exact date or if the text is empty or not a date */
	public java.sql.Date getSqlFuzzyDate() {
		java.sql.Date[] period = period();
		return period == null ? null : period[1];
	}

	/** Shows the period from the current date to the given end; a whole year or month as "yyyy" or "MM.yyyy" */
	public void setFuzzyDate(Date end) {
		// The start comes from the current text, so it must be set before the end.
		java.sql.Date start = getSqlDate();
		if (start == null || end == null) return;
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		// Example: 01.02.1952 to 29.02.1952 is a whole month, as 29 is February's last day in a
		// leap year; 28.02.1952 would not be.
		boolean wholeMonths = s.get(Calendar.DAY_OF_MONTH) == 1
				&& e.get(Calendar.DAY_OF_MONTH) == e.getActualMaximum(Calendar.DAY_OF_MONTH)
				&& s.get(Calendar.YEAR) == e.get(Calendar.YEAR);
		// 01.01 to 31.12 of one year shows "yyyy".
		if (wholeMonths && s.get(Calendar.MONTH) == Calendar.JANUARY && e.get(Calendar.MONTH) == Calendar.DECEMBER) {
			setText(new SimpleDateFormat("yyyy").format(start));
		} else if (wholeMonths && s.get(Calendar.MONTH) == e.get(Calendar.MONTH)) {
			setText(new SimpleDateFormat("MM.yyyy").format(start));
		} else {
			// Anything else, including an end in another year, shows both dates.
			setText(Util.dateToStr(start) + " - " + Util.dateToStr(end));
		}
	}

	/** @return Start and end (null for an exact date) of the text; null if empty or not a date */
	private java.sql.Date[] period() {
		String s = Util.c(getText());
		if (s == null) return null;
		Calendar c = Calendar.getInstance();
		// No time of day, so every start is at midnight.
		c.clear();
		Matcher m = YEAR.matcher(s);
		if (m.matches()) {
			c.set(Integer.parseInt(m.group(1)), Calendar.JANUARY, 1);
			return startAndEnd(c, Calendar.YEAR);
		}
		m = MONTH_YEAR.matcher(s);
		if (m.matches()) {
			int month = Integer.parseInt(m.group(1));
			// Without this check a lenient Calendar would roll month 13 into the next year.
			if (month < 1 || month > 12) return null;
			c.set(Integer.parseInt(m.group(2)), month - 1, 1);
			return startAndEnd(c, Calendar.MONTH);
		}
		m = PERIOD.matcher(s);
		if (m.matches()) {
			java.sql.Date start = Util.strToSqlDate(m.group(1));
			java.sql.Date end = Util.strToSqlDate(m.group(2));
			// An end before the start is no date; an end equal to the start is kept.
			if (start == null || end == null || end.before(start)) return null;
			return new java.sql.Date[] {start, end};
		}
		java.sql.Date date = Util.strToSqlDate(s);
		return date == null ? null : new java.sql.Date[] {date, null};
	}

	/** @return The start c and the last day of the period of one unit (year or month) from it */
	private static java.sql.Date[] startAndEnd(Calendar c, int unit) {
		// Taken before c is moved by the add() calls below.
		java.sql.Date start = new java.sql.Date(c.getTimeInMillis());
		// 01.02.1952 + 1 month = 01.03.1952, - 1 day = 29.02.1952; a year from 01.01.1950 ends
		// 31.12.1950.
		c.add(unit, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return new java.sql.Date[] {start, new java.sql.Date(c.getTimeInMillis())};
	}
}
