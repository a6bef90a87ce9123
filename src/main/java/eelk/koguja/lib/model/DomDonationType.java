/*
 * Model for a donation type with a name and the isMbsDonation flag, loaded from a JDBC result set
 * in full or from listed columns only, shown by its name and copied field by field.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomDonationType extends BusinessObject {

    /**
     * Package-private fields, still given public accessors by the Lombok annotations.
     */
    String name;

    Boolean isMbsDonation;

    public DomDonationType() {
    }

    public DomDonationType(ResultSet rs) throws SQLException {
        super(rs);
        setName(rs.getString("name")); //NOI18N
        // getBoolean returns false for SQL NULL, so after a full load the flag is never null.
        setIsMbsDonation(rs.getBoolean("is_mbs_donation")); //NOI18N
    }

    public DomDonationType(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains("name")) { //NOI18N
            setName(rs.getString("name")); //NOI18N
        }
        if (cols.contains("is_mbs_donation")) { //NOI18N
            // If is_mbs_donation is not among cols the flag stays null rather than false.
            setIsMbsDonation(rs.getBoolean("is_mbs_donation")); //NOI18N
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public DomDonationType clone() {
        // Copies id, name, flag and both modification fields into a new instance.
        DomDonationType clone = new DomDonationType();
        clone.setId(getId());
        clone.setName(getName());
        clone.setIsMbsDonation(getIsMbsDonation());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }

}
