/*
 * Keeps group names in the database through stored functions. create, modify and delete bind their
 * values to a callable statement whose first parameter receives the function's integer return. The
 * two list methods hand a query and the id and name columns to find. The find override runs a
 * prepared query and turns each row into a DomGroupName. A single lazily created instance is
 * shared through instance().
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.search.GroupNameExpression;
import eelk.koguja.lib.search.GroupNameResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Gruppide nimede haldus andmebaasis.
 *
 */
public class MGroupName extends MBaseDao<DomGroupName, GroupNameExpression, GroupNameResult> {
    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static MGroupName theInstance;

    private DataSource dataSource;

    /**
     * Private, so instances come only from instance(). The three call strings are for create,
     * modify and delete, each with the return value as parameter 1; the last two slots are left
     * null.
     */
    private MGroupName() {
        super("{?=call create_group_name(?)}",
                "{?=call modify_group_name(?,?)}",
                "{?=call delete_group_name(?)}",
                null, null);

    }

    public static MGroupName instance() {
        if (theInstance == null)
            theInstance = new MGroupName();

        return theInstance;
    }

    @Override
    public void setDataSource(DataSource ds) {
        this.dataSource = ds;
    }

    /**
     * The congregation id fills the function's single placeholder, but find binds it only when it
     * is above zero.
     */
    public List<DomGroupName> getCongUsableGroupNames(int congregationId) throws SQLException  {
        List<DomGroupName> lst = null;
        String sql = "SELECT id, name FROM get_cong_usable_group_names(?)";
        lst = find(congregationId, sql, "id", "name");
        return lst;
    }

    /**
     * The view query has no placeholder, so 0 is passed; find skips binding for values that are
     * not above zero.
     */
    public List<DomGroupName> listGroupNames() throws SQLException  {
        List<DomGroupName> lst = null;
        String sql = "SELECT id, name FROM v_group_names";
        lst = find(0, sql, "id", "name");
        return lst;
    }

    @Override
    public DomGroupName get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
        //TODO: implement.
        return null;
    }


    /**
     * Reads rows until the cursor is exhausted, building one DomGroupName per row from the given
     * column names. An empty result set gives an empty list, not null.
     */
    public static List<DomGroupName> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException  {
        List<DomGroupName> result = new ArrayList<DomGroupName>();
        while (rs.next()) {
            result.add(new DomGroupName(rs, fields));
        }
        return result;
    }

    /**
     * Parameter 1 is the registered INTEGER return and parameter 2 the name, so
     * create_group_name(name) yields a value read back from slot 1. With no statement it returns
     * -1, and the object's id is not set here.
     */
    @Override
    public int create(Connection connection, PreparedStatement s, DomGroupName object) throws SQLException  {
        if (s != null) {
            int id = 0;
            int result = 0;
            CallableStatement cs = (CallableStatement) s;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.execute();
            result = cs.getInt(1);
            return result;
        }
        return -1;
    }

    /**
     * Binds the id at 2 as SQL INTEGER and the name at 3 after the return slot, then executes and
     * commits on the given connection. The return value is not read, and the same object comes
     * back, also when no statement is given.
     */
    @Override
    public DomGroupName modify(Connection connection, PreparedStatement s, DomGroupName object) throws SQLException  {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) s;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setObject(++id, object.getId(), java.sql.Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.execute();
            connection.commit();
        }
        return object;
    }

    /**
     * Only a positive Integer is bound to the first placeholder; anything else, including 0 or
     * null, runs the query with nothing bound. The requested fields become the column set for
     * every row, and null is returned when no statement is given.
     */
    @Override
    public List<DomGroupName> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
        if (ps != null) {
            List<DomGroupName> lst = null;
            int id = 0;
            if (object instanceof Integer) {
                if (((Integer) object).intValue() > 0)
                    ps.setObject(++id, object, java.sql.Types.INTEGER);
            }
            ResultSet rs = ps.executeQuery();
            lst = fromResultSet(rs, Util.createStringSet(fields));
            rs.close();
            return lst;
        }
        return null;
    }

    @Override
    public List<GroupNameResult> search(Connection connection, PreparedStatement s, GroupNameExpression object, String... fields) throws SQLException {
        //TODO: Add implemetation.
        return null;
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) s;
            // Takes the id from a DomGroupName or from an Integer. Any other type throws
            // ClassCastException, and a null object throws NullPointerException on unboxing.
            int objectID = (object instanceof DomGroupName)? ((DomGroupName) object).getId(): ((Integer)object).intValue();
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setObject(++id, objectID, java.sql.Types.INTEGER);
            cs.execute();
            connection.commit();
            // Returns the id that was sent, not the function's out value.
            return objectID;
        }
        return -1;
    }
}
