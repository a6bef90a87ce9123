package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.mapper.CongregationMapper;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.search.CongregationExpression;
import eelk.koguja.lib.search.CongregationResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.IDbUtil;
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
 * Class for working with <code>DomCongregation</code> domain model object.
 * @see eelk.koguja.lib.model.DomCongregation
 *   
 */
public class MCongregation extends MBaseDao<DomCongregation, CongregationExpression, CongregationResult> 
{
	private static final Logger logger = LogManager.getLogger(MCongregation.class);
	
	// singleton instance
	private static MCongregation theInstance;
	/**
	 * Keyed by congregation id. It stays null until populateCashedCongs runs, so getCashed must
	 * not be called before that.
	 */
	private HashMap<Integer, DomCongregation> cashedCongregations;
	private DataSource dataSource;
	
	/**
	 * Constructs new MCongregation instance.
	 */
	private MCongregation()
	{
		// parameter 1 - create congregation stored procedure call
		// parameter 2 - modify congregation stored procedure call
		// parameter 3 - delete congregation stored procedure call
		// parameter 4 - get congregation SQL statement
		// parameter 5 - SQL statement to list all congregations
		super("{?=call create_congregation(?, ?, ?, ?, ?)}",	// 6 params 
			 "{?=call modify_congregation(?, ?, ?, ?, ?, ?)}", // 7 params
			 "{?=call delete_congregation(?)}", // 2 params
			 "SELECT *, 0 as automailer_enabled FROM v_congregations WHERE id = ?",			 
			 null);
	}
	
	/**
	 * Returns singleton instance.
	 * @return MCongregation instance
	 */
	public static MCongregation instance()
	{
		// Created on the first call. Every later call returns that same instance.
		if (theInstance == null)
			theInstance = new MCongregation();
		return theInstance;
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.lib.dao.MBaseDao#setDataSource(javax.sql.DataSource)
	 */
	@Override
	public void setDataSource(DataSource ds) 
	{
		dataSource = ds;
	}
	
	/**
	 * Lists the rows of v_my_congregations, including the write_access and admin_access flags.
	 * Throws when the session has no connection. Returns null, not an empty list, when no
	 * statement could be prepared.
	 */
	public List<DomCongregation> listMyCongregations() throws SQLException
	{
		List<DomCongregation> lst = null;
		// automailer_enabled is the constant 0 here, so the mapped objects never carry the stored
		// setting.
		String sql = "SELECT id, name, location, email, write_access, admin_access, deanery_id, address_id, 0 as automailer_enabled FROM v_my_congregations";
				
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider()))
		{
			if (connection == null)
			{
				logger.error("Session connection is null in listMyCongregations");
				throw new SQLException("No database connection available via current session");
			}
			
			logger.debug("listMyCongregations connection: {}", connection);
			logger.debug("Executing SQL: {}", sql);
			
			try (var ps = Session.prepareStatement(connection, sql))
			{
				if (ps != null)
					lst = fromResultSet(ps, Util.createStringSet("id", "name", "location", "email", "write_access", "admin_access", "deanery_id", "address_id", "automailer_enabled"));
			}
		} 
		catch (SQLException e)
		{
			logger.error("Failed to list my congregations", e);
			// Logged here and rethrown, so callers still see the failure.
			throw e;
		}
		
		logger.info("listMyCongregations returned {} entries", lst == null ? 0 : lst.size());
		
