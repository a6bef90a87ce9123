/*
 * Maps one wedding record from a JDBC row onto a Java object. It extends DomEvent, whose
 * constructor reads its own columns from the same row before this class fills in the donation,
 * bride, groom and marriage-registration fields. One constructor reads every listed column, and
 * another reads only the column names found in a caller-supplied set. Column labels live in the
 * string constants, so the constructors and any outside code that needs the names all use the same
 * ones.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomWedding extends DomEvent {
	/**
	 * These column labels are instance fields, not static ones, so each object carries its own
	 * copy. Lombok also exposes them through getters such as getDONATION_ID(). Both constructors
	 * look columns up by exactly these lowercase strings.
	 */
	@Getter
	public final String DONATION_ID = "donation_id";
	@Getter
	public final String DOC_NR = "doc_nr";
	@Getter
	public final String BRIDE_ID = "bride_id";
	@Getter
	public final String BRIDE_LASTNAME = "bride_lastname";
	@Getter
	public final String BRIDE_FIRSTNAME = "bride_firstname";
	@Getter
	public final String BRIDE_BIRTHDATE = "bride_birthdate";
	@Getter
	public final String BRIDE_CODE = "bride_code";
	@Getter
	public final String BRIDE_MARITAL_STATUS = "bride_marital_status";
	@Getter
	public final String GROOM_ID = "groom_id";
	@Getter
	public final String GROOM_LASTNAME = "groom_lastname";
	@Getter
	public final String GROOM_FIRSTNAME = "groom_firstname";
	@Getter
	public final String GROOM_BIRTHDATE = "groom_birthdate";
	@Getter
	public final String GROOM_CODE = "groom_code";
	@Getter
	public final String GROOM_MARITAL_STATUS = "groom_marital_status";
	@Getter
	public final String NEW_CONGREGATION_ID = "new_congregation_id";
	@Getter
	public final String MARRIAGE_REGISTERED = "marriage_registered";
	@Getter
	public final String MARRIAGE_REG_DATE = "marriage_reg_date";
	@Getter
	public final String MARRIAGE_REG_PLACE = "marriage_reg_place";
	@Getter
	public final String MARRIAGE_CERT_NO = "marriage_cert_no";
	@Getter
	public final String MARRIAGE_CONVETION_VERIFIED = "marriage_convention_verified";
	@Getter
	public final String MODIFIED_COMMENT = "modified_comment";

	/**
	 * Numeric and boolean fields use wrapper types so that an SQL NULL can be kept as null instead
	 * of being turned into 0 or false.
	 */
	@Getter
	@Setter
	private Integer donationId;

	@Getter
	@Setter
	private Integer brideId;

	@Getter
	@Setter
	private Integer groomId;

	@Getter
	@Setter
	private Integer newCongregationId;

	/**
	 * Three states: true, false, or null when the column was NULL or never read.
	 */
	@Getter
	@Setter
	private Boolean MarriageIsRegistered;

	@Getter
	@Setter
	private Date marriageRegDate;

	@Getter
	@Setter
	private String marriageRegPlace;

	@Getter
	@Setter
	private String marriageCertNo;

	@Getter
	@Setter
	private Boolean marriageConvetionVerified;

	/**
	 * The generated accessors for book and page override methods declared higher up the type
	 * hierarchy, so they must keep matching those signatures.
	 */
	@Getter(onMethod_ = @Override)
	@Setter(onMethod_ = @Override)
	private String book;

	@Getter(onMethod_ = @Override)
	@Setter(onMethod_ = @Override)
	private String page;

	@Getter
	@Setter
	private String modifiedComment;

	@Getter
	@Setter
	private String brideLastName;

	@Getter
	@Setter
	private String brideFirstName;

	@Getter
	@Setter
	private Date brideBirthdate;

	@Getter
	@Setter
	private Integer brideMaritalStatus;

	@Getter
	@Setter
		private String brideCode;

		@Getter
		@Setter
		private String groomLastName;

		@Getter
		@Setter
		private String groomFirstName;

		@Getter
		@Setter
		private Date groomBirthdate;

		@Getter
		@Setter
		private Integer groomMaritalStatus;

		@Getter
		@Setter
		private String groomCode;

    /**
     * Leaves every field null, for callers that fill the object through its setters.
     */
    public DomWedding() {

    }

    /**
     * Expects every column named below to be present in the current row. A missing label makes the
     * JDBC driver throw SQLException.
     */
    public DomWedding(ResultSet rst) throws SQLException {
        super(rst);
        // getInt returns 0 for SQL NULL, so getObject is checked first. A NULL donation_id gives a
        // null donationId, while a stored 0 gives 0.
        this.setDonationId(rst.getObject(DONATION_ID) == null ? null :rst.getInt(DONATION_ID));
        this.setBrideId(rst.getObject(BRIDE_ID) == null ? null :rst.getInt(BRIDE_ID));
        this.setGroomId(rst.getObject(GROOM_ID) == null ? null :rst.getInt(GROOM_ID));
        // setDocNr is inherited, so doc_nr is read here but stored on the parent.
        this.setDocNr(rst.getString(DOC_NR));
        this.setNewCongregationId(rst.getObject(NEW_CONGREGATION_ID) == null ? null :rst.getInt(NEW_CONGREGATION_ID));
				this.setMarriageIsRegistered(rst.getObject(MARRIAGE_REGISTERED) == null ? null :rst.getBoolean(MARRIAGE_REGISTERED));
		    // getDate and getString already return null for SQL NULL, so they need no getObject
		    // check.
		    this.setMarriageRegDate(rst.getDate(MARRIAGE_REG_DATE));
		    this.setMarriageRegPlace(rst.getString(MARRIAGE_REG_PLACE));
				this.setMarriageCertNo(rst.getString(MARRIAGE_CERT_NO));
				this.setMarriageConvetionVerified(rst.getObject(MARRIAGE_CONVETION_VERIFIED) == null ? null :rst.getBoolean(MARRIAGE_CONVETION_VERIFIED));
				this.setModifiedComment(rst.getString(MODIFIED_COMMENT));

				this.setBrideLastName(rst.getString(BRIDE_LASTNAME));
				this.setBrideFirstName(rst.getString(BRIDE_FIRSTNAME));
				this.setBrideBirthdate(rst.getDate(BRIDE_BIRTHDATE));
				this.setBrideCode(rst.getString(BRIDE_CODE));
				this.setBrideMaritalStatus(rst.getObject(BRIDE_MARITAL_STATUS) == null ? null :rst.getInt(BRIDE_MARITAL_STATUS));

				this.setGroomLastName(rst.getString(GROOM_LASTNAME));
				this.setGroomFirstName(rst.getString(GROOM_FIRSTNAME));
				this.setGroomBirthdate(rst.getDate(GROOM_BIRTHDATE));
				this.setGroomCode(rst.getString(GROOM_CODE));
				this.setGroomMaritalStatus(rst.getObject(GROOM_MARITAL_STATUS) == null ? null :rst.getInt(GROOM_MARITAL_STATUS));
    }

    /**
     * Use this when a query selects only some of the columns. Each field is read only if its exact
     * label is in columns, and unlisted fields stay null. The set is also passed to the parent
     * constructor so it can skip its own absent columns.
     */
    public DomWedding(ResultSet rst, Set<String> columns) throws SQLException {
        super(rst, columns);
        // Set.contains matches exact strings, so the caller's set must use the same lowercase
        // labels as the constants.
        if (columns.contains(DONATION_ID))
            this.setDonationId(rst.getObject(DONATION_ID) == null ? null :rst.getInt(DONATION_ID));
        if (columns.contains(BRIDE_ID))
            this.setBrideId(rst.getObject(BRIDE_ID) == null ? null :rst.getInt(BRIDE_ID));
        if (columns.contains(GROOM_ID))
            this.setGroomId(rst.getObject(GROOM_ID) == null ? null :rst.getInt(GROOM_ID));
        if (columns.contains(DOC_NR))
            this.setDocNr(rst.getString(DOC_NR));
        if (columns.contains(NEW_CONGREGATION_ID))
            this.setNewCongregationId(rst.getObject(NEW_CONGREGATION_ID) == null ? null :rst.getInt(NEW_CONGREGATION_ID));
				if (columns.contains(MARRIAGE_REGISTERED))
					this.setMarriageIsRegistered(rst.getObject(MARRIAGE_REGISTERED) == null ? null :rst.getBoolean(MARRIAGE_REGISTERED));
				if (columns.contains(MARRIAGE_REG_DATE))
			    this.setMarriageRegDate(rst.getDate(MARRIAGE_REG_DATE));
				if (columns.contains(MARRIAGE_REG_PLACE))
			    this.setMarriageRegPlace(rst.getString(MARRIAGE_REG_PLACE));
				if (columns.contains(MARRIAGE_CERT_NO))
			    this.setMarriageCertNo(rst.getString(MARRIAGE_CERT_NO));
				if (columns.contains(MARRIAGE_CONVETION_VERIFIED))
			    this.setMarriageConvetionVerified(rst.getObject(MARRIAGE_CONVETION_VERIFIED) == null ? null :rst.getBoolean(MARRIAGE_CONVETION_VERIFIED));
				if (columns.contains(MODIFIED_COMMENT))
			    this.setModifiedComment(rst.getString(MODIFIED_COMMENT));

				if (columns.contains(BRIDE_LASTNAME))
					this.setBrideLastName(rst.getString(BRIDE_LASTNAME));
				if (columns.contains(BRIDE_FIRSTNAME))
					this.setBrideFirstName(rst.getString(BRIDE_FIRSTNAME));
				if (columns.contains(BRIDE_BIRTHDATE))
			    this.setBrideBirthdate(rst.getDate(BRIDE_BIRTHDATE));
				if (columns.contains(BRIDE_CODE))
			    this.setBrideCode(rst.getString(BRIDE_CODE));
				if (columns.contains(BRIDE_MARITAL_STATUS))
			    this.setBrideMaritalStatus(rst.getObject(BRIDE_MARITAL_STATUS) == null ? null :rst.getInt(BRIDE_MARITAL_STATUS));

				if (columns.contains(GROOM_LASTNAME))
					this.setGroomLastName(rst.getString(GROOM_LASTNAME));
				if (columns.contains(GROOM_FIRSTNAME))
					this.setGroomFirstName(rst.getString(GROOM_FIRSTNAME));
				if (columns.contains(GROOM_BIRTHDATE))
			    this.setGroomBirthdate(rst.getDate(GROOM_BIRTHDATE));
				if (columns.contains(GROOM_CODE))
			    this.setGroomCode(rst.getString(GROOM_CODE));
				if (columns.contains(GROOM_MARITAL_STATUS))
			    this.setGroomMaritalStatus(rst.getObject(GROOM_MARITAL_STATUS) == null ? null :rst.getInt(GROOM_MARITAL_STATUS));
    }

}
