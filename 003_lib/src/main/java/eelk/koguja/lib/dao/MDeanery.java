/*
 * Provides data access for deaneries through one lazily created instance built on MBaseDao. The
 * constructor gives the base class call texts for the create_deanery, modify_deanery and
 * delete_deanery database functions. The create, modify and delete overrides fill parameters on a
 * statement they are handed, casting it to CallableStatement with the function result registered
 * as parameter 1. Listing runs a plain query over v_deaneries through the inherited find overload,
 * and fromResultSet turns the rows into DomDeanery objects. Search and single-record lookup return
 * null here.
 */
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

public class MDeanery
extends MBaseDao<DomDeanery, DeaneryExpression, DeaneryResult> {
    private static MDeanery theInstance = null;

    private javax.sql.DataSource dataSource;

    private MDeanery() {
        // The two trailing base arguments are null, which matches get and search below, both of
        // which return null.
        super(
                "{?=call create_deanery(?)}",
                "{?=call modify_deanery(?,?)}", "{?=call delete_deanery(?)}", null, null);
    }

    /**
     * The object is created on the first call and the same one is returned on every later call.
     */
    public static MDeanery instance() {
        if (theInstance == null) {
            theInstance = new MDeanery();
        }
        return theInstance;
    }

    @Override
    public void setDataSource(final javax.sql.DataSource ds) {
        this.dataSource = ds;
    }

    public List<DomDeanery> listDeaneries()
    throws SQLException {
        // The leading 0 goes in as the lookup value, but this class's find binds nothing, since
        // the query has no placeholder.
        return find(
                0, "SELECT id, name FROM v_deaneries", "id", "name");
    }
    
    /**
     * 
     * @param rs
     * @param fields
     * @return list of deaneries
     * @throws SQLException
     */
    public List<DomDeanery> fromResultSet(
            final ResultSet rs, final Set<String> fields
            )
    throws SQLException {
        // Each row becomes one DomDeanery read with the columns named in fields, so an empty
        // result set gives an empty list rather than null.
        List<DomDeanery> result = new ArrayList<DomDeanery>();
        while (rs.next()) {
            result.add(new DomDeanery(rs, fields));
        }
        return result;
    }

    @Override
    public int create(
            final Connection connection, final PreparedStatement s, final DomDeanery object)
    throws SQLException {

        int result = 0;
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement)s;
            // Parameter 1 receives the new id returned by create_deanery, so the name goes to
            // position 2 and its value is the method's result.
            cs.registerOutParameter(++id, Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.execute();
            result = cs.getInt(1);
            return result;
        }
        // -1 signals that no statement was available.
        return -1;
    }

    
    @Override
    public DomDeanery modify(
            final Connection connection, final PreparedStatement s, final DomDeanery object)
    throws SQLException {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement)s;
            cs.registerOutParameter(++id, Types.INTEGER);
            cs.setObject(++id, object.getId(), Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.execute();
        }
        return object;

    }

    @Override
    public int delete(
            final Connection connection, final PreparedStatement s, final Object object) 
    throws SQLException {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement)s;
            // Accepts either a DomDeanery or a bare Integer id, and any other type fails the cast.
            int objectID = object instanceof DomDeanery ? ((DomDeanery)object).getId() : (Integer)object;
            cs.registerOutParameter(++id, Types.INTEGER);
            cs.setObject(++id, objectID, Types.INTEGER);
            cs.execute();
            // Commits on the given connection right after the call, so the delete becomes
            // permanent here rather than in the caller.
            connection.commit();
            return objectID;
        }
        return -1;
    }

    @Override
    public List<DomDeanery> find(
            final Connection connection, final PreparedStatement ps, final Object object, String... fields)
    throws SQLException {
        List<DomDeanery> result = null;
        if (ps != null) {
            try (ResultSet rs = ps.executeQuery()) {
                result = fromResultSet(rs, Util.createStringSet(fields));
            } catch (java.sql.SQLException e) {
                // A query failure is printed, and result then stays null instead of the exception
                // being thrown.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public List<DeaneryResult> search(
            final Connection connection, final PreparedStatement s, final DeaneryExpression e, String... fields)
    throws SQLException {
        return null;
    }

    @Override
    public DomDeanery get(
            final Connection connection, final PreparedStatement s, final Object object, final String... fields)
    throws SQLException {
        return null;
    }
    
}
