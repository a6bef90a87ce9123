/*
 * Reads and writes participants, records that attach a person and a role to an event or other
 * object by id. createParticipant, modifyParticipant and deleteParticipant open their own
 * connection through Session and run caller-supplied call text. They commit on success and roll
 * back on SQLException. The create, modify, delete and find overrides instead bind parameters on a
 * caller's statement and neither commit nor roll back. Both styles bind positionally, with the
 * congregation id last on create and modify.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MParticipant extends MBaseDao<DomParticipant, Expression, Result> {

	private static final Logger logger = LogManager.getLogger(MParticipant.class);
	private static MParticipant theInstance = null;
	private DataSource dataSource = null;

	private MParticipant() {
		super(null, null, null, null, null);
	}

	public static MParticipant instance() {
		if (theInstance == null)
			theInstance = new MParticipant();
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * Reads from the cursor's current position to its end, making one participant per row. No rows
	 * give an empty list, and closing rs stays with the caller.
	 */
	public static List<DomParticipant> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomParticipant> result = new ArrayList<DomParticipant>();
		while (rs.next())
			result.add(new DomParticipant(rs, fields));
		return result;
	}

	/**
	 * Index trace: 1 is the INTEGER output, 2 the object id, 3 the person or SQL NULL, 4 the role
	 * or SQL NULL, and 5 the congregation, or -1 when none is configured. The pre-increment keeps
	 * indexes consecutive whichever branch runs. The participant's id is returned, so a null
	 * connection, a null statement or a NULL output returns the id it already had.
	 */
	public int createParticipant(int object_id, DomParticipant part, String sql) throws SQLException {
		int id = 0;
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null)
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						id = 0;
						cs.registerOutParameter(++id, JDBCType.INTEGER.getVendorTypeNumber());
						cs.setInt(++id, object_id);
						if (part.getPersonId() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, part.getPersonId());
						if (part.getRoleId() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, part.getRoleId());
						cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
						cs.execute();
						// getObject is checked first because getInt turns SQL NULL into 0, which
						// would overwrite the id.
						if (cs.getObject(1) != null)
							part.setId(cs.getInt(1));
						c.commit();
					}
				} catch (SQLException e) {
					// By this point the statement is closed, but the connection is still open, so
					// the rollback runs on it before the exception is rethrown. The outer handler
					// then logs the same failure again.
					c.rollback();
					logger.error("Failed to create participant", e);
					throw e;
				}
		} catch (SQLException e) {
			logger.error("Failed to create participant", e);
			throw e;
		}
		return part.getId();
	}

	/**
	 * Same order as createParticipant without the output: 1 participant id, 2 object id, 3 person,
	 * 4 role, 5 congregation or -1. A null connection or statement makes it do nothing.
	 */
	public void modifyParticipant(int object_id, DomParticipant part, String sql) throws SQLException {
		int id = 0;
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null)
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						id = 0;
						cs.setInt(++id, part.getId());
						cs.setInt(++id, object_id);
						if (part.getPersonId() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, part.getPersonId());
						if (part.getRoleId() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, part.getRoleId());
						cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to modify participant", e);
					throw e;
				}
		} catch (SQLException e) {
			logger.error("Failed to modify participant", e);
			throw e;
		}
	}

	/**
	 * Binds only the participant id and then the event id; no congregation is passed.
	 */
	public void deleteParticipant(DomParticipant part, String sql, int eventId) throws SQLException {
		int id = 0;
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null)
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						id = 0;
						cs.setInt(++id, part.getId());
						cs.setInt(++id, eventId);
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to delete participant", e);
					throw e;
				}
		} catch (SQLException e) {
			logger.error("Failed to delete participant", e);
			throw e;
		}
	}

	/**
	 * The statement must be a CallableStatement or the cast fails. The object id comes from the
	 * participant's event id, and the congregation comes from
	 * Configuration.requireCongregationId() rather than a -1 fallback. Returns the output id, or
	 * -1 when there is no statement.
	 */
	@Override
	public int create(Connection c, PreparedStatement s, DomParticipant object) throws SQLException {
		int id = 0;
		int result = 0;
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			cs.registerOutParameter(++id, JDBCType.INTEGER.getVendorTypeNumber());
			cs.setInt(++id, object.getEventId());
			if (object.getPersonId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getPersonId());
			if (object.getRoleId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getRoleId());
			int congId = Configuration.requireCongregationId();
			cs.setInt(++id, congId);
			cs.execute();
			if (cs.getObject(1) != null)
				object.setId(cs.getInt(1));
			// getInt gives 0 for SQL NULL, so a NULL output returns 0 while the participant keeps
			// its earlier id.
			result = cs.getInt(1);
		} else
			result = -1;
		return result;
	}

	@Override
	public DomParticipant modify(Connection c, PreparedStatement s, DomParticipant object) throws SQLException {
		int id = 0;
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			cs.setInt(++id, object.getId());
			cs.setInt(++id, object.getEventId());
			if (object.getPersonId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getPersonId());
			if (object.getRoleId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getRoleId());
			cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
			cs.execute();
		}
		return object;
	}

	/**
	 * object must be a DomParticipant. Its id and event id are bound in that order, and the id is
	 * returned.
	 */
	@Override
	public int delete(Connection c, PreparedStatement cs, Object object) throws SQLException {
		int id = 0;
		if (cs != null) {
			DomParticipant part = (DomParticipant) object;
			int result = part.getId();
			cs.setInt(++id, result);
			cs.setInt(++id, part.getEventId());
			cs.execute();
			return result;
		}
		return -1;
	}

	@Override
	public DomParticipant get(Connection c, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}

	/**
	 * Binds the key as INTEGER at index 1 and maps all rows with the requested fields. Null comes
	 * back only when no statement is given.
	 */
	@Override
	public List<DomParticipant> find(Connection c, PreparedStatement ps, Object object, String... fields) throws SQLException {
		int id = 0;
		if (ps != null) {
			ps.setObject(++id, object, JDBCType.INTEGER.getVendorTypeNumber());
			try (ResultSet rs = ps.executeQuery()) {
				return MParticipant.fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				logger.error("Failed to load participants", e);
				throw e;
			}
		}
		return null;
	}

	@Override
	public List<Result> search(Connection c, PreparedStatement s, Expression e, String... fields) throws SQLException {
		return null;
	}

}
