package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomConfirmationHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.ConfirmationResult;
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

/**
 * Data access for confirmation.
 */
public class MConfirmation extends MBaseDao<DomConfirmation, ConfirmationExpression, ConfirmationResult> {

	private static final Logger logger = LogManager.getLogger(MConfirmation.class);
	private static MConfirmation theInstance;
	private DataSource dataSource;

	private MConfirmation() {
		super(
			"{?=call create_confirmation(?, (select get_next_confirmation_doc_nr(?)),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
			"{?=call modify_confirmation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
			"{call delete_confirmation(?, ?)}",
			"SELECT * FROM v_my_confirmations WHERE id = ?",
			"SELECT {0} FROM f_search_confirmation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	}

	/**
	 * gets the singleton instance of MConfirmation.
	 *
	 * @return MConfirmation.
	 */
	public static MConfirmation instance() {
		if (theInstance == null) {
			theInstance = new MConfirmation();
		}
		return theInstance;
	}

    @Override
    public void setDataSource(DataSource dataSource){
    	this.dataSource = dataSource;
    }

	/**
	 * gets the confirmation associated with a specified person.
	 *
	 * @param eventDate    date of the confirmation event.
	 * @param person       person witch the confirmation is associated with.
	 * @return DomConfirmation Confirmation associated with the passed information. Note that name and birthdate of person will
	 *         be matched against their denormalized counterparts in the confirmations table.
	 * @throws SQLException any sql exceptions get logged and rethrown.
	 */
	public static DomConfirmation getConfirmationForPerson(Date eventDate, DomPerson person) throws SQLException {
		DomConfirmation result = null;
		// Only confirmations not yet linked to a person are candidates, matched on the copied name
		// and birth date; a null in any of these never matches, because SQL equality with NULL is
		// not true.
		String sql = "SELECT * FROM v_my_confirmations WHERE person_id IS NULL AND event_date = ? AND person_lastname = ? AND person_firstname = ? AND person_birthdate = ?";

		try (
			Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;

				// event date
				id++;
				ps.setDate(id, eventDate);

				// lastname
				id++;
				ps.setString(id, person.getLastName());

				// firstname
				id++;
				ps.setString(id, person.getFirstName());

				// birth date
				id++;
				ps.setDate(id, person.getBirthDate());

				try (ResultSet rs = ps.executeQuery()) {
					// Only the first matching row is used; further matches are ignored.
					result = rs.next() ? new DomConfirmation(rs) : null;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load confirmation candidate for person", e);
			throw e;
		}
		return result;
	}

	/**
	 * gets the confirmation associated with a specified person.
	 *
	 * @param personId Id of the person to whom the confirmation is associated.
	 * @return DomConfirmation Confirmation associated with the specified person (or null).
	 * @throws SQLException any sql exceptions get logged and rethrown.
	 */
	public static DomConfirmation getConfirmationForPerson(int personId) throws SQLException {
		DomConfirmation result = null;
		// Ordering by event date descending makes the latest confirmation the one returned.
		String sql = "SELECT * FROM v_my_confirmations WHERE person_id = ? ORDER BY event_date DESC";

		try (
			Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;

				// person id
				id++;
				ps.setInt(id, personId);

				try (ResultSet rs = ps.executeQuery()) {
					result = rs.next() ? new DomConfirmation(rs) : null;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load confirmation for person", e);
			throw e;
		}
		return result;
	}

	/**
	 * checks if a confirmation is dirty.
	 *
	 * @param confirmation Confirmation object to check.
	 * @return boolean true if the confirmation has changed since it was loaded here.
	 */
	public static boolean isDirty(DomConfirmation confirmation) throws SQLException {
		if (confirmation == null) {
			return false;
		}

		DomConfirmation c = null;

		try {
			// A confirmation that can no longer be found counts as not dirty.
			c = instance().get(confirmation.getId());
		} catch (ObjectNotFound e) {
			return false;
		} // end try catch

		// Dirty means the stored row was modified strictly after the copy in hand; equal
		// timestamps count as clean.
		return confirmation.getModified_on().before(c.getModified_on());
	}

	/**
	 * gets the next free confirmation document number by congregation.
	 *
	 * @param congregation Id of the congregation to whom the document number belongs to.
	 * @return String The next free document number.
	 * @throws SQLException any sql exceptions get logged and rethrown.
	 */
	public static String getNextDocNr(Integer congregation) throws SQLException {
		String result = null;
		String sql = "{?=call get_next_confirmation_doc_nr(?)}";
		try (
			Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			CallableStatement cs = Session.prepareCall(connection, sql)) {
			if (cs != null) {
				int id = 0;

				id++;
				cs.registerOutParameter(id, Types.VARCHAR);

				id++;
				// A null congregation is sent as SQL NULL rather than failing on unboxing.
				cs.setObject(id, congregation, Types.INTEGER);

				cs.execute();

				// Parameter 1 is the VARCHAR return value registered above.
				result = cs.getString(1);
			}
		} catch (SQLException e) {
			logger.error("Failed to load next confirmation document number", e);
			throw e;
		}
		return result;
	}

	/**
	 * creates the confirmation specified.
	 *
	 * @param confirmation Confirmation object to create.
	 * @return int the real ID of the newly created confirmation.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomConfirmation confirmation) throws SQLException {
		// Placeholders are positional: the return value is 1, and each bind increments id. The
		// sequence must follow the create_confirmation call exactly, 20 in all, counting the
		// document number subselect.
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;

			int id = 0;
			int result = -1;

			// return value
			id++;
			// The function result carries the new confirmation id.
			cs.registerOutParameter(id, Types.INTEGER);

			// congregation_id
			id++;
            // Without a congregation on the confirmation, the configured one is used; if neither
            // exists, NULL is sent.
            cs.setObject(id, resolveCongregationId(confirmation.getCongregationId()), Types.INTEGER);

			// congregation
			if (confirmation.getCongregationId() == null) {
			    // profile_id
                id++;
                // Placeholder 3 is the argument of the get_next_confirmation_doc_nr subselect, so
                // the document number is drawn for the value bound here.
                cs.setNull(id, Types.INTEGER);
                // congregation_id
                id++;
                cs.setNull(id, Types.INTEGER);
			} else {
			    // profile_id
                id++;
                cs.setInt(id, confirmation.getCongregationId());
                // congregation_id
                id++;
                cs.setInt(id, confirmation.getCongregationId());
			}
		    // cong_name
			id++;
            cs.setString(id, confirmation.getCongregationName());

			// application_date
			id++;
			cs.setDate(id, confirmation.getApplicationDate());

			// state
			if (confirmation.getState() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getState());
			} // end if else

			// event_date
			id++;
			cs.setDate(id, confirmation.getEventDate());

			// event_date_fuzzy
			id++;
			cs.setDate(id, confirmation.getEventFuzzyDate());

			// event_time_start
			id++;
			cs.setTime(id, confirmation.getEventStart());

			// event_time_end
			id++;
			cs.setTime(id, confirmation.getEventEnd());

			// scriptural_passage
			id++;
			cs.setString(id, confirmation.getScripturalPassage());

			// legitimation
			id++;
			cs.setString(id, confirmation.getLegitimation());

			// officiant
			if (confirmation.getOffciantId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getOffciantId());
			}

			// location
			if (confirmation.getLocationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getLocationId());
			}

			// comment
			id++;
			cs.setString(id, confirmation.getComment());

			// person_id
			if (confirmation.getPersonId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getPersonId());
			}

			// mark
			id++;
			cs.setString(id, confirmation.getMark());

			// book
			id++;
			cs.setString(id, confirmation.getBook());

			// page
			id++;
			cs.setString(id, confirmation.getPage());

			// execute (and get the confirmation id)
			cs.execute();

			// getInt returns 0 for SQL NULL, so getObject tells a real id from none. On NULL the
			// object keeps its id and 0 is returned.
			result = cs.getInt(1);

			if (cs.getObject(1) != null) {
				confirmation.setId(result);
			} // end if

			return result;
		} // end if

		// -1 signals that no statement was available.
		return -1;
	}

    /**
     * An explicit congregation wins, then the configured one, else null. For example, an explicit
     * 7 gives 7 even when another congregation is configured.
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
	 * modifies the confirmation specified.
	 *
	 * @param confirmation Confirmation object to modify.
	 * @return DomConfirmation updated confirmation.
	 */
	@Override
	public DomConfirmation modify(Connection connection, PreparedStatement s, DomConfirmation confirmation) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;

			int id = 0;

			// return value
			id++;
			// Same positional layout as create, shifted by the confirmation id at 2 and ending
			// with the modified comment, 21 placeholders in all; no document number is drawn.
			cs.registerOutParameter(id, Types.INTEGER);

			// confirmation id
			id++;
			cs.setInt(id, confirmation.getId());

			// congregation_id
			id++;
            cs.setObject(id, resolveCongregationId(confirmation.getCongregationId()), Types.INTEGER);

            // congregation
            if (confirmation.getCongregationId() == null) {
                id++;
                cs.setNull(id, Types.INTEGER);
            } else {
                id++;
                cs.setInt(id, confirmation.getCongregationId());
            }
            // cong_name
            id++;
            cs.setString(id, confirmation.getCongregationName());

			// application_date
			id++;
			cs.setDate(id, confirmation.getApplicationDate());

			// state
			if (confirmation.getState() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getState());
			} // end if else

			// event_date
			id++;
			cs.setDate(id, confirmation.getEventDate());

			// event_date_fuzzy
			id++;
			cs.setDate(id, confirmation.getEventFuzzyDate());

			// event_time_start
			id++;
			cs.setTime(id, confirmation.getEventStart());

			// event_time_end
			id++;
			cs.setTime(id, confirmation.getEventEnd());

			// scriptural_passage
			id++;
			cs.setString(id, confirmation.getScripturalPassage());

			// legitimation
			id++;
			cs.setString(id, confirmation.getLegitimation());

			// officiant
			if (confirmation.getOffciantId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getOffciantId());
			}

			// location
			if (confirmation.getLocationId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getLocationId());
			}

			// comment
			id++;
			cs.setString(id, confirmation.getComment());

			// person_id
			if (confirmation.getPersonId() == null) {
				id++;
				cs.setNull(id, Types.INTEGER);
			} else {
				id++;
				cs.setInt(id, confirmation.getPersonId());
			}

			// mark
			id++;
			cs.setString(id, confirmation.getMark());

			// book
			id++;
			cs.setString(id, confirmation.getBook());

			// page
			id++;
			cs.setString(id, confirmation.getPage());

			// modified comment
			id++;
			cs.setString(id, confirmation.getModifiedComment());

			// execute
			cs.execute();
		} // end if

