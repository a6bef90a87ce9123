/*
 * Reads and writes baptism records through database views and stored functions, as a singleton DAO
 * on top of MBaseDao. The constructor hands the base class five SQL templates: create, modify and
 * delete calls, a select by id, and a search select. The overridden create, modify, delete, get
 * and search methods receive a statement already prepared from the matching template and bind its
 * parameters in the exact order of its placeholders. The static lookups and the participant,
 * godparent and history methods each open their own connection through Session with a
 * DefaultServiceSessionProvider, and they log and rethrow any SQLException.
 * Configuration.congregation is shared state that supplies the fallback congregation for writes,
 * and the congregation argument for the delete and godparent procedures.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomBaptismHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.BaptismResult;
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
 * Data access for baptisms.
 */
public class MBaptism extends MBaseDao<DomBaptism, BaptismExpression, BaptismResult> {

	private final static Logger			logger			= LogManager.getLogger( MBaptism.class );
	/**
	 * Lazily created singleton returned by instance().
	 */
	private static MBaptism				theInstance		= null;
	private DataSource					dataSource		= null;

	/**
	 * Private so that instance() is the only way to get an object.
	 */
	private MBaptism() {

		// Create binds 20 parameters: the OUT id, the resolved congregation, the doc-number
		// function's argument, then 17 more. Modify binds 21: the OUT value, the id and 19 fields.
		// The search select keeps a {0} placeholder in place of its column list.
		super( "{?=call create_baptism(?, (select get_next_baptism_doc_nr(?)),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
		       "{?=call modify_baptism(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}", "{call delete_baptism(?, ?)}",
		       "SELECT * FROM v_my_baptisms WHERE id = ?",
		       "SELECT {0} FROM f_search_baptism(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
	}

	/**
	 * Return singleton instance as typed base dao class.
	 * 
	 * @return base dao
	 */
	public static MBaptism instance() {

		// The first call creates the object, and every later call returns that same object.
		if ( MBaptism.theInstance == null ) {
			MBaptism.theInstance = new MBaptism();
		}

		return MBaptism.theInstance;
	}

	/**
	 * @param eventDate
	 * @param person
	 * @return eventual baptism for the given person and person-data, or null if not found
	 */
	public static DomBaptism getBaptismForPerson(final Date eventDate, final DomPerson person) throws SQLException {

		// Stays null when the statement could not be prepared or no row matches.
		DomBaptism result = null;

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			// Matches only baptisms not yet linked to a person record, by event date and by the
			// name and birthdate stored on the baptism itself. There is no ORDER BY, so if several
			// rows match, the database decides which one is first.
			final String sql = "SELECT * FROM v_my_baptisms WHERE person_id IS NULL AND event_date = ? AND person_lastname = ? AND person_firstname = ? AND person_birthdate = ?";

			try (PreparedStatement ps = Session.prepareStatement( connection, sql ); ) {
				// Session.prepareStatement may yield null, and then the method returns null
				// without querying.
				if ( ps != null ) {
					int id = 0;
					// The pre-increment makes the parameter indexes 1 through 4, matching the four
					// placeholders in order.
					ps.setDate( ++id, eventDate );
					ps.setString( ++id, person.getLastName() );
					ps.setString( ++id, person.getFirstName() );
					ps.setDate( ++id, person.getBirthDate() );

					try (ResultSet rs = ps.executeQuery(); ) {
						// Only the first row is turned into a DomBaptism, and any others are
						// ignored.
						result = rs.next() ? new DomBaptism( rs ) : null;
					}
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to load baptism candidate for person", e );
			throw e;
		}
		return result;
	}

	/**
	 * @param personId
	 * @return eventual baptism for the given person-ID or null if not found
	 */
	public static DomBaptism getBaptismForPerson(final int personId) throws SQLException {

		DomBaptism result = null;

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			// Newest event first, so a person with two baptisms on 2001-05-01 and 1999-03-10 gets
			// the 2001 record.
			final String sql = "SELECT * FROM v_my_baptisms WHERE person_id = ? ORDER BY event_date DESC";

			try (PreparedStatement ps = Session.prepareStatement( connection, sql ); ) {
				if ( ps != null ) {
					int id = 0;
					ps.setInt( ++id, personId );

					try (ResultSet rs = ps.executeQuery(); ) {
						result = rs.next() ? new DomBaptism( rs ) : null;
					}
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to load baptism for person", e );
			throw e;
		}
		return result;
	}

	/**
	 * Reloads the stored record by id and returns true when its modified_on is later than the copy
	 * passed in, meaning it was saved again after this copy was loaded. For example, a copy
	 * stamped 10:00 against a stored 10:05 gives true. A null argument and a record that is
	 * already gone both give false.
	 */
	public static boolean isDirty(final DomBaptism baptism) throws SQLException {

		if ( baptism == null ) {
			return false;
		}

		DomBaptism b = null;

		try {
			b = MBaptism.instance().get( baptism.getId() );

		} catch ( final ObjectNotFound e ) {
			// object no more exists, so it is no more dirty
			return false;
		}
		return baptism.getModified_on().before( b.getModified_on() );
	}

	/**
	 * @param congregation
	 * @return calculated next baptism document number for the given congregation or null if not found
	 */
	public static String getNextDocNr(final Integer congregation) throws SQLException {

		// Stays null if the statement could not be prepared or the function returns SQL NULL.
		String result = null;

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			final String sql = "{?=call get_next_baptism_doc_nr(?)}";

			try (CallableStatement cs = Session.prepareCall( connection, sql ); ) {
				if ( cs != null ) {
					int id = 0;
					// Index 1 is the function's return value and index 2 is its argument.
					cs.registerOutParameter( ++id, Types.VARCHAR );
					// setObject with Types.INTEGER lets a null congregation be sent as SQL NULL,
					// which setInt could not do.
					cs.setObject( ++id, congregation, Types.INTEGER );
					cs.execute();

					result = cs.getString( 1 );
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to load next baptism document number", e );
			throw e;
		}

		return result;
	}

	@Override
	public void setDataSource(final DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * Fills the create template's parameters in placeholder order and returns the new id. It
	 * returns -1 when no statement is given. The statement must be the CallableStatement prepared
	 * from that template, because it is cast directly.
	 */
	@Override
	public int create(final Connection connection,
					  final PreparedStatement s,
					  final DomBaptism baptism) throws SQLException {

		if ( s != null ) {

			int result = -1;
			int id = 0;
			final CallableStatement cs = (CallableStatement)s;
			// OUT (1)
			cs.registerOutParameter( ++id, Types.INTEGER );

			// This uses the explicit congregation, or else the configured one.
			final Integer congId = resolveCongregationId( baptism.getCongregationId() );
			cs.setObject( ++id, congId, Types.INTEGER );

			// The explicit id, not the resolved one, goes to both parameter 3 (the argument of
			// get_next_baptism_doc_nr) and parameter 4. For example, with no explicit id and a
			// configured congregation 7, the bound values are 2=7, 3=NULL and 4=NULL.
			if ( baptism.getCongregationId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getCongregationId() );
				cs.setInt( ++id, baptism.getCongregationId() );
			}
			cs.setString( ++id, baptism.getCongregationName() );

			cs.setDate( ++id, baptism.getApplicationDate() );

			// Integer fields are null-checked because setInt takes a primitive, and unboxing a
			// null would throw NullPointerException.
			if ( baptism.getState() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getState() );
			}

			cs.setDate( ++id, baptism.getEventDate() );
			cs.setDate( ++id, baptism.getEventFuzzyDate());
			cs.setTime( ++id, baptism.getEventStart() );
			cs.setTime( ++id, baptism.getEventEnd() );

			cs.setString( ++id, baptism.getScripturalPassage() );
			cs.setString( ++id, baptism.getLegitimation() );

			if ( baptism.getOffciantId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getOffciantId() );
			}

			if ( baptism.getLocationId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getLocationId() );
			}

			cs.setString( ++id, baptism.getComment() );

			if ( baptism.getPersonId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getPersonId() );
			}

			if ( baptism.getIsGodFather() == null ) {
				cs.setNull( ++id, Types.BOOLEAN );
			} else {
				cs.setBoolean( ++id, baptism.getIsGodFather() );
			}

			cs.setString( ++id, baptism.getBook() );

			cs.setString( ++id, baptism.getPage() );

			cs.execute();

			// getInt reports SQL NULL as 0, so the getObject check below decides whether the id is
			// really copied onto the baptism.
			result = cs.getInt( 1 );

			if ( cs.getObject( 1 ) != null ) {
				baptism.setId( result );
			}

			return result;
		}

		return -1;
	}

