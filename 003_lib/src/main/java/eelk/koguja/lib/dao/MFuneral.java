/*
 * Reads and writes funeral records through database stored procedures and views, as one lazily
 * created shared instance of the generic DAO base. The constructor passes the base class the SQL
 * for create, modify, delete, fetch-by-id and search. The overrides below only bind parameters by
 * position into the statements they are handed and read the results. Helper methods open their own
 * Session connections for lookups by person, staleness checks, next document numbers, participant
 * lists and change history. setParticipants brings the stored participants of a funeral in line
 * with a given list.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomFuneralHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class MFuneral extends MBaseDao<
		DomFuneral, FuneralExpression, FuneralResult> {
	
	private static MFuneral theInstance = null;
	private DataSource dataSource = null;
	
	
	private MFuneral() {
		// The create call works out the document number inside the call through a subquery. Its
		// third placeholder is therefore the congregation used for numbering, and every
		// placeholder after it shifts by one compared with the modify call.
		super
		("{?=call create_funeral(?, " +
				"(select get_next_funeral_doc_nr(?)),"+
				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				
		 "{?=call modify_funeral(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
		 "{call delete_funeral(?, ?)}",
		 "SELECT * FROM v_my_funerals WHERE id = ?",
		 "SELECT {0} FROM f_search_funeral(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	}
	
	/**
	 * The instance is created on first use and then reused; static helpers such as isDirty reach
	 * the instance-level get through it.
	 */
	public static MFuneral instance() {
		if (theInstance == null) {
			theInstance = new MFuneral();
		}
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}
	
	
	/**
	 * Finds a funeral not yet linked to a person record, matched on the event date and the
	 * person's last name, first name and birth date. Used so that an entry typed in by name can be
	 * found again for this person.
	 */
	public static DomFuneral getFuneralForPerson(Date eventDate, DomPerson person) throws SQLException {
		DomFuneral result = null;
		String sql = 
			"SELECT * FROM v_my_funerals WHERE person_id IS NULL " +
					"AND event_date = ? " +
					"AND person_lastname = ? " +
					"AND person_firstname = ? " +
					"AND person_birthdate = ?";
		// Try-with-resources closes the statement and connection. If Session returns no statement,
		// the method returns null without querying.
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = 
						Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;
				id++; ps.setDate(id, eventDate);
				id++; ps.setString(id, person.getLastName());
				id++; ps.setString(id, person.getFirstName());
				id++; ps.setDate(id, person.getBirthDate());
				
				ResultSet rs = ps.executeQuery();
				// Only the first matching row is used. A null birth date never matches, because "=
				// NULL" is not true in SQL.
				result = rs.next() ? new DomFuneral(rs) : null;
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Returns the most recent funeral linked to the person, or null if there is none.
	 */
	public DomFuneral getFuneralForPerson(int personId) throws SQLException {
		DomFuneral result = null;
		String sql = "SELECT * FROM v_my_funerals WHERE person_id = ? ORDER BY event_date DESC";
		try {
			// The descending event_date order puts the latest funeral first, which is the single
			// row the get override reads.
			result = this.get(personId, sql);
		} catch (ObjectNotFound e) {
			result = null;
		}
		return result;
	} 
	
	
	/**
	 * Reports whether the given copy is stale, meaning the stored record was modified after this
	 * copy was loaded. A null funeral or one no longer in the database counts as not dirty.
	 */
	public static boolean isDirty(DomFuneral funeral) throws SQLException {
		if (funeral == null) {
			return false;
		}
		DomFuneral f = null;
		try {
			f = instance().get(funeral.getId()); 
		} catch (ObjectNotFound e) {
			return false;
		}
		// True only when the in-memory timestamp is strictly earlier than the stored one. For
		// example, a copy stamped 10:00 against a stored 10:05 returns true, while equal stamps
		// return false.
		return funeral.getModified_on().before(f.getModified_on());
	}
	
	/**
	 * Asks the database for the next funeral document number of a congregation. A null
	 * congregation is bound as SQL NULL, because setObject is given the INTEGER type.
	 */
	public static String getNextDocNr(Integer congregation) throws SQLException {
		String result = null;
		String sql = "{?=call get_next_funeral_doc_nr(?)}";
		try (
				Connection connection = Session.sconnection(); 
				CallableStatement cs = 
						Session.prepareCall(connection, sql);
		) {
			if (cs != null) {
				int id = 0;
				id++; cs.registerOutParameter(id, java.sql.Types.VARCHAR);
				id++; cs.setObject(id, congregation, java.sql.Types.INTEGER);
				cs.execute();
				// Parameter 1 is the registered VARCHAR out parameter that holds the function's
				// return value.
				result = cs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomFuneral funeral) throws SQLException {
		int result = 0;
		if (connection != null && s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			id++; cs.registerOutParameter(id, java.sql.Types.INTEGER);
			// The first input is the congregation of the current session, which is separate from
			// the funeral's own congregation bound next.
			id++; cs.setInt(id, Session.current().getCongregation().getId());
			
			// The funeral's congregation is bound twice: once for the document-number subquery and
			// once as the create_funeral argument.
			if (funeral.getCongregationId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
				id++; cs.setNull(id, java.sql.Types.INTEGER);
			} else { 
				id++; cs.setInt(id, funeral.getCongregationId());
				id++; cs.setInt(id, funeral.getCongregationId());
			}
			
			id++; cs.setString(id, funeral.getCongregationName()); 
			id++; cs.setDate(id, funeral.getApplicationDate());
			if (funeral.getState() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getState());
			}
			id++; cs.setDate(id, funeral.getEventDate());
			id++; cs.setDate(id, funeral.getEventFuzzyDate());
			id++; cs.setTime(id, funeral.getEventStart());
			id++; cs.setTime(id, funeral.getEventEnd());
			id++; cs.setString(id, funeral.getScripturalPassage());
			id++; cs.setString(id, funeral.getLegitimation());
			if (funeral.getOffciantId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getOffciantId());
			}
			if (funeral.getLocationId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getLocationId());
			}
			id++; cs.setString(id, funeral.getComment());
			
			if (funeral.getPersonId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getPersonId());
			}
			id++; cs.setDate(id, funeral.getDeathDate());
			id++; cs.setString(id, funeral.getDeathPlace());
			id++; cs.setString(id, funeral.getDeathCertNo());
			id++; cs.setString(id, funeral.getDeathReason());
			
			if (funeral.getBurialPermission() == null) { 
				id++; cs.setNull(id, java.sql.Types.BOOLEAN); 
			} else {
				id++; cs.setBoolean(id, funeral.getBurialPermission());
			}
			id++; cs.setDate(id, funeral.getCremationTime());
			id++; cs.setDate(id, funeral.getBurialTime());
			id++; cs.setString(id, funeral.getGraveLocation());
			
			if (funeral.getIsReburial() == null) { 
				id++; cs.setNull(id, java.sql.Types.BOOLEAN); 
			} else {
				id++; cs.setBoolean(id, funeral.getIsReburial());
			}
			
			id++; cs.setString(id, funeral.getBook());
			id++; cs.setString(id, funeral.getPage());
			cs.execute();
			// getInt returns 0 for a SQL NULL, so the id is copied to the funeral only when the
			// out value is really present. A returned 0 can mean either a NULL or an actual 0.
			result = cs.getInt(1);
			if (cs.getObject(1) != null) {
				funeral.setId(result);
			}
		}
		return result;
	}

	@Override
	public DomFuneral modify(Connection connection, PreparedStatement s, DomFuneral funeral) throws SQLException {
		if (connection != null && s != null) {
			
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			id++; cs.registerOutParameter(id, java.sql.Types.INTEGER);
			id++; cs.setInt(id, funeral.getId());
			id++; cs.setInt(id, Session.current().getCongregation().getId());
			
			if (funeral.getCongregationId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getCongregationId());
			}
			
			id++; cs.setString(id, funeral.getCongregationName()); 
			id++; cs.setDate(id, funeral.getApplicationDate());
			if (funeral.getState() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getState());
			}
			id++; cs.setDate(id, funeral.getEventDate());
			id++; cs.setDate(id, funeral.getEventFuzzyDate());
			id++; cs.setTime(id, funeral.getEventStart());
			id++; cs.setTime(id, funeral.getEventEnd());
			id++; cs.setString(id, funeral.getScripturalPassage());
			id++; cs.setString(id, funeral.getLegitimation());
			if (funeral.getOffciantId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getOffciantId());
			}
			if (funeral.getLocationId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getLocationId());
			}
			id++; cs.setString(id, funeral.getComment());
			
			if (funeral.getPersonId() == null) { 
				id++; cs.setNull(id, java.sql.Types.INTEGER); 
			} else {
				id++; cs.setInt(id, funeral.getPersonId());
			}
			id++; cs.setDate(id, funeral.getDeathDate());
			id++; cs.setString(id, funeral.getDeathPlace());
			id++; cs.setString(id, funeral.getDeathCertNo());
			id++; cs.setString(id, funeral.getDeathReason());
			
			if (funeral.getBurialPermission() == null) { 
				id++; cs.setNull(id, java.sql.Types.BOOLEAN); 
			} else {
				id++; cs.setBoolean(id, funeral.getBurialPermission());
			}
			id++; cs.setDate(id, funeral.getCremationTime());
			id++; cs.setDate(id, funeral.getBurialTime());
			id++; cs.setString(id, funeral.getGraveLocation());
			
			if (funeral.getIsReburial() == null) { 
				id++; cs.setNull(id, java.sql.Types.BOOLEAN); 
			} else {
				id++; cs.setBoolean(id, funeral.getIsReburial());
			}
			id++; cs.setString(id, funeral.getBook());
			id++; cs.setString(id, funeral.getPage());
			id++; cs.setString(id, funeral.getModifiedComment());
			cs.execute();
		}
		return funeral;
	}

	@Override
	public DomFuneral get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		DomFuneral result = null;
		if (ps != null) {
			int id = 0;
			id++; ps.setObject(id, object, java.sql.Types.INTEGER);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = new DomFuneral(rs);
			}
			rs.close();
		}
		return result;
	}


	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
		if (cs != null) {
			int id = 0;
			// Accepts either a funeral or its Integer id; any other argument type throws
			// ClassCastException.
			int objectID = (object instanceof DomFuneral) ? 
					((DomFuneral)object).getId() : 
						((Integer)object);
			id++; cs.setObject(id, objectID, java.sql.Types.INTEGER);
			id++; cs.setInt(id, Session.congregation().getId());
			cs.execute();
			return objectID;
		} else {
			return -1;
		}
	}

	@Override
	public List<DomFuneral> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}


	/**
	 * The twenty bindings must follow the parameter order of f_search_funeral. A criterion with no
	 * value is passed as NULL to the search function.
	 */
	@Override
	public List<FuneralResult> search(Connection connection,
			PreparedStatement ps, FuneralExpression e, String... fields) throws SQLException {
		List<FuneralResult> list = null;
		if (ps != null) {
			int id = 0;
			id++; ps.setString(id, Util.c(e.documentNumberFrom.getValue()));
			id++; ps.setString(id, Util.c(e.documentNumberTo.getValue()));
			id++; ps.setObject(id, e.congregation.getValue(), java.sql.Types.INTEGER);
			id++; ps.setObject(id, e.state.getValue(), java.sql.Types.INTEGER);
			id++; ps.setObject(id, e.stateExcept.getValue(), java.sql.Types.INTEGER);
			id++; ps.setDate(id, e.eventDateStart.getValue());
			id++; ps.setDate(id, e.eventDateEnd.getValue());
			id++; ps.setDate(id, e.appDateStart.getValue());
			id++; ps.setDate(id, e.appDateEnd.getValue());
			id++; ps.setTime(id, e.eventTimeStart.getValue());
			id++; ps.setTime(id, e.eventTimeEnd.getValue());
			id++; ps.setObject(id, e.place.getValue(), java.sql.Types.INTEGER);
			id++; ps.setString(id, Util.metaToDb(e.lastName.getValue())); // converted
			id++; ps.setString(id, Util.metaToDb(e.firstName.getValue())); // converted
			id++; ps.setDate(id, e.birthDate.getValue());
			id++; ps.setObject(id, e.ageFrom.getValue(), java.sql.Types.INTEGER);
			id++; ps.setObject(id, e.ageTo.getValue(), java.sql.Types.INTEGER);
			id++; ps.setObject(id, e.sex.getValue(), java.sql.Types.INTEGER);
			id++; ps.setString(id, Util.metaToDb(Util.c(e.participantFirstName.getValue()))); // converted
			id++; ps.setString(id, Util.metaToDb(Util.c(e.participantLastName.getValue()))); // converted
			
			ResultSet rs = ps.executeQuery();
			list = FuneralResult.fromResultSet(rs);
			rs.close();
		}
		return list;
	}
	
	/**
	 * Loads the funeral's participants and passes MParticipant the column names to read from each
	 * row. A null funeralId throws NullPointerException when it is unboxed for setInt.
	 */
	public List<DomParticipant> getParticipants(Integer funeralId) throws SQLException {
		List<DomParticipant> result = null;

		String sql = "SELECT * FROM v_funerals_participants WHERE funeral_id = ?";
		try (Connection connection = Session.sconnection();
			PreparedStatement ps = 
					Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;
				id++; ps.setInt(id, funeralId);
				
				ResultSet rs = ps.executeQuery();
				result = MParticipant.fromResultSet(rs, 
						Util.createStringSet("id", "funeral_id", 
								"person_id", "role_id", 
								"person_firstname", 
								"person_lastname", "person_deathdate"));
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Synchronises participants by comparing the stored list with lstParts using equals, and
	 * issues a separate procedure call for each delete, insert or update.
	 */
	public void setParticipants(Integer funeralId, List<DomParticipant> lstParts) throws SQLException {
		List<DomParticipant> lst = this.getParticipants(funeralId);
		
		String insSql = "{?=call create_funeral_participant(?, ?, ?, ?)}";
		String modSql = "{call modify_funeral_participant(?, ?, ?, ?, ?)}";
		String delSql = "{call delete_funeral_participant(?, ?)}";
		
		// First deletes stored participants that are missing from the new list.
		for (DomParticipant initPart : lst) {
			if (!lstParts.contains(initPart)) {
				MParticipant.instance().deleteParticipant(initPart, delSql, funeralId);
			}
		}
		
		// Then inserts participants that are not yet stored, and considers updates for the ones
		// that are.
		for (DomParticipant part : lstParts) {
			if (!lst.contains(part)) {
				MParticipant.instance().createParticipant(funeralId, part, insSql);
			} else {
				// Scans the stored list and stops without writing at the first entry whose fields
				// equal the new one. Otherwise it updates at the first entry that equals it, so an
				// unchanged participant causes no call.
				for (DomParticipant initPart : lst) {
					if (initPart.hasEqualFields(part)) {
						break;
					} else {
						if (initPart.equals(part)) {
							MParticipant.instance().modifyParticipant(funeralId, part, modSql);
							break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns every history row of the funeral. The list is empty when there are none, and null
	 * only if no statement could be prepared.
	 */
	public List<DomFuneralHistory> getFuneralHistory(int funeralId) throws SQLException {
		List<DomFuneralHistory> result = null;
		
		String sql = 
		" SELECT * FROM v_my_funerals_history " +
		"WHERE funeral_id = ? ";

		try (Connection connection = Session.sconnection();
				PreparedStatement ps = 
						Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;
				id++; ps.setObject(id, funeralId, java.sql.Types.INTEGER);
				
				// The list is created before the query so that a funeral with no history gives an
				// empty list, not null.
				result = new ArrayList<DomFuneralHistory>();
				
				ResultSet rs = ps.executeQuery();
				
				Set<String> cols = 
						Util.createStringSet("id", "funeral_id", 
								"congregation_id", "congregation_name", "application_date",
								"state", "event_date", "event_date_fuzzy_end",
								"event_start", "event_end", "donation_id",
								"scriptural_passage", "legitimation", "officiant_id", 
								"location_id", "comment", "person_id", "person_firstname", 
								"person_lastname", "person_birthdate", "person_code", 
								"death_time", "death_place", "death_cert_no", "death_reason",
								"burial_permission", "cremation_time", "burial_time", 
								"grave_location", "is_reburial", "modified_comment",
								"modified_on", "odified_by", "deleted");
				
				while (rs.next()) {
					result.add(new DomFuneralHistory(rs, cols));
				}
			
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
		return result;
	}
}
