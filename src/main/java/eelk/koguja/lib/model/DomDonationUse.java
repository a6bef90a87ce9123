/*
 * A donation purpose record tied to one congregation. It is filled from a JDBC row either by
 * reading every column or only those in a given name set, and clone copies it field by field.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DomDonationUse extends BusinessObject {
	
	/**
	 * Name of the object the donation is used for.
	 */
	String name;
	/** Congregation to which this donation object belongs */  
	int congregationId;
	
	public DomDonationUse() {
	}
	
	public DomDonationUse(ResultSet rs) throws SQLException {
		super(rs);
        setName(rs.getString("name"));
        setCongregationId(rs.getInt("congregation_id"));
	}
	
	/**
	 * Columns absent from cols are skipped and keep their defaults: a null name and congregation
	 * 0.
	 */
	public DomDonationUse(ResultSet rs, Set<String> cols) throws SQLException {
		super(rs, cols);
        if (cols.contains("name")) setName(rs.getString("name"));
        if (cols.contains("congregation_id")) setCongregationId(rs.getInt("congregation_id"));
	}
	
    @Override
    public String toString() {
    	return name;
    }
    
    @Override
    public DomDonationUse clone() {
    	// Built through the no-arg constructor, so every field to be kept, inherited ones
    	// included, must be copied explicitly below.
    	DomDonationUse clone = new DomDonationUse();

    	clone.setId(getId());
    	clone.setName(getName());
    	clone.setCongregationId(getCongregationId());
    	
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());

    	return clone;
    }
}
