/*
 * Holds an application user account read from a database row: username, linked person id, access
 * level and congregation id. The password is never read from the row; it is only set through its
 * setter and copied by clone. toString shows the username.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomUser extends BusinessObject
{
    private String username;
    private Integer personId;
    private int accessLevel;
    private int congregationId;
    private String password;
    
    public DomUser(){
    }
    
    public DomUser(ResultSet rs) throws SQLException
    {
        super(rs);
        
        setUsername(rs.getString("username"));
        // Casting getObject keeps a NULL person_id as null, while the int columns below become 0
        // when NULL.
        setPersonId((Integer)rs.getObject("person_id"));
        setAccessLevel(rs.getInt("access_level"));
        setCongregationId(rs.getInt("congregation_id"));
    }

    public DomUser(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains("username"))
            setUsername(rs.getString("username"));
        if(cols.contains("person_id"))
            setPersonId((Integer)rs.getObject("person_id"));
        if(cols.contains("access_level"))
            setAccessLevel(rs.getInt("access_level"));
        if(cols.contains("congregation_id"))
            setCongregationId(rs.getInt("congregation_id"));
    }

    
    @Override
    public DomUser clone(){
        // Copies the id, account fields, password and modification user and time into a new user;
        // other base fields keep their defaults.
        DomUser clone = new DomUser();
        clone.setId(getId());
        
        clone.setUsername(getUsername());
        clone.setPersonId(getPersonId());
        clone.setAccessLevel(getAccessLevel());
        clone.setCongregationId(getCongregationId());
        clone.setPassword(getPassword());
        
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }
    
    @Override
    public String toString(){
        return username;
    }

}
