/*
 * Reads and writes congregation groups and person-to-group memberships through database views and
 * stored functions. The create, modify, delete and find overrides bind parameters onto statements
 * built from the call strings given to the superclass constructor, and create reads the function
 * result from slot 1. listGroups and populateCashedCongs reuse find to load one congregation's
 * groups; populateCashedCongs keeps them in an id-keyed map that getCashed reads. The static
 * membership methods open their own connection through Session with a
 * DefaultServiceSessionProvider and build DomGroupMember objects from a column set that also
 * drives their SELECT list.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.search.GroupExpression;
import eelk.koguja.lib.search.GroupResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * {@code public class MGroup extends MBaseDao<DomGroup, GroupExpression, GroupResult>}
 * 
 */
public class MGroup extends MBaseDao<DomGroup, GroupExpression, GroupResult> {
	/** log4j logger */
	private static final Logger logger = LogManager.getLogger(MGroup.class);

	/**
	 * Shared instance, created on the first call to instance() and returned unchanged after that.
	 */
	private static MGroup theInstance;

	/** cashed groups */
	private HashMap<Integer, DomGroup> cashedGroups;

	/** bd connection factory - injected */
	private DataSource dataSource;

	/**
	 * ctor
	 */
	protected MGroup() {
		// Each call string returns an int in slot 1, so create, modify and delete register that
		// out-parameter first and bind their inputs from slot 2 on; no get or search SQL is given.
		super("{?=call create_group(?,?,?)}", "{?=call modify_group(?,?,?,?)}", "{?=call delete_group(?)}", null, null);
	}

	/**
	 * Object factory
	 * @return theInstance
	 */
	public static MGroup instance() {
		if (theInstance == null) {
			theInstance = new MGroup();
		}
		return theInstance;
	}

	/**
	 * @see MBaseDao#setDataSource(javax.sql.DataSource)
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * list groups
	 * @param congregationId int congregation ID
	 * @return List<DomGroup> group list or empty list if none found
	 * @throws SQLException db exception
	 */
	public List<DomGroup> listGroups(int congregationId) throws SQLException {
		// Selects the same four columns that fromResultSet is told to read, and the congregation
		// id fills the single placeholder.
		String sql = "SELECT id, name, name_id, congregation_id FROM v_groups "
				+ " WHERE congregation_id = ?";

		return find(Integer.valueOf(congregationId), sql, "id", "name", "name_id", "congregation_id");
	}//listGroups

	/**
	 * Writes each membership entry through set_person_group on one connection. A null list returns
	 * at once.
	 */
	public static void setMemberShip(List<DomGroupMember> mbs) throws SQLException {
		if (mbs == null) {
			return;
		}
		String sql = "{call set_person_group(?, ?, ?, ?)}";
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (connection != null) {
				try (CallableStatement cs = Session.prepareCall(connection, sql)){
					if (cs != null) {
						for (DomGroupMember d: mbs) {
							// The index restarts at 0 for every member, so each execution binds
							// slots 1 to 4 afresh, in the order member flag, person, group, role.
							int id = 0;
							cs.setBoolean(++id,  d.isMember());
							cs.setInt(++id, d.getPersonId());
							cs.setInt(++id, d.getGroupId());
							cs.setObject(++id, d.getRoleId(), Types.INTEGER);
							cs.execute();
						}
						// A single commit after the loop applies the whole list together. An empty
						// list commits without any calls, and a null connection or statement skips
						// everything.
						connection.commit();
					}
				} catch (SQLException e) {
					// A failed call rolls back the calls already executed in this batch and
					// rethrows, so the outer catch logs the same error a second time.
					connection.rollback();
					logger.error("Failed to update group membership", e);
					throw e;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to open connection for group membership update", e);
			throw e;
		}
	}

	/**
	 * Lists a person's group memberships, optionally narrowed to one congregation.
	 */
	public static List<DomGroupMember> listMembership(int personId, Integer congId) throws SQLException {
		List<DomGroupMember> lst = new ArrayList<>();
		// The same column set builds the SELECT list and tells DomGroupMember which columns to
		// read, so a column added here is covered in both places.
		Set<String> cols = Util.createStringSet("group_id", "group_name", "person_id", "is_member", "role_id");
		String sql = "SELECT " + Util.setToStr(cols) + " FROM v_person_active_groups "
				+ " WHERE person_id = ?";
		if (congId != null) {
			sql = sql + " AND group_cong_id = ?";
		}
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				// A null statement leaves the list empty rather than returning null.
				if (ps != null) {
					// The index grows only for bound values: personId 5 with congId 3 binds 5 to
					// slot 1 and 3 to slot 2, while congId null binds only slot 1 and the
					// congregation filter is absent.
					int id = 0;
					ps.setInt(++id, personId);
					if (congId != null) {
						ps.setInt(++id, congId);
					}
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							lst.add(new DomGroupMember(rs, cols));
						}
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to list group memberships", e);
			throw e;
		}
		return lst;
	}

