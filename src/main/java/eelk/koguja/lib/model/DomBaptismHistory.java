/*
 * Keeps a copy of a baptism record as a history entry by extending DomBaptism with the id of the
 * baptism it was copied from. An entry is built in one of two ways: field by field from a live
 * DomBaptism, or from a database row, either in full or limited to a given set of columns.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomBaptismHistory extends DomBaptism {
        
    /**
     * Id of the source baptism. The entry's own id is the inherited one.
     */
    @Getter @Setter private int baptismId;    

    public DomBaptismHistory() {
        super();
    }

    public DomBaptismHistory(DomBaptism baptism) {
        super();
        
        // The copy's own id is set to -1 rather than the source's id, which is kept in baptismId
        // on the next line.
        setId(-1);
        setBaptismId(baptism.getId());        
        setCongregationId(baptism.getCongregationId());
        setDocNr(baptism.getDocNr());
        setCongregationName(baptism.getCongregationName());        
        setApplicationDate(baptism.getApplicationDate());
        setState(baptism.getState());
        setEventDate(baptism.getEventDate());
        setEventFuzzyDate(baptism.getEventFuzzyDate());
        setEventStart(baptism.getEventStart());
        setEventEnd(baptism.getEventEnd());
        setDonationId(baptism.getDonationId());
        setScripturalPassage(baptism.getScripturalPassage());
        setLegitimation(baptism.getLegitimation());
        setOffciantId(baptism.getOffciantId());
        setLocationId(baptism.getLocationId());
        setComment(baptism.getComment());
        setPersonId(baptism.getPersonId());
        setPersonFirstName(baptism.getPersonFirstName());
        setPersonLastName(baptism.getPersonLastName());
        setPersonBirthDate(baptism.getPersonBirthDate());
        setPersonCode(baptism.getPersonCode());        
        setIsGodFather(baptism.getIsGodFather());
        setModifiedComment(baptism.getModifiedComment());        
        setModified_on(baptism.getModified_on());
        setModified_by(baptism.getModified_by());        
        
    }

    public DomBaptismHistory(ResultSet rs) throws SQLException {
        super(rs);
        // Reads baptism_id on top of the columns the parent constructor reads. ResultSet.getInt
        // returns 0 for a SQL NULL.
        setBaptismId(rs.getInt("baptism_id"));
    }

    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomBaptismHistory(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        // Reads baptism_id only when it is listed in cols, so a select without it leaves baptismId
        // at its default of 0.
        if (cols.contains("baptism_id")) {
            setBaptismId(rs.getInt("baptism_id"));
        }
    }
}
