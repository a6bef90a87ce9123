/*
 * Snapshot of a donation kept as a history entry: it carries every donation field plus donationId,
 * the id of the donation it came from. It is built either by copying a live DomDonation field by
 * field or by reading a result set through the parent constructors, which then add the donation_id
 * column.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomDonationHistory extends DomDonation {

    /**
     * Primitive int, so an SQL NULL read through getInt becomes 0 and an unread value stays 0.
     */
    private int donationId;

    public DomDonationHistory() {
    }

    /**
     * The snapshot's own id is set to -1 while the source's id goes into donationId; isMbsDonation
     * is not among the copied fields.
     */
    public DomDonationHistory(DomDonation donation) {
        this.setId(-1);
        this.setDonationId(donation.getId());
        this.setDocNr(donation.getDocNr());
        this.setTypeId(donation.getTypeId());
        this.setIntendedUseId(donation.getIntendedUseId());
        this.setDonationFrom(donation.getDonationFrom());
        this.setPersonId(donation.getPersonId());
        this.setPersonFirstName(donation.getPersonFirstName());
        this.setPersonLastName(donation.getPersonLastName());
        this.setPersonBirthDate(donation.getPersonBirthDate());
        this.setPersonCode(donation.getPersonCode());
        this.setGroupId(donation.getGroupId());
        this.setGroupName(donation.getGroupName());
        this.setCongregationId(donation.getCongregationId());
        this.setDonationDate(donation.getDonationDate());
        this.setDonationObject(donation.getDonationObject());
        this.setAmount(donation.getAmount());
        this.setIsApproxAmount(donation.getIsApproxAmount());
        this.setIsTaxReturned(donation.getIsTaxReturned());
        this.setPaymentMethod(donation.getPaymentMethod());
        this.setComment(donation.getComment());
        this.setBook(donation.getBook());
        this.setPage(donation.getPage());
        this.setModifiedComment(donation.getModifiedComment());
        this.setModified_on(donation.getModified_on());
        this.setModified_by(donation.getModified_by());
    }

    public DomDonationHistory(ResultSet rs) throws SQLException {
        super(rs);
        // The result set must contain donation_id as well as every column the parent constructor
        // reads, or SQLException is thrown.
        setDonationId(rs.getInt("donation_id")); //NOI18N
    }

    public DomDonationHistory(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        // Read only when listed, so a partial query without it leaves donationId at 0.
        if (cols.contains("donation_id")) { //NOI18N
            setDonationId(rs.getInt("donation_id")); //NOI18N
        }
    }

}
