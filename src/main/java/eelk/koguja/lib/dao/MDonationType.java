/*
 * Data access for donation types. It reads them from the v_donation_types view and writes them
 * through stored database functions called with JDBC CallableStatements. A lazily created
 * singleton hands the create, modify and delete call strings to the MBaseDao superclass. The
 * create, modify and delete overrides then bind arguments onto a statement they expect to have
 * been prepared from those strings. listDonationTypes opens a connection through Session when none
 * is given and hands its SQL to the inherited find. The find override turns each result row into a
 * DomDonationType.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.search.DonationTypeExpression;
import eelk.koguja.lib.search.DonationTypeResult;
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

public class MDonationType extends MBaseDao<DomDonationType, DonationTypeExpression, DonationTypeResult> {
	private static final Logger logger = LogManager.getLogger(MDonationType.class);
	private static MDonationType theInstance;
	private DataSource dataSource;
	
	/**
	 * In each call string the leading ?= is the function's return value, so parameter 1 is always
	 * the out parameter and the real arguments start at 2. The two empty strings fill the
	 * superclass's remaining slots.
	 */
	private MDonationType() {
		super("{?=call create_donation_type(?,?)}",
			  "{?=call modify_donation_type(?,?,?)}",
			  "{?=call delete_donation_type(?)}",
			  "",
			  ""
			);
	}
	
	/**
	 * Created on the first call and reused by every later call.
	 */
	public static MDonationType instance() {
		if (theInstance == null) {
			theInstance = new MDonationType();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	public List<DomDonationType> listDonationTypes(Connection connection, boolean orderByMbs) throws SQLException {
		String sql;
		// With orderByMbs the rows are sorted by is_mbs_donation descending first, then by name
		// within each flag value.
		if (orderByMbs) {
			sql = "SELECT id, name, is_mbs_donation FROM v_donation_types ORDER BY is_mbs_donation DESC, name ASC";
		} else {
			sql = "SELECT id, name, is_mbs_donation FROM v_donation_types ORDER BY name ASC";
		}
		// The 0 is the lookup object, which the find override below never reads. The three strings
		// name the columns the query returns.
		return find(0, sql, "id", "name", "is_mbs_donation");
				
	}

	public List<DomDonationType> listDonationTypes(boolean orderByMbs) throws SQLException {
		List<DomDonationType> lst = null;
		// Try-with-resources closes the connection. A failure is logged and then rethrown, so
		// callers still receive the SQLException.
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
			lst = listDonationTypes(connection, orderByMbs);
		} catch (SQLException e) {
			logger.error("Failed to list donation types", e);
			throw e;
		}
		return lst;
	}

	/**
	 * Reads from the result set's current position to its end, one object per row. An empty result
	 * gives an empty list, not null.
	 */
	public static List<DomDonationType> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomDonationType> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomDonationType(rs, fields));
		}	
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomDonationType object) throws SQLException {
		int result = 0;
		if (s != null) {
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Binding order matches create_donation_type(?,?): out parameter 1 takes the return
			// value, the name goes to 2 and the MBS flag to 3.
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setString(++paramIndex, object.getName());
			cs.setBoolean(++paramIndex, object.getIsMbsDonation());
			cs.execute();
			// The function's return value becomes the method's result. When no statement was
			// given, the method returns 0 instead.
			result = cs.getInt(1);
		}
		return result;
	}

	@Override
	public DomDonationType get(Connection connection, PreparedStatement ps, Object objectID, String... fields) {
		return null;
	}

	@Override
	public List<DomDonationType> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		List<DomDonationType> lst = null;
		// Returns null rather than an empty list when there is no statement. The lookup object is
		// never bound, so the SQL must have no placeholders.
		if (ps != null) {
			try (ResultSet rs = ps.executeQuery()) {
				lst = fromResultSet(rs, Util.createStringSet(fields));	
			}
		}
		return lst;
	}

	@Override
	public DomDonationType modify(Connection connection, PreparedStatement s, DomDonationType object) throws SQLException {
		if (s != null) { 
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Binding order is out 1, id 2, name 3, flag 4, matching the three-argument modify
			// call. The function's return value is not read, and the argument object is returned
			// unchanged.
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setObject(++paramIndex, object.getId(), Types.INTEGER);
			cs.setString(++paramIndex, object.getName());
			cs.setBoolean(++paramIndex, object.getIsMbsDonation());
			cs.execute();
		}
		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Accepts either a DomDonationType or a bare Integer id. A null fails the unboxing
			// with NullPointerException, and any other type fails the cast with
			// ClassCastException.
			int objectID = (object instanceof DomDonationType ? ((DomDonationType)object).getId() : (int)object);
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setObject(++paramIndex, objectID, Types.INTEGER);
			cs.execute();
			// Returns the id that was passed in, not the function's result. A missing statement
			// gives -1.
			return objectID;
		} else {
			return -1;
		}
	}

	@Override
	public List<DonationTypeResult> search(Connection connection, PreparedStatement ps, DonationTypeExpression expression, String... fields) {
		return null;
	}

}
