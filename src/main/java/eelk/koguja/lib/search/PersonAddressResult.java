/*
 * Person-address search row whose constructor forwards the row and reads no columns.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class PersonAddressResult extends Result {

	public PersonAddressResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
