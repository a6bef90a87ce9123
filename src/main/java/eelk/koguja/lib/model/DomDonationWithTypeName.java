/*
 * A donation row that also carries the donation type's display name, read from type_name after
 * DomDonation has read its own columns.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DomDonationWithTypeName extends DomDonation {
	
	private String typeName;
	
	public DomDonationWithTypeName() {
	}

	public DomDonationWithTypeName(ResultSet rs) throws SQLException {
		super(rs);
        setTypeName(rs.getString("type_name"));
	}
	
	public DomDonationWithTypeName(ResultSet rs, Set<String> cols) throws SQLException {
		super(rs, cols);
        // Skipped when type_name is not among the selected columns, which leaves typeName null.
        if (cols.contains("type_name")) setTypeName(rs.getString("type_name"));
	}
	
}
