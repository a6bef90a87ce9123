/*
 * Bank record with short name, full name, IBAN and SWIFT code, filled from a ResultSet row or
 * copied field by field. toString returns the short name.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomBank extends BusinessObject {
    public static final String P_NAME = "name";
    public static final String P_SWIFT = "swift";
    public static final String P_IBAN = "iban";
    /**
     * "fullname" is both the property name and the column name read into fullName.
     */
    public static final String P_FNAME = "fullname";

    public static final int DEFAULT_RANK = 1;

    @Getter @Setter private String name;
    @Getter @Setter private String fullName;
    @Getter @Setter private String iban;
    @Getter @Setter private String swift;


    public DomBank() {}

    public DomBank(ResultSet rs) throws SQLException {
        // All four bank columns, and the three base columns read by the base constructor, must be
        // present in the result set.
        super(rs);
        setIban(rs.getString("iban"));
        setSwift(rs.getString("swift"));
        setFullName(rs.getString("fullname"));
        setName(rs.getString("name"));
    }

    public DomBank(ResultSet rs, Set<String> cols) throws SQLException {
        // cols must not be null; only the listed bank columns are read.
        super(rs, cols);

        if (cols.contains("iban")) setIban(rs.getString("iban"));
        if (cols.contains("swift")) setSwift(rs.getString("swift"));
        if (cols.contains("fullname")) setFullName(rs.getString("fullname"));
        if (cols.contains("name")) setName(rs.getString("name"));
    }

    //
    // methods
    //
    @Override
    public String toString() {
        // Returns the short name only, which may be null.
        return name;
    }

    @Override
    public DomBank clone() {
        DomBank clone = new DomBank();
        clone.setId(getId());
        clone.setIban(getIban());
        clone.setSwift(getSwift());
        clone.setFullName(getFullName());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }
}
