/*
 * Gives read-only access to nationalities: listNationalities runs a view query through find, and
 * get reads one row by id. The superclass receives no SQL for any operation. Create and delete
 * return 0, and modify and search return null, without touching the database. Unlike in the other
 * DAOs, find and get log a database error and return null instead of throwing it.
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Obiekt dostępu do danych typu DomNationality</p>
 */
public class MNationality extends MBaseDao<DomNationality, NationalityExpression, NationalityResult> {
	/** log4j logger */
	private static final Logger logger = LogManager.getLogger(MNationality.class);

	private static MNationality theInstance;

	/** bd connection factory - injected */
	private DataSource dataSource;

	/**
	 * ctor
	 */
	private MNationality() {
		super(
				null,  //create
				null,  //modify
				null,  //delete
				null, //get
				null);

	}

	/**
	 * @see eelk.koguja.lib.dao.MBaseDao#setDataSource(javax.sql.DataSource)
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	public static MNationality instance() {
		if (theInstance == null) {
			theInstance = new MNationality();
		}
		return theInstance;
	}

	public List<DomNationality> listNationalities() throws SQLException {
		String sql = "SELECT id, name FROM v_nationalities";
		// The key 0 is never bound, because find below runs the statement without setting any
		// parameter, which suits this placeholder-free SQL.
		return find(0, sql, "id", "name");
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomNationality object) throws SQLException {
		return 0;
	}

	@Override
	public DomNationality modify(Connection connection, PreparedStatement s, DomNationality object) throws SQLException {
		return null;
	}

	/**
	 * set group object fields from a result set
	 * @param rs ResultSet object
	 * @param fields String ... field names
	 * @throws SQLException db exception
	 */
	public static List<DomNationality> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomNationality> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomNationality(rs, fields));
		}
		return result;
	}

	@Override
	public List<DomNationality> find(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		if (ps != null) {
			try (ResultSet rs = ps.executeQuery()) {
				// An empty field list falls back to the id and name columns, the same pair
				// listNationalities selects.
				return fromResultSet(rs, fields.length == 0
						? Util.createStringSet("id", "name")
						: Util.createStringSet(fields)
				);
			} catch (SQLException e) {
				// The error is swallowed, so null means either no statement or a failed query,
				// while zero rows give an empty list.
				logger.error("Failed to load nationalities", e);
				return null;
			}
		}
		return null;
	}

	@Override
	public List<NationalityResult> search(Connection connection, PreparedStatement s, NationalityExpression object, String ... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	@Override
	public DomNationality get(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			// The object is bound as INTEGER to placeholder 1, and a result with no rows gives
			// null.
			ps.setObject(++id, object, Types.INTEGER);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// Without field names the whole-row constructor is used; otherwise only the named
				// columns are read.
				return fields.length == 0
						? new DomNationality(rs)
						: new DomNationality(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				// As in find, a failed query is logged and turned into a null result rather than
				// rethrown.
				logger.error("Failed to load nationality", e);
				return null;
			}
		}
		return null;
	}
}
