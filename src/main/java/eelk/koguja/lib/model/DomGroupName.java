/*
 * Holds a reusable group name read from a JDBC row, either with the name column required or only
 * when columnLabels lists it.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomGroupName extends BusinessObject {

    private String name;

    public DomGroupName() {
    }

    public DomGroupName(ResultSet rs) throws SQLException {
        super(rs);
        this.name = rs.getString("name");
    }

    public DomGroupName(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);

        if (columnLabels.contains("name")) {
            this.name = rs.getString("name");
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Copies id, name and the modification fields into a new instance, so edits to the copy leave
     * this one unchanged.
     */
    @Override
    public DomGroupName clone() {
        DomGroupName rv = new DomGroupName();
        rv.setId(getId());
        rv.setName(this.getName());

        rv.setModified_by(this.getModified_by());
        rv.setModified_on(this.getModified_on());
        return rv;
    }
}
