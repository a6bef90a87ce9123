/*
 * Wraps each remaining result-set row as a role result, consuming the cursor. The constructor
 * hands the row to Result, which reads no columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class RoleResult extends Result {

	public RoleResult(ResultSet rs) throws SQLException {
		super(rs);
	}
	
	public static List<RoleResult> fromResultSet(ResultSet rs) throws SQLException {
		List<RoleResult> list = new ArrayList<RoleResult>();
		while (rs.next()) {
			list.add(new RoleResult(rs));
		}
		return list;
	}
}
