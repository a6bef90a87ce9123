package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

/**
 * Data Access Object interface
 *
 * @param <D>  Domain object
 * @param <S>  Search criteria object
 * @param <R>  Search result list object
 *
 */
public interface IDao<D, S, R> 
{
	/**
	 * Set datasource for methods
	 * @param dataSource
	 */
	public void setDataSource(DataSource dataSource);

	/**
	 * Create given <c>DomObj</c> domain object
	 * @param object domain object to be added
	 * @param force creation flag
	 */
	public int create(D object, boolean force) throws SQLException;

	/**
	 * Create given <c>DomObj</c> domain object
	 * @param object domain object to be added
	 */
	public int create(Connection connection, PreparedStatement cstmt, D object)
			throws SQLException;

	/**
	 * Getting domobject fields based on it's <c>id</c>
	 * @param id find object with <c>id</c>
	 * @return DomObj object with all the fields set
	 */
	public D get(Object id) throws ObjectNotFound;

	/**
	 * Getting domobject fields based on it's <c>id</c>
	 * @param id find object with <c>id</c>
	 * @return DomObj object with all the fields set
	 */
	public D get(Connection connection, PreparedStatement cs, Object id, String... fields)
			throws SQLException;

	/**
	 * Modify given DomObj. Given DomObj's all fields changed.
	 * @param obj to modify.
	 */
	public D modify(D obj, boolean force) throws SQLException;

	/**
	 * Modify given DomObj. Given DomObj's all fields changed.
	 * @param object domain object to be modified
	 */
	public D modify(Connection connection, PreparedStatement cstmt, D object)
			throws SQLException;

	/**
	 * Deleting domobject by given id
	 * @param id find object by id
	 */
	public int delete(Object id) throws ObjectNotFound;

	/**
	 * Deleting domobject by given id
	 * @param id find object by id
	 */
	public int delete(Connection connection, PreparedStatement cstmt, Object id)
			throws SQLException;


	/**
	 * Search for objects with given criteria.
	 * @param criteria search criteria
	 */
	public List<R> search(S criteria) throws SQLException;

	/**
	 * Search for objects with given criteria.
	 * @param criteria search criteria
	 */
	public List<R> search(Connection connection, PreparedStatement cs, S criteria, String... fields)
			throws SQLException;
}
