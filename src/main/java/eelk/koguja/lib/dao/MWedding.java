/*
 * Reads and writes wedding records through database stored functions and views. The MWedding
 * singleton hands its base class five SQL strings: create, modify, delete, get by id, and search.
 * Its overrides of create, modify, get, delete and search only bind parameters to a statement they
 * are given and run it, leaving connection and commit to the caller. The static helpers and the
 * participant and history methods open their own connection through Session.sconnection;
 * createForPerson and modifyForPerson also commit, and roll back on failure. The acting
 * congregation falls back to the shared Configuration.congregation when none is given.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.DomWeddingHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.search.WeddingResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generic arguments: DomWedding is the stored entity, WeddingExpression the search criteria, and
 * WeddingResult the row type that search returns.
 */
public class MWedding extends MBaseDao<DomWedding, WeddingExpression, WeddingResult> {
	
	private static final Logger logger = LogManager.getLogger(MWedding.class);
	
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static MWedding theInstance = null;
	
	private DataSource dataSource;
	
	/**
	 * Private constructor.
	 */
	private MWedding() {
		// The order of these strings is create, modify, delete, get and search. In the create call
		// the third placeholder sits inside the nested get_next_wedding_doc_nr select, so the
		// document number is computed from whatever create() binds at that position. The search
		// text keeps a {0} slot that this class never fills itself.
		super(
				"{?=call create_wedding(?, (select get_next_wedding_doc_nr(?)), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
		
				"{?=call modify_wedding(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",

				"{call delete_wedding(?, ?)}",
				
				"SELECT * FROM v_my_weddings WHERE id = ?",
				
				"SELECT {0} FROM f_search_wedding(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
			);
	}

	/**
	 * Returns single object of the class.
	 * @return Returns the singleton.
	 */
	public static MWedding instance() {
		// Lazy creation, so the constructor and its SQL strings are set up only when the singleton
		// is first needed.
		if (theInstance == null) {
			theInstance = new MWedding();
		}
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}
	

