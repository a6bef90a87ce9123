/*
 * Reads and writes person records for a congregation database through SQL views, table functions
 * and stored procedures. It is reached through one shared instance and a set of static helpers.
 * Statement texts for create, modify, delete, single get and search go to the MBaseDao superclass;
 * the overridden create, modify, delete, get, find, set and search methods then bind parameters
 * onto statements they are handed. The other methods open their own connection from Session, bind
 * parameters by position, and map rows into Dom* model objects through column-name sets. Writes
 * that span several rows diff the stored list against the wanted list before issuing calls. Those
 * are the address and attribute updates.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomPersonEventHistory;
import eelk.koguja.lib.model.DomPersonHistory;
import eelk.koguja.lib.model.DomPersonWithRelationType;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Data access object for persons, typed on DomPerson as the record, PersonExpression as the search
 * filter and PersonResult as the search row.
 */
public class MPerson extends MBaseDao<DomPerson, PersonExpression, PersonResult> {

    /**
     * Shared instance, created lazily by instance() and then reused for every later call.
     */
    private static MPerson theInstance;
    /**
     * Holds the data source passed to setDataSource; the methods shown get their connections from
     * Session.sconnection() instead.
     */
    private DataSource dataSource;

    protected MPerson() {
        // Parameter order in these texts is fixed: create and modify fill their placeholders
        // strictly in sequence, and the search text's 29 placeholders must match
        // setPersonSearchParameters one for one. The {0} in the search text is a slot for a column
        // list.
        super("{?=call create_person(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
                "{?=call modify_person(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
                "{call delete_person(?, ?)}", "SELECT * FROM v_my_persons WHERE id = ?",
                "SELECT distinct {0} FROM f_search_person_test(?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,?, ?, ?, ?," +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /**
     * The first call builds the instance and later calls return that same object.
     */
    public static MPerson instance() {
        if (theInstance == null) {
            theInstance = new MPerson();
        }
        return theInstance;
    }

    @Override
    public void setDataSource(DataSource ds) {
        dataSource = ds;
    }

    /**
     * With all false, the names are wrapped in % wildcards and the congregation-limited function
     * is used, which takes the current congregation as a sixth argument. With all true, the names
     * go through as given to the five-argument function. Example: firstName "Ann" becomes "%" +
     * Util.d("Ann") + "%" in the limited mode. Returns null if Session gives no statement.
     */
    public static List<DomPerson> listPublicPersons(String firstName, String lastName, Date date, String code,
                                                    boolean all) throws SQLException {
        List<DomPerson> lst = null;
        if (!all) {
            firstName = "%" + Util.d(firstName) + "%";
            lastName = "%" + Util.d(lastName) + "%";
        }
        String sql = "SELECT id, firstname, lastname, birthdate, deathdate, code, sex FROM " +
                (all ? "f_search_all_persons(?, ?, ?, ?, ?)" : "f_search_cong_access_persons(?, ?, ?, ?, ?, ?)");
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setString(++id, firstName);
                    ps.setString(++id, lastName);
                    ps.setDate(++id, date);
                    ps.setString(++id, code);
                    // The fifth function argument is always sent as SQL NULL of type INTEGER.
                    ps.setNull(++id, java.sql.Types.INTEGER);
                    if (!all) {
                        ps.setInt(++id, Session.congregation().getId());
                    }
                    ResultSet rs = ps.executeQuery();
                    // Only the seven selected columns are passed, so DomPerson fills just those
                    // fields.
                    lst = fromResultSet(rs, Util.createStringSet("id", "firstname", "lastname", "birthdate",
                            "deathdate", "code", "sex"));
                    rs.close();
                }
            }
        } catch (SQLException e) {
            // Each SQL failure is printed and then rethrown, so callers still see the exception.
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    public static List<DomPerson> listPublicPersons() throws SQLException {
        // Uses the unrestricted mode, so "%" reaches the function as is with no date and no
        // fourth-argument filter beyond "%".
        return listPublicPersons("%", "%", null, "%", true);
    }

    /**
     * Returns id and names of the persons linked to one address. address_id must not be null,
     * since setInt unboxes it to an int.
     */
    public static List<DomPerson> listPublicPersonsWithAddress(Integer address_id) throws SQLException {
        List<DomPerson> lst = null;
        String sql = "SELECT id, firstname, lastname FROM f_get_address_persons(?);";
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setInt(++id, address_id);
                    ResultSet rs = ps.executeQuery();
                    lst = fromResultSet(rs, Util.createStringSet("id", "firstname", "lastname"));
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Lists congregation access rows for one person where read_access equals the flag. With
     * authorized false, it therefore returns the congregations where the person has no read
     * access. It gives an empty list when nothing matches or no statement is available.
     */
    public static List<DomCongregationPerson> listCongregationPersons(int PersonId, boolean authorized)
            throws SQLException {
        List<DomCongregationPerson> lst = new ArrayList<DomCongregationPerson>();
        Set<String> cols = Util.createStringSet("congregation_id", "congregation_name", "person_id", "read_access",
                "write_access", "admin_access");
        // The select list is built from the same set later handed to DomCongregationPerson, so the
        // query and the mapping cannot drift apart.
        String sql = " SELECT " + Util.setToStr(cols) + " FROM v_cong_person_access " +
                " WHERE person_id = ? " +
                " AND read_access = ?";

        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setObject(++id, PersonId, Types.INTEGER);
                    ps.setBoolean(++id, authorized);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        lst.add(new DomCongregationPerson(rs, cols));
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Sends one set_cong_person call per entry on a single callable statement and commits once
     * after the loop. As a result, either all rows reach the commit or an exception leaves them
     * uncommitted.
     */
    public static void setCongPersonAccess(List<DomCongregationPerson> list) throws SQLException {
        String sql = "{?=call set_cong_person(?, ?, ?)}";
        Integer permission = null;
        try (Connection connection = Session.sconnection()) {
            if (connection != null) {
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {
                        for (DomCongregationPerson object : list) {
                            int id = 0;
                            cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
                            cs.setObject(++id, object.getPersonId(), Types.INTEGER);
                            // The level is reset for each entry. The checks then run from weakest
                            // to strongest, so the highest flag set wins: read gives 0, write
                            // gives 1, admin gives 2, and none gives NULL. Example: read and write
                            // both true gives 1.
                            permission = null;
                            if (object.isReadAccess()) {
                                permission = 0;
                            }
                            if (object.isWriteAccess()) {
                                permission = 1;
                            }
                            if (object.isAdminAccess()) {
                                permission = 2;
                            }
                            cs.setObject(++id, permission, Types.INTEGER);
                            cs.execute();
                        }
                        connection.commit();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns a short summary of every event tied to the person, taken from v_all_events; the list
     * is empty when none exist.
     */
    public static List<DomShortEvent> listEvents(int personId) throws SQLException, ObjectNotFound {
        List<DomShortEvent> lst = new ArrayList<DomShortEvent>();
        String sql =
                "SELECT id, state, type, event_date, event_date_fuzzy_end, congregation_name FROM v_all_events "
                        + "WHERE person_id = ?";
        ResultSet rs = null;
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setObject(++id, personId, Types.INTEGER);
                    rs = ps.executeQuery();
                    Set<String> cols = Util.createStringSet("id", "state", "type", "event_date",
                            "event_date_fuzzy_end", "congregation_name");
                    while (rs.next()) {
                        lst.add(new DomShortEvent(rs, cols));
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Returns the person's history entries (event type, time type, date and target name) from
     * v_all_person_history.
     */
    public static List<DomPersonEventHistory> listEventHistory(int personId) throws SQLException, ObjectNotFound {
        List<DomPersonEventHistory> lst = new ArrayList<DomPersonEventHistory>();
        String sql = " SELECT event_type, time_type, event_date, target_name " +
                " FROM v_all_person_history" +
                " WHERE person_id = ?";
        ResultSet rs = null;
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setObject(++id, personId, Types.INTEGER);
                    rs = ps.executeQuery();
                    Set<String> cols = Util.createStringSet("event_type", "time_type", "event_date", "target_name");
                    while (rs.next()) {
                        lst.add(new DomPersonEventHistory(rs, cols));
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Returns the stored revisions of one person's record. The column set includes the hyphenated
     * "e-mail" name, which must match the view's column exactly.
     */
    public static List<DomPersonHistory> getPersonHistory(int personId) throws SQLException {
        List<DomPersonHistory> result = new ArrayList<DomPersonHistory>();
        String sql = " SELECT * FROM v_my_persons_history WHERE person_id = ? ";
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setObject(++id, personId, Types.INTEGER);
                    ResultSet rs = ps.executeQuery();
                    Set<String> cols = Util.createStringSet("id", "person_id", "firstname", "lastname", "code", "sex",
                            "birthplace", "birthdate", "birthdate_fuzzy_end", "deathdate", "deathdate_fuzzy_end",
                            "membercard", "profession", "e-mail", "link", "phone", "nationality_id", "religion_id",
                            "comment", "modified_comment", "modified_on", "modified_by", "deleted");
                    // The column set is built once and reused for every row.
                    while (rs.next()) {
                        result.add(new DomPersonHistory(rs, cols));
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * Reads forward from the cursor's current position to its end and builds one DomPerson per
     * row, limited to the given fields. The caller still owns the ResultSet and must close it.
     */
    public static List<DomPerson> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
        List<DomPerson> result = new ArrayList<>();
        while (rs.next()) {
            result.add(new DomPerson(rs, fields));
        }
        return result;
    }

    /**
     * Loads the person's current address links through MPersonAddress, binding personId into the
     * view query.
     */
    public static List<DomPersonAddress> getPersonAddresses(int personId) throws SQLException {
        String sql = "SELECT * FROM v_persons_address WHERE person_id = ?";
        return MPersonAddress.instance().find(personId, sql);
    }

    /**
     * Brings the stored address links in line with the given list, matching entries by
     * getAddress().equals. A match whose validity period differs is modified, an unmatched new
     * entry is created, and a stored entry missing from the list is deleted. Example: stored {A,
     * B} and given {B with new dates, C} modifies B, creates C and deletes A. With a null
     * connection, MPersonAddress manages its own connection; otherwise the given connection and
     * commit flag are passed through.
     */
    public int setPersonAddresses(Connection connection, int personId, List<DomPersonAddress> addresses, boolean commit)
            throws SQLException {
        // The stored list is read once before any change, so both passes compare against the state
        // at entry.
        List<DomPersonAddress> lst = getPersonAddresses(personId);
        int ret = 0;

        for (DomPersonAddress current : addresses) {
            boolean isNew = true;
            for (DomPersonAddress prev : lst) {
                if (current.getAddress().equals(prev.getAddress())) {
                    isNew = false;
                    if (current.hasEqualValidityPeriod(prev) == false) {
                        // update address
                        if (connection == null) {
                            MPersonAddress.instance().modify(current, true);
                        } else {
                            MPersonAddress.instance().modify(connection, current, commit, true);
                        }
                    }
                    // ret holds the result of the latest create or delete; a value of -1 ends the
                    // method with -1.
                    if (ret == -1) {
                        return ret;
                    }
                    break;
                }
            }
            if (isNew) {
                // add new address
                current.setPersonId(personId);
                if (connection == null) {
                    ret = MPersonAddress.instance().create(current, true);
                } else {
                    ret = MPersonAddress.instance().create(connection, current, commit, true);
                }
            }
        }
        // Second pass: any stored link whose address is absent from the given list is removed.
        for (DomPersonAddress prev : lst) {
            boolean removed = true;
            for (DomPersonAddress current : addresses) {
                if (prev.getAddress().equals(current.getAddress())) {
                    removed = false;
                    break;
                }
            }
            if (removed) {
                try {
                    if (connection == null) {
                        ret = MPersonAddress.instance().delete(prev.getId());
                    } else {
                        ret = MPersonAddress.instance().delete(connection, prev.getId(), commit);
                    }
                } catch (ObjectNotFound e) {
                    e.printStackTrace();
                }
                if (ret == -1) {
                    return ret;
                }
            }
        }

        // Reaching the end always reports 0, whatever ret last held.
        return 0;
    }

    public int setPersonAddresses(int personId, List<DomPersonAddress> addresses) throws SQLException {
        // Runs the sync with no shared connection and with commit on, so each MPersonAddress call
        // stands on its own.
        return setPersonAddresses(null, personId, addresses, true);
    }

    /**
     * Loads the person's attributes through MAttribute, binding personId into the view query.
     */
    public static List<DomAttribute> getAttributes(int personId) throws SQLException {
        String sql = "SELECT * FROM v_person_attributes WHERE person_id = ?";

        return MAttribute.instance().find(personId, sql);

    }

    /**
     * Builds an age or age range from possibly fuzzy dates. The youngest age pairs the latest
     * possible birth with the earliest death, and the oldest pairs the earliest birth with the
     * latest death. A missing fuzzy end falls back to the exact date, so exact dates give a single
     * number. Example: if Util.age gives 49 and 50 for the two pairs, the result is "49-50"; if
     * both give 49, it is "49".
     */
    public static String getAge(DomPerson person) {
        Date birth = person.getBirthDate();
        Date birthFuzzyEnd =  (person.getBirthDateFuzzyEnd() != null) ? person.getBirthDateFuzzyEnd() : birth;
        Date death = person.getDeathDate();
        Date deathFuzzyEnd = (person.getDeathDateFuzzyEnd() != null) ? person.getDeathDateFuzzyEnd() : death;

        int youngest = Util.age(birthFuzzyEnd, death);
        int oldest = Util.age(birth, deathFuzzyEnd);
        if (youngest == oldest) {
            return youngest + "";
        } else {
            return youngest + "-" + oldest;
        }
    }


    /**
     * Adds attributes in the given list but not stored, then removes stored ones not in the given
     * list. Membership is tested with List.contains, that is, DomAttribute equality. With a null
     * connection, nothing happens and the result is 0. Each phase commits on its own when commit
     * is true. Any SQL failure rolls back the connection and returns -1 instead of throwing.
     */
    public int setAttributes(Connection connection, int personId, List<DomAttribute> attributes, boolean commit)
            throws SQLException {
        if (connection != null) {
            // The stored attributes are read before either phase, so removals compare against the
            // state at entry, not against rows added just now.
            List<DomAttribute> old = getAttributes(personId);

            // add new ones
            String sql = "{call add_person_attribute(?, ?, ?)}";
            if (attributes != null && attributes.size() > 0) {
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {
                        int id = 0;
                        // Parameters 1 (person) and 3 (current congregation) are fixed for the
                        // whole loop. Only parameter 2, the attribute id, is rebound before each
                        // execute.
                        cs.setInt(++id, personId);
                        cs.setInt(3, Session.congregation().getId());
                        for (DomAttribute attr : attributes) {
                            if (!old.contains(attr)) {
                                cs.setInt(2, attr.getId());
                                cs.execute();
                            }
                        }
                        if (commit) {
                            connection.commit();
                        }
                    }
                } catch (SQLException e) {
                    connection.rollback();
                    e.printStackTrace();
                    return -1;
                }
            }
            // delete all, which are in old but not in attributes
            if (old != null && old.size() > 0) {
                sql = "{call remove_person_attribute(?, ?, ?)}";
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {
                        int id = 0;
                        cs.setInt(++id, personId);
                        cs.setInt(3, Session.congregation().getId());
                        // Same slot layout as the add phase: person and congregation are set once,
                        // and the attribute id changes per call.
                        for (DomAttribute attr : old) {
                            if (!attributes.contains(attr)) {
                                cs.setInt(2, attr.getId());
                                cs.execute();
                            }
                        }
                        if (commit) {
                            connection.commit();
                        }
                    }
                } catch (SQLException e) {
                    connection.rollback();
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Opens its own connection and commits. Unlike the four-argument form, a failure here,
     * including one on opening or closing the connection, is printed and turned into -1.
     */
    public int setAttributes(int personId, List<DomAttribute> attributes) throws SQLException {
        try (Connection connection = Session.sconnection()) {
            return setAttributes(connection, personId, attributes, true);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Reports whether the stored copy was changed after the given one by a different user. Both
     * conditions are needed: a later change by the same user counts as not dirty. Example: a copy
     * stamped 10:00 by user X against a stored copy stamped 10:05 by user Y gives true; 10:05 by X
     * gives false. A null person or a record that cannot be found gives false.
     */
    public static boolean isDirty(DomPerson person) throws SQLException {
        if (person == null) {
            return false;
        }
        DomPerson p = null;

        try {
            p = instance().get(person.getId());
        } catch (ObjectNotFound e) {
            return false;
        }
        return person.getModified_on().before(p.getModified_on())
                && !person.getModified_by().equals(p.getModified_by());
    }

    /**
     * Binds the create_person call. Slot 1 is the returned id, slot 2 the current congregation,
     * and the person's fields follow in the fixed order of the statement text. Nullable integer
     * fields are sent as SQL NULL when absent. Returns -1 when no statement is given.
     */
    @Override
    public int create(Connection connection, PreparedStatement ps, DomPerson object) throws SQLException {
        int result = 0;
        if (ps != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) ps;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            // A negative congregation id is sent as NULL rather than as the number.
            if (Session.current().getCongregation().getId() >= 0) {
                cs.setInt(++id, Session.current().getCongregation().getId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getFirstName());
            cs.setString(++id, object.getLastName());
            cs.setString(++id, object.getMaidenName());
            cs.setString(++id, object.getCode());

            if (object.getSex() != null) {
                cs.setInt(++id, object.getSex());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getBirthPlace());
            cs.setDate(++id, object.getBirthDate());
            cs.setDate(++id, object.getBirthDateFuzzyEnd());
            cs.setDate(++id, object.getDeathDate());
            cs.setDate(++id, object.getDeathDateFuzzyEnd());
            cs.setString(++id, object.getMembercard());
            if (object.getMaritalStatus() != null) {
                cs.setInt(++id, object.getMaritalStatus());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getProfession());
            cs.setString(++id, object.getEmail());
            cs.setString(++id, object.getLink());
            cs.setString(++id, object.getPhone());
            if (object.getNationalityId() != null) {
                cs.setInt(++id, object.getNationalityId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            if (object.getReligionId() != null) {
                cs.setInt(++id, object.getReligionId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getComment());
            cs.setString(++id, object.getBook());
            cs.setString(++id, object.getPage());

            cs.setString(++id, object.getModifiedComment());
            cs.execute();
            // getInt yields 0 when the function returns NULL. The id is copied onto the object
            // only when the out value is non-null, so a 0 result leaves the object's id unchanged.
            result = cs.getInt(1);
            if (cs.getObject(1) != null) {
                object.setId(result);
            }
            return result;
        }
        return -1;
    }

    /**
     * Binds the modify_person call in the same field order as create, but with the person id in
     * slot 2. The congregation id is always sent here, with no negative check. The out value is
     * registered but not read, and the passed object is returned as is.
     */
    @Override
    public DomPerson modify(Connection connection, PreparedStatement ps, DomPerson object) throws SQLException {
        if (ps != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement) ps;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setInt(++id, object.getId());
            cs.setInt(++id, Session.current().getCongregation().getId());
            cs.setString(++id, object.getFirstName());
            cs.setString(++id, object.getLastName());
            cs.setString(++id, object.getMaidenName());
            cs.setString(++id, object.getCode());
            if (object.getSex() != null) {
                cs.setInt(++id, object.getSex());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }

            cs.setString(++id, object.getBirthPlace());
            cs.setDate(++id, object.getBirthDate());
            cs.setDate(++id, object.getBirthDateFuzzyEnd());
            cs.setDate(++id, object.getDeathDate());
            cs.setDate(++id, object.getDeathDateFuzzyEnd());
            cs.setString(++id, object.getMembercard());
            if (object.getMaritalStatus() != null) {
                cs.setInt(++id, object.getMaritalStatus());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getProfession());
            cs.setString(++id, object.getEmail());
            cs.setString(++id, object.getLink());
            cs.setString(++id, object.getPhone());
            if (object.getNationalityId() != null) {
                cs.setInt(++id, object.getNationalityId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            if (object.getReligionId() != null) {
                cs.setInt(++id, object.getReligionId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getComment());
            cs.setString(++id, object.getBook());
            cs.setString(++id, object.getPage());

            // The person's active address is looked up on a separate connection. Its id goes into
            // the slot before the modified comment, and NULL is sent when there is no address or
            // its id is 0.
            DomAddress mostRecentAddress = MPerson.instance().getPersonsActiveAddress(object.getId());
            if (mostRecentAddress != null && mostRecentAddress.getId() != 0) {
                cs.setInt(++id, mostRecentAddress.getId());
            } else {
                cs.setNull(++id, java.sql.Types.INTEGER);
            }
            cs.setString(++id, object.getModifiedComment());
            cs.execute();
        }
        return object;
    }

    @Override
    public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
        if (cs != null) {
            int id = 0;
            int objectID = (object instanceof DomPerson) ? ((DomPerson) object).getId() : (Integer) object;
            cs.setObject(++id, objectID, Types.INTEGER);
            // requireNonNull throws if there is no current congregation, before the call runs.
            cs.setInt(++id, Objects.requireNonNull(Session.congregation()).getId());
            cs.execute();
            return objectID;
        }
        return -1;
    }

    /**
     * Finds the person linked to a user account by user id, through the base get with a join
     * query.
     */
    public DomPerson getUserRelatedPerson(int relatedUserId) throws SQLException, ObjectNotFound {
        String sql = " SELECT p.* " +
                " FROM v_my_persons p JOIN v_my_users u ON (p.id = u.person_id)" +
                "  WHERE u.id = ?";
        return get(relatedUserId, sql);
    }

    /**
     * Runs its own query because the key here is a string, while the get override binds its key as
     * INTEGER. Only the first matching row is used, and no match throws ObjectNotFound(0).
     */
    public DomPerson getUserRelatedPerson(String userName) throws SQLException, ObjectNotFound {
        String sql = " SELECT p.* " +
                " FROM v_my_persons p JOIN v_my_users u ON (p.id = u.person_id)" +
                "  WHERE u.username = ?";
        DomPerson result = null;
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setString(++id, userName);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        result = new DomPerson(rs);
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        if (result == null) {
            throw new ObjectNotFound(0);
        }
        return result;
    }

    /**
     * Reads a person through f_get_person, filling only the seven listed fields. The parent,
     * spouse lookups below rely on it.
     */
    public DomPerson getFromAll(int personId) throws SQLException, ObjectNotFound {
        return get(personId, "SELECT * FROM f_get_person(?)", "id", "firstname", "lastname", "birthdate", "code", "sex", "marital_status");
    }


    /**
     * Binds the key as INTEGER and maps only the first row. With no field names, it uses the full
     * DomPerson constructor; otherwise it fills just the named columns. Returns null when there is
     * no row or no statement.
     */
    @Override
    public DomPerson get(Connection connection, PreparedStatement ps, Object object, String... fields)
            throws SQLException {
        DomPerson result = null;
        if (ps != null) {
            int id = 0;
            ps.setObject(++id, object, Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            if (rs != null) {
                if (rs.next()) {
                    result = (fields.length == 0) ? new DomPerson(rs) : new DomPerson(rs, Util.createStringSet(fields));
                }
                rs.close();
            }
        }
        return result;
    }

    /**
     * Reads from v_persons rather than v_my_persons, which the constructor's own get statement
     * uses.
     */
    public DomPerson getProfile(Object id) throws ObjectNotFound {
        return get(id, "SELECT * FROM v_persons WHERE id = ?");
    }

    /**
     * Binds the key as INTEGER and maps all rows through fromResultSet, limited to the given field
     * names. Returns null when no statement is given.
     */
    @Override
    public List<DomPerson> find(Connection connection, PreparedStatement ps, Object object, String... fields)
            throws SQLException {
        List<DomPerson> result = null;
        if (ps != null) {
            int id = 0;
            ps.setObject(++id, object, Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            result = fromResultSet(rs, Util.createStringSet(fields));
        }
        return result;
    }

    /**
     * Calls check_person with the id and false as its second argument. It returns the function's
     * boolean, which is false if the result is SQL NULL.
     */
    public boolean exists(int objectId) throws SQLException {
        boolean result = false;
        String sql = "{?=call check_person(?, ?)}";
        try (Connection connection = Session.sconnection()) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    cs.registerOutParameter(++id, java.sql.Types.BOOLEAN);
                    cs.setInt(++id, objectId);
                    cs.setBoolean(++id, false);
                    cs.execute();
                    result = cs.getBoolean(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * The same nine column names build the select list and tell MAddress which fields to fill, so
     * both lists must change together. A person without an active address gives null, because
     * ObjectNotFound is caught here.
     */
    public DomAddress getPersonsActiveAddress(int personId) throws SQLException {
        Set<String> cols = Util.createStringSet(
                "id",
                "county",
                "country",
                "city",
                "street",
                "house",
                "postcode",
                "phone",
                "comment"
        );
        String sql = " SELECT " + Util.setToStr(cols) + " FROM get_person_address(?)";
        try {
            return MAddress.instance().get(personId, sql,
                    "id",
                    "county",
                    "country",
                    "city",
                    "street",
                    "house",
                    "postcode",
                    "phone",
                    "comment"
            );
        } catch (ObjectNotFound e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored citizenship id, or null when the database function returns NULL.
     */
    public Integer getCitizenshipId(int person_id) throws ObjectNotFound, SQLException {
        return getPersonMembership("{?=call get_person_citizenship(?)}" , person_id);
    }

    /**
     * Sets or clears citizenship, with a null id sent as SQL NULL, and commits. It returns the
     * function's result, or null for SQL NULL. It stays 0 when no connection or statement is
     * available. A failure rolls back and rethrows, and the outer catch prints it a second time.
     */
    public Integer  setCitizenship(int person_id, Integer citizenship_id) throws SQLException {
        Integer result = 0;
        String sql = "{?=call set_person_citizenship(?, ?)}";
        try (Connection connection = Session.sconnection()) {
            if (connection != null) {
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {
                        int id = 0;
                        cs.registerOutParameter(++id, java.sql.Types.INTEGER);
                        cs.setInt(++id, person_id);
                        if (citizenship_id != null) {
                            cs.setInt(++id, citizenship_id);
                        } else {
                            cs.setNull(++id, java.sql.Types.INTEGER);
                        }
                        cs.execute();
                        result = (cs.getObject(1) == null) ? null : cs.getInt(1);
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
        return result;
    }

    /**
     * Returns the person's congregation id, or null when the database function returns NULL.
     */
    public Integer getCongregation(int person_id) throws SQLException {
        return getPersonMembership("{?=call get_person_cong(?)}" , person_id);
    }

    /**
     * Expects an Object[] holding person id, target id and date in that order. The second and
     * third entries are sent as typed NULLs when absent. Returns 0 when the function yields NULL,
     * or -1 when no statement is given.
     */
    @Override
    public int set(Connection connection, PreparedStatement ps, Object object) throws SQLException {
        if (ps != null) {
            CallableStatement cs = (CallableStatement) ps;
            int id = 0;
            Object [] values = (Object []) object;
            cs.registerOutParameter(++id, java.sql.Types.INTEGER);
            cs.setObject(++id, values[0], java.sql.Types.INTEGER);
            if (values[1] == null) {
                cs.setNull(++id, java.sql.Types.INTEGER);
            } else {
                cs.setObject(++id, values[1], java.sql.Types.INTEGER);
            }
            if (values[2] == null) {
                cs.setNull(++id, java.sql.Types.DATE);
            } else {
                cs.setObject(++id, values[2], java.sql.Types.DATE);
            }
            cs.execute();
            return (cs.getObject(1) == null) ? 0 : cs.getInt(1);
        }
        return -1;
    }

    /**
     * Variant that joins the caller's connection and leaves committing to the commit flag; the
     * array layout matches the set override.
     */
    public Integer setCongregation (Connection connection, int person_id, Integer cong_id, Date date, boolean commit) throws SQLException {
        String sql = "{?=call set_person_cong_w_date(?, ?, ?)}";
        Object [] obj = new Object [] {person_id, cong_id, date};
        return set(connection, sql, obj,commit);
    }
    /**
     * Variant without a connection, so the base set manages the connection itself.
     */
    public Integer setCongregation(int person_id, Integer cong_id, Date date) throws SQLException {
        String sql = "{?=call set_person_cong_w_date(?, ?, ?)}";
        Object [] obj = new Object [] {person_id, cong_id, date};
        return set(sql, obj);
    }

    /**
     * Runs person_cong_change_person with the old and new person ids, then commits. A failure
     * rolls back and rethrows.
     */
    public void alterPersonCongregations(int oldPersonId, int newPersonId) throws SQLException {
        String sql = "{call person_cong_change_person(?, ?)}";
        try (Connection connection = Session.sconnection()) {
            if (connection != null) {
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    if (cs != null) {
                        int id = 0;
                        cs.setInt(++id, oldPersonId);
                        cs.setInt(++id, newPersonId);
                        cs.execute();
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
     * Sends the person id and marital status, which may be null, through the base set.
     */
    public Integer setMaritalStatus (int person_id, Integer marital_status) throws SQLException {
        Integer result = 0;
        String sql = "{?=call set_person_marital_status(?, ?)}";
        Integer [] obj = new Integer [] {person_id, marital_status};
        return set(sql, obj);
    }

    /**
     * Runs prepare_person_search on the same connection with the identical parameters before the
     * main query. The two calls must therefore keep the same parameter order, and the main query
     * must use that connection.
     */
    @Override
    public List<PersonResult> search(Connection connection, PreparedStatement ps, PersonExpression e, String... fields)
            throws SQLException {
        List<PersonResult> list = null;
        if (ps != null) {
            preparePersonSearch(connection, e);
            setPersonSearchParameters(ps, e);
            ResultSet rs = ps.executeQuery();
            list = PersonResult.fromResultSet(rs);
        }
        return list;
    }

    /**
     * level is passed straight to f_search_person_relatives as its second argument. Rows are
     * deduplicated with DISTINCT over PersonResult's field list.
     */
    public List<PersonResult> findRelatives(int person_id, int level) throws SQLException {
        List<PersonResult> list = null;
        String sql = " SELECT DISTINCT " + PersonResult.fieldList() + " FROM f_search_person_relatives(?, ?)";

        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setObject(++id, person_id, Types.INTEGER);
                    ps.setObject(++id, level, Types.INTEGER);
                    ResultSet rs = ps.executeQuery();
                    list = PersonResult.fromResultSet(rs);
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    /**
     * Shared helper for single-integer lookups of the form {?=call f(person)}. It returns null
     * when the function yields NULL and 0 when no statement is available.
     */
    private Integer getPersonMembership(String sql, int person_id) throws SQLException {
        Integer result = 0;
        try (Connection connection = Session.sconnection()) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    cs.registerOutParameter(++id, java.sql.Types.INTEGER);
                    cs.setInt(++id, person_id);
                    cs.execute();
                    result = (cs.getObject(1) == null) ? null : cs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * Looks up the father's id, then loads him through getFromAll. Returns null when the database
     * has no father id.
     */
    public DomPerson getFather(int personId) throws SQLException, ObjectNotFound {
        Integer result = 0;
        String sql = "{?=call get_father_id(?)}";
        try (Connection connection = Session.sconnection()) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    cs.registerOutParameter(++id, java.sql.Types.INTEGER);
                    cs.setInt(++id, personId);
                    cs.execute();
                    result = (cs.getObject(1) == null) ? null : cs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        if (result == null) return null;

        return MPerson.instance().getFromAll(result);
    }
    /**
     * Same two-step lookup as getFather, using get_mother_id.
     */
    public DomPerson getMother(int personId) throws SQLException, ObjectNotFound {
        Integer result = 0;
        String sql = "{?=call get_mother_id(?)}";
        try (Connection connection = Session.sconnection()) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    cs.registerOutParameter(++id, java.sql.Types.INTEGER);
                    cs.setInt(++id, personId);
                    cs.execute();
                    result = (cs.getObject(1) == null) ? null : cs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        if (result == null) return null;

        return MPerson.instance().getFromAll(result);
    }

    /**
     * Same two-step lookup as getFather, using get_partner_id.
     */
    public DomPerson getSpouse(int personId) throws SQLException, ObjectNotFound {
        Integer result = 0;
        String sql = "{?=call get_partner_id(?)}";
        try (Connection connection = Session.sconnection()) {
            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                if (cs != null) {
                    int id = 0;
                    cs.registerOutParameter(++id, java.sql.Types.INTEGER);
                    cs.setInt(++id, personId);
                    cs.execute();
                    result = (cs.getObject(1) == null) ? null : cs.getInt(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        if (result == null) return null;

        return MPerson.instance().getFromAll(result);
    }

    /**
     * Children are loaded with id, names and birth date only.
     */
    public List<DomPerson> getChildren(int personId) throws SQLException, ObjectNotFound {
        String sql = "SELECT * FROM get_children_persons(?)";
        return  MPerson.instance().find(personId, sql, "id", "firstname", "lastname", "birthdate");
    }

    /**
     * Each row of v_other_relatives for the main person becomes a DomPersonWithRelationType.
     */
    public List<DomPersonWithRelationType> getOtherRelatives(int personId) throws SQLException {
        List<DomPersonWithRelationType> result = new ArrayList<>();
        String sql = "SELECT * FROM v_other_relatives WHERE main_person_id = ?";
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setInt(++id, personId);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        result.add(new DomPersonWithRelationType(rs));
                    }
                    rs.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * Returns the first column of each row from find_duplicate_persons_congregations for the given
     * name and birth date.
     */
    public List<String> getDuplicatePersonsCongregations(String firstName, String lastName, Date birthDate,
                                                         int personId) throws SQLException {
        List<String> lst = new ArrayList<String>();
        String sql = "select * FROM find_duplicate_persons_congregations(?, ?, ?, ?)";
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setString(++id, firstName);
                    ps.setString(++id, lastName);
                    ps.setDate(++id, birthDate);
                    // -1 marks a person that is not stored yet
                    if (personId != -1) {
                        ps.setInt(++id, personId);
                    } else {
                        ps.setNull(++id, Types.INTEGER);
                    }
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        lst.add(rs.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return lst;
    }

    /**
     * Returns the boolean in the first column of the first row that check_not_person_code yields
     * for the code, called with null and false as its other arguments.
     */
    public boolean personCodeExists(String code) throws SQLException {
        boolean result = false;
        String sql = "select * from check_not_person_code(?, null, false)";
        try (Connection connection = Session.sconnection()) {
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                if (ps != null) {
                    int id = 0;
                    ps.setString(++id, code);
                    ResultSet rs = ps.executeQuery();
                    rs.next();
                    result = rs.getBoolean(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * Binds all 29 search parameters in the order both search statements expect. Adding or moving
     * a filter means changing this method, the search text in the constructor and
     * prepare_person_search together.
     */
    private void setPersonSearchParameters(PreparedStatement ps, PersonExpression e) throws SQLException {

        int id = 0;
        ps.setString(++id, Util.metaToDb(e.lastName.getValue()));
        ps.setString(++id, Util.metaToDb(e.firstName.getValue()));
        ps.setString(++id, e.code.getValue());
        ps.setObject(++id, e.congregation.getValue(), Types.INTEGER);
        // An unchecked membership flag is sent as NULL, not false. Example: fullMemberLastYear
        // false sends NULL, and true sends TRUE.
        if (!e.fullMemberLastYear.getValue()) {
            ps.setObject(++id, null, Types.BOOLEAN);
        } else {
            ps.setObject(++id, e.fullMemberLastYear.getValue(), Types.BOOLEAN);
        }
        if (!e.fullMemberThisYear.getValue()) {
            ps.setObject(++id, null, Types.BOOLEAN);
        } else {
            ps.setObject(++id, e.fullMemberThisYear.getValue(), Types.BOOLEAN);
        }
        ps.setObject(++id, e.ageFrom.getValue(), Types.INTEGER);
        ps.setObject(++id, e.ageTo.getValue(), Types.INTEGER);
        ps.setObject(++id, e.dayOfBirthFrom.getValue(), Types.INTEGER);
        ps.setObject(++id, e.monthOfBirthFrom.getValue(), Types.INTEGER);

        ps.setObject(++id, e.dayOfBirthTo.getValue(), Types.INTEGER);
        ps.setObject(++id, e.monthOfBirthTo.getValue(), Types.INTEGER);
        ps.setString(++id, e.city.getValue());
        ps.setString(++id, e.postcode.getValue());
        ps.setString(++id, e.comment.getValue());
        ps.setObject(++id, e.sex.getValue(), Types.INTEGER);
        ps.setString(++id, e.positiveAttributes.getValue());
        ps.setString(++id, e.negativeAttributes.getValue());
        ps.setObject(++id, e.group.getValue(), Types.INTEGER);

        // Donation amounts are sent as REAL. The donation type is bound without an explicit SQL
        // type.
        ps.setObject(++id, e.donationFrom.getValue(), Types.REAL);
        ps.setObject(++id, e.donationTo.getValue(), Types.REAL);
        ps.setDate(++id, e.donationDateFrom.getValue());
        ps.setDate(++id, e.donationDateTo.getValue());
        ps.setObject(++id, e.donationType.getValue());

        ps.setDate(++id, e.deathDateFrom.getValue());
        ps.setDate(++id, e.deathDateTo.getValue());

        ps.setObject(++id, e.eventType.getValue(), Types.INTEGER);
        ps.setDate(++id, e.eventDateFrom.getValue());
        ps.setDate(++id, e.eventDateTo.getValue());
    }

    /**
     * Runs prepare_person_search with the same 29 parameters on the caller's connection. search()
     * depends on this running before its own query. Failures are printed and rethrown.
     */
    private void preparePersonSearch(Connection connection, PersonExpression e) throws SQLException {
        String sql = "SELECT prepare_person_search(?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,?, ?, ?, ?, " +
                "       ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
            if (ps != null) {
                setPersonSearchParameters(ps, e);
                ps.execute();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }



}
