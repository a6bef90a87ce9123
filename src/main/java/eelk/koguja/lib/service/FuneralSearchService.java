/*
 * Adapts MFuneral to the IDao interface for funeral search code. Every method forwards its
 * arguments unchanged to MFuneral.instance() and returns or throws whatever that call does, so
 * behaviour and exceptions are exactly those of MFuneral. Because no state is kept, a data source
 * given to this adapter has no effect; MFuneral uses its own.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.FuneralResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class FuneralSearchService implements IDao<DomFuneral, FuneralExpression, FuneralResult> {
	@Override
	public void setDataSource(DataSource ds) {
		// Ignored; all calls delegate to MFuneral.
	}

	@Override
	public int create(DomFuneral object, boolean popException) throws SQLException {
		return MFuneral.instance().create(object, popException);
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomFuneral object) throws SQLException {
		return MFuneral.instance().create(connection, s, object);
	}

	@Override
	public DomFuneral get(Object object) throws ObjectNotFound {
		return MFuneral.instance().get(object);
	}

	@Override
	public DomFuneral get(Connection connection, PreparedStatement s, Object object, String... fields)
			throws SQLException {
		return MFuneral.instance().get(connection, s, object, fields);
	}

	@Override
	public DomFuneral modify(DomFuneral object, boolean popException) throws SQLException {
		return MFuneral.instance().modify(object, popException);
	}

	@Override
	public DomFuneral modify(Connection connection, PreparedStatement s, DomFuneral object) throws SQLException {
		return MFuneral.instance().modify(connection, s, object);
	}

	@Override
	public int delete(Object objectID) throws ObjectNotFound {
		return MFuneral.instance().delete(objectID);
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return MFuneral.instance().delete(connection, s, object);
	}

	@Override
	public List<FuneralResult> search(FuneralExpression expression) throws SQLException {
		return MFuneral.instance().search(expression);
	}

	@Override
	public List<FuneralResult> search(Connection connection, PreparedStatement s, FuneralExpression expression,
			String... fields) throws SQLException {
		return MFuneral.instance().search(connection, s, expression, fields);
	}
}
