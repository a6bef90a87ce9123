/*
 * Citizenship search row whose constructor hands the row to Result without reading any columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class PersonCitizenshipResult extends Result {

	public PersonCitizenshipResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
