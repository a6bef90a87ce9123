/*
 * Reads and writes congregations. A lazily created single instance hands MBaseDao the
 * stored-function calls for create, modify and delete and a one-row select, then fills their
 * parameters in the overrides below. The list methods build SQL against the congregation views,
 * bind optional filters, and turn each row into a DomCongregation through CongregationMapper,
 * limited to the named columns. A map cache is filled from the full list by populateCashedCongs
 * and read by getCashed, so it must be populated first.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.mapper.CongregationMapper;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.search.CongregationExpression;
import eelk.koguja.lib.search.CongregationResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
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

public class MCongregation extends MBaseDao<DomCongregation, CongregationExpression, CongregationResult> {

	/**
	 * Created on the first call to instance() and reused afterwards.
	 */
	private static MCongregation theInstance;
	/**
	 * Keyed by congregation id; stays null until populateCashedCongs runs.
	 */
	private HashMap<Integer, DomCongregation> cashedCongregations;

	private MCongregation(){
		// Each select adds a constant automailer_enabled column of 0, so the mapper always finds
		// that field. The create call takes five inputs and modify takes six, each after the
		// function's return value.
		super("{?=call create_congregation(?, ?, ?, ?, ?)}",
				"{?=call modify_congregation(?, ?, ?, ?, ?, ?)}",
				"{?=call delete_congregation(?)}",
				"SELECT *, 0 as automailer_enabled FROM v_congregations WHERE id = ?",
				null);
	}

	public static MCongregation instance() {
		if (theInstance == null)
			theInstance = new MCongregation();
		return theInstance;
	}

	private DataSource dataSource;
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	public List<DomCongregation> listMyCongregations() throws SQLException {
		List<DomCongregation> lst = null;
		final String sql="SELECT id, name, location, email, write_access, admin_access, deanery_id, address_id, 0 as automailer_enabled FROM v_my_congregations";
		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			// If Session gives no statement, lst stays null and the caller gets null rather than
			// an empty list.
			if (ps != null) {
				lst = fromResultSet(ps, Util.createStringSet("id", "name", "location", "email", "write_access", "admin_access", "deanery_id", "address_id", "automailer_enabled"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	
		return lst;
	}

	public List<DomCongregation> listCongregations() throws SQLException {
		return listCongregations(0, 0);
	}

	public List<DomCongregation> listCongregations(int deaneryId) throws SQLException {
		return listCongregations(deaneryId, 0);
	}

	/**
	 * A zero deaneryId means no deanery filter, and a zero orderByCongId means plain name order.
	 * For example, (3, 7) builds "WHERE deanery_id = ? ORDER BY id <> ?, name asc" and binds 3 and
	 * then 7. Row 7 sorts first because its false comparison orders before true.
	 */
	public List<DomCongregation> listCongregations(int deaneryId, int orderByCongId) throws SQLException {
		List<DomCongregation> lst = null;
		String sql="SELECT id, name, location, email, deanery_id, address_id, 0 as automailer_enabled FROM v_congregations";
		if (deaneryId != 0) sql += " WHERE deanery_id = ?";
		if (orderByCongId != 0)
			sql += " ORDER BY id <> ?, name asc";
		else
			sql += " ORDER BY name asc";

		try (Connection connection = Session.sconnection();
				PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if (ps != null) {
				int id = 0;
				if (deaneryId != 0) ps.setObject(++id, deaneryId, Types.INTEGER);
				if (orderByCongId != 0)
					ps.setObject(deaneryId == 0 ? 1 : 2, orderByCongId, Types.INTEGER);
				lst = fromResultSet(ps, Util.createStringSet("id", "name", "location", "email", "deanery_id", "address_id", "automailer_enabled"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}	
		return lst;
	}

	public List<DomCongregation> listMyCongregations(IDbUtil.Permission permission) throws SQLException {
		List<DomCongregation> lst = null;
		String sql="SELECT id, name, location, email, deanery_id, 0 as automailer_enabled FROM v_my_congregations ";
		// Any other permission adds no WHERE clause, so every row of v_my_congregations is
		// returned.
		if (permission == IDbUtil.Permission.Write)
			sql+= " WHERE write_access = TRUE ";
		else if (permission == IDbUtil.Permission.Admin)
			sql += " WHERE admin_access = TRUE ";

		// The query has no placeholders and 0 is passed as the lookup argument.
		lst = find(0,
				sql, 
				"id", "name", "location", "email", "deanery_id", "automailer_enabled");

		return lst;
	}

	private List<DomCongregation> fromResultSet(PreparedStatement ps, Set<String> fields) throws SQLException {
		List<DomCongregation> result = new ArrayList<DomCongregation>();
		// Each row becomes one element, so an empty result gives an empty list.
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(CongregationMapper.instance().mapData(rs, fields));
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	private DomCongregation oneFromResultSet(PreparedStatement ps, Set<String> fields) throws SQLException {
		try (ResultSet rs = ps.executeQuery()) {
			// An empty field set is passed on as null. If there is no row, the result is null.
			return rs.next() ? CongregationMapper.instance().mapData(rs, fields != null && fields.size() == 0 ? null : fields ) : null;
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomCongregation object) throws SQLException {
		int result = 0;
		if (s != null) {
			// The statement must be a CallableStatement, since all three calls use the call escape
			// syntax.
			CallableStatement cs = (CallableStatement) s;
			int id = 0;
			// Index 1 is the function's return value, which is read back after execute as the new
			// id. The inputs follow in the order name, deanery, location, email and address.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.setObject(++id, object.getDeaneryId(), Types.INTEGER);
			cs.setString(++id, object.getLocation());
			cs.setString(++id, object.getEMail());
			cs.setObject(++id, object.getAddressId(), Types.INTEGER);
			cs.execute();

			result = cs.getInt(1);
			return result;
		}
		// -1 signals that no statement was available.
		return -1;
	}

	@Override
	public DomCongregation modify(Connection connection, PreparedStatement s, DomCongregation object) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			int id = 0;
			// Unlike create, modify sends no deanery id. It returns the same object it received.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getId(), Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.setString(++id, object.getLocation());
			cs.setString(++id, object.getEMail());
			cs.setObject(++id, object.getAddressId(), Types.INTEGER);
			cs.setObject(++id, object.getAutomailerEnabled(), Types.BOOLEAN);
			cs.execute();
		}
			
		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			int id = 0;
			// Accepts either a DomCongregation or an Integer id; any other type throws
			// ClassCastException.
			int objectID = object instanceof DomCongregation
					? ((DomCongregation) object).getId()
							: ((Integer) object).intValue();
					cs.registerOutParameter(++id, Types.INTEGER);
					cs.setObject(++id, objectID, Types.INTEGER);

					cs.execute();
					return objectID;
		}
		return -1;
	}

	@Override
	public List<DomCongregation> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		// Only a positive Integer is bound to the first placeholder. Zero, negative or non-Integer
		// arguments leave the statement unbound.
		if (object instanceof Integer && ((Integer)object) > 0) {
			ps.setObject(1, object, Types.INTEGER);
		}
		
		return fromResultSet(ps, Util.createStringSet(fields));
	}

	@Override
	public List<CongregationResult> search(Connection connection, PreparedStatement s, CongregationExpression object, String... fields) throws SQLException {
		return null;
	}

	public DomCongregation getCashed(int objectId) {
		// For an id that is not cached, this returns null.
		return cashedCongregations.get(objectId);
	}

	public void populateCashedCongs() throws SQLException {
		if (cashedCongregations == null)
			cashedCongregations = new HashMap<Integer, DomCongregation>();
		// Repopulating overwrites entries by id but keeps ids that no longer appear in the list.
		for (DomCongregation cong : listCongregations()) {
			cashedCongregations.put(cong.getId(), cong);
		}
	}

	@Override
	public DomCongregation get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			DomCongregation result = null;
			// The argument is bound as the select's id. An empty field list is turned into null
			// before mapping.
			ps.setObject(++id, object, Types.INTEGER);
			
			return oneFromResultSet(ps, Util.createStringSet(fields));
		}
		return null;
	}

}
