/*
 * Citizenship search row whose ResultSet construction is left to Result.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CitizenshipResult extends Result {
	public CitizenshipResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
