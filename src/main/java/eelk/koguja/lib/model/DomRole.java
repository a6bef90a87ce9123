/*
 * Holds a role name read from a database row, either from all columns or only when name is in the
 * given column set.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomRole extends BusinessObject
{
    String name;
    
    public DomRole(){
        
    }
    
    public DomRole(ResultSet rs) throws SQLException{
        super(rs);
        
        setName(rs.getString("name"));
    }
    
    public DomRole(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains("name"))
            setName(rs.getString("name"));
    }
    
    public String toString(){
        return name;
    }
    
    @Override
    public DomRole clone(){
        DomRole clone = new DomRole();
        clone.setId(getId());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        
        return clone;
    }
}
