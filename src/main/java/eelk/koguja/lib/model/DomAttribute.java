/*
 * Named, ranked attribute record filled from a ResultSet row or copied field by field. toString
 * returns the name, and the name and rank are exposed through the P_ property names.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomAttribute extends BusinessObject {
    public static final String P_NAME = "name";
    public static final String P_RANK = "rank";
    public static final int DEFAULT_RANK = 1;

    /**
     * rank is an Integer and stays null when the column is SQL NULL.
     */
    @Getter @Setter private Integer rank;
    @Getter @Setter private String name;

    public DomAttribute() {}

    public DomAttribute(ResultSet rs) throws SQLException {
        super(rs);
        // getObject must return an Integer for the rank column, or the cast throws
        // ClassCastException.
        setRank((Integer)rs.getObject("rank"));
        setName(rs.getString("name"));
    }

    public DomAttribute(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);

        if (cols.contains("rank")) setRank((Integer)rs.getObject("rank"));
        if (cols.contains("name")) setName(rs.getString("name"));
    }

    //
    // methods
    //
    @Override
    public String toString() {
        // Returns the bare name, which may be null.
        return name;
    }

    @Override
    public DomAttribute clone() {
        DomAttribute clone = new DomAttribute();
        clone.setId(getId());
        clone.setRank(getRank());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }
}
