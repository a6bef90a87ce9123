/*
 * A funeral event that adds to the shared DomEvent fields the deceased's identity and birth date,
 * death details, burial permission, cremation and burial dates, grave location, a reburial flag
 * and a modification note. Column names are held in constants so both row constructors use the
 * same labels. The first constructor reads every column, the second only those listed in cols,
 * leaving the rest null.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DomFuneral extends DomEvent {
    public static final String PERSON_ID = "person_id";
    public static final String DOC_NR = "doc_nr";
	/**
	 * The death_time column fills deathDate.
	 */
	public static final String DEATH_TIME = "death_time";
	public static final String DEATH_PLACE = "death_place";
	public static final String DEATH_CERT_NO = "death_cert_no";
	public static final String DEATH_REASON = "death_reason";
	public static final String BURIAL_PERMISSION = "burial_permission";
	public static final String CREMATION_TIME = "cremation_time";
	public static final String BURIAL_TIME = "burial_time";
	public static final String GRAVE_LOCATION = "grave_location";
	public static final String IS_REBURIAL = "is_reburial";
	public static final String MODIFIED_COMMENT = "modified_comment";

	public static final String PERSON_LASTNAME = "person_lastname";
	public static final String PERSON_FIRSTNAME = "person_firstname";
	public static final String PERSON_BIRTHDATE = "person_birthdate";
	public static final String PERSON_CODE = "person_code";
	public static final String CONGREGATION_NAME = "congregation_name";

	/**
	 * Wrapper types keep SQL NULL distinct from 0 or false.
	 */
	private Integer personId;
    private String personLastName;
    private String personFirstName;
    private String personCode;
	private Date deathDate;
	private String deathPlace;
	private String deathCertNo;
	private String deathReason;
	/**
	 * Three states: true, false, or null when the column is NULL.
	 */
	private Boolean burialPermission;
	private Date cremationTime;
	private Date burialTime;
	private String graveLocation;
	/**
	 * Filled from is_reburial; Lombok names its accessors getIsReburial and setIsReburial.
	 */
	private Boolean isReburial;
	private String modifiedComment;
	private Date personBirthDate;
    /**
     * Lombok generates a getter and setter here that override DomEvent's, so the inherited row
     * constructor's setCongregationName call lands in this field and DomEvent's own
     * congregationName stays unset.
     */
    private String congregationName;
	
	public DomFuneral() {
	}

	public DomFuneral(ResultSet rs) throws SQLException {
		super(rs);
		// getObject guards each nullable number and flag, since getInt and getBoolean return 0 and
		// false for SQL NULL.
		setPersonId(rs.getObject(PERSON_ID) == null ? null : rs.getInt(PERSON_ID));
		setDocNr(rs.getString(DOC_NR));
		setPersonLastName(rs.getString(PERSON_LASTNAME));
		setPersonFirstName(rs.getString(PERSON_FIRSTNAME));
		setPersonCode(rs.getString(PERSON_CODE));
		setDeathDate(rs.getDate(DEATH_TIME));
		setDeathPlace(rs.getString(DEATH_PLACE));
		setDeathCertNo(rs.getString(DEATH_CERT_NO));
		setDeathReason(rs.getString(DEATH_REASON));
		setBurialPermission(rs.getObject(BURIAL_PERMISSION) == null ? null : rs.getBoolean(BURIAL_PERMISSION));
		setCremationTime(rs.getDate(CREMATION_TIME));
		setBurialTime(rs.getDate(BURIAL_TIME));
		setGraveLocation(rs.getString(GRAVE_LOCATION));
		setIsReburial(rs.getObject(IS_REBURIAL) == null ? null : rs.getBoolean(IS_REBURIAL));
		setModifiedComment(rs.getString(MODIFIED_COMMENT));
		setPersonBirthDate(rs.getDate(PERSON_BIRTHDATE));
        setCongregationName(rs.getString(CONGREGATION_NAME));
	}
	
	/**
	 * Lets queries that select only some funeral columns build objects without asking the
	 * ResultSet for labels it lacks, which would throw SQLException.
	 */
	public DomFuneral(ResultSet rs, Set<String> cols) throws SQLException {
		super(rs, cols);
		if (cols.contains(PERSON_ID)) setPersonId(rs.getObject(PERSON_ID) == null ? null : rs.getInt(PERSON_ID));
		if (cols.contains(DOC_NR)) setDocNr(rs.getString(DOC_NR));
		if (cols.contains(PERSON_LASTNAME)) setPersonLastName(rs.getString(PERSON_LASTNAME));
		if (cols.contains(PERSON_FIRSTNAME)) setPersonFirstName(rs.getString(PERSON_FIRSTNAME));
		if (cols.contains(PERSON_CODE)) setPersonCode(rs.getString(PERSON_CODE));
		if (cols.contains(DEATH_TIME)) setDeathDate(rs.getDate(DEATH_TIME));
		if (cols.contains(DEATH_PLACE)) setDeathPlace(rs.getString(DEATH_PLACE));
		if (cols.contains(DEATH_CERT_NO)) setDeathCertNo(rs.getString(DEATH_CERT_NO));
		if (cols.contains(DEATH_REASON)) setDeathReason(rs.getString(DEATH_REASON));
		if (cols.contains(BURIAL_PERMISSION)) setBurialPermission(rs.getObject(BURIAL_PERMISSION) == null ? null : rs.getBoolean(BURIAL_PERMISSION));
		if (cols.contains(CREMATION_TIME)) setCremationTime(rs.getDate(CREMATION_TIME));
		if (cols.contains(BURIAL_TIME)) setBurialTime(rs.getDate(BURIAL_TIME));
		if (cols.contains(GRAVE_LOCATION)) setGraveLocation(rs.getString(GRAVE_LOCATION));
		if (cols.contains(IS_REBURIAL)) setIsReburial(rs.getObject(IS_REBURIAL) == null ? null : rs.getBoolean(IS_REBURIAL));
		if (cols.contains(MODIFIED_COMMENT)) setModifiedComment(rs.getString(MODIFIED_COMMENT));
		if (cols.contains(PERSON_BIRTHDATE)) setPersonBirthDate(rs.getDate(PERSON_BIRTHDATE));
		if (cols.contains(CONGREGATION_NAME)) setCongregationName(rs.getString(CONGREGATION_NAME));
	}

}
