/*
 * Confirmation search result, built either from a DomConfirmation or from the row under the
 * ResultSet cursor, with fromResultSet turning each remaining row into one result. The domain
 * constructor copies application date, event start and end, and the person's names and birth date
 * into inherited fields.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomConfirmation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConfirmationResult extends EventResult {
	public ConfirmationResult(DomConfirmation confirmation) {
		setId(confirmation.getId());
		// A confirmation without a state is stored with state 0 instead.
		this.state = confirmation.getState() != null ? confirmation.getState() : 0 ;
		this.date = confirmation.getApplicationDate();
		this.start = confirmation.getEventStart();
		this.end = confirmation.getEventEnd();
		this.lastName = confirmation.getPersonLastName();
		this.firstName = confirmation.getPersonFirstName();
		this.birthdate = confirmation.getPersonBirthDate();
	}
	
	public ConfirmationResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<ConfirmationResult> fromResultSet(ResultSet rs) throws SQLException {
		List<ConfirmationResult> list = new ArrayList<ConfirmationResult>();
		while (rs.next()) {
			list.add(new ConfirmationResult(rs));
		}
		return list;
	}
}
