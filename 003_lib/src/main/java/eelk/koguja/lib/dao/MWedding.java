/*
 * Reads and writes wedding records through database stored functions and views, passing the
 * current session's congregation on every create, modify and delete call. The class is a lazily
 * built singleton extending MBaseDao. Its constructor hands the base five SQL texts, and the
 * overridden create, modify, get, delete and search methods only bind parameters on statements
 * already prepared on a given connection. The static helpers and the participant and history
 * methods open their own connection through Session, bind by position, and commit or roll back
 * themselves. Indexes are counted with a running id, so the order of the set calls must match each
 * SQL text's placeholder order.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.DomWeddingHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.search.WeddingResult;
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

public class MWedding 
	extends MBaseDao<DomWedding, WeddingExpression, WeddingResult> { 

	/**
	 * Single shared instance, built on the first call to instance() and reused afterwards.
	 */
	private static MWedding theInstance = null;
	private DataSource dataSource;
	
	/**
	 * The five texts are, in order, the statements that create, modify, delete, get and search
	 * below bind. The create call has 28 placeholders counting the return value; its third feeds
	 * get_next_wedding_doc_nr inside the call, so the document number is drawn in the same call
	 * that creates the row. The modify call has 29, the last taking the modified comment. The
	 * search text has 20 filter placeholders plus a {0} slot in place of a column list.
	 */
	private MWedding() {
		super(
			"{?=call create_wedding("
			+     "?, (select get_next_wedding_doc_nr(?))" 
			+     ", ?, ?, ?" 
			+     ", ?, ?, ?, ?, ?" 
			+     ", ?, ?, ?" 
			+     ", ?, ?, ?" 
			+     ", ?, ?, ?, ?, ?" 
			+     ", ?, ?, ?, ?, ?" 
			+     ", ?)}",
			
			"{?=call modify_wedding("
			+ "?, ?" 
			+ ", ?, ?" 
			+ ", ?, ?, ?, ?, ?" 
			+ ", ?, ?, ?" 
			+ ", ?, ?, ?" 
			+ ", ?, ?, ?, ?, ?" 
			+ ", ?, ?, ?, ?, ?, ?, ?" 
			+ ", ?)}", 
			
			"{call delete_wedding(?, ?)}",
			
			"SELECT * FROM v_my_weddings WHERE id = ?",
			
			"SELECT {0} "
		+   "FROM f_search_wedding(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
			);
	}
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MWedding instance() {
		if (theInstance == null)
			theInstance = new MWedding();
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {this.dataSource = ds;	}		

	/**
	 * Finds a wedding on the given date where one side has no linked person id yet, but the stored
	 * last name, first name and birthdate match the person. That side is the groom when getSex()
	 * is 0 and the bride for any other value. The %1$S conversion upper-cases the side, so sex 0
	 * yields GROOM_id IS NULL AND GROOM_lastname = ? and so on. Only the first matching row is
	 * returned, or null if none.
	 */
	public static DomWedding getWeddingForPerson(Date eventDate, DomPerson p) throws SQLException {
		DomWedding result = null;
		String sql =  String.format(
			"SELECT * FROM v_my_weddings WHERE event_date = ? AND %1$S_id IS NULL AND %1$S_lastname = ? AND %1$S_firstname = ? AND %1$S_birthdate = ?"
		,		(p.getSex() == 0 ? "groom" : "bride") 
		);
		try (Connection c = Session.sconnection()) {
			try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
				// If Session gives back no statement, nothing is queried and null is returned.
				if (ps != null) {
					int id = 0;
					id++;				ps.setDate(id, eventDate);
					id++;				ps.setString(id, p.getLastName());
					id++;				ps.setString(id, p.getFirstName());
					id++;				ps.setDate(id, p.getBirthDate());
					ResultSet rs = ps.executeQuery();
					result = rs.next() ? new DomWedding(rs) : null;
					rs.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace(); throw e;
		}
		return result;
	} 
	
	/**
	 * Returns a wedding where the person is either bride or groom; with several, the ORDER BY
	 * makes it the one with the latest event date. Null when none match.
	 */
	public static DomWedding getWeddingForPerson(int personId) throws SQLException {
		DomWedding result = null;
		String sql = "SELECT * FROM v_my_weddings WHERE bride_id = ? OR groom_id = ?  ORDER BY event_date DESC";
		try (Connection c = Session.sconnection()) {
			try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
				if (ps != null) {
					int id = 0;
					id++;				ps.setInt(id, personId);
					id++;				ps.setInt(id, personId);
					ResultSet rs = ps.executeQuery();
					result = rs.next() ? new DomWedding(rs) : null;
					rs.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace(); throw e;
		}
		return result;
	} 

	/**
	 * returns the wedding id
	 * @param wedding 
	 * @return the wedding id
	 * @throws SQLException 
	 */
	public static int createForPerson(DomWedding wedding) throws SQLException {
		// Creates a wedding from only the couple's names, birthdates and codes plus the basic
		// event fields, through create_person_wedding in its own connection and transaction. The
		// result is the new id, or 0 when the function returns SQL NULL, since getInt maps NULL to
		// 0. The wedding's id is only overwritten when a value actually came back.
		int result = 0;
		String sql =   
			"{?=call create_person_wedding("
				+     "?, ?, ?, ?, ?, ?" 
				+     ", ?, ?, ?, ?, ?, ?" 
				+     ", ?, ?, ?, ?, ?" 
				+     ")}";
		try (Connection conn = Session.sconnection()) {
			if (conn != null) {
				try (CallableStatement cs = Session.prepareCall(conn, sql)) {
					if (cs != null) {
						int id = 0;
						id++;			cs.registerOutParameter(id, Types.INTEGER);
						// The session's congregation comes first, ahead of the wedding's own
						// congregation id, which may be null.
						id++;			cs.setInt(id, Session.current().getCongregation().getId());
						// setObject with an explicit type sends a null Integer as SQL NULL instead
						// of failing while unboxing.
						id++;			cs.setObject(id, wedding.getCongregationId(), Types.INTEGER);
						id++;			cs.setString(id, wedding.getCongregationName());
						id++;			cs.setObject(id, wedding.getState(), Types.INTEGER);
						id++;			cs.setDate(id, wedding.getEventDate()); 
			
						id++;			cs.setObject(id, wedding.getBrideId(), Types.INTEGER);
						id++;			cs.setString(id, wedding.getBrideFirstName());
						id++;			cs.setString(id, wedding.getBrideLastName());
						id++;			cs.setDate(id, wedding.getBrideBirthdate());
						id++;			cs.setString(id, wedding.getBrideCode());
		
						id++;			cs.setObject(id, wedding.getGroomId(), Types.INTEGER);
						id++;			cs.setString(id, wedding.getGroomFirstName());
						id++;			cs.setString(id, wedding.getGroomLastName());
						id++;			cs.setDate(id, wedding.getGroomBirthdate());
						id++;			cs.setString(id, wedding.getGroomCode());
						
						id++;			cs.setObject(id, wedding.getMarriageIsRegistered(), Types.BOOLEAN);
						id++;			cs.setObject(id, wedding.getMarriageConvetionVerified(), Types.BOOLEAN);
						
						cs.execute();
						result = cs.getInt(1);
						if (cs.getObject(1) != null) 
							wedding.setId( result );
						// Commits only after the out value has been read; any SQLException inside
						// rolls the call back before being rethrown.
						conn.commit();
					}
				} catch (SQLException e) {
					conn.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}


	/**
	 * modify_person_wedding
	 * @param wedding
	 * @throws SQLException 
	 */
	public static void modifyForPerson(DomWedding wedding) throws SQLException {
		// Writes the same subset of fields as createForPerson back through modify_person_wedding,
		// keyed by the wedding id. It commits on success, and rolls back and rethrows on failure.
		// Unlike modify below, no session congregation and no return value are involved.
		String sql =
			"{call modify_person_wedding("
				+ "?, "//					id
				+ "?, ?, "//						congregation_id , congregation_name 
				+ "?, "//						state
				+ "?, "//						event_date 
	
				+ "?, "//					bride_id 
				+ "?, "//					bride_firstname 
				+ "?, "//					bride_lastname 
				+ "?, "//					bride_birthdate 
				+ "?, "//					bride_code 
	
				+ "?, "//				groom_id 
				+ "?, "//					groom_firstname 
				+ "?, "//					groom_lastname 
				+ "?, "//					groom_birthdate 
				+ "?, "//					groom_code 
				
				+ "?, "//					marriage_is_registered 
				+ "?"//					marriage_conv_verified 
				+ ")}";
		try ( Connection conn = Session.sconnection()) {
			if (conn != null) {
				try (CallableStatement cs = Session.prepareCall(conn, sql)) {
					if (cs != null) {
						int id = 0;
						// The wedding must already carry an id, which is bound with setInt.
						id++;		cs.setInt(id, wedding.getId());
						
						id++;		cs.setObject(id, wedding.getCongregationId(), Types.INTEGER);
						id++;		cs.setString(id, wedding.getCongregationName());
						
						id++;		cs.setObject(id, wedding.getState(), Types.INTEGER);
						id++;		cs.setDate(id, wedding.getEventDate());
	
						id++;		cs.setObject(id, wedding.getBrideId(), Types.INTEGER);
						id++;		cs.setString(id, wedding.getBrideFirstName());
						id++;		cs.setString(id, wedding.getBrideLastName());
						id++;		cs.setDate(id, wedding.getBrideBirthdate());
						id++;		cs.setString(id, wedding.getBrideCode());
		
						id++;		cs.setObject(id, wedding.getGroomId(), Types.INTEGER);
						id++;		cs.setString(id, wedding.getGroomFirstName());
						id++;		cs.setString(id, wedding.getGroomLastName());
						id++;		cs.setDate(id, wedding.getGroomBirthdate());
						id++;		cs.setString(id, wedding.getGroomCode());
						id++;		cs.setObject(id, wedding.getMarriageIsRegistered(), Types.BOOLEAN);
						id++;		cs.setObject(id, wedding.getMarriageConvetionVerified(), Types.BOOLEAN);
						cs.execute();
						conn.commit();
					}
				} catch (SQLException e) {
					conn.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	 /** Returns true if the passed wedding has changed on server
	   * @param wedding */
	public static boolean isDirty (DomWedding wedding) throws SQLException {
		// Compares the caller's modified_on with the one stored now. It is true only when the
		// stored timestamp is strictly later, so a copy loaded after the last change counts as
		// clean. A null wedding, or one whose row get reports through ObjectNotFound, also gives
		// false.
		if (wedding == null)
			return false;
		DomWedding stored = null; 
		try {
			stored = MWedding.instance().get(wedding.getId());
		} catch (ObjectNotFound e) {
			return false;
		}
		// Both the passed and the stored modified_on must be set for this comparison.
		return wedding.getModified_on().before(stored.getModified_on());
	} 

	/**
	 * Returns the string that get_next_wedding_doc_nr yields for the given congregation, the same
	 * function the create call uses for the document number. A null congregation is sent as SQL
	 * NULL, and nothing is committed here.
	 */
	public static String getNextDocNr(Integer congregation) throws SQLException {
		String result = null;
		String sql = "{?=call get_next_wedding_doc_nr(?)}";
		try (Connection c = Session.sconnection()) {
			try (CallableStatement cs = Session.prepareCall(c, sql)) {
				if (cs != null) {
					int id = 0;
					id++;	cs.registerOutParameter(id, Types.VARCHAR);
					id++;	cs.setObject(id, congregation, Types.INTEGER);
					cs.execute();
					result = cs.getString(1);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace(); throw e;
		}
		return result;
	}

/*****************************************************************************
 ** implementations of the inherited abstract methods  
 ****************************************************************************/

	@Override
	public int create(Connection conn, PreparedStatement statement, DomWedding wedding) throws SQLException {
		// Binds all 28 parameters of the create_wedding call, so the statement must be a
		// CallableStatement for the cast to work. Nullable Integer and Boolean fields go through
		// setNull with an explicit type, because setInt and setBoolean would fail unboxing null.
		// The returned id is stored on the wedding when the function did not return NULL. Nothing
		// is committed here.
		int result = 0;
		if (statement != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) statement;
			id++;		cs.registerOutParameter(id, Types.INTEGER);
			
			// Parameter 2 is the session congregation, and parameters 3 and 4 both take the
			// wedding's congregation id. The first is the argument of get_next_wedding_doc_nr and
			// the second a plain argument of create_wedding, so a null congregation sends NULL to
			// both.
			id++;		cs.setInt( id, Session.current().getCongregation().getId() );

			if (wedding.getCongregationId() == null) {
				id++;		cs.setNull(id, Types.INTEGER);
				id++;		cs.setNull(id, Types.INTEGER);
			}
			else {
				id++;		cs.setInt(id, wedding.getCongregationId());
				id++;		cs.setInt(id, wedding.getCongregationId());
				
			}
			id++;		cs.setString(id, wedding.getCongregationName());
			
			id++;		cs.setDate(id, wedding.getApplicationDate());
			
			if (wedding.getState() == null) {
				id++;		cs.setNull(id, Types.INTEGER); }
			else {
				id++;		cs.setInt(id, wedding.getState());
			}
			
			id++;		cs.setDate(id, wedding.getEventDate());
			id++;		cs.setDate(id, wedding.getEventFuzzyDate());
			id++;		cs.setTime(id, wedding.getEventStart());
			id++;		cs.setTime(id, wedding.getEventEnd());
			
			id++;		cs.setString(id, wedding.getScripturalPassage());
			id++;		cs.setString(id, wedding.getLegitimation());
			
			if (wedding.getOffciantId() == null) {
				id++;		cs.setNull(id, Types.INTEGER);}
			else {
				id++;		cs.setInt(id, wedding.getOffciantId());
			}
			
			if (wedding.getLocationId() == null) {
				id++;		cs.setNull(id, Types.INTEGER);}
			else {
				id++;		cs.setInt(id, wedding.getLocationId());
			}
			id++;		cs.setString(id, wedding.getComment());
			

			// Each partner is sent only as an id plus a marital status; names and birthdates are
			// not part of this call.
			if (wedding.getBrideId() == null) {
				id++;		cs.setNull(id, Types.INTEGER);}
			else {
				id++;		cs.setInt(id, wedding.getBrideId());
			}
			if (wedding.getBrideMaritalStatus() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getBrideMaritalStatus()); }

			
			
			if (wedding.getGroomId() == null) {
				id++;		cs.setNull(id, Types.INTEGER);}
			else {
				id++;		cs.setInt(id, wedding.getGroomId());
			}
			if (wedding.getGroomMaritalStatus() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getGroomMaritalStatus()); }

			if (wedding.getNewCongregationId() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getNewCongregationId()); }
			
			if (wedding.getMarriageIsRegistered() == null)
				{ id++;		cs.setNull(id, Types.BOOLEAN); }
			else
				{ id++;		cs.setBoolean(id, wedding.getMarriageIsRegistered()); }
			
			id++;		cs.setDate(id, wedding.getMarriageRegDate());
			id++;		cs.setString(id, wedding.getMarriageRegPlace());
			id++;		cs.setString(id, wedding.getMarriageCertNo());
			
			if (wedding.getMarriageConvetionVerified() == null)
				{ id++;		cs.setNull(id, Types.BOOLEAN); }
			else
				{ id++;		cs.setBoolean(id, wedding.getMarriageConvetionVerified()); }

			id++;		cs.setString(id, wedding.getBook());
			id++;		cs.setString(id, wedding.getPage());

			cs.execute();
			result = cs.getInt(1);
			if (cs.getObject(1) != null) {
				wedding.setId(result);
			}
		}
		return result;
	}

	/**
	 * Binds the 29 parameters of modify_wedding in the same order as create, with three
	 * differences. The wedding id goes before the session congregation, the wedding's congregation
	 * id is sent once, and the modified comment is added at the end. The return value is
	 * registered but not read, and the same wedding object is returned.
	 */
	@Override
	public DomWedding modify(Connection conn, PreparedStatement statement, DomWedding wedding) throws SQLException {
		if (statement != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) statement;
			id++;		cs.registerOutParameter(id, Types.INTEGER);
			
			// Must identify an existing row; it is bound with setInt, so it cannot be null.
			id++;		cs.setInt(id, wedding.getId());
			id++;		cs.setInt(id, Session.current().getCongregation().getId());			

			if (wedding.getCongregationId() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else 				
				{ id++;		cs.setInt(id, wedding.getCongregationId()); }
			
			id++;		cs.setString(id, wedding.getCongregationName());
			
			id++;		cs.setDate(id, wedding.getApplicationDate());
			
			if (wedding.getState() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getState()); }
			
			id++;		cs.setDate(id, wedding.getEventDate());
			id++;		cs.setDate(id, wedding.getEventFuzzyDate());
			id++;		cs.setTime(id, wedding.getEventStart());
			id++;		cs.setTime(id, wedding.getEventEnd());
			
			id++;		cs.setString(id, wedding.getScripturalPassage());
			id++;		cs.setString(id, wedding.getLegitimation());
			
			if (wedding.getOffciantId() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getOffciantId()); }
			
			if (wedding.getLocationId() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getLocationId()); }

			id++;		cs.setString(id, wedding.getComment());
			
			if (wedding.getBrideId() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getBrideId()); }

			if (wedding.getBrideMaritalStatus() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getBrideMaritalStatus()); }

			if (wedding.getGroomId() == null)
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getGroomId()); }
			
			if (wedding.getGroomMaritalStatus() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getGroomMaritalStatus()); }

			if (wedding.getNewCongregationId() == null) 
				{ id++;		cs.setNull(id, Types.INTEGER); }
			else
				{ id++;		cs.setInt(id, wedding.getNewCongregationId()); }
			
			if (wedding.getMarriageIsRegistered() == null)
				{ id++;		cs.setNull(id, Types.BOOLEAN); }
			else
				{ id++;		cs.setBoolean(id, wedding.getMarriageIsRegistered()); }
			
			id++;		cs.setDate(id, wedding.getMarriageRegDate());
			id++;		cs.setString(id, wedding.getMarriageRegPlace());
			id++;		cs.setString(id, wedding.getMarriageCertNo());
			
			if (wedding.getMarriageConvetionVerified() == null)
				{ id++;		cs.setNull(id, Types.BOOLEAN); }
			else
				{ id++;		cs.setBoolean(id, wedding.getMarriageConvetionVerified()); }

			id++;		cs.setString(id, wedding.getBook());
			id++;		cs.setString(id, wedding.getPage());
			id++;		cs.setString(id, wedding.getModifiedComment());

			cs.execute();
		}
		return wedding;
	}

	/**
	 * Binds the id to the single placeholder of the v_my_weddings lookup and builds a DomWedding
	 * from the first row. It returns null both when no row matches and when the query throws,
	 * since that exception is printed and not rethrown here. The select field list is not used.
	 */
	@Override
	public DomWedding get(   Connection conn
							,PreparedStatement ps
							,Object objectID
							,String... a_SelectFields)			
		throws SQLException {
		if (ps != null) {
			int id = 0;
			id++;			ps.setObject(id, objectID, Types.INTEGER);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) 
					return new DomWedding(rs);
				else
					return null;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public List<DomWedding> find(
			 Connection conn
			,PreparedStatement statement
			,Object aObject
			,String... a_SelectFields)
		throws SQLException {
		return null;
	}

	/**
	 * Accepts either a DomWedding, whose id is used, or a boxed integer id; any other type fails
	 * with a ClassCastException. The session congregation goes in as the second argument of
	 * delete_wedding. Returns the id passed to the call, or -1 if no statement was prepared, and
	 * does not commit.
	 */
	@Override
	public int delete(Connection conn, PreparedStatement cs, Object obj) throws SQLException {
		if (cs != null) {
			int objectID = (obj instanceof DomWedding 
										? ((DomWedding)obj).getId() 
										: (int)obj );
			int id = 0;
			id++;			cs.setObject(id, objectID, Types.INTEGER);
			id++;			cs.setInt(id, Session.congregation().getId());
			cs.execute();
			return objectID;
		}
		return -1;
	}

	/**
	 * Binds the 20 filter values of f_search_wedding in the function's order and turns the rows
	 * into WeddingResult objects. Every filter is always bound, so one whose getValue gives null
	 * reaches the function as SQL NULL. Returns null when no statement was prepared.
	 */
	@Override
	public List<WeddingResult> search(Connection conn, PreparedStatement ps, WeddingExpression e, String... a_SelectFields)
			throws SQLException {			
		List<WeddingResult> list = null;
		if (ps != null) {
			int id = 0;
			
			// Document number bounds pass through Util.c, and the name filters below through
			// Util.metaToDb. The participant names pass through both.
			id++;				ps.setString(id, Util.c(e.documentNumberFrom.getValue()));			
			id++;				ps.setString(id, Util.c(e.documentNumberTo.getValue()));			
			id++;				ps.setObject(id, e.congregation.getValue(), Types.INTEGER);			
			id++;				ps.setObject(id, e.state.getValue(), Types.INTEGER);			
			id++;				ps.setObject(id, e.stateExcept.getValue(), Types.INTEGER);			
			id++;				ps.setDate(id, e.eventDateStart.getValue());
			id++;				ps.setDate(id, e.eventDateEnd.getValue());
			id++;				ps.setDate(id, e.appDateStart.getValue());
			id++;				ps.setDate(id, e.appDateEnd.getValue());
			id++;				ps.setTime(id, e.eventTimeStart.getValue());
			id++;				ps.setTime(id, e.eventTimeEnd.getValue());
			id++;				ps.setObject(id, e.place.getValue(), Types.INTEGER);			
			
			id++;				ps.setString(id, Util.metaToDb(e.brideLastName.getValue()));
			id++;				ps.setString(id, Util.metaToDb(e.brideFirstName.getValue()));
			id++;				ps.setDate(id, e.brideBirthDate.getValue());						

			id++;				ps.setString(id, Util.metaToDb(e.groomLastName.getValue()));
			id++;				ps.setString(id, Util.metaToDb(e.groomFirstName.getValue()));
			id++;				ps.setDate(id, e.groomBirthDate.getValue());

			id++;				ps.setString(id, Util.metaToDb(Util.c(e.participantFirstName.getValue())));
			id++;				ps.setString(id, Util.metaToDb(Util.c(e.participantLastName.getValue())));
			
			ResultSet rs = ps.executeQuery();
			list = WeddingResult.fromResultSet(rs);
			rs.close();
		}
		return list;
	}


	/**
	 * Query for one wedding's participant rows, used by both reads in getParticipants.
	 */
	private static final String S_WEDDINGS_PARTICIPANTS =
			"SELECT * "
			+ "FROM v_weddings_participants WHERE wedding_id = ?";
	
	/**
	 * Loads one wedding's participant rows with the seven listed columns. The list returned comes
	 * from MParticipant.find, called with the same query and columns after the first read has
	 * closed its connection. weddingId must be non-null, since it is unboxed for setInt.
	 */
	public List<DomParticipant> getParticipants (Integer weddingId) throws SQLException {
		List<DomParticipant> result = null;
		String sql = S_WEDDINGS_PARTICIPANTS;

		try (Connection c = Session.sconnection()) {
			try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
				if (ps != null) {
					int id = 0;
					id++;				ps.setInt(id, weddingId);
					ResultSet rs = ps.executeQuery();
					result = MParticipant.fromResultSet(rs, 
							Util.createStringSet(
									"id", "wedding_id", "person_id", "role_id", "person_firstname", "person_lastname", 
									"person_deathdate")
							);
					rs.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}		
		
		result = MParticipant.instance().find(weddingId, S_WEDDINGS_PARTICIPANTS
		, "id" 
		, "wedding_id" 
		, "person_id" 
		, "role_id" 
		, "person_firstname" 
		, "person_lastname" 
		, "person_deathdate"
		);
		return result;
	}

	/**
	 * Brings a wedding's stored participants in line with lstParts, matching entries through
	 * DomParticipant.equals. Stored entries absent from lstParts are deleted first. Then each
	 * entry of lstParts is created when it has no stored match, left alone when a stored entry has
	 * equal fields, and modified otherwise. Example: stored {A, B} and passed {B2, C}, where B2
	 * equals B but differs in a field, deletes A, creates C and modifies B. Each change goes
	 * through MParticipant with its own SQL text.
	 */
	public void setParticipants (Integer weddingId, List<DomParticipant> lstParts) throws SQLException {
		List<DomParticipant> lst = getParticipants(weddingId);
		String insSql = "{?=call create_wedding_participant(?, ?, ?, ?)}",
				modSql = "{call modify_wedding_participant(?, ?, ?, ?, ?)}",
				delSql = "{call delete_wedding_participant(?, ?)}";
		
		for (DomParticipant initPart: lst) { 
			if (!lstParts.contains(initPart)) { // DELETE MISSING 
				MParticipant.instance().deleteParticipant(initPart, "{call delete_wedding_participant(?, ?)}", weddingId);
			}
		}
		for (DomParticipant part: lstParts) {
			if (!lst.contains(part)) { // CREATE NEW
				MParticipant.instance().createParticipant(weddingId, part, "{?=call create_wedding_participant(?, ?, ?, ?)}");
			} else {
				// The scan stops at the first stored entry that either has equal fields or equals
				// the part; an entry matching neither is passed over.
				for (DomParticipant initPart: lst) {
					if (initPart.hasEqualFields(part))
						break; // NOTHING TO DO
					else if (initPart.equals(part)) { // MODIFY BY ID
						MParticipant.instance().modifyParticipant(weddingId, part, "{call modify_wedding_participant(?, ?, ?, ?, ?)}");
						break;
					}
				}
			}
		}
	}


	/**
	 * @param weddingId 
	 * @return the history entries of the wedding
	 * @throws SQLException 
	 */
	public List<DomWeddingHistory> getWeddingHistory(int weddingId) throws SQLException {
		// Reads every history row of one wedding from v_my_weddings_history, building one
		// DomWeddingHistory per row from the listed column set. A failure while querying is rolled
		// back and printed but not rethrown, so the caller gets the rows read so far, possibly
		// none. The connection is committed afterwards either way. Only errors from opening the
		// connection, from the rollback or from the commit reach the caller.
		List<DomWeddingHistory> result = new ArrayList<DomWeddingHistory>();
		String sql = " SELECT * FROM v_my_weddings_history WHERE wedding_id = ? ";
		try (Connection c = Session.sconnection()) {
			if (c != null) {
				try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
					if (ps != null) {
						int id = 0;
						id++;			ps.setObject(id, weddingId, Types.INTEGER);
						ResultSet rs = ps.executeQuery();
						Set<String> cols = Util.createStringSet(
								"id", "baptism_id", "congregation_id"
							,	 "congregation_name", "application_date", "state"
							,	 "event_date", "event_date_fuzzy_end"
							,	 "event_start", "event_end", "donation_id"
							,	 "scriptural_passage", "legitimation", "officiant_id", "location_id"
							,	 "comment", "person_id", "person_firstname", "person_lastname"
							,	 "person_birthdate", "person_code", "is_godfather" 
							,	 "modified_comment", "modified_on", "modified_by", "deleted"
							);
						while (rs.next()) {
							result.add(new DomWeddingHistory(rs, cols));
						}
						rs.close();
					}
				} catch (SQLException e) {
					c.rollback();
					e.printStackTrace();
				}
				c.commit();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

}
