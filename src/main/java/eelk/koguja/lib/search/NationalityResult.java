/*
 * Nationality search row whose constructor passes the row on without reading any columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class NationalityResult extends Result {

	public NationalityResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
