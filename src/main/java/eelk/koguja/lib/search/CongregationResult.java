/*
 * Congregation search rows: fromResultSet reads forward from the current cursor position, creates
 * one CongregationResult per row and returns an empty list for an exhausted ResultSet.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CongregationResult extends Result {
	public CongregationResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<CongregationResult> fromResultSet(ResultSet rs) throws SQLException {
		List<CongregationResult> list = new ArrayList<CongregationResult>();
		while (rs.next()) {
			list.add(new CongregationResult(rs));
		}
		return list;
	}
}
