/*
 * Maps person-to-address links onto database stored procedures through the MBaseDao contract. The
 * constructor gives the base class the create, modify and delete call strings, and the matching
 * overrides fill those calls' parameters in procedure order, each ending with the current
 * congregation id from Session. modifyAll and changePerson open their own connection from Session,
 * run one procedure, commit, and roll back on failure. find binds an optional id and turns the
 * rows into DomPersonAddress objects through fromResultSet, while search and get return null.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.search.PersonAddressExpression;
import eelk.koguja.lib.search.PersonAddressResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class MPersonAddress extends MBaseDao<DomPersonAddress, PersonAddressExpression, PersonAddressResult> {
	
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static MPersonAddress theInstance;
	
	private DataSource dataSource;

	private MPersonAddress() {
		// The create string starts with a return placeholder, so create must register parameter 1
		// as an output before binding any inputs.
		super("{?=call create_person_address(?, ?, ?, ?, ?)}", 
				"{call modify_person_address(?, ?, ?, ?, ?)}", 
				"{call delete_person_address(?, ?)}", 
				"", "");
	}
	
	public static MPersonAddress instance() {
		if (theInstance == null) theInstance = new MPersonAddress();
		return theInstance;
	}
	
	/**
	 * @param ds the dataSource to set
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}
	

	@Override
	public int create(Connection connection, PreparedStatement s, DomPersonAddress address) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			
			
			// Parameter 1 is the function result, so the person id goes to 2; a null person id is
			// bound as SQL NULL instead of being unboxed.
			id++; cs.registerOutParameter(id, Types.INTEGER);
			if (address.getPersonId() == null) {
				id++; cs.setNull(id, Types.INTEGER);
			} else {
				id++; cs.setInt(id, address.getPersonId());
			}
			id++; cs.setInt(id, address.getAddressId());
			id++; cs.setDate(id, address.getValidFrom());
			id++; cs.setDate(id, address.getValidTo());
			id++; cs.setInt(id, Session.congregation().getId());
			cs.execute();
			// A null function result is stored as -1, so callers see -1 both for no returned id
			// and for a null statement.
			address.setId((cs.getObject(1) == null) ? -1 : cs.getInt(1));
			return address.getId();
			
		}
		return -1;
	}

	@Override
	public DomPersonAddress modify(Connection connection, PreparedStatement cs, DomPersonAddress address) throws SQLException {
		if (cs != null) {
			int id = 0;
			// Bound in the order modify_person_address expects: link id, valid from, valid to,
			// person, congregation; the address id is not sent.
			id++; cs.setInt(id, address.getId());
			id++; cs.setDate(id, address.getValidFrom());
			id++; cs.setDate(id, address.getValidTo());
			id++; cs.setInt(id, address.getPersonId());
			id++; cs.setInt(id, Session.congregation().getId());
			cs.execute();
		}
		return address;
	}

	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
			
		if (cs != null) {
			int id = 0;
			// Accepts either a DomPersonAddress or a bare Integer id; any other type throws
			// ClassCastException.
			int objectID = (object instanceof DomPersonAddress) ? ((DomPersonAddress)object).getId() : ((Integer)object);
			id++; cs.setObject(id, objectID, Types.INTEGER);
			id++; cs.setInt(id, Session.congregation().getId());
			cs.execute();
			return objectID;
		}

		return -1;
	}
	
	/**
	 * Runs modify_persons_addresses with the address id, both dates and the congregation, on a
	 * connection that this method opens and closes itself.
	 */
	public void modifyAll(int addressId, Date validFrom, Date validTo) throws SQLException {
		String sql = "{call modify_persons_addresses(?, ?, ?, ?)}";

		try (Connection connection = Session.sconnection()) {
			if (connection  != null) {
				
				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					
					if (cs != null) {
						int id =0;
						id++; cs.setInt(id, addressId);
						id++; cs.setDate(id, validFrom);
						id++; cs.setDate(id, validTo);
						id++; cs.setInt(id, Session.congregation().getId());
						cs.execute();
						// The commit is explicit; if it fails, the inner catch rolls back and
						// rethrows, and the outer catch prints the trace a second time.
						connection.commit();
					}
				} catch (SQLException e) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Passes the old and new person ids to modify_address_person, with the same commit, rollback
	 * and rethrow pattern as modifyAll.
	 */
	public void changePerson(int oldPersonId, int newPersonId) throws SQLException {
		String sql = "{call modify_address_person(?, ?)}";

		try (Connection connection = Session.sconnection()) {
			if (connection  != null) {

				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					if (cs != null) {
						int id = 0;
						id++; cs.setInt(id, oldPersonId);
						id++; cs.setInt(id, newPersonId);
						cs.execute();
						connection.commit();
					}
				} catch (SQLException e) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public List<PersonAddressResult> search(Connection connection, PreparedStatement ps, PersonAddressExpression expression, String... fields) throws SQLException {
		return null;
	}

	@Override
	public DomPersonAddress get(Connection connection, PreparedStatement ps, Object object, String... fields)	throws SQLException {
		return null;
	}

	public static List<DomPersonAddress> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomPersonAddress> result = new ArrayList<>();
		while (rs.next()) {
			// An empty field set uses the full-row constructor; otherwise only the named columns
			// are read.
			result.add((fields.size() > 0) ? new DomPersonAddress(rs, fields) : new DomPersonAddress(rs));
		}
		return result;
	}

	@Override
	public List<DomPersonAddress> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if (ps != null) {
			int id = 0;
			// Binds only a non-zero Integer, for example 5 into parameter 1; zero or any other
			// object leaves the query unbound.
			if (object instanceof Integer && ((Integer)object != 0)) {
				id++; ps.setObject(id, object, Types.INTEGER);
			}
			
			try (ResultSet rs = ps.executeQuery()) {
				return fromResultSet(rs, Util.createStringSet(fields));	
			} catch (SQLException e) {
				// Query errors are printed and swallowed, so the caller receives null instead of
				// an exception.
				e.printStackTrace();
			}
		}
		return null;
	}

}
