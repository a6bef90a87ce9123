/*
 * Turns each remaining row of a JDBC result set into an event-location result. The row constructor
 * passes the row to Result and reads no columns itself.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventLocationResult extends Result {

	public EventLocationResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<EventLocationResult> fromResultSet(ResultSet rs) throws SQLException {
		List<EventLocationResult> list = new ArrayList<EventLocationResult>();
		while (rs.next()) {
			list.add(new EventLocationResult(rs));
		}
		return list;
	}
}
