package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

public abstract class MBaseDao<T,E extends Expression,R extends Result> implements IDao<T, E, R> {
	protected final String createSql;
	protected final String modifySql;
	protected final String deleteSql;
	protected final String getSql;
	protected final String searchSql;
	
	protected String lastError;
	protected int lastErrorCode;
	
	MBaseDao(String createSql, String modifySql, String deleteSql, String getSql, String searchSql) {
		this.createSql = createSql;
		this.modifySql = modifySql;
		this.deleteSql = deleteSql;
		this.getSql = getSql;
		this.searchSql = searchSql;
		lastError = "";
		lastErrorCode = 0;
			
	}
	
	private void raiseError(SQLException e)
	{
		e.printStackTrace();
		if (lastError.isEmpty()) {
			lastError = e.getMessage();
			lastErrorCode = e.getErrorCode();
		}
	}
	
	private void raiseError(SQLException e, boolean popException) throws SQLException
	{
		raiseError(e);
		if (popException)
			throw e;
	}


	/**
	 * create - Create an object in the DB using the provided prepared statement, ps. This 
	 * statement is provisioned with fields from 'object' and executed. The method ends by 
	 * returning the primary key (id) of created object.   
	 * @param ps
	 * @param object
	 * @return
	 * @throws SQLException 
	 */
	@Override
	abstract public int create(Connection c, PreparedStatement ps, T object) throws SQLException; 
	
	public int create(Connection c, T object, boolean commit, boolean popException) throws SQLException
	{		
		if (c == null) {
			return 0;
		}
		
		int res = 0;
		lastError = "";
		lastErrorCode = 0;
		
		if (createSql == null) {
			throw new SQLException("No SQL query set...");
		}
		
		try (CallableStatement cs = Session.prepareCall(c, createSql)) {
			res = create(c, cs, object);
			if (commit) {
				c.commit();
			}
		} catch (SQLException e) {
			c.rollback();
			raiseError(e, popException);
			return -1;
		}
		
		return res;
	}
	
	/**
	 * create - listener version of 'create()' creating and releasing the connection 
	 * @param object
	 * @param popException
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int create(T object, boolean popException) throws SQLException
	{
		
		int res = 0;
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection()) {
			res = create(c, object, true, popException);
		} catch (SQLException e) {
			raiseError(e, popException);
		}

		
		return res;
	}
	
	public int create(T object) 
	{
		int res = 0;
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection()) {
			res = create(c, object, true, false);
		} catch (SQLException e) {
			raiseError(e);
		}

		return res;
	}
	

	
	/**
	 * modify - Modify a DB record through a stored procedure. 
	 * @param c - connection object
	 * @param object - object to be modified
	 * @return - Value of modified object
	 * @throws SQLException 
	 */
	@Override
	abstract public T modify(Connection c, PreparedStatement ps, T object) throws SQLException;
	
	/**
	 * modify a DB record (listener version)
	 * @param c
	 * @param object
	 * @param commit
	 * @param popException
	 * @return
	 * @throws SQLException
	 */
	public T modify(Connection c, T object, boolean commit, boolean popException) throws SQLException
	{
		if (c == null) {
			return null;
		}
				
		T r = null;
		
		lastError = "";
		lastErrorCode = 0;
		
		if (modifySql == null) {
			throw new SQLException("No SQL query set...");

		}
			
		try (CallableStatement cs = Session.prepareCall(c, modifySql)) {
			r = modify(c, cs, object);
			if (commit) {
				c.commit();
			}
		}
		catch (SQLException e) {
			c.rollback();
			raiseError(e, popException);
			return null;
		}

		return r;	
	}
	
