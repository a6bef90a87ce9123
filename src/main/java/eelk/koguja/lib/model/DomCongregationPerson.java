/*
 * A person's access rights in one congregation: ids, the congregation name and read, write and
 * admin flags. It is filled from a full JDBC row or from a chosen column set, and exposed through
 * string-keyed setProperty and getProperty. The three flag setters call each other so the levels
 * stay nested: granting admin grants write and read, and revoking read revokes write and admin.
 * Equality compares the ids and the flags but not the name.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomCongregationPerson extends BusinessObject {
    
    /**
     * Each name is both a result-set column and a key for setProperty and getProperty.
     */
    public static final String P_CONGREGATION_ID = "congregation_id";
    public static final String P_CONGREGATION_NAME = "congregation_name";
    public static final String P_PERSON_ID = "person_id";
    public static final String P_READ_ACCESS = "read_access";
    public static final String P_WRITE_ACCESS = "write_access";
    public static final String P_ADMIN_ACCESS = "admin_access";
    
    @Getter @Setter private int congregationId;
    
    @Getter @Setter private String congregationName;
    
    @Getter @Setter private int personId;
    
    @Getter private boolean isReadAccess;
    
    @Getter private boolean isWriteAccess;
    
    @Getter private boolean isAdminAccess;
    
    public DomCongregationPerson() {
    }
    
    public DomCongregationPerson(ResultSet rs) throws SQLException {
        super(rs);
        setCongregationId(rs.getInt(P_CONGREGATION_ID));
        setCongregationName(rs.getString(P_CONGREGATION_NAME));
        setPersonId(rs.getInt(P_PERSON_ID));
        // The flags are applied in the order read, write, admin, and each setter can change the
        // others, so the result is admin = a, write = w or a, read = r or w or a. For example, a
        // row with read false and write true ends with read true.
        setIsReadAccess(rs.getBoolean(P_READ_ACCESS));
        setIsWriteAccess(rs.getBoolean(P_WRITE_ACCESS));
        setIsAdminAccess(rs.getBoolean(P_ADMIN_ACCESS));
    }
    
    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomCongregationPerson(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains(P_CONGREGATION_ID)) {
            setCongregationId(rs.getInt(P_CONGREGATION_ID));
        }
        if (cols.contains(P_CONGREGATION_NAME)) {
            setCongregationName(rs.getString(P_CONGREGATION_NAME));
        }
        if (cols.contains(P_PERSON_ID)) {
            setPersonId(rs.getInt(P_PERSON_ID));
        }
        if (cols.contains(P_READ_ACCESS)) {
            // Only listed flags are applied, still in the order read, write, admin; flags left out
            // stay false unless a later setter raises them.
            setIsReadAccess(rs.getBoolean(P_READ_ACCESS));
        }
        if (cols.contains(P_WRITE_ACCESS)) {
            setIsWriteAccess(rs.getBoolean(P_WRITE_ACCESS));
        }
        if (cols.contains(P_ADMIN_ACCESS)) {
            setIsAdminAccess(rs.getBoolean(P_ADMIN_ACCESS));
        }
    }
    
    @Override
    public void setProperty(String property, Object value) {
        if (property == null) {
            return;
        }
        if (property.equals(P_CONGREGATION_ID)) {
            // A null value throws NullPointerException when unboxed into the int or boolean
            // parameter.
            setCongregationId((Integer) value);
        } else if (property.equals(P_CONGREGATION_NAME)) {
            setCongregationName((String) value);
        } else if (property.equals(P_PERSON_ID)) {
            setPersonId((Integer) value);
        } else if (property.equals(P_READ_ACCESS)) {
            // These calls go through the cascading setters, so setting read_access to false also
            // clears write and admin.
            setIsReadAccess((Boolean) value);
        } else if (property.equals(P_WRITE_ACCESS)) {
            setIsWriteAccess((Boolean) value);
        } else if (property.equals(P_ADMIN_ACCESS)) {
            setIsAdminAccess((Boolean) value);
        }
    }
    
    @Override
    public Object getProperty(String property) {
        if (property == null) {
            return null;
        }
        if (property.equals(P_CONGREGATION_ID)) {
            return getCongregationId();
        }
        if (property.equals(P_CONGREGATION_NAME)) {
            return getCongregationName();
        }
        if (property.equals(P_PERSON_ID)) {
            return getPersonId();
        }
        if (property.equals(P_READ_ACCESS)) {
            return isReadAccess();
        }
        if (property.equals(P_WRITE_ACCESS)) {
            return isWriteAccess();
        }
        if (property.equals(P_ADMIN_ACCESS)) {
            return isAdminAccess();
        }
        
        return null;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof DomCongregationPerson)) {
            return false;
        }
        DomCongregationPerson m = (DomCongregationPerson) o;
        
        // The id and congregationName are not compared, so two records for the same congregation
        // and person with equal flags count as equal.
        return m.getCongregationId() == getCongregationId()
                && m.getPersonId() == getPersonId()
                && m.isReadAccess() == isReadAccess()
                && m.isWriteAccess() == isWriteAccess()
                && m.isAdminAccess() == isAdminAccess();
    }
    
    // admin access implies write access, which implies read access
    public void setIsAdminAccess(boolean adminAccess) {
        // Granting admin calls setIsWriteAccess(true), which in turn sets read. Revoking admin
        // leaves write and read as they are.
        this.isAdminAccess = adminAccess;
        if (this.isAdminAccess) {
            setIsWriteAccess(true);
        }
    }
    
    public void setIsReadAccess(boolean readAccess) {
        // Revoking read calls setIsWriteAccess(false), which also clears admin. Granting read
        // changes nothing else.
        this.isReadAccess = readAccess;
        if (!isReadAccess) {
            setIsWriteAccess(false);
        }
    }
    
    public void setIsWriteAccess(boolean writeAccess) {
        // The recursion between the setters stops here: write true only raises read, and write
        // false only clears admin, neither of which calls further.
        this.isWriteAccess = writeAccess;
        if (isWriteAccess) {
            setIsReadAccess(true);
        } else {
            setIsAdminAccess(false);
        }
    }
    
    @Override
    public String toString() {
        // Returns the congregation name, which is null when it has not been set.
        return congregationName;
    }
}
