/*
 * Donation use search rows: fromResultSet builds one DonationUseResult per row from the current
 * cursor onward, returning an empty list for no rows.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DonationUseResult extends Result {
	public DonationUseResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<DonationUseResult> fromResultSet(ResultSet rs) throws SQLException {
		List<DonationUseResult> list = new ArrayList<DonationUseResult>();
		while (rs.next()) {
			list.add(new DonationUseResult(rs));
		}
		return list;
	}
}
