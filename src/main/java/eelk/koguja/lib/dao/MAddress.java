/*
 * Stores, loads and deletes addresses through database stored functions and the v_address view,
 * exposed as one lazily created instance of the base DAO. The constructor hands the base class its
 * call strings. create, modify and delete fill each statement's placeholders in the exact order
 * those calls declare, using a running index, and each of them binds the configured congregation
 * id as its last argument. Reads map each row through AddressMapper, optionally limited to a set
 * of field names. getAddressUsedCount alone opens its own connection instead of using a statement
 * passed in.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.mapper.AddressMapper;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.search.AddressExpression;
import eelk.koguja.lib.search.AddressResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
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

public class MAddress extends MBaseDao<DomAddress, AddressExpression, AddressResult> implements IAddressDAO {
	private static final Logger logger = LogManager.getLogger(MAddress.class);
	
	/**
	 * Created on the first instance() call and returned by every later call; the private
	 * constructor keeps instance() the only way to obtain one.
	 */
	private static MAddress theInstance;
	private DataSource dataSource;

	private MAddress() {
		// Placeholder counts must match the binding code: create has a return value plus nine
		// arguments, modify a return value plus ten with the id first, delete two (id,
		// congregation), and the select one (the id).
		super("{?=call create_address(?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{?=call modify_address(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
				"{call delete_address(?, ?)}",
				"SELECT * FROM v_address WHERE id = ?", "");
	}

	public static MAddress instance() {
		if (theInstance == null) {

			theInstance = new MAddress();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomAddress address) throws SQLException {
		// A null statement means nothing was prepared; the method then returns -1 without touching
		// the address.
		if (s != null) {
			int id = 0;

			CallableStatement cs = (CallableStatement) s;

			// id is the JDBC parameter index, bumped before each use so bindings follow the call's
			// argument order; index 1 is the function's return value.
			id++;
			cs.registerOutParameter(id, Types.INTEGER);

			id++;
			cs.setString(id, address.getCountry());

			id++;
			cs.setString(id, address.getCounty());

			id++;
			cs.setString(id, address.getCity());

			id++;
			cs.setString(id, address.getStreet());

			id++;
			cs.setString(id, address.getHouse());

			id++;
			cs.setString(id, address.getPostcode());

			id++;
			cs.setString(id, address.getPhone());

			id++;
			cs.setString(id, address.getComment());
			
			id++;
			// The last argument is the congregation from Configuration, or SQL NULL when none is
			// configured.
			cs.setObject(id, resolveCongregationId(null), Types.INTEGER);

			

			cs.execute();
			// A NULL return from create_address becomes -1; otherwise the new id is written back
			// into the address, so the object and the return value agree. Example: the function
			// returns 42, so address.getId() and the result are both 42.
			address.setId(cs.getObject(1) == null ? -1 : cs.getInt(1));
			return address.getId();
		}
		return -1;
	}

	@Override
	public DomAddress modify(Connection connection, PreparedStatement s, DomAddress address) throws SQLException {
		if (s != null) {

			int id = 0;

			CallableStatement cs = (CallableStatement) s;

			id++;
			cs.registerOutParameter(id, Types.INTEGER);

			id++;
			// Index 2 carries the id of the row to change, shifting every later argument one place
			// compared with create.
			cs.setInt(id, address.getId());

			id++;
			cs.setString(id, address.getCountry());

			id++;
			cs.setString(id, address.getCounty());

			id++;
			cs.setString(id, address.getCity());

			id++;
			cs.setString(id, address.getStreet());

			id++;
			cs.setString(id, address.getHouse());

			id++;
			cs.setString(id, address.getPostcode());

			id++;
			cs.setString(id, address.getPhone());

			id++;
			cs.setString(id, address.getComment());
			
			id++;
			cs.setObject(id, resolveCongregationId(null), Types.INTEGER);

			cs.execute();
			cs.close();
		}
		// The function's return value is registered but never read; the same address object is
		// returned.
		return address;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;

			int id = 0;

			// Accepts either an address or a bare Integer id; any other type fails with
			// ClassCastException. Example: passing 7 binds 7 and returns 7, since nothing from the
			// call's outcome is read.
			int objectID = object instanceof DomAddress ? ((DomAddress) object).getId() : ((Integer) object);

			id++;
			cs.setObject(id, objectID, Types.INTEGER);

			id++;
			cs.setObject(id, resolveCongregationId(null), Types.INTEGER);

			cs.execute();
			return objectID;
		}
		return -1;
	}

	@Override
	public List<AddressResult> search(Connection connection, PreparedStatement ps, AddressExpression expression,
			String... fields) {
		return null;
	}

	@Override
	public DomAddress get(Connection connection, PreparedStatement ps, Object object, String... fields)
			throws SQLException {
		DomAddress result = null;
		if (ps != null) {
			int id = 0;
			
			id++;
			// The key object is bound as an INTEGER to the statement's single placeholder.
			ps.setObject(id, object, Types.INTEGER);
			
			// Only the first row is mapped; a missing row or a query error leaves the result null,
			// and the error is logged here instead of thrown.
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// An empty fields array passes null to the mapper rather than an empty set.
					result = AddressMapper.instance().mapData(rs,
							fields.length > 0 ? Util.createStringSet(fields) : null);
				}
			} catch (SQLException e) {
				logger.error("Failed to load address",e);
			}
		}
		return result;
	}

	@Override
	public List<DomAddress> find(Connection connection, PreparedStatement ps, Object object,
			String... fields) throws SQLException {
		if (ps != null) {
			List<DomAddress> result = null;
			int id = 0;

			id++;
			ps.setObject(id, object, Types.INTEGER);
			
			// Unlike get, a failing query propagates here; no rows give an empty list, while a
			// null statement gives null.
			try(ResultSet rs = ps.executeQuery();){
				result = fromResultSet(rs, fields.length > 0 ? Util.createStringSet(fields) : null);
			}
			return result;
		}
		return null;
	}

	@Override
	public List<DomAddress> listRelativesAddresses(int personId) {
		String sql = "SELECT * FROM v_relatives_addresses WHERE person_id = ?";
		// Delegates to the inherited find with the person id as the key and names the nine address
		// columns to map.
		return find(personId, sql, "id", "country", "county", "city", "street", "house", "postcode", "phone", "comment");
	}

	@Override
	public List<DomAddress> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		// Reads from the cursor's current position to the end, one mapped address per row; an
		// empty result set gives an empty list.
		List<DomAddress> result = new ArrayList<>();

		while (rs.next()) {
			result.add(AddressMapper.instance().mapData(rs, fields));
		}
		return result;
	}

	// Falls back to the configured congregation when none is given
	private static Integer resolveCongregationId(Integer explicitCongregationId) {
		if (explicitCongregationId != null) {
			return explicitCongregationId;
		}
		// Every caller in this class passes null, so writes always use Configuration.congregation
		// as read at call time; with no congregation set, null is returned and bound as SQL NULL.
		return Configuration.congregation != null ? Configuration.congregation.getId() : null;
	}

	@Override
	@Deprecated
	public int getAddressUsedCount(int addressId) throws SQLException {
		int result = 0;
		// Opens and closes its own connection through Session rather than using a caller's
		// statement.
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {

			String sql = "{?=call get_address_used_count(?)}";

			try (CallableStatement cs = Session.prepareCall(connection, sql)) {
				// If Session.prepareCall yields null, no call is made and the count stays 0.
				if (cs != null) {
					int id = 0;

					id++;
					cs.registerOutParameter(id, Types.INTEGER);

					id++;
					cs.setInt(id, addressId);

					cs.execute();
					// A NULL count is read as 0; an SQL failure is logged and then rethrown to the
					// caller.
					result = cs.getObject(1) == null ? 0 : cs.getInt(1);
				}
			} catch (SQLException e) {
				logger.error("Failed to load address usage count",e);
				throw e;
			}
		}
		return result;
	}
}
