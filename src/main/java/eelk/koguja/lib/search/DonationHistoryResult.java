/*
 * Donation result for history searches, mapped from the same nine columns and domain objects as
 * DonationResult.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DonationHistoryResult extends DonationResult {
	/**
	 * Neither constructor sets this, so it stays 0 until a caller assigns it.
	 */
	public int selectedHistoryId;	// otsingutulemusest valitud ajaloosündmuse id

	public DonationHistoryResult(DomDonation donation, DomDonationType type, DomCongregation cong) {
		super(donation, type, cong);
	}
	
	public DonationHistoryResult(ResultSet rs) throws SQLException {
		super(rs);
	}

	/**
	 * Declared as List<DonationResult> though every element is a DonationHistoryResult; the
	 * inherited fromResultSet would build plain DonationResult objects instead.
	 */
	public static List<DonationResult> historyFromResultSet(ResultSet rs) throws SQLException {
		List<DonationResult> list = new ArrayList<DonationResult>();
		while (rs.next()) {
			list.add(new DonationHistoryResult(rs));
		}
		return list;
	}
}
