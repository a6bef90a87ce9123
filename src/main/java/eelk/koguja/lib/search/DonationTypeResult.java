/*
 * Donation type search rows: fromResultSet advances through the rows after the cursor, wrapping
 * each in a DonationTypeResult and keeping their order.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DonationTypeResult extends Result {
	public DonationTypeResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	public static List<DonationTypeResult> fromResultSet(ResultSet rs) throws SQLException {
		List<DonationTypeResult> list = new ArrayList<DonationTypeResult>();
		while (rs.next()) {
			list.add(new DonationTypeResult(rs));
		}
		return list;
	}
}
