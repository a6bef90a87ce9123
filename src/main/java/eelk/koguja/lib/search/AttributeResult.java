/*
 * Collects attribute query rows: fromResultSet advances from the current cursor, builds one
 * AttributeResult per remaining row through Result, gives an empty list when none remain and
 * leaves the ResultSet open.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AttributeResult extends Result {
	public AttributeResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<AttributeResult> fromResultSet(ResultSet rs) throws SQLException {
		List<AttributeResult> list = new ArrayList<AttributeResult>();
		while (rs.next()) {
			list.add(new AttributeResult(rs));
		}
		return list;
	}
}
