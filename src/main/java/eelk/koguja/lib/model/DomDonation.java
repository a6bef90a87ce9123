/*
 * Model for a donation record: who gave it (a person, a group or anonymous), to which
 * congregation, when, how much, how it was paid and where it is booked. One constructor reads
 * every column from a JDBC result set and fails if any is absent, while the other reads only the
 * columns named in cols, so partial queries still yield an object. getINF4Line turns a
 * tax-returnable donation from a person into one semicolon-separated line and returns null for any
 * donation that cannot be written that way.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.PersonCode;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomDonation extends BusinessObject {

    /**
     * Codes held in donationFrom; getINF4Line accepts only P_DONATOR_PERSON.
     */
    public static final int P_DONATOR_PERSON = 0;
    public static final int P_DONATOR_GROUP = 1;
    public static final int P_DONATOR_ANON = 2;

    public static final int PAYMENT_METHOD_BANK = 0;
    public static final int PAYMENT_METHOD_CASH = 1;

    private String docNr;

    private Integer typeId;
    /**
     * Neither constructor reads this flag, so it stays null unless set directly.
     */
    private Boolean isMbsDonation; //kas tegemist on missioni- või diakooniaannetusega?
    private Integer intendedUseId;
    //andja on isik (0), grupp (1) või anon (2)
    private Integer donationFrom;
    //isiku id
    private Integer personId;
    private String personFirstName;
    private String personLastName;
    private Date personBirthDate;
    private String personCode;
    //grupi id
    private Integer groupId;
    private String groupName;
    //makse osa
    private Integer congregationId;
    private Date donationDate;
    private String donationObject;
    private java.math.BigDecimal amount;
    private Boolean isApproxAmount;
    private Boolean isTaxReturned;
    private Integer paymentMethod; //maksmisviis
    //raamatupidamise osa
    private String comment;
    private String book;
    private String page;
    private String modifiedComment;

    public DomDonation() {
    }

    /**
     * Every column below must exist in the result set, since reading an unknown column label makes
     * the JDBC driver throw SQLException.
     */
    public DomDonation(ResultSet rs) throws SQLException {
        super(rs);
        setDocNr(rs.getString("doc_nr")); //NOI18N
        // getInt returns 0 for SQL NULL, so getObject is checked first to keep a NULL id as null
        // rather than 0.
        setTypeId(rs.getObject("type_id") == null ? null : rs.getInt("type_id")); //NOI18N
        setIntendedUseId(rs.getObject("intended_use_id") == null ? null : rs.getInt("intended_use_id")); //NOI18N
        setDonationFrom(rs.getObject("donation_from") == null ? null : rs.getInt("donation_from")); //NOI18N
        setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id")); //NOI18N
        setPersonFirstName(rs.getString("person_firstname")); //NOI18N
        setPersonLastName(rs.getString("person_lastname")); //NOI18N
        // getDate and getString already return null for SQL NULL, so these need no getObject
        // check.
        setPersonBirthDate(rs.getDate("person_birthdate"));         
        setPersonCode(rs.getString("person_code")); //NOI18N
        setGroupId(rs.getObject("group_id") == null ? null : rs.getInt("group_id")); //NOI18N
        setGroupName(rs.getString("group_name")); //NOI18N
        setCongregationId(rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id")); //NOI18N
        setDonationDate(rs.getDate("donation_date")); //NOI18N
        setDonationObject(rs.getString("donation_object")); //NOI18N
        setAmount(rs.getObject("amount") == null ? null : rs.getBigDecimal("amount")); //NOI18N
        setIsApproxAmount(rs.getObject("is_approx_amount") == null ? null : rs.getBoolean("is_approx_amount")); //NOI18N
        setIsTaxReturned(rs.getObject("is_tax_returned") == null ? null : rs.getBoolean("is_tax_returned")); //NOI18N
        setPaymentMethod(rs.getObject("payment_method") == null ? null : rs.getInt("payment_method")); //NOI18N
        setComment(rs.getString("comment")); //NOI18N
        setBook(rs.getString("book")); //NOI18N  
        setPage(rs.getString("page")); //NOI18N          
        setModifiedComment(rs.getString("modified_comment")); //NOI18N        
    }

    /**
     * Reads only the columns named in cols and leaves every other field null, so a query selecting
     * a subset of columns still builds an object.
     */
    public DomDonation(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains("doc_nr")) { //NOI18N
            setDocNr(rs.getString("doc_nr")); //NOI18N
        }
        if (cols.contains("type_id")) { //NOI18N
            setTypeId(rs.getObject("type_id") == null ? null : rs.getInt("type_id")); //NOI18N
        }
        if (cols.contains("intended_use_id")) { //NOI18N
            setIntendedUseId(rs.getObject("intended_use_id") == null ? null : rs.getInt("intended_use_id")); //NOI18N
        }
        if (cols.contains("donation_from")) { //NOI18N
            setDonationFrom(rs.getObject("donation_from") == null ? null : rs.getInt("donation_from")); //NOI18N
        }
        if (cols.contains("person_id")) { //NOI18N
            setPersonId(rs.getObject("person_id") == null ? null : rs.getInt("person_id")); //NOI18N
        }
        if (cols.contains("person_firstname")) { //NOI18N
            setPersonFirstName(rs.getString("person_firstname")); //NOI18N
        }
        if (cols.contains("person_lastname")) { //NOI18N
            setPersonLastName(rs.getString("person_lastname")); //NOI18N
        }
        if (cols.contains("person_birthdate")) { //NOI18N
            setPersonBirthDate(rs.getDate("person_birthdate")); //NOI18N
        }        
        if (cols.contains("person_code")) { //NOI18N
            setPersonCode(rs.getString("person_code")); //NOI18N
        }
        if (cols.contains("group_id")) { //NOI18N
            setGroupId(rs.getObject("group_id") == null ? null : rs.getInt("group_id")); //NOI18N
        }
        if (cols.contains("group_name")) { //NOI18N
            setGroupName(rs.getString("group_name")); //NOI18N
        }
        if (cols.contains("congregation_id")) { //NOI18N
            setCongregationId(rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id")); //NOI18N
        }
        if (cols.contains("donation_date")) { //NOI18N
            setDonationDate(rs.getDate("donation_date")); //NOI18N
        }
        if (cols.contains("donation_object")) { //NOI18N
            setDonationObject(rs.getString("donation_object")); //NOI18N
        }
        if (cols.contains("amount")) { //NOI18N
            setAmount(rs.getObject("amount") == null ? null : rs.getBigDecimal("amount")); //NOI18N
        }
        if (cols.contains("is_approx_amount")) { //NOI18N
            setIsApproxAmount(rs.getObject("is_approx_amount") == null ? null : rs.getBoolean("is_approx_amount")); //NOI18N
        }
        if (cols.contains("is_tax_returned")) { //NOI18N
            setIsTaxReturned(rs.getObject("is_tax_returned") == null ? null : rs.getBoolean("is_tax_returned")); //NOI18N
        }
        if (cols.contains("payment_method")) { //NOI18N
            setPaymentMethod(rs.getObject("payment_method") == null ? null : rs.getInt("payment_method")); //NOI18N
        }
        if (cols.contains("comment")) { //NOI18N
            setComment(rs.getString("comment")); //NOI18N
        }
        if (cols.contains("book")) { //NOI18N
            setBook(rs.getString("book")); //NOI18N
        }
        if (cols.contains("page")) { //NOI18N
            setPage(rs.getString("page")); //NOI18N
        }
        if (cols.contains("modified_comment")) { //NOI18N
            setModifiedComment(rs.getString("modified_comment")); //NOI18N        
        }
    }
    
    /**
     * Returns null as soon as one rule fails: the donor must be a person, isTaxReturned must be
     * true, first name, last name and a code accepted by PersonCode.isCorrect must be present, and
     * amount must be set. Example: a person donation of 25.5 with a format that prints two
     * decimals gives "First Last;CODE;25.50".
     */
    public String getINF4Line(DecimalFormat decimalFormat) {
        // The null check comes first because the comparison unboxes donationFrom.
        if (getDonationFrom() == null || getDonationFrom() != P_DONATOR_PERSON) {
            return null;
        }
        StringBuilder result = new StringBuilder();        
        // A null flag counts as not returned, so the donation is left out.
        if (getIsTaxReturned() == null || getIsTaxReturned() == false) {
            return null;
        } 
        if (getPersonFirstName() == null) {
            return null;
        }        
        result.append(getPersonFirstName());
        result.append(" ");
        if (getPersonLastName() == null) {
            return null;
        }
        result.append(getPersonLastName());
        result.append(";");
        // Both a missing code and one rejected by PersonCode.isCorrect make the line null.
        if (getPersonCode() == null || !PersonCode.isCorrect(getPersonCode())) {
            return null;
        } 
        result.append(getPersonCode());
        result.append(";");
        if (getAmount() == null) {
            return null;
        }
        // The amount is turned into a double before formatting, so the caller's DecimalFormat
        // decides decimals, rounding and separator.
        result.append(decimalFormat.format(getAmount().doubleValue()));        
        return result.toString();
    }

}