		// The passed object is returned unchanged; the registered return value is not read.
		return confirmation;
	}

	/**
	 * deletes the confirmation specified.
	 *
	 * @param object       Object given to delete the confirmation (ID identifies the confirmation to delete).
	 * @return int         the id of the deleted confirmation.
	 * @throws SQLException any sql exceptions.
	 */
	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;

			int id = 0;
			// Accepts either a confirmation or a bare Integer id. Any other type fails with
			// ClassCastException, and a null Integer fails with NullPointerException on unboxing.
			int objectID = (object instanceof DomConfirmation ? ((DomConfirmation) object).getId() : ((Integer) object));

			// id
			id++;
			cs.setObject(id, objectID, Types.INTEGER);

			// congregation_id
			id++;
			// Without a configured congregation, -1 is sent in its place.
			cs.setObject(id, (Configuration.congregation != null ? Configuration.congregation.getId() : -1), Types.INTEGER);

			// execute
			cs.execute();

			// commit manually
			connection.commit();

			// By this point the delete has been committed on the passed connection, not left to
			// the caller.
			return objectID;
		} // end if

		return -1;
	}

	/**
	 * Gets the confirmation specified.
	 *
	 * @param ps PreparedStatement for confirmation select statement.
	 *
	 * @return DomConfirmation object identifying the confirmation to get.
	 */
	@Override
	public DomConfirmation get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;

			// id
			id++;
			// A null id is bound as SQL NULL and matches no row, giving null.
			ps.setObject(id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// With no fields requested, the full-row constructor is used; otherwise the
					// named field set is passed on.
					return fields.length > 0 ? new DomConfirmation(rs, Util.createStringSet(fields)) : new DomConfirmation(rs);
				} // end if
			}
		}

		return null;
	}

	/**
	 * Not supported for confirmations.
	 *
	 * @return always null.
	 */
	@Override
	public List<DomConfirmation> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}

	/**
	 * Searches confirmations.
	 *
	 * @param ps PreparedStatement for confirmation search function.
	 *
	 * @return List of Confirmation Result objects containing the confirmations found.
	 */
	@Override
	public List<ConfirmationResult> search(Connection connection, PreparedStatement ps, ConfirmationExpression e, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;

			// The 20 binds are positional and must keep the argument order of
			// f_search_confirmation.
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
			// Person name criteria are bound last name first, while the participant criteria below
			// are bound first name first.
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
			ps.setString(id, Util.metaToDb(Util.c(e.participantFirstName.getValue())));

			id++;
			ps.setString(id, Util.metaToDb(Util.c(e.participantLastName.getValue())));

			try (ResultSet rs = ps.executeQuery()) {
				return ConfirmationResult.fromResultSet(rs);
			}
		}

		return null;
    }

	/**
	 * Gets the list of participants for a confirmation specified.
	 *
	 * @param confirmationId	Confirmation ID of confirmation to take participants from.
	 * @return List             List of participants fetched from the database.
	 * @throws SQLException any sql exceptions get logged and rethrown.
	 */
	public List<DomParticipant> getParticipants(int confirmationId) throws SQLException {
		List<DomParticipant> result = null;
		String sql = "SELECT * FROM v_confirmations_participants WHERE confirmation_id = ?";

		try (
			Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql)) {
			// If no statement could be prepared, the result is null, not an empty list.
			if (ps != null) {
				int id = 0;

				id++;
				ps.setInt(id, confirmationId);

				try (ResultSet rs = ps.executeQuery()) {
					// Only these columns are handed to the participant objects.
					result = MParticipant.fromResultSet(rs, Util.createStringSet("id",
						"confirmation_id",
						"person_id",
						"role_id",
						"person_firstname",
						"person_lastname",
						"person_deathdate"));
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to load confirmation participants", e);
			throw e;
		}
		return result;
	}

	/**
	 * Sets the list of participants for a confirmation specified.
	 *
	 * @param lstParts          List of participants to write to the database.
	 * @throws SQLException any sql exceptions.
	 */
	public void setParticipants(int confirmationId, List<DomParticipant> lstParts) throws SQLException {
		// The current participants are reloaded on their own connection and compared with the
		// requested list through DomParticipant.equals.
		List<DomParticipant> lst = getParticipants(confirmationId);

		String insSql = "{?=call create_confirmation_participant(?, ?, ?, ?)}";
		String modSql = "{call modify_confirmation_participant(?, ?, ?, ?, ?)}";
		String delSql = "{call delete_confirmation_participant(?, ?)}";

		// delete
		for (DomParticipant initPart : lst) {
			// Stored participants missing from the new list are deleted first, before any insert
			// or modification.
			if (!lstParts.contains(initPart)) {
				MParticipant.instance().deleteParticipant(initPart, delSql, confirmationId);
			}
		}

		// insert/modify
		for (DomParticipant part : lstParts) {
			// Participants not yet stored are created; stored ones go through the loop below.
			if (!lst.contains(part)) {
				MParticipant.instance().createParticipant(confirmationId, part, insSql);
			} else {
				// loop and modify
				for (DomParticipant initPart : lst) {
					if (initPart.hasEqualFields(part)) {
						break;
					}
					if (initPart.equals(part)) {
						MParticipant.instance().modifyParticipant(confirmationId, part, modSql);
						break;
					}
				}
			}
		}
	}

	/**
	 * Gets the list of confirmation history objects for a confirmation specified.
	 *
	 * @param confirmationId	Confirmation ID of confirmation to take history entries from.
	 * @return List             List of confirmation history objects fetched from the database.
	 * @throws SQLException any sql exceptions get logged and rethrown.
	 */
	public List<DomConfirmationHistory> getConfirmationHistory(int confirmationId) throws SQLException {
		// Starts empty, so a missing statement or no rows yields an empty list rather than null.
		List<DomConfirmationHistory> result = new ArrayList<DomConfirmationHistory>();
		String sql = " SELECT * FROM v_my_confirmations_history WHERE confirmation_id = ? ";

		try (
			Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql)) {
			if (ps != null) {
				int id = 0;

				id++;
				ps.setObject(id, confirmationId, Types.INTEGER);

                // Only these columns are read into each history entry.
                Set<String> cols = Util.createStringSet("id",
                        "confirmation_id",
                        "congregation_id",
                        "congregation_name",
                        "application_date",
                        "state",
                        "event_date",
                        "event_date_fuzzy_end",
                        "event_start",
                        "event_end",
                        "donation_id",
                        "scriptural_passage",
                        "legitimation",
                        "officiant_id",
                        "location_id",
                        "comment",
                        "person_id",
                        "person_firstname",
                        "person_lastname",
                        "person_birthdate",
                        "person_code",
                        "mark",
                        "modified_comment",
                        "modified_on",
                        "modified_by",
                        "deleted"
                );

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        result.add(new DomConfirmationHistory(rs, cols));
                    }
                }
			}
		} catch (SQLException e) {
			logger.error("Failed to load confirmation history", e);
			throw e;
		}
        return result;
	}

}