		return lst;
	}
	
	/**
	 * Lists all congregations in default order.
	 * @return list of found congregations.
	 */
	public List<DomCongregation> listCongregations() throws SQLException
	{
		return listCongregations(0,0);
	}
	
	/**
	 * Lists all congregations in deanery.
	 * @param  deaneryId deanery identifier to filter out congregations
	 * @return list of found congregations.
	 */
	public List<DomCongregation>  listCongregations(int deaneryId) throws SQLException
	{
		return listCongregations(deaneryId, 0);
	}
	
	/**
	 * Lists congregations, optionally filtered by deanery and with the given
	 * congregation placed first, the rest ordered by name.
	 */
	public List<DomCongregation>  listCongregations(int deaneryId, int orderByCongId) throws SQLException
	{
		List<DomCongregation> lst = null;
		String sql = "SELECT id, name, location, email, deanery_id, address_id, 0 as automailer_enabled FROM v_congregations";
		
		// modify statement according to conditions
		if (deaneryId != 0)
			sql += " WHERE deanery_id = ?";
		
		// id <> ? is false only for the pinned congregation, and false sorts before true. That row
		// comes first and the rest follow by name. Example: orderByCongId 7 puts id 7 first.
		if (orderByCongId != 0)
			sql += " ORDER BY id <> ?, name asc";
		else
			sql += " ORDER BY name asc";
				
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider()))
		{
			try (var ps = Session.prepareStatement(connection, sql))
			{
				if (ps != null)
				{
					// fill in prepared statement
					int id = 0;
					if (deaneryId != 0)
					{
						id++;
						ps.setObject(id, deaneryId, Types.INTEGER);
					}
					
					if (orderByCongId != 0)
					{
						// The WHERE placeholder comes before the ORDER BY one. The pinned id is
						// therefore parameter 1 without a deanery filter and parameter 2 with one.
						// Example: deaneryId 3 and orderByCongId 7 bind 1=3, 2=7.
						ps.setObject((deaneryId == 0 ? 1 : 2), orderByCongId, Types.INTEGER);
					}
					
					lst = fromResultSet(ps, Util.createStringSet("id", "name", "location", "email", "deanery_id", "address_id", "automailer_enabled"));
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("Failed to list congregations", e);
			throw e;
		}

		return lst;
	}
	
	/**
	 * Write and Admin add a filter on the matching access flag. Any other value, null included,
	 * lists every row of the view.
	 */
	public List<DomCongregation> listMyCongregations(IDbUtil.Permission requestedPermission) throws SQLException
	{
		List<DomCongregation> lst = null;
		String sql = "SELECT id, name, location, email, deanery_id, 0 as automailer_enabled FROM v_my_congregations ";
		if (requestedPermission == IDbUtil.Permission.Write)
			sql += " WHERE write_access = TRUE ";
		else if (requestedPermission == IDbUtil.Permission.Admin)
			sql += " WHERE admin_access = TRUE ";
		
		// The SQL has no placeholder. find below binds one only for integers above zero, so 0
		// leaves it unbound.
		return find(0, sql, "id", "name", "location", "email", "deanery_id", "automailer_enabled");
	}


	/**
	 * Runs the query and maps every row. No rows give an empty list. Errors are logged and
	 * rethrown.
	 */
	private List<DomCongregation> fromResultSet(PreparedStatement ps, Set<String> fields) throws SQLException
	{
		List<DomCongregation> result = new ArrayList<DomCongregation>();
		try (ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				result.add(CongregationMapper.instance().mapData(rs, fields));
			}
		} 
		catch (SQLException e)
		{
			logger.error("Failed to map congregations", e);	
			throw e;
		}
		
		return result;
	}
	

	/**
	 * Maps the first row only. An empty field set is passed to the mapper as null. A failing query
	 * is logged and gives null, the same as a missing row.
	 */
	private DomCongregation oneFromResultSet(PreparedStatement ps, Set<String> fields) throws SQLException
	{
		try (ResultSet rs = ps.executeQuery())
		{
			return (rs.next() ? CongregationMapper.instance().mapData(rs, (fields == null || fields.size() == 0 ? null : fields)) : null);		
		} 
		catch (SQLException e)
		{
			logger.error("Failed to load congregation", e);	
		}		
		
		return null;
	}
	
	
	@Override
	/**
	 * Inserts a new <code>DomCongregation</code> object data into corresponding table in database.
	 * @param object instance of <code>DomCongregation</code> to insert.
	 * @return id of created congregation row.
	 */

	public int create(Connection connection, PreparedStatement statement, DomCongregation object) throws SQLException
	{
		int result = 0;
		 
		if (statement != null)
		{
			CallableStatement cs = (CallableStatement) statement;
			// Positions follow create_congregation: 1 is the returned id, then name, deanery,
			// location, e-mail and address. Reordering these breaks the call.
			int id = 0;
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setString(id, object.getName());
			id++; cs.setObject(id, object.getDeaneryId(), Types.INTEGER);
			id++; cs.setString(id, object.getLocation());
			id++; cs.setString(id, object.getEMail());
			id++; cs.setObject(id, object.getAddressId(), Types.INTEGER);
			
			cs.execute();
			result = cs.getInt(1);	
		}
		else
			result = -1;
		
		// -1 when no statement was prepared. Otherwise this is whatever the procedure returned in
		// parameter 1.
		return result;
	}

    @Override
	/**
	 * Modifies given <code>DomCongregation</code> object data in corresponding table in database.
	 * @param object instance of <code>DomCongregation</code> to modify.
	 * @return instance of modified <code>DomCongregation</code> object.
	 */
	public DomCongregation modify(Connection connection, PreparedStatement statement, DomCongregation object) throws SQLException
	{
		if (statement != null)
		{
			CallableStatement cs = (CallableStatement) statement;
			// Order for modify_congregation is the out value, then id, name, location, e-mail,
			// address and the automailer flag. The deanery is not sent, and the given object is
			// returned as is.
			int id = 0;
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setObject(id, object.getId(), Types.INTEGER);
			id++; cs.setString(id, object.getName());
			id++; cs.setString(id, object.getLocation());
			id++; cs.setString(id, object.getEMail());
			id++; cs.setObject(id, object.getAddressId(), Types.INTEGER);
			id++; cs.setObject(id, object.getAutomailerEnabled(), Types.BOOLEAN);
			
			cs.execute();	
		}
		
		return object;
		
	}
	
    @Override
	/**
	 * Deletes <code>DomCongregation</code> object data in corresponding table in database.
	 * @param object instance of <code>DomCongregation</code> to delete or integer id of an object to delete.
	 * @return id of deleted congregation.
	 */
	public int delete(Connection connection, PreparedStatement statement, Object object) throws SQLException
	{
		if (statement != null)
		{
			CallableStatement cs = (CallableStatement) statement;
			
			int id = 0;
			// Takes either a DomCongregation or an Integer id. Any other type fails the cast, and
			// a null Integer fails on unboxing.
			int objectID = (object instanceof DomCongregation ? ((DomCongregation)object).getId() : ((Integer)object).intValue()); 
			
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setObject(id, objectID, Types.INTEGER);
		
			cs.execute();
			return objectID;
		}
		else
			return -1;
		
	}

    @Override
	/**
	 * Lists <code>DomCongregation</code> objects in database.
	 * @param object integer value bound to the first statement parameter when greater than zero,
	 * otherwise the statement is executed without binding.
	 * @return list of <code>DomCongregation</code> objects to match criteria.
	 */
	public List<DomCongregation> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException
	{
		// Only a positive Integer is bound to parameter 1; otherwise the statement runs unbound.
		// SQL with a placeholder therefore needs a positive id.
		if ((object instanceof Integer) && ((Integer)object).intValue() > 0)
			ps.setObject(1, object, Types.INTEGER);
		
		return fromResultSet(ps, Util.createStringSet(fields));
	}

    @Override
	/**
	 * Searches congregation data in database with given criteria.
	 * @param object user given search criteria.
	 * @return search results corresponding to user criteria.
	 */
	public List<CongregationResult> search(Connection connection, PreparedStatement statement, CongregationExpression object, String... fields) throws SQLException
	{
		return null;
	}
	
	public DomCongregation getCashed(int objectId)
	{
		// Null for ids not in the cache.
		return cashedCongregations.get(objectId);
	}
	
	/**
	 * Populates congregations cash object with current data from database. 
	 */
	public void populateCashedCongs() throws SQLException
	{
		if (cashedCongregations == null)
			cashedCongregations = new HashMap<Integer,DomCongregation>();

		// Entries are added or overwritten, never removed. Rows deleted since an earlier call stay
		// cached.
		for (DomCongregation cong : listCongregations())
		{
			cashedCongregations.put(Integer.valueOf(cong.getId()), cong);
		}
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.lib.dao.MBaseDao#get(java.sql.Connection, java.sql.PreparedStatement, java.lang.Object, java.lang.String[])
	 */
	@Override
	public DomCongregation get(Connection connection, PreparedStatement ps,	Object object, String... fields) throws SQLException
	{
		DomCongregation result = null;
		
		if (ps != null)
		{
			int id = 0;
			// Bound as INTEGER to the single id placeholder. Null comes back when no statement was
			// prepared or no row matched.
			id++; ps.setObject(id, object, Types.INTEGER);
			result = oneFromResultSet(ps, Util.createStringSet(fields));
		}
	
		return result;
	}
}