	/**
	 * modify - modify (listener version)
	 * @param object
	 * @param popException
	 * @return
	 * @throws SQLException
	 */
	@Override
	public T modify(T object, boolean popException) throws SQLException
	{
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection()) 
		{
			return modify(c, object, true, popException);
		} catch (SQLException e)
		{
			raiseError(e, popException);
		}
		return null;

	}

	
	@Override
	abstract public int delete(Connection c, PreparedStatement ps, Object id) throws SQLException;
	
	public int delete(Connection c, Object id, boolean commit) throws SQLException, ObjectNotFound 
	{
		if (c == null) {
			return -1;
		}
		
		lastError = "";
		lastErrorCode = 0;
		
		if (deleteSql == null) {
			throw new SQLException("No SQL query set...");
		}
			
		try (CallableStatement cs = Session.prepareCall(c, deleteSql)) {
			int ret = delete(c, cs, id);
			if (commit) {
				c.commit();
			}
			
			return ret;
		}
		catch (SQLException e) {
			c.rollback();
			raiseError(e);
			return -1;
		}		
		
	}
	
	
	@Override
	public int delete(Object id) throws ObjectNotFound
	{
		int ret = -1;
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection())
		{
			ret = delete(c, id, true);
		} catch (SQLException e) {
			raiseError(e);
		}

		return ret;
	}
	
	

	
	@Override
	abstract public T get(Connection c, PreparedStatement ps, Object id, String... fields) throws SQLException; 

	/** 
	 * get - get the object by specifying its id
	 */
	private T get(Connection c, Object object, String sql, String... fields) throws SQLException
	{
		if (c == null) {
			return null;
		}
		lastError = "";
		lastErrorCode = 0;
		
		if (sql == null) {
			sql = getSql;
		}
		
		if (sql == null) {
			throw new SQLException("No SQL query set...");
		}
			
		if (sql.contains("call "))
		{
			try (CallableStatement cs = Session.prepareCall(c, sql)) {
				return get(c, cs, object, fields);
			} catch (SQLException e) {
				raiseError(e);
				return null;
			}
		}
		else
		{
			try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
				return get(c, ps, object, fields);
			} catch (SQLException e) {
				raiseError(e);
				return null;
			}
		}
	
	
	}
	
	
	public T get(Object object, String sql, String... fields) throws ObjectNotFound 
	{
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection()) 
		{
			T o = get(c, object, sql, fields);
			if ((o==null) && (object instanceof Integer))
				throw new ObjectNotFound((Integer)object);
			
			return o;
		}catch (SQLException e) {
			raiseError(e);
		}
		
		return null;
	}
	
	
	@Override
	public T get(Object id) throws ObjectNotFound
	{
		return get(id, null);
	}
	
	
	public abstract List<T> find(Connection c, PreparedStatement ps, Object criteria, String... fields) throws SQLException;
	

	
	public List<T> find(Connection c, Object object, String sql, String... fields) throws SQLException
	{
		if (c == null) {
			return null;
		}		
		lastError = "";
		lastErrorCode = 0;
		
		if (sql.contains("call "))
		{
			try (CallableStatement s = Session.prepareCall(c, sql)) 
			{
				return find(c, s, object, fields);
			} catch (SQLException e) {
				raiseError(e);
				return null;
			}			
		}
		else
		{
			try (PreparedStatement s = Session.prepareStatement(c, sql)) 
			{
				return find(c, s, object, fields);
			} catch (SQLException e) {
				raiseError(e);
				return null;
			}			
		}
		
	}
	
	/**
	 * find by custom sql
	 * @param sql
	 * @return
	 */
	public List<T> find(Object object, String sql, String... fields)  
	{
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection())
		{
			return find(c, object, sql, fields);
		}catch (SQLException e) {
			raiseError(e);
			return null;
		}
	}


	
	/**
	 * search - search for records. The criteria object can specify the search parameters. The method 
	 * returns a list of results. 
	 * @param ps
	 * @param criteria
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public abstract List<R> search(Connection c, PreparedStatement ps, E criteria, String... fields) throws SQLException;
	
	public List<R> search(Connection c, E criteria, String sql, String... fields) throws SQLException 
	{
		if (c == null) {
			return null;
		}
		lastError = "";
		lastErrorCode = 0;
		
		if (sql == null) {
			sql = searchSql;
			if (sql == null) {
				throw new SQLException("ERROR: No SQL Query set ...");
			
			}
			
			try {
				// We will determine actual type parameter for Result (R) 
				// generic type parameter for this class instance
				Type sooper = this.getClass().getGenericSuperclass();   // Our MBaseDao<T,E,R>
				Type t = ((ParameterizedType) sooper).getActualTypeArguments()[2]; // R
				Class<?> clazz = Class.forName(t.getTypeName());
				Method method = clazz.getMethod("fieldList"); // static method in Result - returns recommended field list
				String r = (String) method.invoke(null);
				sql = MessageFormat.format(sql, r);				
			}catch(Exception e){
				sql = MessageFormat.format(sql, Result.fieldList());			
			}
		}
		
		// there is no stored procedures for search
		try (PreparedStatement ps = Session.prepareStatement(c, sql)) {
			return search(c, ps, criteria, fields);
		} catch (SQLException e) {
			raiseError(e);
			return null;
		}

	}
	
	
	
	/**
	 * search on a custom query 
	 * @param criteria
	 * @param sql
	 * @return
	 */
	public List<R> search(E criteria, String sql, String... fields)  
	{
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection()) {
			return search(c, criteria, sql, fields);
		} catch (SQLException e) {
		
			raiseError(e);
			return null;
		}	

	}
	
	/**
	 * search - search with default sql
	 * @param criteria
	 * @return
	 */
	@Override
	public List<R> search(E criteria) 
	{
		return search(criteria, null);
	}

	/**
	 * there is possibility that we have parametric queries. We just provide the SQL statement template and 
	 * value or a list of values. The values will be placed into template. only for prepared statements
	 * @throws SQLException 
	 */
	public int set(Connection c, PreparedStatement s, Object object) throws SQLException {
		return 0;
	};
	
	/**
	 * invoke - call a stored procedure. Provide the template together with values to place instead of '?'
	 * only for callable statements.
	 * @param sql
	 * @param object - value or a list of values
	 * @throws SQLException 
	 */
	public int set(Connection c, String sql, Object object, boolean commit) throws SQLException {
		if (c == null) {
			return -1;
		}

		int r = 0;
		lastError = "";
		lastErrorCode = 0;
		
		if (sql == null) {
			throw new SQLException("No SQL query set...");
		}
			
		try (CallableStatement cs = Session.prepareCall(c, sql)) {
			r = set(c, cs, object);
			if (commit) {
				c.commit();
			}
		}
		catch (SQLException e) {
			c.rollback();
			raiseError(e);
			return -1;
		}

		return r;
	};
	
	/** 
	 * invoke - listener version of invoke 
	 * @param sql
	 * @param object
	 * @return
	 */
	public int set(String sql, Object object) 
	{
		lastError = "";
		lastErrorCode = 0;
		try (Connection c = Session.sconnection())
		{
				return set(c, sql, object, true);

		} catch (SQLException e) {
			raiseError(e);
		}

		return -1;
	}


}
