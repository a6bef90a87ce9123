/*
 * Holds a person read together with a relationship name and the id of that relationship's main
 * person, as loaded from a joined row.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomPersonWithRelationType extends DomPerson {
    @Getter
    @Setter
    String relationshipName;
    @Getter
    @Setter
    int mainPersonId;
    
    public DomPersonWithRelationType() {
        super();
    }
    
    public DomPersonWithRelationType(ResultSet result) throws SQLException {
        super(result);
        setRelationshipName(result.getString("relationship_name"));
        // main_person_id is read with getInt, so SQL NULL becomes 0.
        setMainPersonId(result.getInt("main_person_id"));
    }

    /**
     * Fields whose columns are absent from cols stay null, or 0 for mainPersonId.
     */
    public DomPersonWithRelationType(ResultSet result, Set<String> cols) throws SQLException {
        super(result, cols);
        if (cols.contains("relationship_name")) setRelationshipName(result.getString("relationship_name"));
        if (cols.contains("main_person_id")) setMainPersonId(result.getInt("main_person_id"));
    }
    
}
