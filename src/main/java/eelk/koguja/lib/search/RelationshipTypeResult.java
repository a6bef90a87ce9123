/*
 * Relationship-type search row whose constructor passes the row to Result and reads nothing.
 */
package eelk.koguja.lib.search;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class RelationshipTypeResult extends Result {

	public RelationshipTypeResult(ResultSet rs) throws SQLException {
		super(rs);
	}
}
