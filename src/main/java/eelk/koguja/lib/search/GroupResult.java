/*
 * Collects each remaining result-set row as a group result. The constructor only hands the row to
 * Result, which reads no columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class GroupResult extends Result {

	public GroupResult(ResultSet rs) throws SQLException {
		super(rs);
	}
	
	public static List<GroupResult> fromResultSet(ResultSet rs) throws SQLException {
		List<GroupResult> list = new ArrayList<GroupResult>();
		while (rs.next()) {
			list.add(new GroupResult(rs));
		}
		return list;
	}
}
