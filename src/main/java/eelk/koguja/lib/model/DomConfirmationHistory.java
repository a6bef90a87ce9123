/*
 * Keeps a copy of a confirmation record as a history entry by extending DomConfirmation with the
 * id of the confirmation it was copied from. An entry is built either field by field from a live
 * DomConfirmation or from a database row, either in full or limited to a given set of columns.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomConfirmationHistory extends DomConfirmation {
        
    /**
     * Id of the source confirmation. The entry's own id is the inherited one.
     */
    @Getter @Setter private int confirmationId;    

    public DomConfirmationHistory() {
        super();
    }

    public DomConfirmationHistory(DomConfirmation conf) {
        super();
        
        // The copy's own id is set to -1 rather than the source's id, which goes into
        // confirmationId on the next line.
        setId(-1);
        setConfirmationId(conf.getId());        
        setCongregationId(conf.getCongregationId());
        setDocNr(conf.getDocNr());
        setCongregationName(conf.getCongregationName());        
        setApplicationDate(conf.getApplicationDate());
        setState(conf.getState());
        setEventDate(conf.getEventDate());
        setEventFuzzyDate(conf.getEventFuzzyDate());
        setEventStart(conf.getEventStart());
        setEventEnd(conf.getEventEnd());
        setScripturalPassage(conf.getScripturalPassage());
        setLegitimation(conf.getLegitimation());
        setOffciantId(conf.getOffciantId());
        setLocationId(conf.getLocationId());
        setComment(conf.getComment());
        setPersonId(conf.getPersonId());
        setPersonFirstName(conf.getPersonFirstName());
        setPersonLastName(conf.getPersonLastName());
        setPersonBirthDate(conf.getPersonBirthDate());
        setPersonCode(conf.getPersonCode());                
        setModifiedComment(conf.getModifiedComment());        
        setModified_on(conf.getModified_on());
        setModified_by(conf.getModified_by());
        // Unlike the baptism copy, this one carries the mark and has no donation or godfather
        // fields.
        setMark(conf.getMark());
        
    }

    public DomConfirmationHistory(ResultSet rs) throws SQLException {
        super(rs);
        // Reads confirmation_id on top of the parent's columns. ResultSet.getInt returns 0 for a
        // SQL NULL.
        setConfirmationId(rs.getInt("confirmation_id"));
    }

    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomConfirmationHistory(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        // Reads confirmation_id only when cols lists it, so otherwise confirmationId stays 0.
        if (cols.contains("confirmation_id")) {
            setConfirmationId(rs.getInt("confirmation_id"));
        }
    }
}
