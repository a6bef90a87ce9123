/*
 * Provides read-only access to citizenship entries backed by the v_citizenships view, through one
 * shared instance. Only the lookup paths do work: get binds an integer id into the default query
 * and maps the first row, while find maps every row of a caller-supplied query into DomCitizenship
 * objects built from the requested fields. No create, modify or delete SQL is configured, so the
 * base class rejects those operations, and the search hook returns null.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomCitizenship;
import eelk.koguja.lib.search.CitizenshipExpression;
import eelk.koguja.lib.search.CitizenshipResult;
import eelk.koguja.lib.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCitizenship extends MBaseDao<DomCitizenship, CitizenshipExpression, CitizenshipResult> {
    private static final Logger logger = LogManager.getLogger(MCitizenship.class);
    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static MCitizenship instance = null;
    private DataSource dataSource;

    private MCitizenship() {
        super(null, null, null, "SELECT * FROM v_citizenships WHERE id = ?", null);
    }

    public static MCitizenship instance() {
        if (instance == null)
            instance = new MCitizenship();
        return instance;
    }

    @Override
    public void setDataSource(DataSource ds) {
        this.dataSource = ds;
    }

    public List<DomCitizenship> listCitizenships() throws SQLException {
        // Passes 0 as the criteria, which find does not bind; "id" and "name" become the field set
        // handed to each DomCitizenship. The result is null if the query fails.
        return this.find(0, "SELECT id, name FROM v_citizenships", "id", "name");
    }

    /**
     * Reads from the result set's current position to its end; an empty set yields an empty list.
     */
    static public List<DomCitizenship> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
        List<DomCitizenship> result = new ArrayList<>();
        while (rs.next()) {
            result.add(new DomCitizenship(rs, fields));
        }
        return result;
    }

    @Override
    public int create(Connection connection, PreparedStatement ps, DomCitizenship citizenship) throws SQLException {
        return -1;
    }

    @Override
    public DomCitizenship modify(Connection connection, PreparedStatement ps, DomCitizenship citizenship) throws SQLException {
        return null;
    }

    @Override
    public List<DomCitizenship> find(Connection connection, PreparedStatement ps, Object criterias, String... fields) throws SQLException {
        if (ps == null)
            return null;
        // No parameters are bound, so the query must have none. Failures are logged and yield null
        // here without reaching the base class, so lastError stays empty.
        try (ResultSet rs = ps.executeQuery()) {
            return MCitizenship.fromResultSet(rs, Util.createStringSet(fields));
        } catch (SQLException e) {
            logger.error("Failed to list citizenships", e);
        }
        return null;
    }

    @Override
    public List<CitizenshipResult> search(Connection connection, PreparedStatement ps, CitizenshipExpression criterias, String... fields) throws SQLException {
        return null;
    }

    @Override
    public int delete(Connection connection, PreparedStatement ps, Object p) throws SQLException {
        return 0;
    }

    @Override
    public DomCitizenship get(Connection connection, PreparedStatement ps, Object id, String... fields) throws SQLException {
        if (ps == null)
            return null;
        int i = 0;
        // Binds the id as the first parameter with SQL type INTEGER; e.g. id 7 fills the single ?
        // of the default query.
        ps.setObject(++i, id, Types.INTEGER);
        try (ResultSet rs = ps.executeQuery()) {
            // No row gives null, which get(Object) turns into ObjectNotFound for an Integer id.
            // Only the first row is read, and unlike find, no field set is passed.
            if (!rs.next())
                return null;
           return new DomCitizenship(rs);
        } catch (SQLException e) {
            logger.error("Failed to load citizenship", e);
        }
        return null;
    }
}
