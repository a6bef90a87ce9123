/*
 * Holds a snapshot of a funeral record: every DomFuneral field plus the id of the funeral it was
 * copied from. A snapshot is built by copying a live DomFuneral in memory or by reading a database
 * row.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomFuneralHistory extends DomFuneral {

    /**
     * Id of the source funeral; stays 0 after the no-argument constructor or when funeral_id is
     * absent from the label set.
     */
    private int funeralId;

    public DomFuneralHistory() {
    }

    /*
     * loob koopia emaobjektist, id on -1
     */
    public DomFuneralHistory(DomFuneral rd) {
        // The snapshot gets no history id of its own, and the source's id moves to funeralId.
        setId(-1);
        setFuneralId(rd.getId());

        setCongregationId(rd.getCongregationId());
        setDocNr(rd.getDocNr());
        setCongregationName(rd.getCongregationName());
        setApplicationDate(rd.getApplicationDate());
        setState(rd.getState());

        setEventDate(rd.getEventDate());
        setEventFuzzyDate(rd.getEventFuzzyDate());
        setEventStart(rd.getEventStart());
        setEventEnd(rd.getEventEnd());

        setScripturalPassage(rd.getScripturalPassage());
        setLegitimation(rd.getLegitimation());
        setOffciantId(rd.getOffciantId());

        setLocationId(rd.getLocationId());
        setComment(rd.getComment());

        setPersonId(rd.getPersonId());
        setPersonFirstName(rd.getPersonFirstName());
        setPersonLastName(rd.getPersonLastName());
        setPersonBirthDate(rd.getPersonBirthDate());
        setPersonCode(rd.getPersonCode());

        setModifiedComment(rd.getModifiedComment());
        setModified_on(rd.getModified_on());
        setModified_by(rd.getModified_by());

        setBurialPermission(rd.getBurialPermission());
        setBurialTime(rd.getBurialTime());
        setCremationTime(rd.getCremationTime());
        setDeathCertNo(rd.getDeathCertNo());
        setDeathDate(rd.getDeathDate());
        setDeathPlace(rd.getDeathPlace());
        setDeathReason(rd.getDeathReason());
        setGraveLocation(rd.getGraveLocation());
        setIsReburial(rd.getIsReburial());
    }

    /**
     * The superclass reads the shared funeral columns first; this constructor then needs a
     * funeral_id column, or getInt throws SQLException.
     */
    public DomFuneralHistory(ResultSet rs) throws SQLException {
        super(rs);
        this.setFuneralId(rs.getInt("funeral_id"));
    }

    public DomFuneralHistory(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);
        // Reads funeral_id only when the query selected it, so rows with fewer columns still load
        // and funeralId stays 0.
        if(columnLabels.contains("funeral_id")) {
            this.setFuneralId(rs.getInt("funeral_id"));
        }
    }
}