	/**
	 * Binds the 21 parameters of the modify template: the OUT slot, the record id, the same fields
	 * as create without the doc-number argument, and the change comment last. Whether a statement
	 * is given or not, it returns the same baptism object.
	 */
	@Override
	public DomBaptism modify(final Connection connection,
							 final PreparedStatement s,
							 final DomBaptism baptism) throws SQLException {

		if ( s != null ) {

			int id = 0;
			final CallableStatement cs = (CallableStatement)s;
			// OUT (1)
			cs.registerOutParameter( ++id, Types.INTEGER );
			// id
			cs.setInt( ++id, baptism.getId() );
			// The resolved congregation fills the first slot, and the explicit one, possibly NULL,
			// fills the next slot.
			cs.setObject( ++id, resolveCongregationId( baptism.getCongregationId() ), Types.INTEGER );
			if ( baptism.getCongregationId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getCongregationId() );
			}
			cs.setString( ++id, baptism.getCongregationName() );
			cs.setDate( ++id, baptism.getApplicationDate() );
			if ( baptism.getState() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getState() );
			}
			cs.setDate( ++id, baptism.getEventDate() );
			cs.setDate( ++id, baptism.getEventFuzzyDate());
			cs.setTime( ++id, baptism.getEventStart() );
			cs.setTime( ++id, baptism.getEventEnd() );

