/*
 * Models a group that belongs to a congregation and points to a group name through nameId, while
 * also carrying the name text itself. It is filled from a JDBC row, either with all columns
 * required or only those listed in columnLabels, and can be copied with clone.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomGroup extends BusinessObject {

    private String name;
    private int congregationId;
    private int nameId;

    public DomGroup() {
    }

    public DomGroup(ResultSet rs) throws SQLException {
        super(rs);
        this.name = rs.getString("name");
        this.nameId = rs.getInt("name_id");
        this.congregationId = rs.getInt("congregation_id");
    }

    /**
     * Columns missing from columnLabels are skipped, leaving name null and the ids 0.
     */
    public DomGroup(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);

        if (columnLabels.contains("name")) {
            this.name = rs.getString("name");
        }
        if (columnLabels.contains("congregation_id")) {
            this.congregationId = rs.getInt("congregation_id");
        }
        if (columnLabels.contains("name_id")) {
            this.nameId = rs.getInt("name_id");
        }
    }

    @Override
    public DomGroup clone() {
        DomGroup rv = new DomGroup();
        rv.setId(getId());
        rv.setNameId(this.getNameId());
        rv.setName(this.getName());
        rv.setCongregationId(this.getCongregationId());

        rv.setModified_by(this.getModified_by());
        rv.setModified_on(this.getModified_on());
        return rv;
    }

    @Override
    public String toString() {
        // Returns null when the group was built without a name column.
        return name;
    }
}
