/*
 * Stores, reads and lists DomAddress rows through stored procedures and views. The constructor
 * gives the base DAO the create, modify, delete and find-by-id statements. The CRUD methods below
 * receive an already prepared statement and bind parameters in exactly the order of those calls.
 * Create, modify and delete also bind the current Session congregation id. Result rows become
 * DomAddress objects through AddressMapper, optionally limited to a set of field names. A single
 * shared instance is handed out by instance().
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.mapper.AddressMapper;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.search.AddressExpression;
import eelk.koguja.lib.search.AddressResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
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
 * Address Data Access Object class
 *
 */

public class MAddress extends MBaseDao<DomAddress, AddressExpression, AddressResult>
    implements IAddressDAO 
{
	/**
	 * Created on the first call to instance() and returned unchanged afterwards.
	 */
	private static MAddress theInstance = null;

	/** Data source factory to query */
	private DataSource dataSource = null;

	/**
	 * Constructor
	 */
	private MAddress() {
		// Placeholder counts must match the binders below: create has 10 (out id plus 9 inputs),
		// modify has 11 (out plus id plus 9 inputs), and delete has 2 (id, congregation). The
		// search statement is empty.
		super(
			// address create statement
			"{?=call create_address(?, ?, ?, ?, ?, ?, ?, ?, ?)}", 
			// address modify statement
			"{?=call modify_address(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}", 
			// address delete statement
			"{call delete_address(?, ?)}", 
			// address find by id statement
			"SELECT * FROM v_address WHERE id = ?",
			// address search statement
			"");
		
	}

	/**
	 * Get single instance method
	 * @return instance of MAddress
	 */
	public static MAddress instance() {
		// Check-then-create with no locking; the first caller builds the instance.
		if (theInstance == null)
			theInstance = new MAddress();
		return theInstance;
	}
	
	/**
	 * @see IDao#setDataSource(DataSource)
	 */
    @Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	/**
	 * Returns -1 without touching the database when no statement was prepared. Otherwise the new
	 * id is read from out parameter 1.
	 */
	@Override
	public int create(Connection connection, PreparedStatement s, DomAddress address)	throws SQLException {
		// Stored procedure call
		if (s == null)
			return -1;

		// Running parameter index, pre-incremented so the first bind lands on position 1 and the
		// last, the congregation id, on 10.
		int id = 0;
		// The statement must have been prepared as a call, otherwise this cast throws
		// ClassCastException.
		CallableStatement cs = (CallableStatement) s;

		// Set all params
		
		// 1 - returned a_id
		cs.registerOutParameter(++id, Types.INTEGER);

		// 2 - a_country
		cs.setString(++id, address.getCountry());
		
		// 3 - a_county
		cs.setString(++id, address.getCounty());
		
		// 4 - a_city
		cs.setString(++id, address.getCity());

		// 5 - a_street1
		cs.setString(++id, address.getStreet());
		
		// 6 - a_house
		cs.setString(++id, address.getHouse());
		
		// 7 - a_postcode
		cs.setString(++id, address.getPostcode());
		
		// 8 - a_phone
		cs.setString(++id, address.getPhone());
		
		// 9 - a_comment
		cs.setString(++id, address.getComment());

		// 10 - a_cong_id
        cs.setInt(++id, Objects.requireNonNull(Session.congregation()).getId());

		// Execute stored procedure
		cs.execute();

		// Getting address id, set it to address object and return
		address.setId(cs.getObject(1) == null ? -1 : cs.getInt(1));
		// getObject is checked first because getInt maps SQL NULL to 0. A NULL result therefore
		// leaves the address with id -1, not 0.
		return address.getId();
	}

	/**
	 * Binds the same fields as create, shifted one place by the address id at position 2. The out
	 * value at position 1 is registered but the method returns the passed-in address as is. With a
	 * null statement nothing is executed.
	 */
	@Override
	public DomAddress modify(Connection connection, PreparedStatement s, DomAddress address)
			throws SQLException {
		
		int id = 0;
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;

			// Set all params
			cs.registerOutParameter(++id, Types.INTEGER);
			
	        // 2 - a_id
	        cs.setInt(++id, address.getId());
			
			// 3 - a_country
			cs.setString(++id, address.getCountry());
			
			// 4 - a_county
			cs.setString(++id, address.getCounty());
			
			// 5 - a_city
			cs.setString(++id, address.getCity());

			// 6 - a_street1
			cs.setString(++id, address.getStreet());
			
			// 7 - a_house
			cs.setString(++id, address.getHouse());
			
			// 8 - a_postcode
			cs.setString(++id, address.getPostcode());
			
			// 9 - a_phone
			cs.setString(++id, address.getPhone());
			
			// 10 - a_comment
			cs.setString(++id, address.getComment());

			// 11 - a_cong_id
			cs.setInt(++id, Objects.requireNonNull(Session.congregation()).getId());

			// Execute stored procedure
			cs.execute();
			// Unlike create and delete, this method closes the statement itself after executing.
			cs.close();
		}
		return address;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object)
			throws SQLException {
		
		if (s == null)
			return -1;

		CallableStatement cs = (CallableStatement) s;
		int id = 0;

		// Setting address id
		int objectID = (object instanceof DomAddress ? ((DomAddress) object).getId() : (Integer) object);
		cs.setObject(++id, objectID, Types.INTEGER);

		// Requires a congregation in the Session; Objects.requireNonNull throws before execute if
		// there is none.
		cs.setObject(++id, Objects.requireNonNull(Session.congregation()).getId(), Types.INTEGER);

		// Execute stored procedure
		cs.execute();
		return objectID;
	}

	/**
	 * Looks up one address by id and maps only the first row. It returns null when there is no
	 * statement or no matching row.
	 */
	@Override
	public DomAddress get(Connection connection, PreparedStatement ps, Object addressId, String... fields)
			throws SQLException {
		
		DomAddress result = null;
		
		if (ps == null)
			return result;

		// Search address by id
		int id = 0;
		ps.setObject(++id, addressId, Types.INTEGER);

		try (ResultSet rs = ps.executeQuery()) {
			if ( ! rs.next())
				return result;
			// An empty field list is passed to the mapper as null rather than as an empty set.
			result = AddressMapper.instance().mapData(rs, fields.length > 0 ? Util.createStringSet(fields) : null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<AddressResult> search(Connection connection, PreparedStatement cs,
			AddressExpression expression, String... fields)
	{
		return null;
	}

	@Override
	public List<DomAddress> find(Connection connection, PreparedStatement ps, Object searchCriteria, 
			String... fields) throws SQLException {
        if (ps == null)
			return null;

        List<DomAddress> result = null;

        // Setting search value
        int id = 0;
        // The single placeholder is bound as an INTEGER, so the search criteria must be numeric.
        ps.setObject(++id, searchCriteria, Types.INTEGER);

        ResultSet rs = ps.executeQuery();

        // Returns an empty list when nothing matches; null is returned only when no statement was
        // given.
        result = fromResultSet(rs, fields.length > 0 ? Util.createStringSet(fields) : null);
        rs.close();
		return result;	
	}
	
	@Override
	public List<DomAddress> listRelativesAddresses(int personID) 
	{
		String sql = "SELECT * FROM v_relatives_addresses " +
			"WHERE person_id = ?";

		// Delegates to the inherited find overload with the person id, the view query and a fixed
		// list of the nine address fields.
		return find(personID, sql, 
				// fields:
				"id",
				"country",
				"county",
				"city",
				"street",
				"house",
				"postcode",
				"phone",
				"comment");
	}

	@Override
	public List<DomAddress> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
        List<DomAddress> result = new ArrayList<>();
        DomAddress address = null;
		
        // Consumes every remaining row, so the cursor must be positioned before the first row.
        while (rs.next()) {
		    address = AddressMapper.instance().mapData(rs, fields);
            result.add(address);
        }
        return result;
	}

	/**
	 * Creating PrepareCall for getting address uses count for selected id
	 * @param addressId address id
	 * @return
	 * @throws SQLException
	 */
	@Override
	@Deprecated
	public int getAddressUsedCount(int addressId) throws SQLException {
		
		int result = 0;
		// Opens its own connection and closes it when done, independent of the base-class flow.
		try (Connection connection = Session.sconnection()) {
			final String sql = "{?=call get_address_used_count(?)}";

			try (CallableStatement cs = Session.prepareCall(connection, sql)) {
				if (cs == null) {
					return result;
				}

				int id = 0;
				cs.registerOutParameter(++id, Types.INTEGER);
				cs.setInt(++id, addressId);

				cs.execute();

				// Returns 0 both when the statement could not be prepared and when the procedure
				// returns NULL.
				result = (cs.getObject(1) == null ? 0 : cs.getInt(1));
			} catch (SQLException e) {
				e.printStackTrace();
				// The SQLException is printed and then rethrown, so callers still receive it.
				throw e;
			}
		}
		return result;
	}
}