    /**
     * Tries to find single most probable wedding for specified person or null.
     * 
     * @param eventDate
     *            Wedding event date.
     * @param person
     *            Subject to match for.
     */
    public static DomWedding getWeddingForPerson(java.sql.Date eventDate, DomPerson person) throws SQLException {
        DomWedding result = null;
        // The column prefix depends on sex: 0 selects groom and any other value selects bride. For
        // example, sex 0 yields "GROOM_id IS NULL AND GROOM_lastname = ?". %1$S upper-cases the
        // prefix, which unquoted SQL identifiers tolerate. Only rows whose slot for that party is
        // not yet linked to a person can match.
        String sql = String.format(
        		"SELECT * FROM v_my_weddings WHERE event_date = ? AND %1$S_id IS NULL AND %1$S_lastname = ? AND %1$S_firstname = ? AND %1$S_birthdate = ?",
        		(person.getSex() == 0) ? "groom" : "bride"
        	);
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
        		PreparedStatement ps = Session.prepareStatement(connection, sql)) {
        	// If no statement could be prepared, the method returns null just as it does when
        	// nothing matches.
        	if (ps != null) {
	        	int id = 0;
	        	// The pre-incremented counter gives positions 1 to 4. These must follow the four
	        	// placeholders in the format string: date, last name, first name, birth date.
	        	ps.setDate(id += 1, eventDate);
	        	ps.setString(id += 1, person.getLastName());
	        	ps.setString(id += 1, person.getFirstName());
	        	ps.setDate(id += 1, person.getBirthDate());
	        	try (ResultSet rs = ps.executeQuery()) {
	        		// Only the first row is used. The query has no ORDER BY, so when several
	        		// weddings match, the database decides which one is returned.
	        		result = rs.next() ? new DomWedding(rs) : null;
	        	}
        	}
        } catch (SQLException ex) {
        	logger.error("Failed to load wedding candidate for person", ex);
        	// The error is logged here and then rethrown, so callers still see the failure.
        	throw ex;
        }
        return result;
    }
    
    /**
     * Tries to find the most recent wedding for given person.
     * 
     * @param id Person identifier.
     * @throws SQLException on unrecoverable DB error
     */
    public static DomWedding getWeddingForPerson(int id) throws SQLException {
    	DomWedding result = null;
    	// The same id is bound to both the bride and the groom column. Because rows are sorted by
    	// event_date DESC, the first row is the person's latest wedding.
    	String sql = "SELECT * FROM v_my_weddings WHERE bride_id = ? OR groom_id = ?  ORDER BY event_date DESC";
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
        		PreparedStatement ps = Session.prepareStatement(connection, sql)) {
        	if (ps != null) {
	        	int i = 0;
	        	ps.setInt(i += 1, id);
	        	ps.setInt(i += 1, id);
	        	try (ResultSet rs = ps.executeQuery()) {
	        		result = rs.next() ? new DomWedding(rs) : null;
	        	}
        	}
        } catch (SQLException ex) {
        	logger.error("Failed to load wedding for person", ex);
        	throw ex;
        }
        return result;
    }
    
    /**
     * Creates wedding for single party only and returns created wedding id, if any.
     * 
     * @param w Wedding to create.
     * @throws SQLException on unrecoverable error
     * @return Wedding database identifier (if created) or 0.
     */
    public static int createForPerson(DomWedding w) throws SQLException {
    	int result = 0;
    	// Like create_wedding but with fewer fields. No application date, times, officiant,
    	// location, marital status or book data are sent, and no document number is computed.
    	String sql = "{?=call create_person_wedding(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
        	// A null connection is not an error: the method returns 0 and nothing is written.
        	if (connection != null) {
        		try (CallableStatement cs = Session.prepareCall(connection, sql)) {
        			if (cs != null) {
					    int i = 0;
						cs.registerOutParameter(i += 1, java.sql.Types.INTEGER);
						// The acting congregation (explicit id, otherwise the configured one) goes
						// in position 2. The record's own congregation id, which may be null, goes
						// in position 3.
						cs.setObject(i += 1, resolveCongregationId(w.getCongregationId()), java.sql.Types.INTEGER);
						cs.setObject(i += 1, w.getCongregationId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getCongregationName());
						cs.setObject(i += 1, w.getState(), java.sql.Types.INTEGER);
						cs.setDate(i += 1, w.getEventDate());

						cs.setObject(i += 1, w.getBrideId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getBrideFirstName());
						cs.setString(i += 1, w.getBrideLastName());
						cs.setDate(i += 1, w.getBrideBirthdate());
						cs.setString(i += 1, w.getBrideCode());
						
						cs.setObject(i += 1, w.getGroomId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getGroomFirstName());
						cs.setString(i += 1, w.getGroomLastName());
						cs.setDate(i += 1, w.getGroomBirthdate());
						cs.setString(i += 1, w.getGroomCode());
						
						cs.setObject(i += 1, w.getMarriageIsRegistered(), java.sql.Types.BOOLEAN);
						cs.setObject(i += 1, w.getMarriageConvetionVerified(), java.sql.Types.BOOLEAN);
	
						cs.execute();
						// getInt returns 0 for an SQL NULL. The getObject check therefore decides
						// whether an id really came back, and only then is it copied into w.
						// Otherwise the method returns 0 and w keeps its old id.
						result = cs.getInt(1);
						if (cs.getObject(1) != null) {
							w.setId(result);
						}
						// This method owns its connection, so it commits here. The inner catch
						// rolls back before the exception reaches the outer catch, where it is
						// logged again and rethrown.
						connection.commit();
        			}
				} catch (SQLException e) {
					connection.rollback();
					logger.error("Failed to create wedding for person", e);
					throw e;
				}
        	}
        } catch (SQLException ex) {
        	logger.error("Failed to create wedding for person", ex);
        	throw ex;
        }
        return result;
    }

	/**
	 * Updates wedding for single party only.
	 * @param w Wedding to update.
	 */
    public static void modifyForPerson(DomWedding w) throws SQLException {
    	// Unlike createForPerson, there is no return value and no acting congregation. Position 1
    	// is the wedding id, followed by the same sixteen values in the same order.
    	String sql = "{call modify_person_wedding(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
        	if (connection != null) {
        		try (CallableStatement cs = Session.prepareCall(connection, sql)) {
        			if (cs != null) {
		    			int i = 0;
					    cs.setInt(i += 1, w.getId());
					    cs.setObject(i += 1, w.getCongregationId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getCongregationName());
						cs.setObject(i += 1, w.getState(), java.sql.Types.INTEGER);
						cs.setDate(i += 1, w.getEventDate());

						cs.setObject(i += 1, w.getBrideId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getBrideFirstName());
						cs.setString(i += 1, w.getBrideLastName());
						cs.setDate(i += 1, w.getBrideBirthdate());
						cs.setString(i += 1, w.getBrideCode());
						
						cs.setObject(i += 1, w.getGroomId(), java.sql.Types.INTEGER);
						cs.setString(i += 1, w.getGroomFirstName());
						cs.setString(i += 1, w.getGroomLastName());
						cs.setDate(i += 1, w.getGroomBirthdate());
						cs.setString(i += 1, w.getGroomCode());

						cs.setObject(i += 1, w.getMarriageIsRegistered(), java.sql.Types.BOOLEAN);
						cs.setObject(i += 1, w.getMarriageConvetionVerified(), java.sql.Types.BOOLEAN);

						cs.execute();
			   			// The commit is reached only after execute succeeds. Any SQLException in
			   			// between is rolled back by the catch below.
			   			connection.commit();
        			}				            	
				} catch (SQLException e) {
					connection.rollback();
					logger.error("Failed to modify wedding for person", e);
					throw e;
				}
			}
        } catch (SQLException ex) {
        	logger.error("Failed to modify wedding for person", ex);
        	throw ex;
        }
    }
    
	/**
	 * Tests if local wedding is dirty, i.e. modified by other session.
	 * @access public static
	 * @return boolean True if wedding is dirty.
	 */
	public static boolean isDirty(DomWedding wedding) throws SQLException {
		// A null wedding, or one whose id no longer loads (ObjectNotFound), counts as not dirty,
		// so callers may go on and save it.
		if (wedding == null) {
			return false;
		}
		DomWedding stored = null;

		try {
			stored = instance().get(wedding.getId());
		} catch (ObjectNotFound e) {
			return false;
		}
		// wedding is dirty, if local version is older than stored version
		return wedding.getModified_on().before(stored.getModified_on());
	}
	
    /**
     * Returns next available document number for given congregation.
     */
    public static String getNextDocNr(Integer nCongregation) throws SQLException {
    	String result = null;
    	// This only reads the function's result; no commit is issued here. A null congregation is
    	// bound as SQL NULL through setObject with an explicit INTEGER type.
    	String sql = "{?=call get_next_wedding_doc_nr(?)}";
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
        		CallableStatement cs = Session.prepareCall(connection, sql)) {
        	if (cs != null) {
				int i = 0;
				cs.registerOutParameter(i += 1, java.sql.Types.VARCHAR);
				cs.setObject(i += 1, nCongregation, java.sql.Types.INTEGER);
				cs.execute();
				result = cs.getString(1);
        	}
        } catch (SQLException ex) {
        	logger.error("Failed to load next wedding document number", ex);
        	throw ex;
        }
		return result;
    }


	@Override
	public int create(Connection conn, PreparedStatement ps, DomWedding wedding) throws SQLException {
		int result = 0;
		int i = 0;
		if (ps != null) {
			// The cast works only because the base class prepares this statement from the create
			// call string. Any plain PreparedStatement would throw ClassCastException.
			java.sql.CallableStatement cs = (java.sql.CallableStatement) ps;
			
			cs.registerOutParameter(i += 1, java.sql.Types.INTEGER);
			
			cs.setObject(i += 1, resolveCongregationId(wedding.getCongregationId()), java.sql.Types.INTEGER);
			// The congregation id is bound twice: position 3 feeds the nested document-number
			// select and position 4 is the record's own congregation. When it is null, both
			// receive NULL, since setInt cannot take a null Integer.
			if (wedding.getCongregationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getCongregationId());
				cs.setInt(i += 1, wedding.getCongregationId());
			}
			cs.setString(i += 1, wedding.getCongregationName());
			cs.setDate(i += 1, wedding.getApplicationDate());
			// Nullable Integer and Boolean fields are sent with setNull and an explicit type.
			// Calling setInt or setBoolean directly would fail when unboxing null.
			if (wedding.getState() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getState());
			}
			cs.setDate(i += 1, wedding.getEventDate());
			cs.setDate(i += 1, wedding.getEventFuzzyDate());
			cs.setTime(i += 1, wedding.getEventStart());
			cs.setTime(i += 1, wedding.getEventEnd());
			cs.setString(i += 1, wedding.getScripturalPassage());
			cs.setString(i += 1, wedding.getLegitimation());
			if (wedding.getOffciantId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getOffciantId());
			}
			if (wedding.getLocationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getLocationId());
			}
			cs.setString(i += 1, wedding.getComment());
			if (wedding.getBrideId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getBrideId());
			}
			if (wedding.getBrideMaritalStatus() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getBrideMaritalStatus());
			}
			if (wedding.getGroomId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getGroomId());
			}
			if (wedding.getGroomMaritalStatus() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getGroomMaritalStatus());
			}
			if (wedding.getNewCongregationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getNewCongregationId());
			}
			if (wedding.getMarriageIsRegistered() == null) {
				cs.setNull(i += 1, java.sql.Types.BOOLEAN);
			} else {
				cs.setBoolean(i += 1, wedding.getMarriageIsRegistered());
			}

			cs.setDate(i += 1, wedding.getMarriageRegDate());
			cs.setString(i += 1, wedding.getMarriageRegPlace());
			cs.setString(i += 1, wedding.getMarriageCertNo());
			if (wedding.getMarriageConvetionVerified() == null) {
				cs.setNull(i += 1, java.sql.Types.BOOLEAN);
			} else {
				cs.setBoolean(i += 1, wedding.getMarriageConvetionVerified());
			}

			cs.setString(i += 1, wedding.getBook());
			cs.setString(i += 1, wedding.getPage());

			// No commit here, because the caller owns the transaction. The id is copied into the
			// wedding only when the function returned a non-null value; otherwise the result is 0.
			cs.execute();
			result = cs.getInt(1);
			if (cs.getObject(1) != null) {
				wedding.setId(result);
			}

		}
		return result;
	}

	@Override
	public DomWedding modify(Connection conn, PreparedStatement ps, DomWedding wedding) throws SQLException {
		int i = 0;
		if (ps != null) {
			java.sql.CallableStatement cs = (java.sql.CallableStatement) ps;
			
			// The return value is registered at position 1 but never read. The method always
			// returns the same object it was given, and nothing is reloaded from the database.
			cs.registerOutParameter(i += 1, java.sql.Types.INTEGER);
			cs.setInt(i += 1, wedding.getId());
			// Position 3 is the acting congregation and position 4 the record's congregation.
			// Unlike create, the congregation is bound only once because modify has no
			// document-number subquery.
			cs.setObject(i += 1, resolveCongregationId(wedding.getCongregationId()), java.sql.Types.INTEGER);

			if (wedding.getCongregationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getCongregationId());
			}
			cs.setString(i += 1, wedding.getCongregationName());
			cs.setDate(i += 1, wedding.getApplicationDate());
			if (wedding.getState() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getState());
			}
			cs.setDate(i += 1, wedding.getEventDate());
			cs.setDate(i += 1, wedding.getEventFuzzyDate());
			cs.setTime(i += 1, wedding.getEventStart());
			cs.setTime(i += 1, wedding.getEventEnd());
			cs.setString(i += 1, wedding.getScripturalPassage());
			cs.setString(i += 1, wedding.getLegitimation());
			if (wedding.getOffciantId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getOffciantId());
			}
			if (wedding.getLocationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getLocationId());
			}
			cs.setString(i += 1, wedding.getComment());

			if (wedding.getBrideId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getBrideId());
			}
			if (wedding.getBrideMaritalStatus() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getBrideMaritalStatus());
			}
			if (wedding.getGroomId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getGroomId());
			}
			if (wedding.getGroomMaritalStatus() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getGroomMaritalStatus());
			}
			if (wedding.getNewCongregationId() == null) {
				cs.setNull(i += 1, java.sql.Types.INTEGER);
			} else {
				cs.setInt(i += 1, wedding.getNewCongregationId());
			}
			if (wedding.getMarriageIsRegistered() == null) {
				cs.setNull(i += 1, java.sql.Types.BOOLEAN);
			} else {
				cs.setBoolean(i += 1, wedding.getMarriageIsRegistered());
			}

			cs.setDate(i += 1, wedding.getMarriageRegDate());
			cs.setString(i += 1, wedding.getMarriageRegPlace());
			cs.setString(i += 1, wedding.getMarriageCertNo());
			if (wedding.getMarriageConvetionVerified() == null) {
				cs.setNull(i += 1, java.sql.Types.BOOLEAN);
			} else {
				cs.setBoolean(i += 1, wedding.getMarriageConvetionVerified());
			}
			cs.setString(i += 1, wedding.getBook());
			cs.setString(i += 1, wedding.getPage());

			// Only modify sends modifiedComment. It is always the last parameter, so new fields
			// must be inserted before it to keep positions aligned with modify_wedding.
			cs.setString(i += 1, wedding.getModifiedComment());

			cs.execute();
		}
		return wedding;
	}

	/**
	 * Returns congregation identifier to be used as the actor of a database operation.
	 * 
	 * @param explicitCongregationId Explicit (null if not defined).
	 * @return 1. Explicit congregation identifier if defined
	 *         2. Identifier of Configuration.congregation
	 *         3. Null if there is no available congregation identifier.
	 */
	private static Integer resolveCongregationId(Integer explicitCongregationId) {
		// Examples: explicit 7 returns 7; null with a configured congregation of id 3 returns 3;
		// null with no configuration returns null, which callers bind as SQL NULL.
		if (explicitCongregationId != null) {
			return explicitCongregationId;
		}
		if (Configuration.congregation != null) {
			return Configuration.congregation.getId();
		}
		return null;
	}


	@Override
	public DomWedding get(Connection conn, PreparedStatement ps, Object objectID, String... fields) throws SQLException {
		if (ps != null) {
			int i = 0;
			// objectID is bound as INTEGER whatever its Java type, against the single placeholder
			// of the get query.
			ps.setObject(i += 1, objectID, java.sql.Types.INTEGER);
	        try (ResultSet rs = ps.executeQuery()) {
		    	if (rs.next()) {
		    		// With field names given, the wedding is built from only those columns. With
		    		// none, the full constructor reads the row. Only the first row is used; no
		    		// row, or no statement, gives null.
		    		return (fields.length > 0) ?
		    				new DomWedding(rs, Util.createStringSet(fields)) :
		    				new DomWedding(rs);
		        }
	        }
		}

		return null;
	}


	@Override
	public List<DomWedding> find(Connection conn, PreparedStatement ps, Object criteria, String... fields) throws SQLException {
		return null;
	}


	@Override
	public int delete(Connection conn, PreparedStatement ps, Object object) throws SQLException {
		if (ps != null) {
			int objectID = -1;
			int nIndex = 0;
			// Accepts either a DomWedding or an Integer id. Any other type fails with
			// ClassCastException.
			objectID = (object instanceof DomWedding) ? ((DomWedding)object).getId() : ((Integer)object).intValue();
			ps.setObject(nIndex += 1, objectID, java.sql.Types.INTEGER);
			// The acting congregation here falls back to -1, not NULL as in resolveCongregationId.
			// For example, deleting 42 with congregation 3 calls delete_wedding(42, 3) and returns
			// 42.
			ps.setInt(nIndex += 1, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
			ps.execute();
			// The id is returned as soon as execute completes. How many rows the procedure removed
			// is not checked.
			return objectID;
		}
		return -1;
	}
	

	@Override
	public List<WeddingResult> search(Connection conn, PreparedStatement ps, WeddingExpression e, String ... fields) throws SQLException {
		if (ps != null) {
			int nIndex = 0;
			// Twenty criteria are bound in the exact positional order of f_search_wedding's
			// parameters. Reordering any line silently shifts every later filter to the wrong
			// argument.
			ps.setString(nIndex += 1, Util.c(e.documentNumberFrom.getValue()));
			ps.setString(nIndex += 1, Util.c(e.documentNumberTo.getValue()));
			ps.setObject(nIndex += 1, e.congregation.getValue(), java.sql.Types.INTEGER);
			ps.setObject(nIndex += 1, e.state.getValue(), java.sql.Types.INTEGER);
			ps.setObject(nIndex += 1, e.stateExcept.getValue(), java.sql.Types.INTEGER);
			ps.setDate(nIndex += 1, e.eventDateStart.getValue());
			ps.setDate(nIndex += 1, e.eventDateEnd.getValue());
			ps.setDate(nIndex += 1, e.appDateStart.getValue());
			ps.setDate(nIndex += 1, e.appDateEnd.getValue());
			ps.setTime(nIndex += 1, e.eventTimeStart.getValue());
			ps.setTime(nIndex += 1, e.eventTimeEnd.getValue());
			ps.setObject(nIndex += 1, e.place.getValue(), java.sql.Types.INTEGER);
			ps.setString(nIndex += 1, Util.metaToDb(e.brideLastName.getValue()));
			ps.setString(nIndex += 1, Util.metaToDb(e.brideFirstName.getValue()));
			ps.setDate(nIndex += 1, e.brideBirthDate.getValue());
			ps.setString(nIndex += 1, Util.metaToDb(e.groomLastName.getValue()));
			ps.setString(nIndex += 1, Util.metaToDb(e.groomFirstName.getValue()));
			ps.setDate(nIndex += 1, e.groomBirthDate.getValue());
			// Participant names go through both Util.c and Util.metaToDb. Bride and groom names go
			// only through Util.metaToDb, and document numbers only through Util.c.
			ps.setString(nIndex += 1, Util.metaToDb(Util.c(e.participantFirstName.getValue())));
			ps.setString(nIndex += 1, Util.metaToDb(Util.c(e.participantLastName.getValue())));

	        try (ResultSet rs = ps.executeQuery()) {
				return WeddingResult.fromResultSet(rs);
	        }
		}
		return null;
	}

    /**
     * Returns wedding participants.
     */
    public List<DomParticipant> getParticipants(Integer wedding_id) throws SQLException {
    	
    	// The result stays null, not an empty list, when no statement could be prepared.
    	List<DomParticipant> result = null;
        String sql = "SELECT * FROM v_weddings_participants WHERE wedding_id = ?";

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
        		PreparedStatement ps = Session.prepareStatement(connection, sql);) {
        	if (ps != null) {
            	int id = 0;
            	// The Integer is unboxed by setInt, so a null wedding_id fails with
            	// NullPointerException before the query runs.
            	ps.setInt(id += 1, wedding_id);
                try (ResultSet rs = ps.executeQuery()) {
                	// MParticipant.fromResultSet reads only the listed columns; these must exist
                	// in v_weddings_participants.
                	result = MParticipant.fromResultSet(
                			rs,
                			Util.createStringSet(
                					"id",
                					"wedding_id",
                					"person_id",
                					"role_id",
                					"person_firstname",
                					"person_lastname",
                					"person_deathdate"
                				)
                		);
                }
	        }
        } catch (SQLException ex) {
        	logger.error("Failed to load wedding participants", ex);
        	throw ex;
        }
        return result;
    }
    
    /**
     * Updates wedding participant list.
     * @param wedding_id Wedding's identifier
     * @param lstParts Participants list to be set.
     */
    public void setParticipants(Integer wedding_id, List<DomParticipant> lstParts) throws SQLException {
		// Reconciles the stored list with lstParts using DomParticipant.equals for identity. For
		// example, with stored {A, B} and new {B', C}, where B' equals B but has changed values, A
		// is deleted, B' is modified and C is created.
		List<DomParticipant> lst = getParticipants(wedding_id);
		String insSql = "{?=call create_wedding_participant(?, ?, ?, ?)}";
		String modSql = "{call modify_wedding_participant(?, ?, ?, ?, ?)}";
		String delSql = "{call delete_wedding_participant(?, ?)}";

		// Deletions run first, covering every stored participant that lstParts no longer contains.
		for (DomParticipant initPart : lst) {
			if (!lstParts.contains(initPart)) {
				MParticipant.instance().deleteParticipant(initPart, delSql, wedding_id);
			}
		}
		// Any entry not already stored is created. Entries already stored are checked again to
		// decide whether they need an update.
		for (DomParticipant part : lstParts) {
			if (!lst.contains(part)) {
				MParticipant.instance().createParticipant(wedding_id, part, insSql);
			} else {
				// The loop stops at the first stored participant that either has identical field
				// values (nothing to write) or is equal to the new one (so its changed values are
				// written).
				for (DomParticipant initPart : lst) {
					if (initPart.hasEqualFields(part)) {
						// skip to next participant
						break;
					}
					if (initPart.equals(part)) {
						// modify
						MParticipant.instance().modifyParticipant(wedding_id, part, modSql);
						break;
					}
				}
			}
		}
    }
    
    /**
     * Return wedding history
     */
    public List<DomWeddingHistory> getWeddingHistory(int nWeddingID) throws SQLException {
	    // Starts as an empty list, so a missing connection or statement yields an empty history
	    // rather than null.
	    List<DomWeddingHistory> result = new ArrayList<DomWeddingHistory>();
        String sql = " SELECT * FROM v_my_weddings_history WHERE wedding_id = ? ";
        
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {

        	if (connection != null) {
        		try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
        			if (ps != null) {
	        			int nIndex = 0;
	        			ps.setObject(nIndex += 1, nWeddingID, java.sql.Types.INTEGER);
	        			// These names limit which columns DomWeddingHistory reads from each row of
	        			// the history view.
	        			Set<String> cols = Util.createStringSet(
	        					"id",
	        					"wedding_id",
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
	        					"bride_firstname",
	        					"bride_lastname",
	        					"bride_birthdate",
	        					"groom_firstname",
	        					"groom_lastname",
	        					"groom_birthdate",
	        					"modified_comment",
	        					"modified_on",
	        					"modified_by",
	        					"deleted"
	        				);
	        			try (ResultSet rs = ps.executeQuery()) {
	        				// Rows are added in the order the database returns them; the query has
	        				// no ORDER BY.
	        				while (rs.next()) {
	        					result.add(new DomWeddingHistory(rs, cols));
	        				}
	        			}
        			}
        		}
        	}

        } catch (SQLException e) {
	    	logger.error("Failed to load wedding history", e);
	        throw e;
        }
        
        return result;
    }
}
