/*
 * Reads and writes banks (name, SWIFT, IBAN, full name) through stored functions and the banks
 * table, listing only rows not flagged deleted. It also keeps an in-memory map of search entries
 * keyed by bank id. It follows the attribute DAO's pattern: create, modify and delete bind
 * statements prepared elsewhere with the function's return value at index 1. listBanksForSearch
 * opens its own connection and sets each entry's used_in_search and is_yes to false.
 * populateCashedSearchAttributes must fill the map before getCashed or getCashedSearchAttributes
 * is called.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.DomBankSearch;
import eelk.koguja.lib.search.BankExpression;
import eelk.koguja.lib.search.BankResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MBank extends MBaseDao<DomBank, BankExpression, BankResult> {
	private static final Logger logger = LogManager.getLogger(MBank.class);	
	
	private static MBank theInstance;
	/**
	 * Null until populateCashedSearchAttributes runs; keys are bank ids.
	 */
	private HashMap<Integer, DomBankSearch> cashedSearchAttributes;
	private DataSource dataSource;

	private MBank() {
		// After the return value, create binds four values (name, swift, iban, full name), modify
		// five with the id first, and remove_bank one.
		super("{?=call create_bank(?, ?, ?, ?)}",
				"{?=call modify_bank(?, ?, ?, ?, ?)}",
				"{?=call remove_bank(?)}", "",
				"");
	}

	public static MBank instance() {
		if (theInstance == null) {
			theInstance = new MBank();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	public List<DomBank> listBanks() {
		List<DomBank> lst = null;
		String sql = "SELECT   id, name, swift, iban, fullname FROM banks WHERE deleted=false ORDER BY id ASC";
		
		// The SQL has no placeholder and MBank.find binds no parameter, so the key 0 only fills
		// the argument.
		return find(0,sql,"id", "name", "swift", "iban", "fullname");
	}

	public static List<DomBankSearch> listBanksForSearch() throws SQLException {
		List<DomBankSearch> lst = new ArrayList<>();

		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());) {
			// Only non-deleted banks, ordered by id; the two constant false columns give each
			// search entry its initial flag values.
			String sql = "SELECT   id, name, swift, iban, fullname, false as used_in_search, false as is_yes FROM banks WHERE deleted=false ORDER BY id ASC";
			try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {

				if (ps != null) {
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							lst.add(new DomBankSearch(rs, Util.createStringSet("id", "name", "swift", "iban",
									"fullname", "used_in_search", "is_yes")));
						}
					}
				}
			}
		} catch (SQLException e) {
			logger.error("Failed to list banks for search", e);
			throw e;
		}

		return lst;
	}

	/**
	 * Unlike the attribute version, every row goes through the field-set constructor whatever the
	 * set's size.
	 */
	public static List<DomBank> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomBank> result = new ArrayList<>();

		while (rs.next()) {
			result.add(new DomBank(rs, fields));
		}
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomBank object) throws SQLException {
		if (s != null) {

			int id = 0;

			int result = 0;

			CallableStatement cs = (CallableStatement) s;

			id++;
			cs.registerOutParameter(id, Types.INTEGER);

			id++;
			cs.setString(id, object.getName());

			id++;
			cs.setString(id, object.getSwift());

			id++;
			cs.setString(id, object.getIban());

			id++;
			cs.setString(id, object.getFullName());

			cs.execute();

			// A NULL return from create_bank reads as 0 through getInt; -1 is reserved for a
			// missing statement.
			result = cs.getInt(1);
			
			return result;
		}
		return -1;

	}

	@Override
	public DomBank modify(Connection connection, PreparedStatement s, DomBank object) throws SQLException {
		if (s != null) {

			int id = 0;

			CallableStatement cs = (CallableStatement) s;

			id++;
			cs.registerOutParameter(id, Types.INTEGER);

			id++;
			// The id at index 2 shifts name, swift, iban and full name to indexes 3 to 6; the
			// function's result is not read.
			cs.setObject(id, object.getId(), Types.INTEGER);

			id++;
			cs.setString(id, object.getName());

			id++;
			cs.setString(id, object.getSwift());

			id++;
			cs.setString(id, object.getIban());

			id++;
			cs.setString(id, object.getFullName());

			cs.execute();
		}
		return object;
	}

	@Override
	public List<DomBank> find(Connection connection, PreparedStatement s, Object object, String... fields)
			throws SQLException {
		if (s != null) {
			// Runs the statement as given with no bindings. An SQL error is logged and swallowed,
			// returning null, while no rows give an empty list.
			try(ResultSet rs = s.executeQuery();) {
				return 	fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				logger.error("Failed to list banks",e);
			}
		}
		return null;
	}

	@Override
	public List<BankResult> search(Connection connection, PreparedStatement s, BankExpression object, String... fields)
			throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {

			int id = 0;

			CallableStatement cs = (CallableStatement) s;

			// Accepts a DomBank or an Integer id; any other type fails with ClassCastException.
			int objectID = object instanceof DomBank ? ((DomBank) object).getId() : ((Integer) object).intValue();

			id++;
			// remove_bank's result is registered as BOOLEAN, not INTEGER as in create and modify,
			// and is never read; the id passed in is returned.
			cs.registerOutParameter(id, Types.BOOLEAN);

			id++;
			cs.setObject(id, objectID, Types.INTEGER);

			cs.execute();

			return objectID;
		}
		return -1;
	}

	@Override
	public List<BankResult> search(BankExpression expression) {
		return null;
	}

	@Override
	public DomBank get(Connection connection, PreparedStatement s, Object object, String... fields)
			throws SQLException {
		return null;
	}

	public DomBankSearch getCashed(int objectId) {
		// Returns null for an unknown id; populateCashedSearchAttributes must have run first
		// because the map starts null.
		return cashedSearchAttributes.get(objectId);
	}

	public void populateCashedSearchAttributes() throws SQLException {
		// The map is created once. The bank list is fully loaded before any put, so a failing
		// query leaves the map as it was, and repeat calls overwrite by id without removing ids.
		if (cashedSearchAttributes == null) {
			cashedSearchAttributes = new HashMap<>();
		}

		for (DomBankSearch attr : listBanksForSearch()) {
			cashedSearchAttributes.put(attr.getId(), attr);
		}
	}

	public List<DomBankSearch> getCashedSearchAttributes() {
		List<DomBankSearch> resultList = new ArrayList<DomBankSearch>();

		// Entries are cloned into a new list sorted by DomBankSearch's natural ordering, so
		// callers never receive the map's own container.
		for (Integer key : this.cashedSearchAttributes.keySet()) {
			resultList.add(this.cashedSearchAttributes.get(key).clone());
		}

		Collections.sort(resultList);
		return resultList;
	}

}
