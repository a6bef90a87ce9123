package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.search.DeaneryExpression;
import eelk.koguja.lib.search.DeaneryResult;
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
 * Class for working with <code>DomDeanery</code> domain model object.
 * @see eelk.koguja.lib.model.DomDeanery
 *   
 */
public class MDeanery extends MBaseDao<DomDeanery, DeaneryExpression, DeaneryResult>
{
	private static final Logger logger = LogManager.getLogger(MDeanery.class);
	
	// singleton instance
	private static MDeanery theInstance;
	private DataSource dataSource;

	/**
	 * Constructs new MDeanery instance.
	 */
	private MDeanery()
	{
		// parameter 1 - create deanery stored procedure call
		// parameter 2 - modify deanery stored procedure call
		// parameter 3 - delete deanery stored procedure call
		// parameter 4 - get deanery SQL statement, as null since not applied
		// parameter 5 - SQL statement to list all deaneries, as null since not applied
		super("{?=call create_deanery(?)}",	// 2 params 
				 "{?=call modify_deanery(?,?)}", // 3 params
				 "{?=call delete_deanery(?)}", // 2 params
				 null,
				 null);
	}
	
	/**
	 * Returns singleton instance.
	 * @return MDeanery instance
	 */
	public static MDeanery instance()
	{
		// Created on the first call and reused afterwards.
		if (theInstance == null)
			theInstance = new MDeanery();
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
	 * Lists all deaneries in default order.
	 * @see eelk.koguja.lib.model.DomDeanery#DomDeanery(java.sql.ResultSet, java.util.Set)
	 * @return list of found deaneries.
	 */
	public List<DomDeanery> listDeaneries() throws SQLException
	{
		// The field names match the selected columns.
		return find(0, "SELECT id, name FROM v_deaneries", "id", "name");
	}

	/**
	 * Reads all remaining rows, so an empty result gives an empty list, not null.
	 */
	public List<DomDeanery> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
	{
		List<DomDeanery> result = new ArrayList<DomDeanery>();
		
		while (rs.next())
			result.add(new DomDeanery(rs, fields));
		
		return result;	
	}
	
    @Override
	/**
	 * Inserts a new <code>DomDeanery</code> object data into corresponding table in database.
	 * @param object instance of <code>DomDeanery</code> to insert.
	 * @return id of created deanery row.
	 */
	public int create(Connection connection, PreparedStatement statement, DomDeanery object) throws SQLException
	{
		int result = 0;
		 
		// With no statement, -1 is returned and the database is not touched.
		if (statement != null)
		{
			int id = 0;
			CallableStatement cs = (CallableStatement) statement;
			
			// Index 1 is the function result from the "?=" in the call string, so the arguments
			// start at index 2.
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setString(id, object.getName());
			cs.execute();
			
			// The value returned by create_deanery comes back through out parameter 1 and is
			// passed on as the new row id.
			result = cs.getInt(1);	
		}
		else
			result = -1;
		
		return result;	
	}

    @Override
	/**
	 * Modifies given <code>DomDeanery</code> object data in corresponding table in database.
	 * @param object instance of <code>DomDeanery</code> to modifiy.
	 * @return instance of modified <code>DomDeanery</code> object.
	 */
	public DomDeanery modify(Connection connection, PreparedStatement statement, DomDeanery object) throws SQLException
	{
		if (statement != null)
		{
			int id = 0;
			CallableStatement cs = (CallableStatement) statement;
			
			id++; cs.registerOutParameter(id, Types.INTEGER);
			// The order must follow modify_deanery(?,?): id first, then name.
			id++; cs.setObject(id, object.getId(), Types.INTEGER);
			id++; cs.setString(id, object.getName());
			cs.execute();	
		}
		// The same object is returned; the function's out value is not read.
		return object;
		
	}

    @Override
	/**
	 * Deletes <code>DomDeanery</code> object data in corresponding table in database.
	 * @param object instance of <code>DomDeanery</code> to delete or integer id of an object to delete.
	 * @return id of deleted deanery.
	 */
	public int delete(Connection connection, PreparedStatement statement, Object object) throws SQLException
	{
		if (statement != null)
		{
			int id = 0;
			CallableStatement cs = (CallableStatement) statement;
			// The object must be either a DomDeanery or an Integer id; any other type fails the
			// cast, and a null object throws on intValue.
			int objectID = (object instanceof DomDeanery ? ((DomDeanery)object).getId() : ((Integer)object).intValue()); 
					
			id++; cs.registerOutParameter(id, Types.INTEGER);
			id++; cs.setObject(id, objectID, Types.INTEGER);
		
			cs.execute();
			// Only delete commits the connection in this class; create and modify do not.
			connection.commit();
			
			return objectID;
		}
		else
			return -1;
	}

    @Override
	/**
	 * Lists all <code>DomDeanery</code> objects in database.
	 * @param object ignored.
	 * @return list of all <code>DomDeanery</code> objects to match criteria.
	 */
	public List<DomDeanery> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException
	{
		// A null statement gives null, not an empty list.
		if (ps != null)
		{
			// The ResultSet is closed even on failure, and the error is logged and rethrown so the
			// caller still sees it.
			try (ResultSet rs = ps.executeQuery())
			{
				return fromResultSet(rs, Util.createStringSet(fields));	
			} 
			catch (SQLException e)
			{
				logger.error("Failed to load deaneries", e);
				throw e;
			}
		}
		else
			return null;
	}

    @Override
	/**
	 * Searches deanery data in database with given criteria.
	 * @param object user given search criteria.
	 * @return search results corresponding to user criteria.
	 */
	public List<DeaneryResult> search(Connection connection, PreparedStatement statement, DeaneryExpression object, String... fields)	throws SQLException
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see eelk.koguja.lib.dao.MBaseDao#get(java.sql.Connection, java.sql.PreparedStatement, java.lang.Object, java.lang.String[])
	 */
	@Override
	public DomDeanery get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException
	{
		return null;
	}
}
