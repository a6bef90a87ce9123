/*
 * Reads and writes church groups and people's group memberships through stored procedures and
 * database views. The parent DAO is given stored-function call strings for create, modify and
 * delete. The instance overrides bind parameters onto the statement they receive: create, modify
 * and delete register an INTEGER out parameter at index 1 and bind inputs after it, and find binds
 * one INTEGER and turns the rows into DomGroup objects. The static membership methods open their
 * own connection through Session and filter views by person and, optionally, congregation. A
 * per-instance map holds the current congregation's groups; populateCashedCongs fills it and
 * getCashed reads it.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.search.GroupExpression;
import eelk.koguja.lib.search.GroupResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Grupi DAO
 *
 */

public class MGroup extends MBaseDao<DomGroup, GroupExpression, GroupResult> {
    /**
     * Shared instance, created on the first call to instance().
     */
    private static MGroup theInstance;
    /**
     * Groups keyed by id; stays null until populateCashedCongs runs, so getCashed needs that call
     * first.
     */
    private HashMap<Integer, DomGroup> cashedGroups;
    private DataSource dataSource;

    protected MGroup() {
        // Each call string starts with "?=", so parameter 1 is the function's return value and
        // real arguments start at index 2.
        super("{?=call create_group(?,?,?)}",
                "{?=call modify_group(?,?,?,?)}",
                "{?=call delete_group(?)}",
                null, null);
    }

    public static MGroup instance() {
        if (theInstance == null)
            theInstance = new MGroup();

        return theInstance;
    }

    @Override
    public void setDataSource(DataSource ds) {
        this.dataSource = ds;

    }

    public List<DomGroup> listGroups(int congregationId) throws SQLException {
        List<DomGroup> lst = null;
        String sql = "SELECT id, name, name_id, congregation_id FROM v_groups " +
                " WHERE congregation_id = ?";
        // Passes the single placeholder value plus the column names that DomGroup reads from each
        // row.
        lst = find(congregationId, sql, "id", "name", "name_id", "congregation_id");
        return lst;
    }

