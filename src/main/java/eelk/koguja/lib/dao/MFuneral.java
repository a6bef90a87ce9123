/*
 * Reads and writes funeral records through stored database functions and views, binding each field
 * by position into JDBC statements. The constructor hands five SQL strings to MBaseDao (create
 * call, modify call, delete call, single-row query, search template), and the overridden create,
 * modify, get, delete and search methods fill the statements they are given in exactly that
 * placeholder order. The static helpers and the participant and history methods instead open their
 * own connection through Session with a DefaultServiceSessionProvider and log then rethrow any
 * SQLException. Participants are kept in step by diffing the stored list against a new one.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomFuneralHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MFuneral extends MBaseDao<DomFuneral, FuneralExpression, FuneralResult> {
	private static final Logger logger = LogManager.getLogger(MFuneral.class);

	/**
	 * Single shared instance, built lazily on the first instance() call.
	 */
	private static MFuneral theInstance = null;

	private DataSource dataSource;
	
	private MFuneral() {
		// Order matters: create, modify, delete, get-by-id, then the search template whose {0} is
		// filled with the selected column list. In the create call the third placeholder feeds the
		// nested get_next_funeral_doc_nr, so create() must bind the congregation twice in a row.
		super(
				"{?=call create_funeral(?, (select get_next_funeral_doc_nr(?)),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{?=call modify_funeral(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{call delete_funeral(?, ?)}",
				"SELECT * FROM v_my_funerals WHERE id = ?",
				"SELECT {0} FROM f_search_funeral(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				);
	}
	
	public static MFuneral instance() {
		if(theInstance == null) {
			theInstance = new MFuneral();
		}
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}
	
	/**
	 * Tries to find a funeral without a linked person that matches
	 * the given person candidate's name and birth date.
	 */
	public static DomFuneral getFuneralForPerson(Date eventDate, DomPerson person) throws SQLException {
		DomFuneral result = null;
		// Matches only funerals not yet linked to a person, on exact equality of all four values;
		// if any of them is null, SQL equality with NULL matches no row, so the result is null.
		String sql = "SELECT * FROM v_my_funerals" + 
				" WHERE person_id IS NULL AND event_date = ? AND person_lastname = ? AND person_firstname = ? AND person_birthdate = ?";
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				// Session.prepareStatement can hand back null here; the method then returns null
				// without querying.
				if(ps != null) {
					int id = 0;
					id++;
					ps.setDate(id, eventDate);
					id++;
					ps.setString(id, person.getLastName());
					id++;
					ps.setString(id, person.getFirstName());
					id++;
					ps.setDate(id, person.getBirthDate());
					try (ResultSet rs = ps.executeQuery()) {
						// Only the first row is used; the query has no ORDER BY, so among several
						// candidates which one comes back is left to the database.
						result = rs.next() ? new DomFuneral(rs) : null;
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load funeral candidate for person", e);
			throw e;
		}
		return result;
	}

	public DomFuneral getFuneralForPerson(int personId) throws SQLException {
		DomFuneral result = null;
		// Newest event first, so a reader that takes only the first row, like get() below, yields
		// the person's latest funeral.
		String sql = "SELECT * FROM v_my_funerals WHERE person_id = ? ORDER BY event_date DESC";
		try {
			return get(personId, sql);
		} catch (ObjectNotFound e) {
			return null;
		}
	}
	
	/**
	 * True when the stored copy's modified_on is later than the one held in memory, meaning the
	 * record was saved elsewhere after this copy was loaded. A null argument or a record that no
	 * longer exists counts as not dirty.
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
		return funeral.getModified_on().before(f.getModified_on());
	}
	
	public static String getNextDocNr(Integer congregation) throws SQLException {
        String result = null;
        String sql = "{?=call get_next_funeral_doc_nr(?)}";
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    id++;
                    // Position 1 is the function's VARCHAR return; the congregation goes in
                    // position 2.
                    cs.registerOutParameter(id, Types.VARCHAR);
                    id++;
                    // setObject with Types.INTEGER lets a null congregation go through as SQL NULL
                    // instead of failing on unboxing.
                    cs.setObject(id, congregation, Types.INTEGER);
                    cs.execute();
                    result = cs.getString(1);
                }
            }
        } catch (SQLException e) {
            logger.error("Failed to load next funeral document number", e);
            throw e;
        }
        return result;
    }
	
	/**
	 * Binds the 28 placeholders of the create call in the order the SQL literal lists them and
	 * returns the new id read from the out parameter. Returns 0 without touching the database if
	 * the connection or statement is null.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomFuneral object) throws SQLException {
		int result = 0;
		if (connection != null && s != null) {
			int id = 0;
			// The create SQL is a {?=call ...} escape, so the statement handed in must be a
			// CallableStatement.
			CallableStatement cs = (CallableStatement) s;
			id++;
			cs.registerOutParameter(id, Types.INTEGER);
			id++;
			// Position 2 gets the explicit congregation or, failing that, the configured one.
			cs.setObject(id, resolveCongregationId(object.getCongregationId()), Types.INTEGER);
			// Positions 3 (the doc-number argument) and 4 use only the explicit id. With no
			// explicit id both are NULL even when position 2 carries the configured congregation.
			if (object.getCongregationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getCongregationId());
				id++;
				cs.setInt(id, object.getCongregationId());
			}
			id++;
			cs.setString(id, object.getCongregationName());
			id++;
			cs.setDate(id, object.getApplicationDate());
			// Nullable Integer wrappers go through setNull because setInt takes a primitive and
			// unboxing null would throw.
			if (object.getState() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getState());
			}
			id++;
			cs.setDate(id, object.getEventDate());
			id++;
			cs.setDate(id, object.getEventFuzzyDate());
			id++;
			cs.setTime(id, object.getEventStart());
			id++;
			cs.setTime(id, object.getEventEnd());
			id++;
			cs.setString(id, object.getScripturalPassage());
			id++;
			cs.setString(id, object.getLegitimation());
			if (object.getOffciantId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getOffciantId());
			}
			if (object.getLocationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getLocationId());
			}
			id++;
			cs.setString(id, object.getComment());
			if(object.getPersonId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getPersonId());
			}
			id++;
			cs.setDate(id, object.getDeathDate());
			id++;
			cs.setString(id, object.getDeathPlace());
			id++;
			cs.setString(id, object.getDeathCertNo());
			id++;
			cs.setString(id, object.getDeathReason());
			if (object.getBurialPermission() == null) {
				id++;
				cs.setNull(id, Types.BOOLEAN);
			} else {
				id++;
				cs.setBoolean(id, object.getBurialPermission());
			}
			id++;
			cs.setDate(id, object.getCremationTime());
			id++;
			cs.setDate(id, object.getBurialTime());
			id++;
			cs.setString(id, object.getGraveLocation());
			if (object.getIsReburial() == null) {
				id++;
				cs.setNull(id, Types.BOOLEAN);
			} else {
				id++;
				cs.setBoolean(id, object.getIsReburial());
			}
			id++;
			cs.setString(id, object.getBook());
			id++;
			cs.setString(id, object.getPage());
			cs.execute();
			// JDBC getInt returns 0 for SQL NULL, so getObject is checked to tell a real id from
			// no id; the object's id is set only for a non-null result, while 0 is still returned.
			result = cs.getInt(1);
			if (cs.getObject(1) != null) {
				object.setId(result);
			}
		}
		return result;
	}

	/**
	 * Explicit id wins, then the globally configured congregation, else null. Example: explicit 7
	 * gives 7; explicit null with a configured congregation of id 3 gives 3; neither gives null.
	 */
	private static Integer resolveCongregationId(Integer explicitCongregationId) {
		if (explicitCongregationId != null) {
			return explicitCongregationId;
		}
		if (Configuration.congregation != null) {
			return Configuration.congregation.getId();
		}
		return null;
	}
	
	/**
	 * Same field layout as create(), shifted by one because the funeral id takes position 2. The
	 * explicit congregation appears only once (position 4), and modified_comment is appended as
	 * position 29. Returns the same instance it was given; nothing is read back from the call.
	 */
	@Override
	public DomFuneral modify(Connection connection, PreparedStatement s, DomFuneral object) throws SQLException {
		if (connection != null && s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			id++;
			cs.registerOutParameter(id, Types.INTEGER);
			id++;
			cs.setInt(id, object.getId());
			id++;
			cs.setObject(id, resolveCongregationId(object.getCongregationId()), Types.INTEGER);
			if (object.getCongregationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getCongregationId());
			}
			id++;
			cs.setString(id, object.getCongregationName());
			id++;
			cs.setDate(id, object.getApplicationDate());
			if (object.getState() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getState());
			}
			id++;
			cs.setDate(id, object.getEventDate());
			id++;
			cs.setDate(id, object.getEventFuzzyDate());
			id++;
			cs.setTime(id, object.getEventStart());
			id++;
			cs.setTime(id, object.getEventEnd());
			id++;
			cs.setString(id, object.getScripturalPassage());
			id++;
			cs.setString(id, object.getLegitimation());
			if (object.getOffciantId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getOffciantId());
			}
			if (object.getLocationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getLocationId());
			}
			id++;
			cs.setString(id, object.getComment());
			if(object.getPersonId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, object.getPersonId());
			}
			id++;
			cs.setDate(id, object.getDeathDate());
			id++;
			cs.setString(id, object.getDeathPlace());
			id++;
			cs.setString(id, object.getDeathCertNo());
			id++;
			cs.setString(id, object.getDeathReason());
			if (object.getBurialPermission() == null) {
				id++;
				cs.setNull(id, Types.BOOLEAN);
			} else {
				id++;
				cs.setBoolean(id, object.getBurialPermission());
			}
			id++;
			cs.setDate(id, object.getCremationTime());
			id++;
			cs.setDate(id, object.getBurialTime());
			id++;
			cs.setString(id, object.getGraveLocation());
			if (object.getIsReburial() == null) {
				id++;
				cs.setNull(id, Types.BOOLEAN);
			} else {
				id++;
				cs.setBoolean(id, object.getIsReburial());
			}
			id++;
			cs.setString(id, object.getBook());
			id++;
			cs.setString(id, object.getPage());
			id++;
			cs.setString(id, object.getModifiedComment());
			cs.execute();
		}
		return object;
	}
	
	/**
	 * Binds the key as INTEGER to the single placeholder of the given query and builds a
	 * DomFuneral from the first row only. When field names are passed, only that column subset is
	 * read. Returns null when the statement is null or there is no row.
	 */
	@Override
	public DomFuneral get(Connection connection, PreparedStatement ps, Object i, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			id++;
			ps.setObject(id, i, Types.INTEGER);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return fields.length > 0 ? new DomFuneral(rs, Util.createStringSet(fields)) : new DomFuneral(rs);
				}
			}
		}
		return null;
	}
	
	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
		if(cs != null) {
			int id = 0;
			// Accepts either a DomFuneral or a boxed Integer id; any other type makes the cast
			// throw ClassCastException.
			int objectID = object instanceof DomFuneral ? ((DomFuneral)object).getId() : (Integer)object;
			id++;
			cs.setObject(id, objectID, Types.INTEGER);
			id++;
			// The second argument is the configured congregation's id, or -1 when none is
			// configured.
			cs.setInt(id, Configuration.congregation != null ? Configuration.congregation.getId() : -1);
			cs.execute();
			// Returns the deleted id, or -1 below when there was no statement to run.
			return objectID;
		}
		return -1;
	}
	
	@Override
	public List<DomFuneral> find(Connection connection, PreparedStatement s, Object o, String... fields) throws SQLException {
		return null;
	}
	
	/**
	 * Binds the 20 search criteria in the order f_search_funeral expects them. Null criteria go
	 * through as SQL NULL via the typed setObject and setDate calls. Rows are turned into results
	 * by FuneralResult.fromResultSet; a null statement gives null.
	 */
	@Override
	public List<FuneralResult> search(Connection connection, PreparedStatement ps, FuneralExpression e, String... fields) throws SQLException {
		if(ps != null) {
			int id = 0;
			id++;
			ps.setString(id, Util.c(e.documentNumberFrom.getValue()));
			id++;
			ps.setString(id, Util.c(e.documentNumberTo.getValue()));
			id++;
			ps.setObject(id, e.congregation.getValue(), Types.INTEGER);
			id++;
			ps.setObject(id, e.state.getValue(), Types.INTEGER);
			id++;
			ps.setObject(id, e.stateExcept.getValue(), Types.INTEGER);
			id++;
			ps.setDate(id, e.eventDateStart.getValue());
			id++;
			ps.setDate(id, e.eventDateEnd.getValue());
			id++;
			ps.setDate(id, e.appDateStart.getValue());
			id++;
			ps.setDate(id, e.appDateEnd.getValue());
			id++;
			ps.setTime(id, e.eventTimeStart.getValue());
			id++;
			ps.setTime(id, e.eventTimeEnd.getValue());
			id++;
			ps.setObject(id, e.place.getValue(), Types.INTEGER);
			id++;
			ps.setString(id, Util.metaToDb(e.lastName.getValue()));
			id++;
			ps.setString(id, Util.metaToDb(e.firstName.getValue()));
			id++;
			ps.setDate(id, e.birthDate.getValue());
			id++;
			ps.setObject(id, e.ageFrom.getValue(), Types.INTEGER);
			id++;
			ps.setObject(id, e.ageTo.getValue(), Types.INTEGER);
			id++;
			ps.setObject(id, e.sex.getValue(), Types.INTEGER);
			id++;
			// Participant names pass through Util.c before Util.metaToDb, while the person's own
			// names use only Util.metaToDb.
			ps.setString(id, Util.metaToDb(Util.c(e.participantFirstName.getValue())));
			id++;
			ps.setString(id, Util.metaToDb(Util.c(e.participantLastName.getValue())));
			try (ResultSet rs = ps.executeQuery()) {
				return FuneralResult.fromResultSet(rs);
			}
		}
		return null;
	}
	
	/**
	 * Loads the participants of one funeral on a fresh connection, reading only the listed
	 * columns. The id must be non-null because setInt unboxes it. Returns null if no statement
	 * could be prepared.
	 */
	public List<DomParticipant> getParticipants(Integer id) throws SQLException {
		List<DomParticipant> result = null;
		String sql = "SELECT * FROM v_funerals_participants WHERE funeral_id = ?";
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				if (ps != null) {
					int pid = 0;
					pid++;
					ps.setInt(pid, id);
					try (ResultSet rs = ps.executeQuery()) {
						result = MParticipant.fromResultSet(rs, Util.createStringSet("id", "funeral_id", "person_id", "role_id", "person_firstname", "person_lastname", "person_deathdate"));
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load funeral participants", e);
			throw e;
		}
		return result;
	}
	
	/**
	 * Brings the stored participants of a funeral in line with lstParts using List.contains, i.e.
	 * each participant's equals. Example: stored {A, B}, new {B', C} where B' equals B but has
	 * different field values: A is deleted, C is created, B' is modified.
	 */
	public void setParticipants(Integer id, List<DomParticipant> lstParts) throws SQLException {
		List<DomParticipant> lst = getParticipants(id);
		String insSql = "{?=call create_funeral_participant(?, ?, ?, ?)}";
		String modSql = "{call modify_funeral_participant(?, ?, ?, ?, ?)}";
		String delSql = "{call delete_funeral_participant(?, ?)}";
		// 1. delete not contained
		for(DomParticipant initPart : lst) {
			// Deletion runs first, over the list read before any change, so participants removed
			// from lstParts are dropped before creates and modifies.
			if(!lstParts.contains(initPart)) {
				MParticipant.instance().deleteParticipant(initPart, delSql, id);
			}
		}
		// 2. create/modify
		for(DomParticipant part : lstParts) {
			if(!lst.contains(part)) {
				// create
				MParticipant.instance().createParticipant(id, part, insSql);
			} else {
				// For a participant already stored, the first stored entry that hasEqualFields
				// ends the search with no change. Otherwise the first one that equals it triggers
				// a modify. The hasEqualFields check comes first so unchanged participants are not
				// rewritten.
				for(DomParticipant initPart : lst) {
					if(initPart.hasEqualFields(part)) {
						// do nothing
						break;
					}
					if(initPart.equals(part)) {
						// sth has been changed
						MParticipant.instance().modifyParticipant(id, part, modSql);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns every history row of one funeral in the order the view yields them. The list is
	 * empty when there are none and null when no statement could be prepared.
	 */
	public List<DomFuneralHistory> getFuneralHistory(int id) throws SQLException {
		List<DomFuneralHistory> result = null;
		String sql = " SELECT * FROM v_my_funerals_history"
				+ " WHERE funeral_id = ? ";
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				if(ps != null) {
					int pid = 0;
					pid++;
					ps.setObject(pid, id, Types.INTEGER);
					result = new ArrayList<>();
					// Fixed set of columns passed to DomFuneralHistory for each row.
					Set<String> cols = Util.createStringSet("id", "funeral_id", "congregation_id", "congregation_name", "application_date", 
							"state", "event_date", "event_date_fuzzy_end", "event_start", "event_end", "donation_id", "scriptural_passage", "legitimation", 
							"officiant_id", "location_id", "comment", "person_id", "person_firstname", "person_lastname", "person_birthdate", "person_code", 
							"death_time", "death_place", "death_cert_no", "death_reason", "burial_permission", "cremation_time", "burial_time", 
							"grave_location", "is_reburial", "modified_comment", "modified_on", "modified_by", "deleted");
					try (ResultSet rs = ps.executeQuery()) {
						while(rs.next()) {
							result.add(new DomFuneralHistory(rs, cols));
						}
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load funeral history", e);
			throw e;
		}
		return result;
	}
	
}
