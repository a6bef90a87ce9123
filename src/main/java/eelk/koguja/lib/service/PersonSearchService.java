/*
 * Exposes the person data-access object through the generic IDao interface for persons, search
 * expressions and search results. Each method passes its arguments straight to MPerson.instance()
 * and returns its result or exception unchanged, so this class adds no behaviour of its own. The
 * connection and statement forms let callers that share a transaction pass their own JDBC objects
 * through.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.PersonResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class PersonSearchService implements IDao<DomPerson, PersonExpression, PersonResult> {

	/**
	 * The data source argument is ignored; the MPerson singleton uses whatever data source it
	 * already has.
	 */
	@Override
	public void setDataSource(DataSource ds) {
	}


	/**
	 * popException is passed on unchanged; what it controls is decided by MPerson.create.
	 */
	@Override
	public int create(DomPerson person, boolean popException) throws SQLException {
		return MPerson.instance().create(person, popException);
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomPerson person) throws SQLException {
		return MPerson.instance().create(connection, s, person);
	}

	@Override
	public DomPerson get(Object primaryKey) throws ObjectNotFound {
		return MPerson.instance().get(primaryKey);
	}

	/**
	 * The fields varargs are passed through unchanged, including an empty array when no fields are
	 * given.
	 */
	@Override
	public DomPerson get(Connection connection, PreparedStatement s, Object primaryKey, String ... fields) throws SQLException {
		return MPerson.instance().get(connection, s, primaryKey, fields);
	}

	@Override
	public DomPerson modify(DomPerson person, boolean popException) throws SQLException {
		return MPerson.instance().modify(person, popException);
	}

	@Override
	public DomPerson modify(Connection connection, PreparedStatement s, DomPerson person) throws SQLException {
		return MPerson.instance().modify(connection, s, person);
	}

	@Override
	public int delete(Object primaryKey) throws ObjectNotFound {
		return MPerson.instance().delete(primaryKey);
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object primaryKey) throws SQLException {
		return MPerson.instance().delete(connection, s, primaryKey);
	}

	/**
	 * The expression goes directly to MPerson.search; this class does not check or copy it.
	 */
	@Override
	public List<PersonResult> search(PersonExpression expression) throws SQLException {
		return MPerson.instance().search(expression);
	}

	@Override
	public List<PersonResult> search(Connection connection, PreparedStatement s, PersonExpression expression, String ... fields) throws SQLException {
		return MPerson.instance().search(connection, s, expression, fields);
	}


}
