/*
 * Wraps database rows as user search results, leaving all column reading to the Result
 * constructor; fromResultSet advances the cursor and builds one result per row.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserResult extends Result {
	public UserResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<UserResult> fromResultSet(ResultSet rs) throws SQLException {
		List<UserResult> lst = new ArrayList<UserResult>();
		
		while (rs.next()) {
			lst.add(new UserResult(rs));
		}
		
		return lst;
	}
	
	
}
