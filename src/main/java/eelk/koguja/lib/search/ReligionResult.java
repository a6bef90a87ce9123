/*
 * Religion search row whose constructor forwards the row without reading columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class ReligionResult extends Result {

	public ReligionResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
