/*
 * Adapts the MConfirmation singleton to the IDao interface for confirmations by passing every
 * create, get, modify, delete and search call to MConfirmation.instance() unchanged. Each
 * operation is offered twice: once letting the DAO reach the database on its own, and once with a
 * Connection and PreparedStatement supplied by the caller. Exceptions are not converted into
 * ServiceResult values and propagate to the caller as thrown.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.ConfirmationResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class ConfirmationSearchService implements IDao<DomConfirmation, ConfirmationExpression, ConfirmationResult> {

    /**
     * The data source argument is ignored; all work goes through MConfirmation.instance() instead.
     */
    @Override
    public void setDataSource(DataSource ds) {
    }

    @Override
    public int create(DomConfirmation object, boolean popException) throws SQLException {
        return MConfirmation.instance().create(object, popException);
    }

    @Override
    public int create(Connection connection, PreparedStatement s, DomConfirmation object) throws SQLException {
        return MConfirmation.instance().create(connection, s, object);
    }

    @Override
    public DomConfirmation get(Object object) throws ObjectNotFound {
        return MConfirmation.instance().get(object);
    }

    /**
     * The fields varargs is forwarded unchanged; when the caller names no fields, it arrives as an
     * empty array.
     */
    @Override
    public DomConfirmation get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
        return MConfirmation.instance().get(connection, s, object, fields);
    }

    @Override
    public DomConfirmation modify(DomConfirmation object, boolean popException) throws SQLException {
        return MConfirmation.instance().modify(object, popException);
    }

    @Override
    public DomConfirmation modify(Connection connection, PreparedStatement s, DomConfirmation object) throws SQLException {
        return MConfirmation.instance().modify(connection, s, object);
    }

    @Override
    public int delete(Object objectID) throws ObjectNotFound {
        return MConfirmation.instance().delete(objectID);
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
        return MConfirmation.instance().delete(connection, s, object);
    }

    /**
     * Yields ConfirmationResult rows matching the expression, not the DomConfirmation objects that
     * get returns.
     */
    @Override
    public List<ConfirmationResult> search(ConfirmationExpression expression) throws SQLException {
        return MConfirmation.instance().search(expression);
    }

    @Override
    public List<ConfirmationResult> search(Connection connection, PreparedStatement s, ConfirmationExpression expression, String... fields) throws SQLException {
        return MConfirmation.instance().search(connection, s, expression, fields);
    }
}
