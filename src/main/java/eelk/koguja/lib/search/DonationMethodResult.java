/*
 * Donation method search rows: fromResultSet starts at the current cursor, makes one
 * DonationMethodResult for each remaining row and returns an empty list when no rows are left.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DonationMethodResult extends Result {
	public DonationMethodResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<DonationMethodResult> fromResultSet(ResultSet rs) throws SQLException {
		List<DonationMethodResult> list = new ArrayList<DonationMethodResult>();
		while (rs.next()) {
			list.add(new DonationMethodResult(rs));
		}
		return list;
	}
}
