/*
 * Records, ends and reads relationships between two persons. The constructor registers
 * set_relationship, end_relationship and the f_get_relationship query with the base class.
 * listMyRelationships, set and end open their own connections from Session. get(int, int) packs
 * both person ids into an Integer array for the inherited get, and the overridden get and find
 * unpack that array. In set, end and create the congregation id is the first parameter, not the
 * last.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.RelationshipExpression;
import eelk.koguja.lib.search.RelationshipResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class MRelationship extends MBaseDao<DomRelationship, RelationshipExpression, RelationshipResult> {
	
	private static MRelationship theInstance;
	private DataSource dataSource;
	
	private MRelationship() {
		super("{call set_relationship(?, ?, ?, ?, ?)}", 
				null, 
				"{call end_relationship(?, ?, ?)}", 
				"SELECT * FROM f_get_relationship(?, ?)",
				null);
	}
	
	public static MRelationship instance() {
		if (theInstance == null) theInstance = new MRelationship();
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
	 * A null personId reads the whole view. Otherwise the same id is bound twice, so rows match
	 * when the person is on either side. Errors are printed and rethrown, and no rollback is
	 * attempted.
	 */
	public static List<DomRelationship> listMyRelationships(Integer personId) throws SQLException {
		List<DomRelationship> lst = new ArrayList<>();
		String sql = "SELECT * FROM v_relationships";
		if (personId != null) sql += " WHERE person1_id = ? or  person2_id = ?";

		try (Connection connection = Session.sconnection()) {
			
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				
				if (ps != null) {
					int id = 0;
					if (personId != null) {
						id++; ps.setObject(id, personId, Types.INTEGER);
						id++; ps.setObject(id, personId, Types.INTEGER);
					}
					ResultSet rs = ps.executeQuery();

					while (rs.next()) {
						lst.add(new DomRelationship(rs));
					}
					rs.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

		return lst;
	}
	
	/**
	 * Passes the pair {person1Id, person2Id} to the inherited get, whose array the overridden get
	 * below expects in that order. An ObjectNotFound is printed and turned into a null return.
	 */
	public DomRelationship get(int person1Id, int person2Id) throws SQLException {
		DomRelationship result = null;
		String sql = "SELECT * FROM f_get_relationship(?, ?)";
		Integer[] o = new Integer[] {
				person1Id,
				person2Id
		};

		try {
			result = get(o, sql);
		} catch (ObjectNotFound e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}
	
	/**
	 * Binds congregation, person1, person2 and type, each id as SQL NULL when absent, then the
	 * comment string. It commits in its own transaction and rolls back and rethrows on error.
	 */
	public void set(DomRelationship relationship) throws SQLException {
		String sql = "{call set_relationship(?, ?, ?, ?, ?)}";
		
		try (Connection connection = Session.sconnection()) {
			
			if (connection != null) {

				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					
					if (cs != null) {
						int id = 0;
						id++; cs.setInt(id, Session.congregation().getId());
						if (relationship.getPerson1Id() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, relationship.getPerson1Id());
						}
						if (relationship.getPerson2Id() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, relationship.getPerson2Id());
						}
						if (relationship.getTypeId() == null) {
							id++; cs.setNull(id, Types.INTEGER);
						} else {
							id++; cs.setInt(id, relationship.getTypeId());
						}
						id++; cs.setString(id, relationship.getComment());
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
	 * Binds congregation, person1 and person2 in that order and commits. On error it rolls back
	 * and rethrows.
	 */
	public void end(int person1Id, int person2Id) throws SQLException {
		String sql = "{call end_relationship(?, ?, ?)}";
		
		try (Connection connection = Session.sconnection()) {
			
			if (connection != null) {
	
				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					
					if (cs != null) {
						int id = 0;
						id++; cs.setInt(id, Session.congregation().getId());
						id++; cs.setInt(id, person1Id);
						id++; cs.setInt(id, person2Id);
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
	 * Binds exactly as set does but leaves the transaction to the caller. It returns -1 whether or
	 * not the statement ran, because no id is read back.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomRelationship object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			id++; cs.setInt(id, Session.congregation().getId());
			if (object.getPerson1Id() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			} else {
				id++; cs.setInt(id, object.getPerson1Id());
			}
			if (object.getPerson2Id() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			} else {
				id++; cs.setInt(id, object.getPerson2Id());
			}
			if (object.getTypeId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			} else {
				id++; cs.setInt(id, object.getTypeId());
			}
			id++; cs.setString(id, object.getComment());
			cs.execute();
		}
		return -1;
	}

	/**
	 * Always returns null without touching the statement.
	 */
	@Override
	public DomRelationship modify(Connection connection, PreparedStatement s, DomRelationship object) throws SQLException {
		return null;
	}

	/**
	 * Always returns 0 without touching the statement.
	 */
	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	/**
	 * The object must be an Integer array with at least two elements, or the cast or indexing
	 * throws. Only the first row is mapped, and an empty result gives null. SQLExceptions
	 * propagate here, unlike in find.
	 */
	@Override
	public DomRelationship get(Connection connection, PreparedStatement ps, Object object,	String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			Integer[] o = (Integer[]) object;
			
			id++; ps.setObject(id, o[0], Types.INTEGER);
			id++; ps.setObject(id, o[1], Types.INTEGER);
			
			try (ResultSet rs = ps.executeQuery()) {
				DomRelationship result = null;
				if (rs.next()) {
					result = new DomRelationship(rs);
				}
				return result;
			} 
		}
		return null;
	}

	/**
	 * Uses the same two-id binding as get but maps every row. With no field names the full-row
	 * constructor is used; otherwise the row is restricted to those fields. Query errors are
	 * printed and return null.
	 */
	@Override
	public List<DomRelationship> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			Integer[] o = (Integer[]) object;
			
			id++; ps.setObject(id, o[0], Types.INTEGER);
			id++; ps.setObject(id, o[1], Types.INTEGER);
			
			try (ResultSet rs = ps.executeQuery()) {
				List<DomRelationship> lst = new ArrayList<>();
				while (rs.next()) {
					lst.add((fields.length == 0) ? new DomRelationship(rs) : new DomRelationship(rs, Util.createStringSet(fields)));
				}
				return lst;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public List<RelationshipResult> search(Connection connection, PreparedStatement s, RelationshipExpression object, String... fields) throws SQLException {
		return null;
	}

}
