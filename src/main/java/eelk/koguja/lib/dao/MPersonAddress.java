/*
 * Reads and writes links between a person and an address with a validity date range. The create,
 * modify and delete overrides bind parameters matching the call texts given to the constructor, on
 * caller-supplied statements and without committing. get and find run a caller-supplied query.
 * modifyAll and changePerson open their own connection through Session, commit on success and roll
 * back on SQLException. Every write except changePerson passes the configured congregation id, or
 * -1 when none is set, as its last argument.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.search.PersonAddressExpression;
import eelk.koguja.lib.search.PersonAddressResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MPersonAddress extends MBaseDao<DomPersonAddress, PersonAddressExpression, PersonAddressResult> {

	private static final Logger logger = LogManager.getLogger(MPersonAddress.class);
	private static MPersonAddress theInstance = null;
	private DataSource dataSource = null;

	/**
	 * The create text has a leading output placeholder, so create binds six indexes for five call
	 * arguments.
	 */
	private MPersonAddress() {
		super("{?=call create_person_address(?, ?, ?, ?, ?)}", "{call modify_person_address(?, ?, ?, ?, ?)}",
				"{call delete_person_address(?, ?)}", "", "");
	}

	public static MPersonAddress instance() {
		if (theInstance == null)
			theInstance = new MPersonAddress();
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	@Override
	public int create(Connection c, PreparedStatement s, DomPersonAddress address) throws SQLException {
		int id = 0;
		if (s != null) {
			CallableStatement cs = (CallableStatement) s;
			cs.registerOutParameter(++id, JDBCType.INTEGER.getVendorTypeNumber());
			if (address.getPersonId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, address.getPersonId());
			cs.setInt(++id, address.getAddressId());
			cs.setDate(++id, address.getValidFrom());
			cs.setDate(++id, address.getValidTo());
			cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
			cs.execute();
			address.setId( (cs.getObject(1) == null) ? -1 : cs.getInt(1));
			return address.getId();
		}
		return -1;
	}

	@Override
	public DomPersonAddress modify(Connection c, PreparedStatement cs, DomPersonAddress address) throws SQLException {
		int id = 0;
		if (cs != null) {
			cs.setInt(++id, address.getId());
			cs.setDate(++id, address.getValidFrom());
			cs.setDate(++id, address.getValidTo());
			if (address.getPersonId() == null)
				cs.setNull(++id, JDBCType.INTEGER.getVendorTypeNumber());
			else
				cs.setInt(++id, address.getPersonId());
			cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
			cs.execute();
		}
		return address;
	}

	@Override
	public int delete(Connection c, PreparedStatement cs, Object object) throws SQLException {
		int id = 0;
		if (cs != null) {
			int objectID = (object instanceof DomPersonAddress) ? ((DomPersonAddress) object).getId()
					: ((Integer) object).intValue();
			cs.setObject(++id, objectID, JDBCType.INTEGER.getVendorTypeNumber());
			cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
			cs.execute();
			return objectID;
		}
		return -1;
	}

	/**
	 * Binds the address id, the date range and the congregation or -1 in one committed call. Rolls
	 * back and rethrows on SQLException.
	 */
	public void modifyAll(int addressId, Date validFrom, Date validTo) throws SQLException {
		String sql = "{call modify_persons_addresses(?, ?, ?, ?)}";
		int id = 0;
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null) {
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						cs.setInt(++id, addressId);
						cs.setDate(++id, validFrom);
						cs.setDate(++id, validTo);
						cs.setInt(++id, (Configuration.congregation != null) ? Configuration.congregation.getId() : -1);
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to modify all person addresses", e);
					throw e;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to modify all person addresses", e);
			throw e;
		}
	}

	/**
	 * Binds the old person id and then the new one, with no congregation, and commits on its own
	 * connection.
	 */
	public void changePerson(int oldPersonId, int newPersonId) throws SQLException {
		String sql = "{call modify_address_person(?, ?)}";
		int id = 0;
		try (Connection c = Session.sconnection(new DefaultServiceSessionProvider())) {
			if (c != null) {
				try (CallableStatement cs = Session.prepareCall(c, sql)) {
					if (cs != null) {
						cs.setInt(++id, oldPersonId);
						cs.setInt(++id, newPersonId);
						cs.execute();
						c.commit();
					}
				} catch (SQLException e) {
					c.rollback();
					logger.error("Failed to change person address ownership", e);
					throw e;
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to change person address ownership", e);
			throw e;
		}
	}

	@Override
	public List<PersonAddressResult> search(Connection c, PreparedStatement ps, PersonAddressExpression expression,
			String... fields) throws SQLException {
		return null;
	}

	/**
	 * Index 1 is bound only for a non-zero Integer key; null, 0 or another type leaves it unset.
	 * Only the first row is read, giving null when there is none. An empty fields array builds a
	 * full DomPersonAddress.
	 */
	@Override
	public DomPersonAddress get(Connection c, PreparedStatement ps, Object object, String... fields) throws SQLException {
		int id = 0;
		if (ps != null) {
			if (object instanceof Integer && ((Integer) object).intValue() != 0)
				ps.setObject(++id, object, JDBCType.INTEGER.getVendorTypeNumber());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;

				return (fields.length > 0) ? new DomPersonAddress(rs, Util.createStringSet(fields)) : new DomPersonAddress(rs);
			} catch (SQLException e) {
				logger.error("Failed to load person address", e);
				throw e;
			}
		}
		return null;
	}

	/**
	 * An empty fields set switches to the full-row constructor. Rows are read from the current
	 * cursor position.
	 */
	public static List<DomPersonAddress> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomPersonAddress> result = new ArrayList<DomPersonAddress>();
		while (rs.next())
			result.add((fields.size() > 0) ? new DomPersonAddress(rs, fields) : new DomPersonAddress(rs));
		return result;
	}

	/**
	 * Uses the same non-zero Integer binding as get. Returns all rows, an empty list when there
	 * are none, and null only when there is no statement.
	 */
	@Override
	public List<DomPersonAddress> find(Connection c, PreparedStatement ps, Object object, String... fields) throws SQLException {
		int id = 0;
		if (ps != null) {
			if (object instanceof Integer && ((Integer) object).intValue() != 0)
				ps.setObject(++id, object, JDBCType.INTEGER.getVendorTypeNumber());
			try (ResultSet rs = ps.executeQuery()) {
				return MPersonAddress.fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				logger.error("Failed to load person addresses", e);
				throw e;
			}
		}
		return null;
	}

}
