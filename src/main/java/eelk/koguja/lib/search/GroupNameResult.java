/*
 * Wraps each remaining row of a result set as a group-name result, advancing the cursor to the
 * end. The row constructor reads no columns itself.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class GroupNameResult extends Result {

	public GroupNameResult(ResultSet rs) throws SQLException {
		super(rs);
	}
	
	public static List<GroupNameResult> fromResultSet(ResultSet rs) throws SQLException {
		List<GroupNameResult> list = new ArrayList<GroupNameResult>();
		while (rs.next()) {
			list.add(new GroupNameResult(rs));
		}
		return list;
	}
}
