/*
 * Holds one person's record and builds it from a JDBC row, either reading every column or only
 * those named in a column set. The record covers names, code, sex, birth and death dates (each
 * with a second fuzzy-end date), contact details, membership card, marital status, nationality and
 * religion ids, book, page and comments. A copy constructor duplicates another person, and
 * hasEqualFields compares two persons field by field after the inherited equality test. toString
 * and maritalStatusToString turn the data into display text, the latter through resource keys. The
 * int constants are the codes stored in the nullable sex and marital status fields.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomPerson extends BusinessObject {
    /** person's sex values: male and female */
    public static final int MALE   = 0;
    public static final int FEMALE = 1;

    /** person's marital status values: */
    public static final int SINGLE    = 0;
    public static final int MARRIED   = 1;
    public static final int DIVORCED  = 2;
    public static final int WIDOW     = 3;
    public static final int COMMONLAW = 4;
    
    @Getter
    @Setter
    private String firstName;
    @Getter
    @Setter
    private String lastName;
    @Getter
    @Setter
    private String maidenName;
    @Getter
    @Setter
    private String code;
    /**
     * A nullable Integer rather than int, so an SQL NULL stays distinguishable from the MALE code
     * 0.
     */
    @Getter
    @Setter
    private Integer sex;
    @Getter
    @Setter
    private String birthPlace;
    @Getter
    @Setter
    private Date birthDate;
    /**
     * Stored, copied and compared alongside birthDate; the class puts no ordering rule between the
     * two dates.
     */
    @Getter
    @Setter
    private Date birthDateFuzzyEnd;
    @Getter
    @Setter
    private Date deathDate;
    @Getter
    @Setter
    private Date deathDateFuzzyEnd;
    @Getter
    @Setter
    private String membercard;
    @Getter
    @Setter
    private String profession;
    /**
     * Nullable for the same reason as sex: the code 0 means SINGLE, not an unknown status.
     */
    @Getter
    @Setter
    private Integer maritalStatus;
    @Getter
    @Setter
    private String email;
    @Getter
    @Setter
    private String link;
    @Getter
    @Setter
    private String phone;
    /**
     * Nullable ids, so a missing nationality or religion is null rather than 0.
     */
    @Getter
    @Setter
    private Integer nationalityId;
    @Getter
    @Setter
    private Integer religionId;
    @Getter
    @Setter
    private String comment;
    @Getter
    @Setter
    private String book;
    @Getter
    @Setter
    private String page;
    /**
     * Read, written and copied like the other fields, but left out of hasEqualFields.
     */
    @Getter
    @Setter
    private String modifiedComment;

    /**
     * Leaves every field of this class null, for building a person in code before the setters are
     * called.
     */
    public DomPerson() {
        // Do nothing
    }
    
    /**
     * Reads every person column from the current row, so the query must select all of them,
     * including the hyphenated e-mail column; a missing column makes the JDBC getter throw
     * SQLException.
     */
    public DomPerson(ResultSet result) throws SQLException {
        super(result);
        setFirstName(result.getString("firstname"));
        setLastName(result.getString("lastname"));
        setMaidenName(result.getString("maiden_name"));
        setCode(result.getString("code"));
        // getInt returns 0 for SQL NULL, so getObject is checked first; this keeps NULL as null
        // instead of turning it into the MALE code 0.
        setSex(result.getObject("sex") == null ? null : result.getInt("sex"));
        setBirthPlace(result.getString("birthplace"));
        setBirthDate(result.getDate("birthdate"));
        setBirthDateFuzzyEnd(result.getDate("birthdate_fuzzy_end"));
        setDeathDate(result.getDate("deathdate"));
        setDeathDateFuzzyEnd(result.getDate("deathdate_fuzzy_end"));
        setMembercard(result.getString("membercard"));
        setMaritalStatus(result.getObject("marital_status") == null ? null : result.getInt("marital_status"));
        setProfession(result.getString("profession"));
        setEmail(result.getString("e-mail"));
        setLink(result.getString("link"));
        setPhone(result.getString("phone"));
        setNationalityId(result.getObject("nationality_id") == null ? null : result.getInt("nationality_id"));
        setReligionId(result.getObject("religion_id") == null ? null : result.getInt("religion_id"));
        setComment(result.getString("comment"));
        setBook(result.getString("book"));
        setPage(result.getString("page"));
        setModifiedComment(result.getString("modified_comment"));
    }
    
    /**
     * Reads only the columns whose labels are in cols, so partial queries work and fields for
     * absent columns stay null. cols must be non-null, and its labels must match the column names
     * exactly, for example e-mail with its hyphen.
     */
    public DomPerson(ResultSet result, Set<String> cols) throws SQLException {
        super(result, cols);
        if (cols.contains("firstname")) setFirstName(result.getString("firstname"));
        if (cols.contains("lastname")) setLastName(result.getString("lastname"));
        if (cols.contains("maiden_name")) setMaidenName(result.getString("maiden_name"));
        if (cols.contains("code")) setCode(result.getString("code"));
        if (cols.contains("sex")) setSex(result.getObject("sex") == null ? null : result.getInt("sex"));
        if (cols.contains("birthplace")) setBirthPlace(result.getString("birthplace"));
        if (cols.contains("birthdate")) setBirthDate(result.getDate("birthdate"));
        if (cols.contains("birthdate_fuzzy_end")) setBirthDateFuzzyEnd(result.getDate("birthdate_fuzzy_end"));
        if (cols.contains("deathdate")) setDeathDate(result.getDate("deathdate"));
        if (cols.contains("deathdate_fuzzy_end")) setDeathDateFuzzyEnd(result.getDate("deathdate_fuzzy_end"));
        if (cols.contains("membercard")) setMembercard(result.getString("membercard"));
        if (cols.contains("marital_status")) setMaritalStatus(result.getObject("marital_status") == null ? null : result.getInt("marital_status"));
        if (cols.contains("profession")) setProfession(result.getString("profession"));
        if (cols.contains("e-mail")) setEmail(result.getString("e-mail"));
        if (cols.contains("link")) setLink(result.getString("link"));
        if (cols.contains("phone")) setPhone(result.getString("phone"));
        if (cols.contains("nationality_id")) setNationalityId(result.getObject("nationality_id") == null ? null : result.getInt("nationality_id"));
        if (cols.contains("religion_id")) setReligionId(result.getObject("religion_id") == null ? null : result.getInt("religion_id"));
        if (cols.contains("comment")) setComment(result.getString("comment"));
        if (cols.contains("book")) setBook(result.getString("book"));
        if (cols.contains("page")) setPage(result.getString("page"));
        if (cols.contains("modified_comment")) setModifiedComment(result.getString("modified_comment"));
    }

    /**
     * Copies each field by assignment, so the Date objects are shared with the source rather than
     * cloned. With a null source the constructor returns right after the super call and leaves all
     * fields null.
     */
    public DomPerson(DomPerson person) {
        super(person);
        if(person == null)
            return;
        this.firstName           = person.firstName ;
        this.lastName            = person.lastName;
        this.maidenName          = person.maidenName;
        this.code                = person.code;
        this.sex                 = person.sex;
        this.birthPlace          = person.birthPlace;
        this.birthDate           = person.birthDate;        
        this.birthDateFuzzyEnd   = person.birthDateFuzzyEnd;
        this.deathDate           = person.deathDate;
        this.deathDateFuzzyEnd   = person.deathDateFuzzyEnd;        
        this.membercard          = person.membercard;
        this.maritalStatus       = person.maritalStatus;
        this.profession          = person.profession;
        this.email               = person.email;
        this.link                = person.link;
        this.phone               = person.phone;
        this.nationalityId       = person.nationalityId;
        this.religionId          = person.religionId;
        this.comment             = person.comment;
        this.book                = person.book;
        this.page                = person.page;
        this.modifiedComment     = person.modifiedComment;
    }
    
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean hasEqualFields(DomPerson expected) {
        // The inherited equals decides first; if it fails, no field is compared at all.
        if (!equals(expected))
            return false;
        // Each field must compare as 0 through Util.compare. The expected comment is passed
        // through Util.c before comparing, and modifiedComment takes no part.
        return (Util.compare(firstName, expected.firstName) == 0) &&
               (Util.compare(lastName, expected.lastName) == 0) &&
               (Util.compare(maidenName, expected.maidenName) == 0) &&
               (Util.compare(code, expected.code) == 0) &&
               (Util.compare(sex, expected.sex) == 0) &&
               (Util.compare(birthPlace, expected.birthPlace) == 0) &&
               (Util.compare(birthDate, expected.birthDate) == 0) &&
               (Util.compare(birthDateFuzzyEnd, expected.birthDateFuzzyEnd) == 0) &&
               (Util.compare(deathDate, expected.deathDate) == 0) &&
               (Util.compare(deathDateFuzzyEnd, expected.deathDateFuzzyEnd) == 0) &&
               (Util.compare(membercard, expected.membercard) == 0) &&
               (Util.compare(maritalStatus, expected.maritalStatus) == 0) &&
               (Util.compare(profession, expected.profession) == 0) &&
               (Util.compare(email, expected.email) == 0) &&
               (Util.compare(link, expected.link) == 0) &&
               (Util.compare(phone, expected.phone) == 0) &&
               (Util.compare(nationalityId, expected.nationalityId) == 0) &&
               (Util.compare(religionId, expected.religionId) == 0) &&
               (Util.compare(comment, Util.c(expected.comment)) == 0) &&
               (Util.compare(book, expected.book) == 0) &&
               (Util.compare(page, expected.page) == 0);
    }

    @Override
    public String toString() {
        // For example, first name X and last name Y give "X Y". A null first name returns Util.d
        // applied to the last name. A first name with a last name for which Util.c yields null
        // returns the first name alone.
        String fName = getFirstName();
        String lName = getLastName();
        if (fName == null) {
            return Util.d(lName);
        } else if (Util.c(lName) == null) {
            return fName;
        } else {
            return fName + " " + lName;
        }
    }

    public String maritalStatusToString() {
        String str = "";
        // Null and negative values skip the switch and give an empty string; values above
        // COMMONLAW reach the default and also give an empty string.
        if (maritalStatus != null && maritalStatus >= 0) {
            switch (maritalStatus) {
                case SINGLE:     str = Resources.getString("export.maritalStatus.single");     break;
                case MARRIED:    str = Resources.getString("export.maritalStatus.married");    break;
                case DIVORCED:   str = Resources.getString("export.maritalStatus.divorced");   break;
                case WIDOW:      str = Resources.getString("export.maritalStatus.widowed");    break;
                case COMMONLAW:  str = Resources.getString("export.maritalStatus.commonlaw");  break;
                default:         str = "";
            }
        }
        return str;
    }
}
