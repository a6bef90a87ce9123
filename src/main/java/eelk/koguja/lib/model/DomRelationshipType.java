/*
 * Describes a kind of relationship by a name and a nullable base type code read from a database
 * row, taken either from all columns or only from those in a given set.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomRelationshipType extends BusinessObject
{
    public static final int PARENT_RELATIONSHIP = 0;
    public static final int WIFE_HUSBAND_RELATIONSHIP = 1;
    public static final int CUSTOM_RELATIONSHIP = 2;
    
    public static final String BASE_TYPE = "base_type";
    public static final String NAME = "name";

    private Integer baseType;
    private String name;
    
    public DomRelationshipType() {
    }
    
    public DomRelationshipType(ResultSet rs) throws SQLException
    {
        super(rs);
        
        // Checking getObject first keeps SQL NULL as null, since getInt alone would give 0.
        setBaseType(rs.getObject(BASE_TYPE) == null ? null : rs.getInt(BASE_TYPE));
        setName(rs.getString(NAME));
    }
    
    public DomRelationshipType(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains(BASE_TYPE))
            setBaseType(rs.getObject(BASE_TYPE) == null ? null : rs.getInt(BASE_TYPE));
        if(cols.contains(NAME))
            setName(rs.getString(NAME));
        
    }

    @Override
    public String toString(){
        // The display text is the name passed through Util.d.
        return Util.d(getName());
    }

}
