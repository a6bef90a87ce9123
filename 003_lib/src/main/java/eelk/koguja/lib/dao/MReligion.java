/*
 * Gives read-only access to religion records in the v_religions view through one lazily created
 * instance. Single lookups bind an id into the prepared statement and build a DomReligion from the
 * first row. List queries turn every row into a DomReligion built with the requested field names.
 * Create, modify and delete do nothing and return 0 or null, and search returns null.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomReligion;
import eelk.koguja.lib.search.ReligionExpression;
import eelk.koguja.lib.search.ReligionResult;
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

/**
 * Is a singleton.
 */
public class MReligion extends MBaseDao<DomReligion, ReligionExpression, ReligionResult> {

	/**
	 * Created on the first call to instance() and reused by every later call.
	 */
	private static MReligion theInstance = null;
	
	public static MReligion instance() {
		if(theInstance == null) {
			theInstance = new MReligion();
		}
		return theInstance;
	}
	
	private MReligion() {
		// Only the select-by-id query is supplied; the other statement slots are null, matching
		// the no-op write methods.
		super(null, null, null, "SELECT * FROM v_religions WHERE id = ?", null);
	}

	private DataSource dataSource;
	@Override
	public void setDataSource(DataSource ds) { dataSource = ds; }

	public List<DomReligion> listNamesOfReligions() throws SQLException {
		String sql = "SELECT id, name FROM v_religions";
		// Asks only for the id and name fields of each religion.
		return find(0, sql, "id", "name");
	}

	public static List<DomReligion> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomReligion> result = new ArrayList<>();
		while(rs.next()) result.add(new DomReligion(rs, fields));
		return result;
	}
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomReligion object) throws SQLException {
		// Read-only
		return 0;
	}

	@Override
	public DomReligion modify(Connection connection, PreparedStatement s, DomReligion object) throws SQLException {
		// Read-only
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		// Read-only
		return 0;
	}

	@Override
	public DomReligion get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if(ps != null) {
			int id = 0;
			// Pre-increment turns the 0 counter into JDBC's 1-based index, so the id binds to the
			// single placeholder.
			ps.setObject(++id, object, Types.INTEGER);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read; no row yields null.
				if(!rs.next()) return null;
				return new DomReligion(rs);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	@Override
	public List<DomReligion> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if(ps != null) {
			try (ResultSet rs = ps.executeQuery()) {
				// The field names go into a set that is passed to each DomReligion.
				return fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public List<ReligionResult> search(Connection connection, PreparedStatement s,
			ReligionExpression object, String... fields) throws SQLException {
		// Searching is not supported and always returns null.
		return null;
	}

}
