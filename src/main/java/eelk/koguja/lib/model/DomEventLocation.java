/*
 * A named event location owned by one congregation, read from a JDBC row in full or by a chosen
 * column set; its name is also its text form.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DomEventLocation extends BusinessObject {
	
	/** name of the location */
	String name;
	/**
	 * Primitive, so a NULL congregation_id reads as 0.
	 */
	int congregationId;
	
	public DomEventLocation() {
	}
	
	public DomEventLocation(ResultSet rs) throws SQLException {
		super(rs);
        setName(rs.getString("name"));
        setCongregationId(rs.getInt("congregation_id"));
	}
	
	public DomEventLocation(ResultSet rs, Set<String> cols) throws SQLException {
		super(rs, cols);
        if (cols.contains("name")) setName(rs.getString("name"));
        if (cols.contains("congregation_id")) setCongregationId(rs.getInt("congregation_id"));
	}
	
    @Override
    public String toString() {
    	return name;
    }

}
