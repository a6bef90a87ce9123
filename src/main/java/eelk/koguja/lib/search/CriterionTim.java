/*
 * Time-of-day criterion held as java.sql.Time and written as hours:minutes through one shared
 * format; empty, null or unparsable text decodes to null.
 */
package eelk.koguja.lib.search;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CriterionTim extends Criterion<Time> {
	final static DateFormat systemTimeFormat = new SimpleDateFormat("HH:mm");

	public CriterionTim(String systemid, String userName) {
		super(systemid, userName);
	}

	@Override
	public Time decode(String s) {
		if(s == null || s.equals(""))
			return null;
		else
			try {
				// Parsing "14:30" yields 14:30 on 1 January 1970 in the default time zone, and
				// encode formats it back as "14:30".
				return new Time(systemTimeFormat.parse(s).getTime());
			} catch (ParseException e) {
				return null;
			}
	}


	@Override
	public String encode(Time v) {
		if(v == null)
			return "";
		else
			return systemTimeFormat.format(v);
	}
}
