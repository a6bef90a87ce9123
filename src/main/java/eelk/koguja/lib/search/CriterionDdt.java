/*
 * Date criterion held as java.sql.Date and written as day.month.year text through one shared
 * format; empty, null or unparsable text decodes to null.
 */
package eelk.koguja.lib.search;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CriterionDdt extends Criterion<Date> {
	final static DateFormat systemDateFormat = new SimpleDateFormat("dd.MM.yyyy"); 
	
	public CriterionDdt(String systemid, String userName){
		super(systemid, userName);
	}
	
	@Override
	public Date decode(String s) {
		if(s == null || s.equals(""))
			return null;
		else
			try {
				// Only the parsed instant is kept: "05.03.2021" becomes midnight of 5 March 2021
				// in the default time zone.
				return new java.sql.Date(systemDateFormat.parse(s).getTime());
			} catch (ParseException e) {
				return null;
			}
	}


	@Override
	public String encode(Date v) {
		if(v == null)
			return "";
		
		return systemDateFormat.format(v);
	}
}
