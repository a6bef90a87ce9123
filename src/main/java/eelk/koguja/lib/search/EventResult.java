/*
 * Base for event search rows. The ResultSet constructor copies nine columns by position, in the
 * order fieldList names them, so a query must select exactly that list for the fields to line up.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

@SuppressWarnings("serial")
public abstract class EventResult extends Result {

	public String docNr;
	public int state;
	public Date date;
	public Time start;
	public Time end;
	public String lastName;
	public String firstName;
	public Date birthdate;
	
	/**
	 * Leaves every field unset so that subclasses can fill them from a domain object.
	 */
	public EventResult() {
		super();
	}
	
	public EventResult(ResultSet rs) throws SQLException {
		super(rs);
		setId(rs.getInt(1));
		docNr = rs.getString(2);
		state = rs.getInt(3);
		date = rs.getDate(4);
		start = rs.getTime(5);
		end = rs.getTime(6);
		lastName = rs.getString(7);
		firstName = rs.getString(8);
		birthdate = rs.getDate(9);
	}

	public static String fieldList() {
		return "id, doc_nr, state, event_date, event_start, event_end, lastname, firstname, birthdate";
	}
}
