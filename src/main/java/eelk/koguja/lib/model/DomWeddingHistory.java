/*
 * Holds a saved snapshot of a wedding record: it extends DomWedding with a weddingId that points
 * back to the wedding it was taken from. It is built either by copying every field of a live
 * DomWedding, or from a JDBC result row after the parent has read the shared columns.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomWeddingHistory extends DomWedding {
	/**
	 * The inherited id identifies this history row, while weddingId keeps the id of the source
	 * wedding.
	 */
	@Getter
	@Setter
	private int weddingId;

	public DomWeddingHistory() {

	}

	/**
	 * The copy gets id -1 and keeps the source id as weddingId, so a wedding with id 42 yields id
	 * -1 and weddingId 42. Any DomWedding field not copied below keeps its default value.
	 */
	public DomWeddingHistory(DomWedding dom) {
		super();
				this.setId(-1);
				this.setWeddingId(dom.getId());
				this.setCongregationId(dom.getCongregationId());
				this.setDocNr(dom.getDocNr());
				this.setCongregationName(dom.getCongregationName());
				this.setApplicationDate(dom.getApplicationDate());
				this.setState(dom.getState());
				this.setEventDate(dom.getEventDate());
				this.setEventFuzzyDate(dom.getEventFuzzyDate());
				this.setEventStart(dom.getEventStart());
				this.setEventEnd(dom.getEventEnd());
				this.setDonationId(dom.getDonationId());
				this.setScripturalPassage(dom.getScripturalPassage());
				this.setLegitimation(dom.getLegitimation());
				this.setOffciantId(dom.getOffciantId());
				this.setLocationId(dom.getLocationId());
				this.setComment(dom.getComment());
				this.setBrideId(dom.getBrideId());
				this.setBrideLastName(dom.getBrideLastName());
				this.setBrideFirstName(dom.getBrideFirstName());
				this.setBrideBirthdate(dom.getBrideBirthdate());
				this.setGroomId(dom.getGroomId());
				this.setGroomLastName(dom.getGroomLastName());
				this.setGroomFirstName(dom.getGroomFirstName());
				this.setGroomBirthdate(dom.getGroomBirthdate());
				this.setModifiedComment(dom.getModifiedComment());
				this.setModified_on(dom.getModified_on());
				this.setModified_by(dom.getModified_by());
				this.setMarriageCertNo(dom.getMarriageCertNo());
				this.setMarriageConvetionVerified(dom.getMarriageConvetionVerified());
				this.setMarriageRegDate(dom.getMarriageRegDate());
				this.setMarriageIsRegistered(dom.getMarriageIsRegistered());
				this.setMarriageRegPlace(dom.getMarriageRegPlace());
				this.setNewCongregationId(dom.getNewCongregationId());
	}

	/**
	 * The wedding_id column must be in the row, or getInt throws SQLException.
	 */
	public DomWeddingHistory(ResultSet rst) throws SQLException {
		super(rst);
		this.setWeddingId(rst.getInt("wedding_id"));
	}

	/**
	 * For partial selects, wedding_id is read only when it is named in columns. Otherwise
	 * weddingId stays 0.
	 */
	public DomWeddingHistory(ResultSet rst, Set<String> columns) throws SQLException {
		super(rst, columns);
		if (columns.contains("wedding_id"))
			this.setWeddingId(rst.getInt("wedding_id"));
	}

}
