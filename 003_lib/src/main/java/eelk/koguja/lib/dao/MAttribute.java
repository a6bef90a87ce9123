/*
 * Handles DomAttribute rows. The CRUD methods bind parameters into the stored-procedure calls
 * given to the base constructor. Static helpers read every attribute from v_attributes, ordered by
 * rank and then name. A per-instance map caches DomAttributeSearch objects by id.
 * populateCashedSearchAttributes must run before getCashed or getCashedSearchAttributes, because
 * both read the map directly. getCashedSearchAttributes returns sorted clones, so callers can
 * change search flags without altering the cached entries.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.search.AttributeExpression;
import eelk.koguja.lib.search.AttributeResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class MAttribute extends MBaseDao<DomAttribute, AttributeExpression, AttributeResult>
		implements IAttributeDAO {

	private static MAttribute theInstance = null;

	/**
	 * Maps attribute id to its search entry. The map stays null until
	 * populateCashedSearchAttributes runs.
	 */
	private HashMap<Integer, DomAttributeSearch> cashedSearchAttributes;

	/** Data source factory to query */
	private DataSource dataSource = null;

	private MAttribute() {
		// Create takes an out id plus rank and name, modify an out value plus id, rank and name,
		// and delete an out value plus id. The get and search statements are empty.
		super(
			// attribute create
            "{?=call create_attribute(?, ?)}",
            // attribute modify
            "{?=call modify_attribute(?, ?, ?)}",
            // attribute delete
            "{?=call delete_attribute(?)}",
            // attribute get
            "",
			// attribute search
			"");
	}

	/**
	 * Get singleton instance
	 * @return
	 */
	public static MAttribute instance() {
		if (theInstance == null) {
			theInstance = new MAttribute();
		}
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	/**
	 * Listing all attributes
	 * @return
	 * @throws SQLException in case of SQL error
	 */
	public static List<DomAttribute> listAttributes() throws SQLException {
		// Stays null if Session cannot prepare the statement. An empty list means the view has no
		// rows.
		List<DomAttribute> lst = null;

		try (Connection connection = Session.sconnection()) {
			final String sql = "SELECT   " +
									"id, " +
									"rank, " +
									"name " +
								"FROM v_attributes " +
								"ORDER BY rank ASC, name ASC";

			// SQLExceptions from any step are printed and rethrown by the outer catch.
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				if (ps != null) {
					try (ResultSet rs = ps.executeQuery()) {
						lst = MAttribute.fromResultSet(rs, Util.createStringSet("id", "rank", "name"));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return lst;
	}
	
	/**
	 * Listing all attributes
	 * @return
	 */
	public static List<DomAttributeSearch> listAttributesForSearch() throws SQLException {
		// Starts as an empty list, so a missing statement yields an empty result, never null.
		List<DomAttributeSearch> lst = new ArrayList<DomAttributeSearch>();

		try (Connection connection = Session.sconnection()) {
			// used_in_search and is_yes are selected as constant false, so every entry starts
			// unselected.
			final String sql = "SELECT   " +
									"id, " +
									"rank, " +
									"name, false as used_in_search, false as is_yes " +
								"FROM v_attributes " +
								"ORDER BY rank ASC, name ASC";

			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
				if (ps != null) {
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							lst.add(new DomAttributeSearch(rs,
								Util.createStringSet("id", "rank", "name", "used_in_search", "is_yes")));
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return lst;
	}
	
	/**
	 * Retrieving list of DomAttribute objects
	 * @param rs result set
	 * @return list of DomAttribute objects
	 * @throws SQLException
	 */
	public static List<DomAttribute> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
        List<DomAttribute> result = new ArrayList<>();
        while (rs.next()) {
		    // An empty field set selects the full-row constructor; otherwise only the named
		    // columns are read. fields must not be null.
		    result.add(fields.size() > 0 ? new DomAttribute(rs, fields) : new DomAttribute(rs));
        }
        return result;
	}

	/**
	 * Returns the new id from out parameter 1, or -1 when no statement is given. getInt turns a
	 * NULL result into 0.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomAttribute object) throws SQLException {
		int result = 0;
	    if (s != null) {
	        CallableStatement cs = (CallableStatement) s;

	        // Set all params
	        int id = 0;

	        // 0 - a_id
	        cs.registerOutParameter(++id, Types.INTEGER);

	        // 1 - a_rank
	        cs.setObject(++id, object.getRank(), Types.INTEGER);

	        // 2 - a_name
	        cs.setString(++id, object.getName());

	        // Execute stored procedure
	        cs.execute();

	        // Getting idetity and return
	        result = cs.getInt(1);
	        return result;
	    }
	    return -1;
	}

	@Override
	public DomAttribute get(Connection connection, PreparedStatement cs, Object object, String ... fields)
			throws SQLException {
		return null;
	}

	@Override
	public DomAttribute modify(Connection connection, PreparedStatement s, DomAttribute object)
			throws SQLException {
		// The returned value at position 1 is registered but not read; the argument object is
		// returned unchanged.
		if (s != null) {
	        int id = 0;
	        CallableStatement cs = (CallableStatement) s;

	        // 0 - return value
	        cs.registerOutParameter(++id, Types.INTEGER);

	        // 1 - a_id
	        cs.setObject(++id, object.getId(), Types.INTEGER);

	        // 2 - a_rank
	        cs.setObject(++id, object.getRank(), Types.INTEGER);

	        // 3 - a_name
	        cs.setString(++id, object.getName());

	        // Execute stored procedure
	        cs.execute();
	    }
	    return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object)
			throws SQLException {
		if (s != null) {
	        // 0 - a_id
	        int id = 0;
	        CallableStatement cs = (CallableStatement) s;
	        // Takes a DomAttribute or an Integer id. Position 1 is the out value, so the id binds
	        // to position 2. For example, passing 7 binds 7 there and returns 7.
	        int objectID = (object instanceof DomAttribute ? ((DomAttribute) object).getId() : ((Integer) object).intValue());
	        cs.registerOutParameter(++id, Types.INTEGER);
	        cs.setObject(++id, objectID, Types.INTEGER);

	        // Execute stored procedure
	        cs.execute();

	        // Returning deleted object id
	        return objectID;
	    }
	    return -1;
	}
	
	@Override
	public DomAttributeSearch getCashed(int objectId) {
		return cashedSearchAttributes.get(objectId);
	}
	
	@Override
	public void populateCashedSearchAttributes() throws SQLException {
		// The existing map is reused. Repopulating overwrites entries with the same ids but keeps
		// ids no longer listed in the view.
		if (cashedSearchAttributes == null) {
			cashedSearchAttributes = new HashMap<Integer, DomAttributeSearch>();
		}
		
		for (DomAttributeSearch attr : listAttributesForSearch()) {
			cashedSearchAttributes.put(attr.getId(), attr);
		}
	}

    @Override
    public List<AttributeResult> search(Connection connection,
			PreparedStatement cs, AttributeExpression expression,
			String... fields) throws SQLException {
		return null;
	}
    
	@Override
	public List<DomAttribute> find(Connection connection, PreparedStatement ps, Object searchCriteria,
			String... fields) throws SQLException
	{
		if (ps == null)
			return null;

        // Bind search value
        int id = 0;
        // The one placeholder is bound as an INTEGER, so searchCriteria must be numeric.
        ps.setObject(++id, searchCriteria, Types.INTEGER);

        try (ResultSet rs = ps.executeQuery()) {
        	// An SQLException while querying or reading is printed, and the method returns null
        	// instead of throwing.
        	return MAttribute.fromResultSet(rs, Util.createStringSet(fields));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public List<DomAttributeSearch> getCashedSearchAttributes() {
		// Each entry is cloned so callers can modify the list items without touching the cache.
		List<DomAttributeSearch> resultList = new ArrayList<DomAttributeSearch>();
		for (Integer key : cashedSearchAttributes.keySet()) {
			resultList.add(cashedSearchAttributes.get(key).clone());
		}
		// HashMap iteration order is arbitrary, so the list is sorted by DomAttributeSearch's
		// natural ordering before it is returned.
		Collections.sort(resultList);
		
		return resultList;
	}
}
