/*
 * Reads and writes relationships between two people, each with a type and a comment.
 * listMyRelationships, set and end open their own connection through Session. set and end commit
 * on success and roll back on SQLException. The create, get and find overrides bind parameters on
 * a caller's statement. A pair of person ids forms the key, carried as a two-element Integer[]
 * that get(int, int) builds and the get and find overrides cast back. Writes send the congregation
 * id first, as SQL NULL when none is configured.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.RelationshipExpression;
import eelk.koguja.lib.search.RelationshipResult;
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

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MRelationship extends MBaseDao<DomRelationship, RelationshipExpression, RelationshipResult> {

	private static final Logger logger = LogManager.getLogger(MRelationship.class);
	private static MRelationship theInstance = null;
	private DataSource dataSource = null;

	/**
	 * No modify or search text is given. The create text is the same call that set binds.
	 */
	private MRelationship() {
		super("{call set_relationship(?, ?, ?, ?, ?)}", null, "{call end_relationship(?, ?, ?)}",
				"SELECT * FROM f_get_relationship(?, ?)", null);
	}

	public static MRelationship instance() {
		if (theInstance == null)
			theInstance = new MRelationship();
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * A null personId reads the whole view. Otherwise the id fills both placeholders so the person
	 * matches on either side; for example, 7 is bound at indexes 1 and 2. A null statement yields
	 * an empty list.
	 */
	public static List<DomRelationship> listMyRelationships(Integer personId) throws SQLException {
		List<DomRelationship> lst = new ArrayList<DomRelationship>();
		int id = 0;
		String sql = "SELECT * FROM v_relationships";
		if (personId != null)
			sql += " WHERE person1_id = ? or  person2_id = ?";
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider());
				PreparedStatement ps = Session.prepareStatement(c, sql)) {
			if (ps != null) {
				if (personId != null) {
					ps.setObject(++id, personId, JDBCType.INTEGER.getVendorTypeNumber());
					ps.setObject(++id, personId, JDBCType.INTEGER.getVendorTypeNumber());
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						lst.add(new DomRelationship(rs));
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to list relationships", e);
			throw e;
		}
		return lst;
	}

	/**
	 * Builds the two-element Integer[] that the get override casts back and passes the
	 * constructor's query with no fields. ObjectNotFound is logged and becomes null, while
	 * SQLException still propagates.
	 */
	public DomRelationship get(int id1, int id2) throws SQLException {
		String sql = "SELECT * FROM f_get_relationship(?, ?)";
		Integer[] o = { id1, id2 };
		try {
			return get(o, sql, new String[] {});
		} catch (ObjectNotFound e) {
			logger.error("Failed to load relationship", e);
			return null;
		}
	}

	/**
	 * Index trace: 1 congregation or NULL, 2 first person, 3 second person, 4 type (each person
	 * and the type are NULL when absent), 5 comment. Commits on success, or rolls back and
	 * rethrows.
	 */
	public void set(DomRelationship relationship) throws SQLException {
		int id = 0;
		String sql = "{call set_relationship(?, ?, ?, ?, ?)}";
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null) {
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						cs.setObject(++id, resolveCongregationId(null), JDBCType.INTEGER.getVendorTypeNumber());
						if (relationship.getPerson1Id() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, relationship.getPerson1Id());
						if (relationship.getPerson2Id() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, relationship.getPerson2Id());
						if (relationship.getTypeId() == null)
							cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
						else
							cs.setInt(++id, relationship.getTypeId());
						cs.setString(++id, relationship.getComment());
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to set relationship", e);
					throw e;
				}
			}
		} catch (SQLException e) {
			// This handler also receives failures rethrown by the inner catch, so one failure is
			// logged under both messages.
			logger.error("Failed to open connection for relationship update", e);
			throw e;
		}
	}

	/**
	 * An explicit id wins, then the configured congregation. With neither it returns null, which
	 * setObject sends as SQL NULL rather than the -1 used elsewhere. Every caller here passes
	 * null.
	 */
	private static Integer resolveCongregationId(Integer congregationId) {
		if (congregationId != null)
			return congregationId;
		if (Configuration.congregation != null)
			return Configuration.congregation.getId();
		return null;
	}

	/**
	 * Binds the congregation or NULL, then the two person ids in the given order, and commits.
	 */
	public void end(int id1, int id2) throws SQLException {
		int id = 0;
		String sql = "{call end_relationship(?, ?, ?)}";
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null) {
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						cs.setObject(++id, resolveCongregationId(null), JDBCType.INTEGER.getVendorTypeNumber());
						cs.setInt(++id, id1);
						cs.setInt(++id, id2);
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to end relationship", e);
					throw e;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to open connection for ending relationship", e);
			throw e;
		}
	}

	@Override
	public int create(Connection c, PreparedStatement s, DomRelationship object) throws SQLException {
		int id = 0;
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			cs.setObject(++id, resolveCongregationId(null), JDBCType.INTEGER.getVendorTypeNumber());
			if (object.getPerson1Id() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getPerson1Id());
			if (object.getPerson2Id() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getPerson2Id());
			if (object.getTypeId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, object.getTypeId());
			cs.setString(++id, object.getComment());
			cs.execute();
		}
		return 0;
	}

	@Override
	public DomRelationship modify(Connection c, PreparedStatement s, DomRelationship object) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection c, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	@Override
	public DomRelationship get(Connection c, PreparedStatement ps, Object object, String... fields) throws SQLException {
		int id = 0;
		if (ps != null) {
			Integer[] o = (Integer[]) object;
			ps.setObject(++id, o[0], JDBCType.INTEGER.getVendorTypeNumber());
			ps.setObject(++id, o[1], JDBCType.INTEGER.getVendorTypeNumber());
			try (ResultSet rs = ps.executeQuery()) {
				DomRelationship result = null;
				if (rs.next())
					result = new DomRelationship(rs);
				return result;
			}
		}
		return null;
	}

	@Override
	public List<DomRelationship> find(Connection c, PreparedStatement ps, Object object, String... fields) throws SQLException {
		int id = 0;
		if (ps != null) {
			Integer[] o = (Integer[]) object;
			ps.setObject(++id, o[0], JDBCType.INTEGER.getVendorTypeNumber());
			ps.setObject(++id, o[1], JDBCType.INTEGER.getVendorTypeNumber());
			try (ResultSet rs = ps.executeQuery()) {
				List<DomRelationship> lst = new ArrayList<DomRelationship>();
				while (rs.next())
					lst.add( (fields.length == 0) ? new DomRelationship(rs) : new DomRelationship(rs, Util.createStringSet(fields)));
				return lst;
			} catch (SQLException e) {
				logger.error("Failed to find relationships", e);
				throw e;
			}
		}
		return null;
	}

	@Override
	public List<RelationshipResult> search(Connection c, PreparedStatement s, RelationshipExpression object, String... fields)
			throws SQLException {
		return null;
	}

}