	/**
	 * Same query shape and binding as listMembership, but over v_active_groups_roles and with
	 * role_name added to the columns.
	 */
	public static List<DomGroupMember> listGroupsRoles(int personId, Integer congId) throws SQLException {
		List<DomGroupMember> lst = new ArrayList<>();
		Set<String> cols = Util.createStringSet("group_id", "group_name", "person_id", "is_member", "role_id", "role_name");
		String sql = "SELECT " + Util.setToStr(cols) + " FROM v_active_groups_roles "
				+ " WHERE person_id = ?";
		if (congId != null) {
			sql = sql + " AND group_cong_id = ?";
		}
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				if (ps != null) {
					int id = 0;
					ps.setInt(++id, personId);
					if (congId != null) {
						ps.setInt(++id, congId);
					}
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							lst.add(new DomGroupMember(rs, cols));
						}
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to list group roles", e);
			throw e;
		}
		return lst;
	}

	/**
	 * set group object fields from a result set
	 * @param rs ResultSet object
	 * @param fields String ... field names
	 * @throws SQLException db exception
	 */
	public static List<DomGroup> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		// Consumes the cursor to its end, one DomGroup per row, so no rows give an empty list.
		List<DomGroup> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomGroup(rs, fields));
		}
		return result;
	}//fromResultSet

	@Override
	public int create(Connection connection, PreparedStatement s, DomGroup object) throws SQLException {
		if (s != null) {
			int result = 0;
			int id = 0;
			CallableStatement cs = (CallableStatement) s;

			// Slot 1 receives the function's return, read back as the new group id; a null
			// statement returns -1 instead.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.setObject(++id, object.getNameId(), Types.INTEGER);
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);

			cs.execute();

			result = cs.getInt(1);
			return result;
		} else {
			return -1;
		}
	}

	@Override
	public DomGroup modify(Connection connection, PreparedStatement s, DomGroup object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;

			// The registered return value is never read; the method hands back the object it was
			// given, even when the statement is null.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getId(), Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.setObject(++id, object.getNameId(), Types.INTEGER);
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);

			cs.execute();
		}
		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;

			// Accepts either a DomGroup or its Integer id; any other argument type fails with
			// ClassCastException. The id is returned, or -1 without a statement.
			int objectID = (object instanceof DomGroup)? ((DomGroup)object).getId() : ((Integer)object).intValue();

			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, objectID, Types.INTEGER);
			cs.execute();
			return objectID;
		} else {
			return -1;
		}
	}

	@Override
	public List<DomGroup> find(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			List<DomGroup> lst = null;

			// The key is bound as INTEGER to placeholder 1, then all rows are converted and the
			// result set closed. A null statement gives null, no rows an empty list.
			ps.setObject(++id, object, Types.INTEGER);
			ResultSet rs = ps.executeQuery();

			lst = fromResultSet(rs, Util.createStringSet(fields));
			rs.close();

			return lst;
		}
		return null;
	}//find

	@Override
	public List<GroupResult> search(Connection connection, PreparedStatement s, GroupExpression object, String ... fields) throws SQLException {
		return null;
	}

	/**
	 * Getter - cashedGroups
	 * @param objectId id of the reqested object
	 * @return object or @code{null} if not cashed
	 */
	public DomGroup getCashed(int objectId) {
		// Reads the map filled by populateCashedCongs; an id that was not loaded gives null.
		return cashedGroups.get(objectId);
	}

	/**
	 * populate cashed groups list
	 * @throws SQLException db exception
	 */
	public void populateCashedCongs(int congregationId) throws SQLException {
		// The map is created on first use and never cleared. Loading congregation 1 then 2 leaves
		// both congregations' groups cached, and a repeated id overwrites its entry.
		if (cashedGroups == null) {
			cashedGroups = new HashMap<>();
		}

		for (DomGroup group: listGroups(congregationId)) {
			//load cong.groups cache
			cashedGroups.put(group.getId(), group);
		}
	}

	@Override
	public DomGroup get(Connection connection, PreparedStatement s, Object object, String ... fields) throws SQLException {
		return null;
	}
}
