/*
 * Holds a citizenship read from a database row, with the name taken from the "name" column;
 * toString returns that name, so viewers show it as the label.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomCitizenship extends BusinessObject {

    private String name;

    public DomCitizenship() {
    }

    public DomCitizenship(ResultSet rs) throws SQLException {
        super(rs);
        this.name = rs.getString("name");
    }

    public DomCitizenship(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);

        // Reads the column only when the query returned it, since getString throws SQLException
        // for an absent label; the name then stays null.
        if (columnLabels.contains("name")) {
            this.name = rs.getString("name");
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
