/*
 * Confirmation event that adds person details, a mark and a modification comment to DomEvent,
 * filled from a full JDBC row or from a chosen column set. person_id is checked with getObject so
 * SQL NULL stays null. The full-row constructor passes every string column through Util.c, while
 * the column-set constructor does so only for mark.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomConfirmation extends DomEvent {

    @Getter @Setter private Integer personId;
    @Getter @Setter private String personFirstName;
    @Getter @Setter private String personLastName;
    @Getter @Setter private Date personBirthDate;
    @Getter @Setter private String personCode;
    @Getter @Setter private String mark;
    @Getter @Setter private String modifiedComment;

    public DomConfirmation() {
        super();
    }

    public DomConfirmation(ResultSet rs) throws SQLException {
        super(rs);

        // getInt would give 0 for NULL, so the getObject check keeps a missing person as null.
        setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id"));

        // From here every string column passes through Util.c before being stored.
        setDocNr(Util.c(rs.getString("doc_nr")));
        setPersonFirstName(Util.c(rs.getString("person_firstname")));
        setPersonLastName(Util.c(rs.getString("person_lastname")));
        setPersonBirthDate(rs.getDate("person_birthdate"));
        setPersonCode(Util.c(rs.getString("person_code")));
        setMark(Util.c(rs.getString("mark")));
        setModifiedComment(Util.c(rs.getString("modified_comment")));
    }

    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomConfirmation(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);

        // Only columns named in cols are read; the rest keep null.
        if (cols.contains("person_id")) {
            setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id"));
        }
        // These strings are stored as getString returns them, without Util.c, unlike in the
        // full-row constructor; only mark below goes through Util.c in this path.
        if (cols.contains("doc_nr")) {
            setDocNr(rs.getString("doc_nr"));
        }
        if (cols.contains("person_firstname")) {
            setPersonFirstName(rs.getString("person_firstname"));
        }
        if (cols.contains("person_lastname")) {
            setPersonLastName(rs.getString("person_lastname"));
        }
        if (cols.contains("person_birthdate")) {
            setPersonBirthDate(rs.getDate("person_birthdate"));
        }
        if (cols.contains("person_code")) {
            setPersonCode(rs.getString("person_code"));
        }
        if (cols.contains("mark")) {
            setMark(Util.c(rs.getString("mark")));
        }
        if (cols.contains("modified_comment")) {
            setModifiedComment(rs.getString("modified_comment"));
        }
    }

}