			cs.setString( ++id, baptism.getScripturalPassage() );
			cs.setString( ++id, baptism.getLegitimation() );
			if ( baptism.getOffciantId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getOffciantId() );
			}
			if ( baptism.getLocationId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getLocationId() );
			}

			cs.setString( ++id, baptism.getComment() );

			if ( baptism.getPersonId() == null ) {
				cs.setNull( ++id, Types.INTEGER );
			} else {
				cs.setInt( ++id, baptism.getPersonId() );
			}

			if ( baptism.getIsGodFather() == null ) {
				cs.setNull( ++id, Types.BOOLEAN );
			} else {
				cs.setBoolean( ++id, baptism.getIsGodFather() );
			}

			cs.setString( ++id, baptism.getBook() );

			cs.setString( ++id, baptism.getPage() );

			cs.setString( ++id, baptism.getModifiedComment() );

			cs.execute();
		}

		return baptism;
	}

	/**
	 * Resolve which congregation ID must be used for a given baptism.
	 * 
	 * @param explicitCongregationId
	 * @return explicit congregation ID of the given object, or selected congregation or null
	 */
	private static Integer resolveCongregationId(final Integer explicitCongregationId) {

		if ( explicitCongregationId != null ) {
			return explicitCongregationId;
		}

		if ( Configuration.congregation != null ) {
			return Configuration.congregation.getId();
		}
		return null;
	}

	@Override
	public List<DomBaptism> find(final Connection connection,
								 final PreparedStatement s,
								 final Object object,
								 final String... fields) throws SQLException {

		return null;
	}

	/**
	 * Binds the 20 filter values in the order of the f_search_baptism parameters. Integer filters
	 * go through setObject with Types.INTEGER, so unset filters become SQL NULL. It returns null
	 * when no statement is given.
	 */
	@Override
	public List<BaptismResult> search(final Connection connection,
									  final PreparedStatement ps,
									  final BaptismExpression e,
									  final String... fields) throws SQLException {

		if ( ps != null ) {
			int id = 0;
			ps.setString( ++id, Util.c( e.documentNumberFrom.getValue() ) );
			ps.setString( ++id, Util.c( e.documentNumberTo.getValue() ) );
			ps.setObject( ++id, e.congregation.getValue(), Types.INTEGER );
			ps.setObject( ++id, e.state.getValue(), Types.INTEGER );
			ps.setObject( ++id, e.stateExcept.getValue(), Types.INTEGER );
			ps.setDate( ++id, e.eventDateStart.getValue() );
			ps.setDate( ++id, e.eventDateEnd.getValue() );
			ps.setDate( ++id, e.appDateStart.getValue() );
			ps.setDate( ++id, e.appDateEnd.getValue() );
			ps.setTime( ++id, e.eventTimeStart.getValue() );
			ps.setTime( ++id, e.eventTimeEnd.getValue() );
			ps.setObject( ++id, e.place.getValue(), Types.INTEGER );
			// Name filters are converted with Util.metaToDb before binding, and the participant
			// names also pass through Util.c first.
			ps.setString( ++id, Util.metaToDb( e.lastName.getValue() ) );
			ps.setString( ++id, Util.metaToDb( e.firstName.getValue() ) );
			ps.setDate( ++id, e.birthDate.getValue() );
			ps.setObject( ++id, e.ageFrom.getValue(), Types.INTEGER );
			ps.setObject( ++id, e.ageTo.getValue(), Types.INTEGER );
			ps.setObject( ++id, e.sex.getValue(), Types.INTEGER );
			ps.setString( ++id, Util.metaToDb( Util.c( e.participantFirstName.getValue() ) ) );
			ps.setString( ++id, Util.metaToDb( Util.c( e.participantLastName.getValue() ) ) );

			try (ResultSet rs = ps.executeQuery();) {
				return BaptismResult.fromResultSet( rs );
			}
		}

		return null;
	}

	/**
	 * Accepts either a DomBaptism or its Integer id. It passes the configured congregation id, or
	 * -1 when none is selected, and commits on the given connection right after the call.
	 */
	@Override
	public int delete(final Connection connection,
					  final PreparedStatement s,
					  final Object object) throws SQLException {

		if ( s != null ) {
			final CallableStatement cs = (CallableStatement)s;
			int id = 0;
			// Any object other than a DomBaptism is cast to Integer, so another type throws
			// ClassCastException and null throws NullPointerException on unboxing.
			final int objectID = ( object instanceof DomBaptism ) ? ( (DomBaptism)object ).getId() : (Integer)object;
			cs.setObject( ++id, objectID, Types.INTEGER );
			cs.setObject( ++id, ( Configuration.congregation != null ) ? Configuration.congregation.getId() : -1, Types.INTEGER );
			cs.execute();

			connection.commit();

			return objectID;
		}

		return -1;
	}

	/**
	 * Binds the id into the select template and maps the first row, or returns null when there is
	 * no row.
	 */
	@Override
	public DomBaptism get(final Connection connection,
						  final PreparedStatement s,
						  final Object object,
						  final String... fields) throws SQLException {

		if ( s != null ) {
			int id = 0;
			// WHERE id = ?
			s.setObject( ++id, object, Types.INTEGER );
			try (ResultSet rs = s.executeQuery();) {
				if ( rs.next() ) {
					// When field names are given, only those columns are read into the DomBaptism.
					// Otherwise the full constructor reads the row.
					return ( fields.length > 0 )
						? new DomBaptism( rs, Util.createStringSet( fields ) )
						: new DomBaptism( rs );
				}
			}
		}

		return null;
	}

	public List<DomParticipant> getParticipants(final int baptismId) throws SQLException {

		List<DomParticipant> result = null;

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			final String sql = "SELECT * FROM v_baptisms_participants WHERE baptism_id = ?";

			try (PreparedStatement ps = Session.prepareStatement( connection, sql ); ) {
				if ( ps != null ) {
					int id = 0;
					ps.setInt( ++id, baptismId );

					try (ResultSet rs = ps.executeQuery(); ) {
						// Only these seven columns of the view are mapped onto each participant.
						result = MParticipant.fromResultSet( rs,
							 								 Util.createStringSet( "id",
							 								 					   "baptism_id",
							 								 					   "person_id",
							 								 					   "role_id",
							 								 					   "person_firstname",
							 								 					   "person_lastname",
							 								 					   "person_deathdate" ) );
					}
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to load baptism participants", e );
			throw e;
		}

		return result;
	}

	/**
	 * Brings the stored participants in line with lstParts, comparing entries with equals through
	 * contains. Stored entries missing from lstParts are deleted, and entries missing from the
	 * stored list are created. Entries present in both are modified only if their fields differ.
	 * The stored list is read once, before any change.
	 */
	public void setParticipants(final int baptismId, final List<DomParticipant> lstParts) throws SQLException {

		// contains all participants currently assigned to the baptism
		final List<DomParticipant> lst = getParticipants( baptismId );

		String insSql = "{?=call create_baptism_participant(?, ?, ?, ?)}";
		String modSql = "{call modify_baptism_participant(?, ?, ?, ?, ?)}";
		String delSql = "{call delete_baptism_participant(?, ?)}";

		for ( final DomParticipant initPart : lst ) {
			if ( !lstParts.contains( initPart ) ) {
				MParticipant.instance().deleteParticipant( initPart, delSql, baptismId );
			}
		}

		for ( final DomParticipant part : lstParts ) {
			if ( !lst.contains( part ) ) {
				MParticipant.instance().createParticipant( baptismId, part, insSql );
			} else {
				// Walks the stored entries in order. The first entry whose fields all match ends
				// the search with no write. Otherwise, the first equal entry triggers a single
				// modify and ends the search.
				for ( final DomParticipant initPart : lst ) {
					if ( initPart.hasEqualFields( part ) ) {
						break;
					} else if ( initPart.equals( part ) ) {
						MParticipant.instance().modifyParticipant( baptismId, part, modSql );
						break;
					}
				}
			}
		}
	}

	public List<DomPerson> getGodParents(final int baptismId) throws SQLException {

		List<DomPerson> result = null;

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			final String sql = "SELECT * FROM v_baptisms_godparents WHERE baptism_id = ?";

			try (PreparedStatement ps = Session.prepareStatement( connection, sql ); ) {
				if ( ps != null ) {
					int id = 0;
					ps.setInt( ++id, baptismId );

					try (ResultSet rs = ps.executeQuery(); ) {
						// Only the id and the two name columns are mapped onto each godparent.
						result = MPerson.fromResultSet( rs, Util.createStringSet( "id", "firstname", "lastname" ) );
					}
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to load baptism godparents", e );
			throw e;
		}
		return result;
	}

	public List<DomBaptismHistory> getBaptismHistory(final int baptismId) throws SQLException {

		// Starts as an empty list, so callers get an empty list rather than null when nothing
		// matches or the statement could not be prepared.
		final List<DomBaptismHistory> result = new ArrayList<>();

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			final String sql = " SELECT * FROM v_my_baptisms_history WHERE baptism_id = ? ";

			try (PreparedStatement ps = Session.prepareStatement( connection, sql ); ) {
				if ( ps != null ) {
					int id = 0;
					ps.setObject( ++id, baptismId, Types.INTEGER );

					// The column set limits which view columns DomBaptismHistory reads for each
					// history row.
					final Set<String> cols = Util.createStringSet( "id",
																   "baptism_id",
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
																   "is_godfather",
																   "modified_comment",
																   "modified_on",
																   "modified_by",
																   "deleted" );

					try (ResultSet rs = ps.executeQuery();) {
						// Each history row of the baptism becomes one entry, in the order the view
						// returns them.
						while ( rs.next() ) {
							result.add( new DomBaptismHistory( rs, cols ) );
						}
					}
				}
			}

		} catch ( final SQLException e ) {
			logger.error( "Failed to load baptism history", e );
			throw e;
		}

		return result;
	}

	/**
	 * Runs two passes on one connection. First it removes the stored godparents absent from
	 * lstGodParents, then it adds the ones in lstGodParents not yet stored, committing after each
	 * pass. If the add pass fails, the removals are already committed.
	 */
	public void setGodParents(final int baptismId, final List<DomPerson> lstGodParents) throws SQLException {

		final List<DomPerson> lst = getGodParents( baptismId );

		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {

			String sql = "{call remove_baptism_godparent(?, ?, ?)}";

			try (CallableStatement cs = Session.prepareCall( connection, sql ); ) {
				if ( cs != null ) {
					int id = 0;

					// Parameter 3 is bound once before the loop. JDBC keeps bound values across
					// execute calls, so only the baptism and person ids are rebound for each row.
					// The value is -1 when no congregation is selected.
					cs.setInt( 3, ( Configuration.congregation != null ) ? Configuration.congregation.getId() : -1 );

					for ( final DomPerson person : lst ) {
						if ( !lstGodParents.contains( person ) ) {
							cs.setInt( 1, baptismId );
							cs.setInt( 2, person.getId() );
							cs.execute();
						}
					}
					connection.commit();
				}
			}

			sql = "{call add_baptism_godparent(?, ?, ?)}";

			try (CallableStatement cs = Session.prepareCall( connection, sql ); ) {
				if ( cs != null ) {
					int id = 0;

					// The same binding as the remove pass, on a new statement prepared for
					// add_baptism_godparent.
					cs.setInt( 3, ( Configuration.congregation != null ) ? Configuration.congregation.getId() : -1 );

					for ( final DomPerson person : lstGodParents ) {
						if ( !lst.contains( person ) ) {
							cs.setInt( 1, baptismId );
							cs.setInt( 2, person.getId() );
							cs.execute();
						}
					}
					connection.commit();
				}
			}
		} catch ( final SQLException e ) {
			logger.error( "Failed to update baptism godparents", e );
			throw e;
		}
	}

}
