/*
 * Flat row for donation search results, filled either from domain objects or from a query row. The
 * ResultSet constructor reads nine columns by position, so the query must select them in the order
 * fieldList gives, and fromResultSet turns each remaining row into one result.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DonationResult extends Result {
	public String docNr;
	public String lastName;
	public String firstName;
	public String group;
	public String type;
	public String congregation;
	public BigDecimal amount;
	public Date date;
	
	public DonationResult(DomDonation donation, DomDonationType type, DomCongregation cong){
		setId(donation.getId());
		docNr = donation.getDocNr();
		lastName = donation.getPersonLastName();
		firstName = donation.getPersonFirstName();
		group = donation.getGroupName();
		// A missing donation type or congregation leaves its name null; otherwise that object's
		// toString text is stored.
		this.type = (type != null ? type.toString() : null);
		congregation = (cong != null ? cong.toString() : null);
		amount = donation.getAmount();
		date = donation.getDonationDate();
	}

	public DonationResult(ResultSet rs) throws SQLException {
		super(rs);
		// Column 1 is the id; JDBC getInt returns 0 when it is SQL NULL.
		setId(rs.getInt(1));
		docNr = rs.getString(2);
		lastName = rs.getString(3);
		firstName = rs.getString(4);
		group = rs.getString(5);
		type = rs.getString(6);
		congregation = rs.getString(7);
		amount = rs.getBigDecimal(8);
		// getDate returns a java.sql.Date, which fits the java.util.Date field as its subclass.
		date = rs.getDate(9);
	}

	public static List<DonationResult> fromResultSet(ResultSet rs) throws SQLException {
		List<DonationResult> list = new ArrayList<DonationResult>();
		while (rs.next()) {
			list.add(new DonationResult(rs));
		}
		return list;
	}

	static public String fieldList() {
		return "id, doc_nr, lastname, firstname, group_name, donation_type_name, congregation_name, amount, donation_date";
	}
}
