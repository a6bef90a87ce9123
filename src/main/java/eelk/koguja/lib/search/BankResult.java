/*
 * Bank search rows: fromResultSet walks the rows left after the cursor, wraps each one in a
 * BankResult and returns them in query order.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BankResult extends Result {
	public BankResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<BankResult> fromResultSet(ResultSet rs) throws SQLException {
		List<BankResult> list = new ArrayList<BankResult>();
		while (rs.next()) {
			list.add(new BankResult(rs));
		}
		return list;
	}
}
