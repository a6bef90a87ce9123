/*
 * Model for a deanery row that adds a name to the fields of BusinessObject, loaded from a JDBC
 * result set, shown by its name and copied by clone.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomDeanery extends BusinessObject {

    private String name;

    public DomDeanery() {
    }

    /**
     * cols lists the columns the query returned; name is read only if present, after the base
     * constructor reads its own columns.
     */
    public DomDeanery(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains("name")) { //NOI18N
            setName(rs.getString("name")); //NOI18N
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public DomDeanery clone() {
        // Builds a fresh instance instead of using Object.clone, copying id, name and both
        // modification fields.
        DomDeanery clone = new DomDeanery();
        clone.setId(getId());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }

}
