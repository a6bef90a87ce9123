/*
 * Reads nationalities for lookup lists. listNationalities sends a view query to find, which runs
 * it without binding anything and maps each row to a DomNationality with only the id and name
 * columns. The base constructor gets no SQL strings, and get binds a single INTEGER key to the
 * statement it is given. One lazily created instance is shared through instance().
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomNationality;
import eelk.koguja.lib.search.NationalityExpression;
import eelk.koguja.lib.search.NationalityResult;
import eelk.koguja.lib.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Rahvuste DAO
 *
 */
public class MNationality extends MBaseDao<DomNationality, NationalityExpression, NationalityResult> {
    /**
     * Created on the first call to instance() and reused afterwards.
     */
    private static MNationality theInstance;
    private DataSource dataSource;

    private MNationality() {
        super(null, null, null, null, null);
    }

    public static MNationality instance() {
        if (theInstance == null)
            theInstance = new MNationality();

        return theInstance;
    }

    @Override
    public void setDataSource(DataSource ds) {
        this.dataSource = ds;

    }

    /**
     * 0 only fills the key argument; find ignores it and binds nothing.
     */
    public List<DomNationality> listNationalities() throws SQLException  {
        String sql = "SELECT id, name FROM v_nationalities";
        return find(0, sql, "id", "name");
    }

    /**
     * Builds one DomNationality per row with the given columns; no rows give an empty list.
     */
    public static List<DomNationality> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException  {
        List<DomNationality> result = new ArrayList<>();
        while (rs.next()) {
            result.add(new DomNationality(rs, fields));
        }
        return result;
    }

    @Override
    public int create(Connection connection, PreparedStatement s, DomNationality object) throws SQLException  {
        return 0;
    }

    @Override
    public DomNationality modify(Connection connection, PreparedStatement s, DomNationality object) throws SQLException  {
        return null;
    }

    @Override
    public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException  {
        return 0;
    }

    /**
     * Binds the key as INTEGER and maps only the first row, without the requested fields. Returns
     * null when nothing matches or no statement is given.
     */
    @Override
    public DomNationality get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException  {
        if (ps != null) {
            DomNationality result = null;
            int id = 0;
            ps.setObject(++id, object, java.sql.Types.INTEGER);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = new DomNationality(rs);
            }
            rs.close();
            return result;
        }
        return null;

    }

    /**
     * Ignores both the key and the requested fields: the query runs with nothing bound, and every
     * row is read with the fixed id and name columns. Returns null when no statement is given.
     */
    @Override
    public List<DomNationality> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException  {
        if (ps != null) {
            List<DomNationality> lst = null;
            ResultSet rs = ps.executeQuery();
            lst = fromResultSet(rs, Util.createStringSet("id", "name"));
            rs.close();
            return lst;
        }
        return null;
    }

    @Override
    public List<NationalityResult> search(Connection connection, PreparedStatement s, NationalityExpression object, String... fields) throws SQLException  {
        //TODO: Implementation.
        return null;
    }

}
