/*
 * Read access to event locations from the v_locations view, optionally filtered to one
 * congregation, plus an in-memory map from id to location. listEventLocations adds a placeholder
 * under the same test that find uses to bind the congregation id, then sends the SQL to the
 * inherited find. populateCashedLocations fills the map from that list and getCashed reads from
 * it, so populate must run before any getCashed call.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.search.EventLocationExpression;
import eelk.koguja.lib.search.EventLocationResult;
import eelk.koguja.lib.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MEventLocation extends MBaseDao<DomEventLocation, EventLocationExpression, EventLocationResult> {
	private static final Logger logger = LogManager.getLogger(MEventLocation.class);
	private static MEventLocation theInstance;
	/**
	 * Maps location id to location. It stays null until populateCashedLocations first runs, and
	 * entries are only ever added or replaced.
	 */
	private HashMap<Integer, DomEventLocation> cashedLocations;
	private DataSource dataSource;
	
	private MEventLocation() {
		super(null,
			  null,
			  null,
			  null,
			  null
			);
	}
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static MEventLocation instance() {
		if (theInstance == null) {
			theInstance = new MEventLocation();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}
	
	/**
	 * For congregationId 5 the SQL gains WHERE congregation_id = ?, and the find override binds 5
	 * at index 1. For null or 0 no clause is added and nothing is bound, so every location is
	 * returned.
	 */
	public List<DomEventLocation> listEventLocations(Integer congregationId) throws SQLException {
		List<DomEventLocation> lst = null;
		String sql = "SELECT id, name, congregation_id FROM v_locations";		
		if (congregationId != null && congregationId != 0) {
			sql += " WHERE congregation_id = ?";
		}
		return this.find(congregationId, sql, "id", "name", "congregation_id");
	}

	/**
	 * One DomEventLocation per remaining row. An empty result gives an empty list.
	 */
	public static List<DomEventLocation> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomEventLocation> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomEventLocation(rs, fields));
		}	
		return result;
	}

	/**
	 * Returns null for an id that is not in the map. Throws NullPointerException if the map was
	 * never populated.
	 */
	public DomEventLocation getCashed(int objectId) {
		return cashedLocations.get(objectId);
	}
	
	/**
	 * Entries are added or overwritten by id but never cleared. Calls for several congregations
	 * therefore accumulate all their locations in one map.
	 */
	public void populateCashedLocations(Integer congregationId) throws SQLException {
		if (cashedLocations == null) {
			cashedLocations = new HashMap<>();
		}
		for (DomEventLocation loc : listEventLocations(congregationId)) {
			cashedLocations.put(loc.getId(), loc);
		}
	}
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomEventLocation object) throws SQLException {
		return 0;
	}
	@Override
	public DomEventLocation modify(Connection connection, PreparedStatement s, DomEventLocation object) throws SQLException {
		return null;
	}
	@Override
	public List<DomEventLocation> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		// A missing statement gives null rather than an empty list.
		if (ps != null) {
			List<DomEventLocation> lst = null;
			int paramIndex = 0;
			// Uses the same test as listEventLocations, so a parameter is bound exactly when the
			// SQL contains the placeholder.
			if (object instanceof Integer && (Integer)object != 0) {
				ps.setObject(++paramIndex, object, Types.INTEGER);
				}
			try (ResultSet rs = ps.executeQuery()) {
				lst = fromResultSet(rs, Util.createStringSet(fields));	
			}
			return lst;
		} else {
			return null;
		}
	}

	@Override
	public List<EventLocationResult> search(Connection connection, PreparedStatement s, EventLocationExpression object, String... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}
	@Override
	public DomEventLocation get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}
}
