/*
 * Baptism search result, built either from a DomBaptism or from the current ResultSet row, with
 * fromResultSet collecting every remaining row. The domain constructor copies the application
 * date, event start and end, and the person's names and birth date into inherited fields.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomBaptism;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaptismResult extends EventResult {
	public BaptismResult(DomBaptism baptism) {
		setId(baptism.getId());
		// A baptism without a state is stored with state 0.
		this.state = baptism.getState() != null ? baptism.getState() : 0 ;
		this.date = baptism.getApplicationDate();
		this.start = baptism.getEventStart();
		this.end = baptism.getEventEnd();
		this.lastName = baptism.getPersonLastName();
		this.firstName = baptism.getPersonFirstName();
		this.birthdate = baptism.getPersonBirthDate();
	}
	
	public BaptismResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<BaptismResult> fromResultSet(ResultSet rs) throws SQLException {
		List<BaptismResult> list = new ArrayList<BaptismResult>();
		while (rs.next()) {
			list.add(new BaptismResult(rs));
		}
		return list;
	}
}
