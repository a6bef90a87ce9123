/*
 * Holds a named location, optionally tied to a congregation, read from a JDBC row in full or by
 * the columns listed in columnLabels.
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
public class DomLocation extends BusinessObject {

    private String name;
    /**
     * Null means no congregation; the ResultSet constructors check getObject first because getInt
     * turns SQL NULL into 0.
     */
    private Integer congregationId;

    public DomLocation() {
    }

    public DomLocation(ResultSet rs) throws SQLException {
        super(rs);
        this.name = rs.getString("name");
        this.congregationId = rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id");
    }

    public DomLocation(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);

        if (columnLabels.contains("name")) {
            this.name = rs.getString("name");
        }
        // Left null when the column is absent from the row.
        if (columnLabels.contains("congregation_id")) {
            this.congregationId = rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id");
        }
    }

    @Override
    public String toString() {
        return Util.d(name);
    }
}
