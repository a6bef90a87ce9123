/*
 * Holds a person snapshot: the full person record plus the id of the person it belongs to, built
 * from a live person or from a history row.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomPersonHistory extends DomPerson {
    @Getter
    @Setter
    private int personId;
    
    public DomPersonHistory() {
        super();
    }
    
    public DomPersonHistory(DomPerson person) {
        super(person);
        // Overwrites the id taken over by the copy with -1, so the snapshot does not reuse the
        // person's id.
        setId(-1);
    }
    
    public DomPersonHistory (ResultSet result) throws SQLException {
        super(result);
        // person_id is read with getInt, so SQL NULL becomes 0.
        setPersonId(result.getInt("person_id"));
    }
    
    public DomPersonHistory(ResultSet result, Set<String> cols) throws SQLException {
        super(result, cols);
        if (cols.contains("person_id")) setPersonId(result.getInt("person_id"));
    }

}
