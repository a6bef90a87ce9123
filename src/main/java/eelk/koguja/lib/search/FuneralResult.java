/*
 * Funeral search row, built either from a database row read as an EventResult or from a
 * DomFuneral. fromResultSet consumes every remaining row.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomFuneral;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class FuneralResult extends EventResult {

	public FuneralResult(DomFuneral funeral) {
    	setId(funeral.getId());
    	// A missing state becomes 0. docNr is not set here and stays null, while date takes the
    	// application date.
    	state = (funeral.getState() != null ? funeral.getState().intValue() : 0);
		date = funeral.getApplicationDate();
		start = funeral.getEventStart();
		end = funeral.getEventEnd();
		lastName = funeral.getPersonLastName();
		firstName = funeral.getPersonFirstName();
		birthdate = funeral.getPersonBirthDate();
	}
	
	public FuneralResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<FuneralResult> fromResultSet(ResultSet rs) throws SQLException {
		List<FuneralResult> list = new ArrayList<FuneralResult>();
		while (rs.next()) {
			list.add(new FuneralResult(rs));
		}
		return list;
	}
}
