/*
 * Address search row whose ResultSet construction is left wholly to Result.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AddressResult extends Result {
	public AddressResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
