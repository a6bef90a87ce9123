package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.search.GroupNameExpression;
import eelk.koguja.lib.search.GroupNameResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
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
 * <p>
 * {@code public class MGroupName extends MBaseDao<DomGroupName, GroupNameExpression, GroupNameResult>}
 * 
 */
public class MGroupName extends MBaseDao<DomGroupName, GroupNameExpression, GroupNameResult> {
	/** log4j logger */
	private static final Logger logger = LogManager.getLogger(MGroupName.class);

	/**
	 * Single shared instance, created on the first call to instance().
	 */
	private static MGroupName theInstance;

	private DataSource dataSource;

	/**
	 * ctor
	 */
	private MGroupName() {
		// Create takes the out value plus the name. Modify takes the out value plus id and name.
		// Delete takes the out value plus id.
		super("{?=call create_group_name(?)}", "{?=call modify_group_name(?,?)}", "{?=call delete_group_name(?)}", null, null);
	}

	/**
	 * Object factory
	 * @return theInstance
	 */
	public static MGroupName instance() {
		if (theInstance == null) {
			theInstance = new MGroupName();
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
	 * list available (not in use) group names
	 * @param congregationId int congregation ID
	 * @return List<DomGroupName> group name list or empty list if none found
	 * @throws SQLException db exception
	 */
	public List<DomGroupName> getCongUsableGroupNames(int congregationId) throws SQLException {

		String sql = "SELECT id, name FROM get_cong_usable_group_names(?)";

		// The congregation id fills the one placeholder of get_cong_usable_group_names.
		return find(Integer.valueOf(congregationId), sql, "id", "name");
	}//getCongUsableGroupNames

	/**
	 * list all group names
	 * @return List<DomGroupName> group name list or empty list if none found
	 * @throws SQLException db exception
	 */
	public List<DomGroupName> listGroupNames() throws SQLException {

		String sql = "SELECT id, name FROM v_group_names";

		// Zero stops find from binding anything, so this placeholder-free query runs as written.
		return find(Integer.valueOf(0), sql, "id", "name");
	}//listGroupNames

	/**
	 * set group object fields from a result set
	 * @param rs ResultSet object
	 * @param fields String ... field names
	 * @throws SQLException db exception
	 */
	public static List<DomGroupName> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomGroupName> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomGroupName(rs, fields));
		}
		return result;
	}//fromResultSet

	@Override
	public int create(Connection connection, PreparedStatement s, DomGroupName object) throws SQLException {
		if (s != null) {
			int id = 0;
			int result = 0;
			CallableStatement cs = (CallableStatement)s;

			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.execute();
			// Index 1 is the out parameter, returned as the new name id.
			result = cs.getInt(1);

			return result;
		} else {
			return -1;
		}
	}

	@Override
	public DomGroupName modify(Connection connection, PreparedStatement s, DomGroupName object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement)s;

			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getId(), Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.execute();
			// Commits on the caller's connection, so the change is final when this returns.
			connection.commit();
		}
		return object;
	}

	@Override
	public List<DomGroupName> find(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		if (ps != null) {
			List<DomGroupName> lst = null;
			int id = 0;
			// Only a positive Integer is bound. Zero, negatives and other types leave the
			// statement unbound, for SQL without placeholders.
			if (object instanceof Integer && ((Integer) object).intValue() > 0) {
				//object >0 means use the actual target object as find criteria
				ps.setObject(++id, object, Types.INTEGER);
			}

			try (ResultSet rs = ps.executeQuery()){
				lst = fromResultSet(rs, Util.createStringSet(fields));
			}

			return lst;
		}
		return null;
	}//find

	@Override
	public List<GroupNameResult> search(Connection connection, PreparedStatement s, GroupNameExpression object, String ... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement)s;

			// Accepts a DomGroupName or an Integer id. Any other type throws ClassCastException.
			int objectID = (object instanceof DomGroupName)? ((DomGroupName)object).getId() : ((Integer)object).intValue();

			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, objectID, Types.INTEGER);
			cs.execute();
			// Commits on the caller's connection, as modify does.
			connection.commit();
			return objectID;
		} else {
			return -1;
		}
	}

	@Override
	public DomGroupName get(Connection connection, PreparedStatement s, Object object, String ... fields) throws SQLException {
		return null;
	}
}
