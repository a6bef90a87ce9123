/*
 * Adapts the MBaptism singleton to the IDao interface for baptisms by forwarding every create,
 * get, modify, delete and search call to MBaptism.instance() with its arguments unchanged. Each
 * operation has two overloads: one where the DAO reaches the database itself, and one that takes a
 * caller-supplied Connection and PreparedStatement. Unlike the preview services, exceptions are
 * not wrapped in ServiceResult and reach the caller as thrown.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.BaptismResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class BaptismSearchService implements IDao<DomBaptism, BaptismExpression, BaptismResult> {

    /**
     * The given data source is discarded; every method here reaches the database only through
     * MBaptism.instance().
     */
    @Override
    public void setDataSource(DataSource ds) {
    }

    @Override
    public int create(DomBaptism object, boolean popException) throws SQLException {
        return MBaptism.instance().create(object, popException);
    }

    @Override
    public int create(Connection connection, PreparedStatement s, DomBaptism object) throws SQLException {
        return MBaptism.instance().create(connection, s, object);
    }

    @Override
    public DomBaptism get(Object object) throws ObjectNotFound {
        return MBaptism.instance().get(object);
    }

    /**
     * The fields varargs is passed through as is; a caller that names no fields passes an empty
     * array.
     */
    @Override
    public DomBaptism get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
        return MBaptism.instance().get(connection, s, object, fields);
    }

    @Override
    public DomBaptism modify(DomBaptism object, boolean popException) throws SQLException {
        return MBaptism.instance().modify(object, popException);
    }

    @Override
    public DomBaptism modify(Connection connection, PreparedStatement s, DomBaptism object) throws SQLException {
        return MBaptism.instance().modify(connection, s, object);
    }

    @Override
    public int delete(Object objectID) throws ObjectNotFound {
        return MBaptism.instance().delete(objectID);
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
        return MBaptism.instance().delete(connection, s, object);
    }

    /**
     * Returns BaptismResult rows for the expression, a different type from the DomBaptism that get
     * returns.
     */
    @Override
    public List<BaptismResult> search(BaptismExpression expression) throws SQLException {
        return MBaptism.instance().search(expression);
    }

    @Override
    public List<BaptismResult> search(Connection connection, PreparedStatement s, BaptismExpression expression, String... fields) throws SQLException {
        return MBaptism.instance().search(connection, s, expression, fields);
    }
}
