/*
 * Implements the IDao contract for weddings by forwarding each create, get, modify, delete and
 * search call unchanged to the MWedding singleton, adding no logic of its own. Callers typed
 * against IDao can therefore work with weddings through this class. setDataSource is ignored, so
 * which data source is used depends only on MWedding.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.search.WeddingResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class WeddingSearchService implements IDao<DomWedding, WeddingExpression, WeddingResult> {
    @Override
    public void setDataSource(DataSource ds) {
        // Intentionally a no-op
    }

    /**
     * The popException flag is passed through as given, and MWedding decides what it controls.
     */
    @Override
    public int create(DomWedding object, boolean popException) throws SQLException {
        return MWedding.instance().create(object, popException);
    }

    /**
     * The overloads taking a Connection and a PreparedStatement hand both objects to MWedding
     * unchanged.
     */
    @Override
    public int create(Connection connection, PreparedStatement s, DomWedding object) throws SQLException {
        return MWedding.instance().create(connection, s, object);
    }

    @Override
    public DomWedding get(Object object) throws ObjectNotFound {
        return MWedding.instance().get(object);
    }

    @Override
    public DomWedding get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
        return MWedding.instance().get(connection, s, object, fields);
    }

    @Override
    public DomWedding modify(DomWedding object, boolean popException) throws SQLException {
        return MWedding.instance().modify(object, popException);
    }

    @Override
    public DomWedding modify(Connection connection, PreparedStatement s, DomWedding object) throws SQLException {
        return MWedding.instance().modify(connection, s, object);
    }

    /**
     * A missing object surfaces as ObjectNotFound from MWedding rather than as an SQLException.
     */
    @Override
    public int delete(Object objectID) throws ObjectNotFound {
        return MWedding.instance().delete(objectID);
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
        return MWedding.instance().delete(connection, s, object);
    }

    /**
     * Returns WeddingResult rows rather than DomWedding objects, as the IDao type parameters
     * require.
     */
    @Override
    public List<WeddingResult> search(WeddingExpression expression) throws SQLException {
        return MWedding.instance().search(expression);
    }

    @Override
    public List<WeddingResult> search(Connection connection, PreparedStatement s, WeddingExpression expression, String... fields) throws SQLException {
        return MWedding.instance().search(connection, s, expression, fields);
    }
}
