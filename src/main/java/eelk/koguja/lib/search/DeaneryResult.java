/*
 * Deanery search rows: fromResultSet reads each row after the current cursor into a DeaneryResult,
 * keeping query order and leaving the ResultSet open.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeaneryResult extends Result {
	public DeaneryResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<DeaneryResult> fromResultSet(ResultSet rs) throws SQLException {
		List<DeaneryResult> list = new ArrayList<DeaneryResult>();
		while (rs.next()) {
			list.add(new DeaneryResult(rs));
		}
		return list;
	}
}
