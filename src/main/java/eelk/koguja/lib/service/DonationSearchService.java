/*
 * Gives the IDao contract for donations by forwarding every call to the MDonation singleton. A
 * caller that expects an IDao gets the same create, get, modify, delete and search behaviour as
 * MDonation. Exceptions are rethrown unchanged, not wrapped in ServiceResult.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.DonationExpression;
import eelk.koguja.lib.search.DonationResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class DonationSearchService implements
		IDao<DomDonation, DonationExpression, DonationResult> {

	/**
	 * The body is empty and the argument is not stored; every database call goes through the
	 * singleton, which uses its own data source.
	 */
	@Override
	public void setDataSource(DataSource ds) {
	}

	@Override
	public int create(DomDonation object, boolean popException) throws SQLException {
		return MDonation.instance().create(object, popException);
	}

	/**
	 * Like the other overloads that take a Connection and PreparedStatement, this passes the
	 * caller's connection and statement straight to MDonation. The caller keeps ownership of them.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomDonation object)
			throws SQLException {
		return MDonation.instance().create(connection, s, object);
	}

	@Override
	public DomDonation get(Object object) throws ObjectNotFound {
		return MDonation.instance().get(object);
	}

	@Override
	public DomDonation get(Connection connection, PreparedStatement s, Object object, String... fields)
			throws SQLException {
		return MDonation.instance().get(connection, s, object, fields);
	}

	@Override
	public DomDonation modify(DomDonation object, boolean popException) throws SQLException {
		return MDonation.instance().modify(object, popException);
	}

	@Override
	public DomDonation modify(Connection connection, PreparedStatement s, DomDonation object)
			throws SQLException {
		return MDonation.instance().modify(connection, s, object);
	}

	@Override
	public int delete(Object objectID) throws ObjectNotFound {
		return MDonation.instance().delete(objectID);
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object)
			throws SQLException {
		return MDonation.instance().delete(connection, s, object);
	}

	@Override
	public List<DonationResult> search(DonationExpression expression) throws SQLException {
		return MDonation.instance().search(expression);
	}

	@Override
	public List<DonationResult> search(Connection connection, PreparedStatement s,
			DonationExpression expression, String... fields) throws SQLException {
		return MDonation.instance().search(connection, s, expression, fields);
	}
}
