/*
 * Stores and reads locations with stored functions and a view, scoping several operations to the
 * session's congregation. create, modify and delete fill callable statements whose parameter order
 * must match the call strings given to the base constructor. get and find bind a single INTEGER to
 * a query and turn the rows into DomLocation objects. create writes the new id back into the
 * object it was given. One lazily created instance is shared through instance().
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomLocation;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Asukoha andmebaasi operatsioonid.
 *
 */
public class MLocation extends MBaseDao<DomLocation, Expression, Result> {
    /**
     * Created on the first call to instance() and handed out by every later call.
     */
    private static MLocation theInstance;
    private DataSource dataSource;

    /**
     * Create and modify have a return value in slot 1 followed by three inputs. delete_location is
     * called without a return slot and takes two inputs. The select reads one view row by id, and
     * the last slot is null.
     */
    private MLocation() {
        super("{?=call create_location(?, ?, ?)}",
                "{?=call modify_location(?, ?, ?)}",
                "{call delete_location(?, ?)}",
                "SELECT * FROM v_locations WHERE id = ?", null);
    }

    @Override
    public void setDataSource(DataSource ds) {
        this.dataSource = ds;
    }

    /**
     * Binds the session congregation's id, so only that congregation's locations are listed, each
     * with its id and name.
     */
    public List<DomLocation> listCurrentCongLocations() throws SQLException  {
        List<DomLocation> lst = null;
        String sql = "SELECT id, name FROM v_locations WHERE congregation_id = ?";
        lst = find(Session.congregation().getId(), sql, "id", "name");
        return lst;
    }

    /**
     * One DomLocation per row using the given column names; an empty result set gives an empty
     * list.
     */
    public static List<DomLocation> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException  {
        List<DomLocation> result = new ArrayList<>();
        while (rs.next()) {
            result.add(new DomLocation(rs, fields));
        }
        return result;
    }

    public static MLocation instance() {
        if (theInstance == null)
            theInstance = new MLocation();

        return theInstance;
    }

    /**
     * Slot 2 takes the congregation of the current session, slot 3 the object's own congregation
     * id, then the name. The integer returned in slot 1 becomes both the object's id and the
     * return value; with no statement the result is -1.
     */
    @Override
    public int create(Connection connection, PreparedStatement s, DomLocation object) throws SQLException  {
        if (s != null) {
            int id = 0;
            int result = 0;
            CallableStatement cs = (CallableStatement) s;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setInt(++id, Session.current().getCongregation().getId());
            cs.setInt(++id, object.getCongregationId());
            cs.setString(++id, object.getName());
            cs.execute();
            result = cs.getInt(1);
            object.setId(result);
            return result;
        }
        return -1;
    }

    /**
     * The binding order here is id, name, then congregation id, unlike create. The slot-1 return
     * is not read, and the given object is returned as is, also when no statement is given.
     */
    @Override
    public DomLocation modify(Connection connection, PreparedStatement s, DomLocation object) throws SQLException  {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) s;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setInt(++id, object.getId());
            cs.setString(++id, object.getName());
            cs.setInt(++id, object.getCongregationId());
            cs.execute();
        }
        return object;
    }

    /**
     * Binds the key as INTEGER and builds a DomLocation from the first row only, without the
     * requested fields. Returns null when no row matches or no statement is given.
     */
    @Override
    public DomLocation get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException  {
        if (ps != null) {
            DomLocation result = null;
            int id = 0;
            ps.setObject(++id, object, java.sql.Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = new DomLocation(rs);
            }
            rs.close();
            return result;
        }
        return null;
    }

    /**
     * Always binds the object as the first INTEGER parameter, so any query sent here needs a
     * placeholder for it. Returns null when no statement is given.
     */
    @Override
    public List<DomLocation> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException  {
        List<DomLocation> lst = null;
        if (ps != null) {
            int id = 0;
            ps.setObject(++id, object, java.sql.Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            lst = fromResultSet(rs, Util.createStringSet(fields));
            rs.close();
        }
        return lst;
    }

    @Override
    public List<Result> search(Connection connection, PreparedStatement s, Expression object, String... fields) throws SQLException  {
        return null;
    }

    /**
     * delete_location has no return slot, so the id goes to parameter 1 and the session
     * congregation to parameter 2. requireNonNull throws NullPointerException when the session has
     * no congregation. The id comes from a DomLocation or an Integer and is returned, or -1 with
     * no statement.
     */
    @Override
    public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException  {
        if (cs != null) {
            int id = 0;
            int objectID = (object instanceof DomLocation)?((DomLocation) object).getId(): ((Integer)object).intValue();
            cs.setObject(++id, objectID, java.sql.Types.INTEGER);
            cs.setInt(++id, Objects.requireNonNull(Session.congregation()).getId());
            cs.execute();
            return objectID;
        }
        return -1;
    }
}
