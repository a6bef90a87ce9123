/*
 * Manages bank-account rows used as donation methods, through stored functions for create, modify
 * and remove and plain SELECTs for reads, as one lazily created instance on top of MBaseDao.
 * Create, modify and delete all send a congregation id chosen by resolveCongregationId. That id is
 * the explicit one if given, otherwise the congregation in Configuration.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.search.DonationMethodExpression;
import eelk.koguja.lib.search.DonationMethodResult;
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

public class MDonationMethod extends MBaseDao<DomDonationMethod, DonationMethodExpression, DonationMethodResult> {
	private static MDonationMethod theInstance;
	private DataSource dataSource;

	private MDonationMethod() {
		// The null fifth argument means no search SQL is registered, which matches search here
		// returning null.
		super("{?=call create_bank_account(?,?,?,?,?,?)}",
			  "{?=call modify_bank_account(?,?,?,?,?,?,?)}",
			  "{call remove_bank_account(?, ?)}",
			  "SELECT * FROM bank_account WHERE id = ?",
			  null);
	}

	public static MDonationMethod instance() {
		if (theInstance == null) {
			theInstance = new MDonationMethod();
		}

		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	/**
	 * Lists accounts shared by all congregations (null congregation_id) together with those of the
	 * given congregation, skipping soft-deleted rows.
	 */
	public List<DomDonationMethod> listDonationMethods(int congregationId) throws SQLException {
		String sql = "SELECT id, name, congregation_id, bank_id, bank_account_no, comment FROM bank_accounts WHERE (congregation_id is null or congregation_id = ?) AND deleted=false";
		return find(congregationId, sql, "id", "name", "congregation_id", "bank_id", "bank_account_no", "comment");
	}

	/**
	 * This reads every remaining row without closing rs. A null fields set is passed straight to
	 * the DomDonationMethod constructor.
	 */
	public static List<DomDonationMethod> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomDonationMethod> result = new ArrayList<DomDonationMethod>();

        while (rs.next()) {
        	result.add(new DomDonationMethod(rs,fields));
        }

		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomDonationMethod object) throws SQLException {
		// The raw congregation id is sent as the first input, and the resolved one as the sixth.
		// Example: a null congregation id with a configured congregation sends NULL and then that
		// configured id.
		if (s != null) {
			int result = 0;
			int id = 0;
			CallableStatement cs = (CallableStatement) s;

			cs.registerOutParameter(++id, Types.INTEGER);
			//pcongregation integer
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
			//pbank_id integer
			cs.setObject(++id, object.getBankId(), Types.INTEGER);
			//pname character varying
			cs.setString(++id, object.getName());
			//paccount_no character varying
			cs.setString(++id, object.getBankAccountNo());
			//pcomment text
			cs.setString(++id, object.getComment());
			//pcongregation_id integer
			cs.setObject(++id, resolveCongregationId(object.getCongregationId()), Types.INTEGER);

			cs.execute();
			// Returns the value from the function's return slot, or -1 when no statement is given.
			result = cs.getInt(1);

			return result;
		}

		return -1;
	}

	@Override
	public DomDonationMethod modify(Connection connection, PreparedStatement s, DomDonationMethod object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			// modify_bank_account takes the id first and then the same six inputs as create, for
			// seven in total.
			cs.registerOutParameter(++id, Types.INTEGER);
			//pid integer
			cs.setObject(++id, object.getId(), Types.INTEGER);
			//pcongregation integer
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
			//pbank_id integer
			cs.setObject(++id, object.getBankId(), Types.INTEGER);
			//pname character varying
			cs.setString(++id, object.getName());
			//paccount_no character varying
			cs.setString(++id, object.getBankAccountNo());
			//pcomment text
			cs.setString(++id, object.getComment());
			//pcongregation_id integer
			cs.setObject(++id, resolveCongregationId(object.getCongregationId()), Types.INTEGER);
			cs.execute();
		}

		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			int id = 0;
			CallableStatement cs = (CallableStatement) s;
			// Accepts a DomDonationMethod or an Integer id. Because resolveCongregationId is given
			// null, the second argument is the configured congregation, or NULL when none is set.
			int objectID = object instanceof DomDonationMethod ? ((DomDonationMethod)object).getId() : (Integer)object;

			//pid integer
			cs.setObject(++id, objectID, Types.INTEGER);
			//pcongregation_id integer
			cs.setObject(++id, resolveCongregationId(null), Types.INTEGER);
			cs.execute();

			return objectID;
		}

		return -1;
	}

	@Override
	public List<DomDonationMethod> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {

		if (ps != null) {
			int id = 0;

			ps.setObject(++id, object, Types.INTEGER);
			try ( ResultSet rs = ps.executeQuery() ) {
				// When no field names are given, a null set is passed instead of an empty one.
				return fromResultSet(rs, fields.length > 0 ? Util.createStringSet(fields) : null);
			}
		}

		return null;
	}

	@Override
	public List<DonationMethodResult> search(Connection connection, PreparedStatement s, DonationMethodExpression object, String... fields) throws SQLException {

		return null;
	}

	@Override
	public DomDonationMethod get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		if (s != null) {
			DomDonationMethod result = null;
			int id = 0;
			CallableStatement cs = (CallableStatement) s;

			cs.setObject(++id, object, Types.INTEGER);

			try ( ResultSet rs = cs.executeQuery() ) {
				if (rs.next()) {
					// With no field names, the full-row constructor is used. Otherwise only the
					// named columns are read.
					result = fields.length > 0 ? new DomDonationMethod(rs, Util.createStringSet(fields)) : new DomDonationMethod(rs);
				}
			}
			return result;
		}

		return null;
	}

	/**
	 * Resolution order is the explicit id, then Configuration.congregation's id, then null. For
	 * example, null with a configured congregation returns that congregation's id.
	 */
	private static Integer resolveCongregationId(Integer explicitCongregationId) {
		if (explicitCongregationId != null) {
			return explicitCongregationId;
		}

		if (Configuration.congregation != null) {
			return Configuration.congregation.getId();
		}

		return null;
	}
}
