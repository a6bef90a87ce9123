/*
 * Data access for locations: the constructor hands the base class call strings for create, modify,
 * delete and get, and each override receives a statement, binds its parameters by position and
 * executes it. Create and modify read or register an integer output as parameter 1. Congregation
 * scoping comes either from the object or from Configuration. Callers reach the single shared
 * object through instance().
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomLocation;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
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

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Obiekt dostępu do danych typu DomLocation</p>
 */
public class MLocation extends MBaseDao<DomLocation, Expression, Result> {
	/** log4j logger */
	private static final Logger logger = LogManager.getLogger(MLocation.class);

	/**
	 * Created on the first instance() call and returned to every later caller.
	 */
	private static MLocation theInstance;

	/** bd connection factory - injected */
	private DataSource dataSource;

	/**
	 * ctor
	 */
	private MLocation() {
		// Templates are passed in the order create, modify, delete, get; the last slot is null.
		// The leading ?= in create and modify is the function result, bound as output parameter 1.
		super("{?=call create_location(?, ?, ?)}",  //create
			  "{?=call modify_location(?, ?, ?)}",  //modify
			  "{call delete_location(?, ?)}",  //delete
			  "SELECT * FROM v_locations WHERE id = ?", //get
			  null);

	}

	/**
	 * @see eelk.koguja.lib.dao.MBaseDao#setDataSource(javax.sql.DataSource)
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	public List<DomLocation> listCurrentCongLocations() throws SQLException {
		// Only id and name are selected, so the DomLocations are built from those two fields. With
		// no configured congregation, null is bound, and in SQL "= NULL" matches no rows.
		String sql = "SELECT id, name FROM v_locations WHERE congregation_id = ?";
		return find(resolveCongregationId(null), sql, "id", "name");
	}

	/**
	 * set group object fields from a result set
	 * @param rs ResultSet object
	 * @param fields String ... field names
	 * @throws SQLException db exception
	 */
	public static List<DomLocation> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomLocation> result = new ArrayList<>();
		// An empty result set yields an empty list, not null.
		while (rs.next()) {
			result.add(new DomLocation(rs, fields));
		}
		return result;
	}

	public static MLocation instance() {
		if (theInstance == null) {
			theInstance = new MLocation();
		}
		return theInstance;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomLocation object) throws SQLException {
		if (s != null) {
			int id = 0;
			int result = 0;
			CallableStatement cs = (CallableStatement)s;

			// The counter is pre-incremented before each bind, so indexes run 1 to 4, with 1 the
			// output slot.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setInt(++id, resolveCongregationId(object.getCongregationId()));
			cs.setInt(++id, resolveCongregationId(object.getCongregationId()));
			cs.setString(++id, object.getName());

			cs.execute();
			result = cs.getInt(1);
			// Copies the generated id onto the object so the caller holds the stored key.
			object.setId(result);
			return result;
		} else {
			// Returns -1 when no statement was supplied.
			return -1;
		}
	}

	@Override
	public DomLocation modify(Connection connection, PreparedStatement s, DomLocation object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement)s;

			// Same positional scheme: output at 1, then id, name and congregation id.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setInt(++id, object.getId());
			cs.setString(++id, object.getName());
			cs.setInt(++id, object.getCongregationId());
			cs.execute();
		}
		return object;
	}

	/** explicit congregation id if given, otherwise the configured congregation's id, or null */
	private static Integer resolveCongregationId(Integer explicitCongregationId) {
		// For example, an explicit 5 returns 5, while null with a configured congregation of id 3
		// returns 3.
		if (explicitCongregationId != null) {
			return explicitCongregationId;
		}
		if (Configuration.congregation != null) {
			return Configuration.congregation.getId();
		}

		return null;
	}

	@Override
	public List<DomLocation> find(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		List<DomLocation> lst = null;
		if (ps != null) {
			int id = 0;
			// setObject with an INTEGER type lets a null value be bound.
			ps.setObject(++id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery()){
				lst = fromResultSet(rs, Util.createStringSet(fields));
			}
		}
		return lst;
	}

	@Override
	public List<Result> search(Connection connection, PreparedStatement s, Expression object, String ... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
		if (cs != null) {
			int id = 0;
			// Accepts either a DomLocation or an Integer id; any other type throws
			// ClassCastException.
			int objectID = (object instanceof DomLocation)? ((DomLocation)object).getId() : ((Integer)object).intValue();

			cs.setObject(++id, objectID, Types.INTEGER);

			// The configured congregation id is bound as the second procedure argument.
			int congId = Configuration.requireCongregationId();

			cs.setInt(++id, congId);
			cs.execute();

			return objectID;
		} else {
			return -1;
		}
	}

	@Override
	public DomLocation get(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			ps.setObject(++id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery()) {
				// Returns null when no row has that id.
				if (!rs.next()) {
					return null;
				}
				// With no field names, all columns are read; otherwise only the named ones.
				return fields.length == 0
						? new DomLocation(rs)
						: new DomLocation(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				logger.error("Failed to load location", e);
				// Rethrows after logging so the caller still sees the failure.
				throw e;
			}
		}
		return null;
	}
}
