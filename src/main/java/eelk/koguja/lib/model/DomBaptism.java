/*
 * Baptism event that adds person, donation and godparent details to DomEvent. It is filled from a
 * full JDBC row, from a chosen column set, or by copying another instance. Nullable integer and
 * boolean columns are checked with getObject first, so SQL NULL stays null instead of becoming 0
 * or false. hasEqualFields combines equals, the parent's field check and a comparison of personId
 * and isGodFather.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomBaptism extends DomEvent {

    @Getter @Setter private Integer donationId;       
    @Getter @Setter private Integer personId;
    @Getter @Setter private String personFirstName;
    @Getter @Setter private String personLastName;
    @Getter @Setter private Date personBirthDate;
    @Getter @Setter private String personCode;        
    @Getter @Setter private Boolean isGodFather;
    @Getter @Setter private String modifiedComment;
    

    public DomBaptism() {
        super();
        
    }

    public DomBaptism(ResultSet rs) throws SQLException {
        super(rs);
        
        // getInt returns 0 for SQL NULL, so the getObject check is what keeps, for example, a NULL
        // donation_id as null rather than 0.
        setDonationId(rs.getObject("donation_id") == null ? null : rs.getInt("donation_id"));
        setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id"));
        setDocNr(rs.getString("doc_nr"));
        setPersonFirstName(rs.getString("person_firstname"));
        setPersonLastName(rs.getString("person_lastname"));
        setPersonBirthDate(rs.getDate("person_birthdate"));       
        setPersonCode(rs.getString("person_code"));        
        // The same null check as for the integer columns: without it a NULL is_godfather would be
        // read as false.
        setIsGodFather(rs.getObject("is_godfather") == null ? null : rs.getBoolean("is_godfather"));
        setModifiedComment(rs.getString("modified_comment"));        
        
    }

    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomBaptism(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        
        // Only columns named in cols are read; the rest keep null.
        if (cols.contains("donation_id")) {
            setDonationId(rs.getObject("donation_id") == null ? null : rs.getInt("donation_id"));
        }
        if (cols.contains("doc_nr")) {
            setDocNr(rs.getString("doc_nr"));
        }
        if (cols.contains("person_id")) {
            setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id"));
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
        if (cols.contains("is_godfather")) {
            setIsGodFather(rs.getObject("is_godfather") == null ? null : rs.getBoolean("is_godfather"));
        }
        if (cols.contains("modified_comment")) {
            setModifiedComment(rs.getString("modified_comment"));
        }

    }

    /**
     * Java requires the super call first, so the null check can only come after it; with a null
     * argument the fields of this class stay null. The fields are copied by reference, so
     * personBirthDate shares the same Date instance with the source.
     */
    public DomBaptism(DomBaptism baptism) {
        super(baptism);
        
        if (baptism == null) {
            return;
        }

        this.donationId = baptism.donationId;
        this.personId = baptism.personId;
        this.personFirstName = baptism.personFirstName;
        this.personLastName = baptism.personLastName;
        this.personBirthDate = baptism.personBirthDate;
        this.personCode = baptism.personCode;
        this.isGodFather = baptism.isGodFather;
        this.modifiedComment = baptism.modifiedComment;
    }

    public boolean hasEqualFields(DomBaptism baptism) {

        // All three checks must pass. personId and isGodFather are compared with Util.compare,
        // while names, birth date, code, donation and comment are not checked here beyond what
        // equals covers.
        return equals(baptism) && super.hasEqualFields(baptism)
                && Util.compare(this.personId, baptism.personId) == 0
                && Util.compare(this.isGodFather, baptism.isGodFather) == 0;
    }

}
