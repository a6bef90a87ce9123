/*
 * Links a user to a congregation with read, write and admin flags read from a database row. The
 * flag setters call each other so that admin implies write and write implies read: granting a
 * higher level grants the lower ones, and removing a lower level removes the higher ones.
 * setProperty and getProperty expose the same fields by the column-name constants. equals compares
 * the ids and flags but not the congregation name.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class DomUserCongregation extends BusinessObject {
    public static final String P_CONGREGATION_ID = "congregation_id";
    public static final String P_CONGREGATION_NAME = "congregation_name";
    public static final String P_USER_ID = "user_id";
    public static final String P_READ_ACCESS = "read_access";
    public static final String P_WRITE_ACCESS = "write_access";
    public static final String P_ADMIN_ACCESS = "admin_access";

    private int congregationId;
    private String congregationName;
    private int userId;
    private boolean isReadAccess;
    private boolean isWriteAccess;
    private boolean isAdminAccess;
    
    public DomUserCongregation(){
    }
    

    public DomUserCongregation(ResultSet rs) throws SQLException
    {
        super(rs);
        
        setCongregationId(rs.getInt(P_CONGREGATION_ID));
        setCongregationName(rs.getString(P_CONGREGATION_NAME));
        setUserId(rs.getInt(P_USER_ID));
        // The setters cascade, so the order matters: a row with read false and write true first
        // clears write, then setWriteAccess(true) sets read back to true, leaving both true.
        setReadAccess(rs.getBoolean(P_READ_ACCESS));
        setWriteAccess(rs.getBoolean(P_WRITE_ACCESS));
        setAdminAccess(rs.getBoolean(P_ADMIN_ACCESS));
    }

    public DomUserCongregation(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains(P_CONGREGATION_ID))
            setCongregationId(rs.getInt(P_CONGREGATION_ID));
        if(cols.contains(P_CONGREGATION_NAME))
            setCongregationName(rs.getString(P_CONGREGATION_NAME));
        if(cols.contains(P_USER_ID))
            setUserId(rs.getInt(P_USER_ID));
        if(cols.contains(P_READ_ACCESS))
            setReadAccess(rs.getBoolean(P_READ_ACCESS));
        if(cols.contains(P_WRITE_ACCESS))
            setWriteAccess(rs.getBoolean(P_WRITE_ACCESS));
        if(cols.contains(P_ADMIN_ACCESS))
            setAdminAccess(rs.getBoolean(P_ADMIN_ACCESS));
    }
    
    /**
     * Names other than the six constants are ignored. Values are cast to the matching type, so an
     * int or boolean property given null throws NullPointerException on unboxing, and a value of
     * the wrong type throws ClassCastException.
     */
    @Override
    public void setProperty(String property, Object value)
    {
        if(property == null)
            return;
        
        if(property.equals(P_CONGREGATION_ID))
            setCongregationId((Integer)value);
        else if(property.equals(P_CONGREGATION_NAME))
            setCongregationName((String)value);
        else if(property.equals(P_USER_ID))
            setUserId((Integer)value);
        else if(property.equals(P_READ_ACCESS))
        {
            setReadAccess((Boolean)value);
        }
        else if(property.equals(P_WRITE_ACCESS))
        {
            setWriteAccess((Boolean)value);
        }
        else if(property.equals(P_ADMIN_ACCESS))
        {
            setAdminAccess((Boolean)value);
        }
    }
    
    /**
     * Returns the field for the given constant, with ints and booleans boxed; returns null for a
     * null or unknown name.
     */
    @Override
    public Object getProperty(String property){
        if(property == null)
            return null;
        
        if(property.equals(P_CONGREGATION_ID))
            return getCongregationId();
        else if(property.equals(P_CONGREGATION_NAME))
            return getCongregationName();
        else if(property.equals(P_USER_ID))
            return getUserId();
        else if(property.equals(P_READ_ACCESS))
            return isReadAccess();
        else if(property.equals(P_WRITE_ACCESS))
            return isWriteAccess();
        else if(property.equals(P_ADMIN_ACCESS))
            return isAdminAccess();
        
        return null;
    }
    
    @Override
    public boolean equals(Object o){
        if(o == null)
            return false;
        if(!(o instanceof DomUserCongregation))
            return false;
        DomUserCongregation m = (DomUserCongregation)o;
        
        // Two links with the same ids and flags are equal even when their congregation names
        // differ.
        return m.getCongregationId() == getCongregationId() && m.getUserId() == getUserId()
                && m.isReadAccess() == isReadAccess() && m.isWriteAccess() == isWriteAccess()
                && m.isAdminAccess() == isAdminAccess();
    }

    public boolean isAdminAccess()
    {
        return isAdminAccess;
    }

    /**
     * Granting admin grants write, which in turn grants read; clearing admin leaves write and read
     * as they are.
     */
    public void setAdminAccess(boolean adminAccess)
    {
        isAdminAccess = adminAccess;
        if(isAdminAccess)
            setWriteAccess(true);
    }

    public int getCongregationId()
    {
        return congregationId;
    }
    
    public void setCongregationId(int congregationId)
    {
        this.congregationId = congregationId;
    }
    
    public String getCongregationName()
    {
        return congregationName;
    }

    public void setCongregationName(String congregationName)
    {
        this.congregationName = congregationName;
    }

    public boolean isReadAccess()
    {
        return isReadAccess;
    }

    public void setReadAccess(boolean readAccess)
    {
        isReadAccess = readAccess;
        // Removing read removes write, and through setWriteAccess also admin; granting read
        // changes nothing else.
        if(!isReadAccess)
            setWriteAccess(false);
    }

    public int getUserId()
    {
        return userId;
    }
    
    public void setUserId(int userId)
    {
        this.userId = userId;
    }
    
    public boolean isWriteAccess()
    {
        return isWriteAccess;
    }
    
    /**
     * The cascade stops after one step: setting true calls setReadAccess(true), which calls
     * nothing more, and setting false calls setAdminAccess(false), which also stops there.
     */
    public void setWriteAccess(boolean writeAccess)
    {
        isWriteAccess = writeAccess;
        if(isWriteAccess)
            setReadAccess(true);
        else
            setAdminAccess(false);
    }
    
    @Override
    public String toString(){
        // Shows the congregation name, which is null when it was never set.
        return congregationName;
    }
}
