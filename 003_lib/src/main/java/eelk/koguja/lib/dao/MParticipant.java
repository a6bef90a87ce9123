/*
 * Stores and removes participant links through stored procedures and reads participant rows from
 * query results. There are two paths. The public createParticipant, modifyParticipant and
 * deleteParticipant methods take SQL from the caller, open their own connection from Session,
 * commit on success, and roll back and rethrow on failure. The overridden create, modify, delete
 * and find methods only bind parameters on a connection and statement that the caller supplies,
 * and leave the transaction to the caller. Every call binds by position, so the order of the bind
 * steps has to match the procedure signature.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.sql.DataSource;

/**
 * The constructor passes null for every base-class argument, so the SQL reaches this class either
 * as a method argument or through a statement the caller prepared.
 */
public class MParticipant extends MBaseDao<DomParticipant, Expression, Result> {
	
	private static MParticipant theInstance;
	private DataSource dataSource;
	
	private MParticipant() {
		super(null, null, null, null, null);
	}
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MParticipant instance() {
		if (theInstance == null) theInstance = new MParticipant();
		return theInstance;
	}
	
	/**
	 * @param ds the dataSource to set
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}
	
	/**
	 * Reads every remaining row into a DomParticipant restricted to the given field names. An
	 * empty result set yields an empty list, not null.
	 */
	public static List<DomParticipant> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomParticipant> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomParticipant(rs, fields));
		}
		return result;
	}
	
	/**
	 * Returns the participant's id after the procedure's out value has been copied into it. If the
	 * connection or statement is null, nothing runs and the id the participant already had is
	 * returned.
	 */
	public int createParticipant(int objectId, DomParticipant part, String sql) throws SQLException {
		
		try (Connection connection = Session.sconnection()) {
			if (connection != null) {

			    try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					
					if (cs != null) {
						// The counter keeps positions in step: out id = 1, objectId = 2, person =
						// 3, role = 4, congregation = 5. A missing person or role is bound as SQL
						// NULL, so the slot still advances and later positions do not shift.
						int id = 0;
						id++; cs.registerOutParameter(id, Types.INTEGER);
						id++; cs.setInt(id, objectId);
						if (part.getPersonId() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, part.getPersonId());
						}
						if (part.getRoleId() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, part.getRoleId());
						}
						id++; cs.setInt(id, Session.congregation().getId());
						cs.execute();
						// getInt returns 0 for SQL NULL, so getObject is checked first. A NULL
						// result leaves the participant's existing id untouched instead of
						// overwriting it with 0.
						if (cs.getObject(1) != null) part.setId(cs.getInt(1));
						// Commits explicitly. Any SQLException from binding, execution or the
						// commit itself lands in the catch below, which rolls back before
						// rethrowing.
						connection.commit();
					}
				} catch (SQLException e) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

		return part.getId();
	}
	
	/**
	 * Unlike createParticipant there is no out parameter. The participant's own id goes in slot 1,
	 * followed by object, person, role and congregation ids.
	 */
	public void modifyParticipant(int objectId, DomParticipant part, String sql) throws SQLException {
		try (Connection connection = Session.sconnection()) {
			if (connection != null) {

				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					if (cs != null) {
						int id = 0;
						id++; cs.setInt(id, part.getId());
						id++; cs.setInt(id, objectId);
						if (part.getPersonId() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, part.getPersonId());
						}
						if (part.getRoleId() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, part.getRoleId());
						}
						id++; cs.setInt(id, Session.congregation().getId());
						cs.execute();
						connection.commit();
					}
				} catch (SQLException e) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Binds only the participant id and the event id. No congregation id is sent for this
	 * procedure.
	 */
	public void deleteParticipant(DomParticipant part, String sql, int eventId) throws SQLException {
		
		try (Connection connection = Session.sconnection()) {
			if (connection != null) {

				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					if (cs != null) {
						int id = 0;
						id++; cs.setInt(id, part.getId());
						id++; cs.setInt(id, eventId);
						cs.execute();
						connection.commit();
					}
				} catch (SQLException e) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Binds in the same order as createParticipant but takes the object id from the participant's
	 * eventId. The statement must be a CallableStatement or the cast throws. Returns -1 when there
	 * is no statement.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomParticipant object) throws SQLException {
		if (s != null) {
			int id = 0;
			int result = 0;
			
			CallableStatement cs = (CallableStatement) s;
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setInt(id, object.getEventId());
			if (object.getPersonId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			}else{
				id++; cs.setInt(id, object.getPersonId());
			}
			if (object.getRoleId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			}else{
				id++; cs.setInt(id, object.getRoleId());
			}
			// requireNonNull turns a missing session congregation into a NullPointerException at
			// this point.
			id++; cs.setInt(id, Objects.requireNonNull(Session.congregation()).getId());
			cs.execute();
			if (cs.getObject(1) != null) object.setId(cs.getInt(1));
			// When the out value is NULL, this returns 0 while the object's id keeps its previous
			// value.
			result = cs.getInt(1);
			
			return result; 
		}
		return -1;
	}

	/**
	 * Returns the same object it was given. Nothing is executed when the statement is null.
	 */
	@Override
	public DomParticipant modify(Connection connection, PreparedStatement s, DomParticipant object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			id++; cs.setInt(id, object.getId());
			id++; cs.setInt(id, object.getEventId());
			if (object.getPersonId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			}else{
				id++; cs.setInt(id, object.getPersonId());
			}
			if (object.getRoleId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			}else{
				id++; cs.setInt(id, object.getRoleId());
			}
			id++; cs.setInt(id, Session.congregation().getId());
			cs.execute();
		}
		return object;
	}

	/**
	 * The object must be a DomParticipant or the cast throws. Returns the id that was bound, or -1
	 * without a statement.
	 */
	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
		if (cs != null) {
			int id = 0;
			DomParticipant part = (DomParticipant) object;
			int result = part.getId();
			id++; cs.setInt(id, result);
			id++; cs.setInt(id, part.getEventId());
			cs.execute();
			return result;
		}
		return -1;
	}

	/**
	 * Always returns null without using the statement.
	 */
	@Override
	public DomParticipant get(Connection connection, PreparedStatement s, Object object, String... fields)
			throws SQLException {
		return null;
	}

	/**
	 * Binds the object as an INTEGER in slot 1, so a null object binds SQL NULL. A failure while
	 * binding propagates, but a failure while executing or mapping is printed and turned into a
	 * null return.
	 */
	@Override
	public List<DomParticipant> find(Connection connection, PreparedStatement ps, Object object, String... fields)
			throws SQLException {
		if (ps != null) {
			List<DomParticipant> lst = null;
			int id = 0;
			id++; ps.setObject(id, object, Types.INTEGER);
			try (ResultSet rs = ps.executeQuery()) {
				lst = fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			return lst;
		}
		return null;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public List<Result> search(Connection connection, PreparedStatement s, Expression e, String... fields)
			throws SQLException {
		return null;
	}
}
