/*
 * Reads and writes confirmation records through database stored functions and the
 * v_my_confirmations family of views. The constructor hands the superclass five SQL strings: a
 * create call, a modify call, a delete call, a get-by-id query and a search query. The create,
 * modify, delete, get and search overrides bind their parameters by position onto statements built
 * from those strings, so each binding order must match its string's placeholder order. The static
 * lookups, the participant methods and the history method open their own connection through
 * Session. setParticipants reconciles a participant list against the stored one by deleting,
 * creating and modifying rows.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomConfirmationHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.ConfirmationResult;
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

public class MConfirmation extends MBaseDao<DomConfirmation, ConfirmationExpression, ConfirmationResult> {

	private static MConfirmation theInstance;

	private MConfirmation(){
		// Placeholder count matters. In the create call, position 1 is the returned id, position 2
		// is the first argument, position 3 is the argument of the nested
		// get_next_confirmation_doc_nr call, and position 4 follows it, for 20 in all. The modify
		// call has 21 positions and the search query has 20.
		super("{?=call create_confirmation(?, (select get_next_confirmation_doc_nr(?)),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{?=call modify_confirmation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{call delete_confirmation(?, ?)}",
				"SELECT * FROM v_my_confirmations WHERE id = ?",
				"SELECT {0} FROM f_search_confirmation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	}

	/**
	 * The single instance is created on the first call and reused after that.
	 */
	public static MConfirmation instance() {
		if (theInstance == null)
			theInstance = new MConfirmation();
		return theInstance;
	}

	private DataSource dataSource;
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * Finds a confirmation not yet linked to a person (person_id IS NULL) whose event date, last
	 * name, first name and birth date all match the given values. Only the first matching row is
	 * used. The result is null when nothing matches or the statement could not be prepared.
	 */
	public static DomConfirmation getConfirmationForPerson(Date eventDate, DomPerson person) throws SQLException {
		DomConfirmation result = null;
		final String sql="SELECT * FROM v_my_confirmations WHERE person_id IS NULL AND event_date = ? AND person_lastname = ? AND person_firstname = ? AND person_birthdate = ?";
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if (ps != null) {
				int id = 0;
				ps.setDate(++id, eventDate);
				ps.setString(++id, person.getLastName());
				ps.setString(++id, person.getFirstName());
				ps.setDate(++id, person.getBirthDate());
				ResultSet rs = ps.executeQuery();
				result = rs.next() ? new DomConfirmation(rs) : null;
				rs.close();			
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	
		
		return result;
	}
	
	/**
	 * Returns the person's confirmation with the latest event_date, because the rows are sorted
	 * descending and only the first is read. The result is null when the person has none.
	 */
	public static DomConfirmation getConfirmationForPerson(int personId) throws SQLException {
		DomConfirmation result = null;
		final String sql="SELECT * FROM v_my_confirmations WHERE person_id = ? ORDER BY event_date DESC";
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if (ps != null) {
				int id = 0;
				ps.setInt(++id, personId);
				ResultSet rs = ps.executeQuery();
				result = rs.next() ? new DomConfirmation(rs) : null;
				rs.close();			
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	
		
		return result;
	}
	
	/**
	 * Reports whether the stored row was saved after this copy was loaded. For example, a copy
	 * modified at 10:00 against a stored value of 10:05 gives true. A null argument or a row that
	 * no longer exists gives false.
	 */
	public static boolean isDirty(DomConfirmation confirmation) throws SQLException {
		if (confirmation == null) return false;
		DomConfirmation c = null;
		try {
			c = instance().get(confirmation.getId());
		}
		catch (ObjectNotFound e) {
			return false;
		}
		return confirmation.getModified_on().before(c.getModified_on());
	}
	
	/**
	 * Asks the database for the next document number. A null congregation is passed as SQL NULL
	 * because it is bound with setObject and an explicit INTEGER type. Index 1 is the VARCHAR out
	 * parameter holding the result.
	 */
	public static String getNextDocNr(Integer congregation) throws SQLException {
		String result = null;
		final String sql="{?=call get_next_confirmation_doc_nr(?)}";
		try (Connection connection = Session.sconnection();
				CallableStatement cs = Session.prepareCall(connection, sql);) {
			if (cs != null) {
				int id = 0;
				cs.registerOutParameter(++id, Types.VARCHAR);
				cs.setObject(++id, congregation, Types.INTEGER);
				cs.execute();
				result = cs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	
		
		return result;
	}
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomConfirmation confirmation) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			int result = -1;
			int id = 0;
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setInt(++id, Session.current().getCongregation().getId());
			// The record's congregation id is bound twice. Position 3 feeds the nested
			// document-number call, and position 4 is the create function's own congregation
			// argument. Both must be null together.
			if (confirmation.getCongregationId() == null) {
				cs.setNull(++id, Types.INTEGER);
				cs.setNull(++id, Types.INTEGER);
			}
			else {
				cs.setInt(++id, confirmation.getCongregationId());
				cs.setInt(++id, confirmation.getCongregationId());
			}
			cs.setString(++id, confirmation.getCongregationName());
			cs.setDate(++id, confirmation.getApplicationDate());
			// Nullable Integer fields are bound with setNull, because calling setInt on a null
			// Integer would throw when unboxing.
			if (confirmation.getState() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getState());
			cs.setDate(++id, confirmation.getEventDate());
			cs.setDate(++id,  confirmation.getEventFuzzyDate());
			cs.setTime(++id, confirmation.getEventStart());
			cs.setTime(++id,  confirmation.getEventEnd());
			cs.setString(++id,  confirmation.getScripturalPassage());
			cs.setString(++id,  confirmation.getLegitimation());
			if (confirmation.getOffciantId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getOffciantId());
			if (confirmation.getLocationId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getLocationId());
			cs.setString(++id,  confirmation.getComment());
			if (confirmation.getPersonId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getPersonId());
			cs.setString(++id,  confirmation.getMark());
			cs.setString(++id,  confirmation.getBook());
			cs.setString(++id,  confirmation.getPage());
			
			cs.execute();
			
			// getInt returns 0 for an SQL NULL result, so getObject is checked before the id is
			// copied. This keeps a failed save from giving the record id 0.
			result = cs.getInt(1);
			// if object successfully saved, set correct id
			if (cs.getObject(1) != null) {
				confirmation.setId(result);
			}
			return result;
		}
		return -1;
	}

	@Override
	public DomConfirmation modify(Connection connection, PreparedStatement s, DomConfirmation confirmation)
			throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			int id = 0;
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setInt(++id, confirmation.getId());
			cs.setInt(++id, Session.current().getCongregation().getId());
			if (confirmation.getCongregationId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getCongregationId());
			cs.setString(++id, confirmation.getCongregationName());
			cs.setDate(++id, confirmation.getApplicationDate());
			if (confirmation.getState() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getState());
			cs.setDate(++id, confirmation.getEventDate());
			cs.setDate(++id,  confirmation.getEventFuzzyDate());
			cs.setTime(++id, confirmation.getEventStart());
			cs.setTime(++id,  confirmation.getEventEnd());
			cs.setString(++id,  confirmation.getScripturalPassage());
			cs.setString(++id,  confirmation.getLegitimation());
			if (confirmation.getOffciantId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getOffciantId());
			if (confirmation.getLocationId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getLocationId());
			cs.setString(++id,  confirmation.getComment());
			if (confirmation.getPersonId() == null)
				cs.setNull(++id, Types.INTEGER);
			else
				cs.setInt(++id, confirmation.getPersonId());
			cs.setString(++id,  confirmation.getMark());
			cs.setString(++id,  confirmation.getBook());
			cs.setString(++id,  confirmation.getPage());
			cs.setString(++id, confirmation.getModifiedComment());
			
			cs.execute();

		}
			
		return confirmation;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			int id = 0;
			int objectID = object instanceof DomConfirmation
					? ((DomConfirmation) object).getId()
					: ((Integer) object).intValue();
					cs.setObject(++id, objectID, Types.INTEGER);
					cs.setObject(++id, Session.congregation().getId(), Types.INTEGER);

					cs.execute();
					// commit manually
					connection.commit();
					return objectID;
		}
		return -1;
	}

	@Override
	public DomConfirmation get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if (ps != null) {
			DomConfirmation result = null;
			int id = 0;
			ps.setObject(++id, object, Types.INTEGER);      
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = new DomConfirmation(rs);
			}
			rs.close();
			
			return result;
		}
		return null;
	}


	@Override
	public List<DomConfirmation> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}

	@Override
	public List<ConfirmationResult> search(Connection connection, PreparedStatement ps, ConfirmationExpression e, String... fields) throws SQLException {
		if (ps != null) {
			List<ConfirmationResult> list = null;
			int id = 0;
			ps.setString(++id, Util.c(e.documentNumberFrom.getValue()));
			ps.setString(++id, Util.c(e.documentNumberTo.getValue()));
			ps.setObject(++id, e.congregation.getValue(), Types.INTEGER);
			ps.setObject(++id, e.state.getValue(), Types.INTEGER);
			ps.setObject(++id, e.stateExcept.getValue(), Types.INTEGER);
			ps.setDate(++id, e.eventDateStart.getValue());
			ps.setDate(++id, e.eventDateEnd.getValue());
			ps.setDate(++id, e.appDateStart.getValue());
			ps.setDate(++id, e.appDateEnd.getValue());
			ps.setTime(++id, e.eventTimeStart.getValue());
			ps.setTime(++id, e.eventTimeEnd.getValue());
			ps.setObject(++id, e.place.getValue(), Types.INTEGER);
			ps.setString(++id, Util.metaToDb(e.lastName.getValue()));
			ps.setString(++id, Util.metaToDb(e.firstName.getValue()));
			ps.setDate(++id, e.birthDate.getValue());
			ps.setObject(++id, e.ageFrom.getValue(), Types.INTEGER);
			ps.setObject(++id, e.ageTo.getValue(), Types.INTEGER);
			ps.setObject(++id, e.sex.getValue(), Types.INTEGER);
			ps.setString(++id, Util.metaToDb(Util.c(e.participantFirstName.getValue())));
			ps.setString(++id, Util.metaToDb(Util.c(e.participantLastName.getValue())));

			// Each row becomes a ConfirmationResult through ConfirmationResult.fromResultSet,
			// which reads the whole result set.
			ResultSet rs = ps.executeQuery();
			list = ConfirmationResult.fromResultSet(rs);
			rs.close();
			return list;
		}
		return null;
	}

	/**
	 * Returns the participant rows of one confirmation from v_confirmations_participants. The
	 * result is null if the statement could not be prepared.
	 */
	public List<DomParticipant> getParticipants(int confirmationId) throws SQLException {
		List<DomParticipant> result = null;
		final String sql="SELECT * FROM v_confirmations_participants WHERE confirmation_id = ?";
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if (ps != null) {
				int id = 0;
				ps.setInt(++id, confirmationId);
				ResultSet rs = ps.executeQuery();
				// The column set lists the columns handed to MParticipant.fromResultSet for
				// building each participant.
				result = MParticipant.fromResultSet(rs, Util.createStringSet("id", "confirmation_id", "person_id", "role_id", "person_firstname", "person_lastname", "person_deathdate"));
				rs.close();			
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	

		return result;
	}

	/**
	 * Brings the stored participants in line with lstParts, matched by equals. For example, with
	 * stored {A, B} and new {B', C}, where B' equals B but has changed fields: A is deleted, C is
	 * created and B' is modified. Deletions run first, then creation or modification in lstParts
	 * order.
	 */
	public void setParticipants(int confirmationId, List<DomParticipant> lstParts) throws SQLException {
		List<DomParticipant> lst = getParticipants(confirmationId);
		final String insSql = "{?=call create_confirmation_participant(?, ?, ?, ?)}";
		final String modSql = "{call modify_confirmation_participant(?, ?, ?, ?, ?)}";
		final String delSql = "{call delete_confirmation_participant(?, ?)}";

		// delete old
		for (DomParticipant initPart : lst) {
			// A stored participant missing from the new list is removed, with the confirmation id
			// passed as well.
			if (!lstParts.contains(initPart)) {
				// delete
				MParticipant.instance().deleteParticipant(initPart, delSql, confirmationId);
			}
		}
		// create / modify new
		for (DomParticipant part : lstParts) {
			// A participant not among the stored ones is inserted through
			// create_confirmation_participant.
			if (!lst.contains(part)) {
				// create
				MParticipant.instance().createParticipant(confirmationId, part, insSql);
			}
			// modify
			else {
				// Scans the stored list in order. The scan stops with no write at the first entry
				// whose fields are all equal, or issues one modify at the first entry that is only
				// equal. An unchanged participant therefore causes no database call.
				for (DomParticipant initPart : lst) {
					if (initPart.hasEqualFields(part))
						break;
					else if (initPart.equals(part)) {
						MParticipant.instance().modifyParticipant(confirmationId, part, modSql);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns one history entry per row of v_my_confirmations_history for this confirmation. The
	 * query has no ORDER BY, so rows come in whatever order the view yields. The list is empty,
	 * not null, when there are no rows or no statement.
	 */
	public List<DomConfirmationHistory> getConfirmationHistory(int confirmationId) throws SQLException {
		List<DomConfirmationHistory> result = new ArrayList<DomConfirmationHistory>();
		final String sql=" SELECT * FROM v_my_confirmations_history WHERE confirmation_id = ? ";
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if (ps != null) {
				int id = 0;
				ps.setObject(++id, confirmationId, Types.INTEGER); 			
				ResultSet rs = ps.executeQuery();
				// These are the column names each DomConfirmationHistory is built from; the set
				// must match the view's columns.
				Set<String> cols =  Util.createStringSet("id", "confirmation_id" ,
						"congregation_id" ,
						"congregation_name" ,
						"application_date" ,
						"state" ,
						"event_date" ,
						"event_date_fuzzy_end" ,
						"event_start" ,
						"event_end" ,
						"donation_id" ,
						"scriptural_passage" ,
						"legitimation" ,
						"officiant_id" ,
						"location_id" ,
						"comment" ,
						"person_id" ,
						"person_firstname" ,
						"person_lastname" ,
						"person_birthdate" ,
						"person_code" ,
						"mark" ,
						"modified_comment" ,
						"modified_on" ,
						"modified_by" ,
						"deleted");
				while (rs.next()) {
					result.add(new DomConfirmationHistory(rs, cols));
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