    /**
     * Määrab liikmelisuse info grupis.
     */
    public static void setMemberShip(List<DomGroupMember> mbs) throws SQLException  {
        // A null list returns without opening a connection; an empty list still opens one and
        // commits with no calls made.
        if (mbs == null)
            return;
        String sql = "{call set_person_group(?, ?, ?, ?)}";
        // Every member is written on one connection and committed once at the end, so a failure on
        // any row rolls back the rows already executed in this batch.
        try (Connection connection = Session.sconnection()) {
            if (connection != null) {

                try  (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {

                        for (DomGroupMember d : mbs) {
                            // The index restarts for each member so the same four placeholders are
                            // rebound: is-member flag, person, group, role; setObject with INTEGER
                            // sends a null role id as SQL NULL.
                            int id = 0;
                            cs.setBoolean(++id, d.isMember());
                            cs.setInt(++id, d.getPersonId());
                            cs.setInt(++id, d.getGroupId());
                            cs.setObject(++id, d.getRoleId(), java.sql.Types.INTEGER);
                            cs.execute();
                        }
                        connection.commit();
                    }
                } catch (SQLException e) {
                    connection.rollback();
                    e.printStackTrace();
                    throw e;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Tagastab liikmelisuse kirjed konkreetsele isikule grupis.
     * @param personId isiku kood.
     * @param congId kohaliku koguduse kood.
     */
    public static List<DomGroupMember> listMembership(int personId, Integer congId) throws SQLException  {
        List<DomGroupMember> lst = new ArrayList<>();
        // The same set builds the SELECT list and tells DomGroupMember which columns to read,
        // keeping the two in step.
        Set<String> cols =
                Util.createStringSet("group_id", "group_name", "person_id",
                        "is_member", "role_id");
        String sql = "SELECT " + Util.setToStr(cols) + " FROM v_person_active_groups " +
                " WHERE person_id = ?";
        // The congregation filter is added only for a non-null congId, and the bind index advances
        // to 2 only then, so placeholders and bindings match; with congId null only personId is
        // bound.
        if (congId != null)
            sql += " AND group_cong_id = ?";
        try   (Connection connection = Session.sconnection();
               PreparedStatement ps = Session.prepareStatement(connection, sql)) {
            // When no statement could be prepared, the empty list is returned.
            if (ps != null) {
                int id = 0;
                ps.setInt(++id, personId);
                if (congId != null)
                    ps.setInt(++id, congId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    lst.add(new DomGroupMember(rs, cols));
                }
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Tagastab liikmelisuse kirjed konkreetsele isikule grupis.
     * @param personId isiku kood.
     * @param congId kohaliku koguduse kood.
     */
    public static List<DomGroupMember> listGroupsRoles(int personId, Integer congId) throws SQLException  {
        List<DomGroupMember> lst = new ArrayList<>();
        // Same shape as listMembership, but it reads a different view and also selects role_name.
        Set<String> cols =
                Util.createStringSet("group_id", "group_name", "person_id",
                        "is_member", "role_id", "role_name");
        String sql = "SELECT " + Util.setToStr(cols) + " FROM v_active_groups_roles " +
                " WHERE person_id = ?";
        if (congId != null)
            sql += " AND group_cong_id = ?";
        try   (Connection connection = Session.sconnection();
               PreparedStatement ps = Session.prepareStatement(connection, sql)) {
            if (ps != null) {
                int id = 0;
                ps.setInt(++id, personId);
                if (congId != null)
                    ps.setInt(++id, congId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    lst.add(new DomGroupMember(rs, cols));
                }
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    @Override
    public DomGroup get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
        //TODO: implement.
        return null;
    }


    /**
     * Reads from the current cursor position to the end; closing the result set is left to the
     * caller.
     */
    public static List<DomGroup> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException  {
        List<DomGroup> result = new ArrayList<DomGroup>();
        while (rs.next()) {
            result.add(new DomGroup(rs, fields));
        }
        return result;
    }

    @Override
    public int create(Connection connection, PreparedStatement s, DomGroup object) throws SQLException  {
        if (s != null) {
            int result = 0;
            int id = 0;
            // The statement is expected to have been prepared from the create call string; inputs
            // go to indexes 2 to 4: name, name id, congregation id.
            CallableStatement cs = (CallableStatement) s;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.setObject(++id, object.getNameId(), java.sql.Types.INTEGER);
            cs.setObject(++id, object.getCongregationId(), java.sql.Types.INTEGER);
            cs.execute();
            // Reads the function's return value as the new group id; JDBC getInt yields 0 for SQL
            // NULL, and -1 below means no statement was supplied.
            result = cs.getInt(1);
            return result;
        }
        return -1;
    }

    @Override
    public DomGroup modify(Connection connection, PreparedStatement s, DomGroup object) throws SQLException  {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) s;
            // The id goes at index 2 ahead of the other fields, matching the four-argument modify
            // call; the returned value is not read, and the same object is returned.
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setObject(++id, object.getId(), java.sql.Types.INTEGER);
            cs.setString(++id, object.getName());
            cs.setObject(++id, object.getNameId(), java.sql.Types.INTEGER);
            cs.setObject(++id, object.getCongregationId(), java.sql.Types.INTEGER);
            cs.execute();
        }
        return object;
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException  {
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) s;
            // Accepts either a DomGroup or an Integer id; any other type fails the cast. For
            // example, passing 7 binds 7 and returns 7.
            int objectID = (object instanceof DomGroup)? ((DomGroup) object).getId(): ((Integer)object).intValue();
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setObject(++id, objectID, java.sql.Types.INTEGER);
            cs.execute();
            return objectID;
        }
        return -1;
    }

    @Override
    public List<DomGroup> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException  {
        if (ps != null) {
            int id = 0;
            List<DomGroup> lst = null;
            // Binds the one placeholder of the given query, such as the congregation id from
            // listGroups; a null value goes as SQL NULL.
            ps.setObject(++id, object, java.sql.Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            lst = fromResultSet(rs, Util.createStringSet(fields));
            rs.close();
            return lst;
        }
        return null;
    }

    @Override
    public List<GroupResult> search(Connection connection, PreparedStatement s, GroupExpression object, String... fields) throws SQLException  {
        //TODO: Add implemetation.
        return null;
    }

    public DomGroup getCashed(int objectId) {
        // Returns null for an id that is not in the cache.
        return  cashedGroups.get(objectId);
    }

    public void populateCashedCongs() throws SQLException  {
        // The map is created once and entries are replaced by id, so repeated calls add or refresh
        // the current congregation's groups but never drop groups that were cached earlier.
        if (cashedGroups == null) cashedGroups = new HashMap<Integer, DomGroup>();
        for (DomGroup group: listGroups(Session.current().getCongregation().getId())) {
            cashedGroups.put(group.getId(), group);
        }
    }
}
