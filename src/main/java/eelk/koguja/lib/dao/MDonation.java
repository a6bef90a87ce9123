/*
 * Reads and writes donation records through database views, stored functions and set-returning
 * search functions, as one lazily created instance on top of MBaseDao. The constructor passes five
 * SQL strings to the base class: create, modify, delete, get-by-id and a search template. The
 * overridden create, modify, get, find, delete and search methods bind values by position onto the
 * statement they are given, so each bind sequence must match the placeholder count of its string:
 * 17 inputs for create, 18 for modify and 9 for search. The static helpers open their own
 * connection from Session and close it with try-with-resources. They log any SQLException and
 * rethrow it.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationHistory;
import eelk.koguja.lib.model.DomDonationWithTypeName;
import eelk.koguja.lib.model.DomDonationsSum;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.DonationExpression;
import eelk.koguja.lib.search.DonationHistoryResult;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MDonation extends MBaseDao<DomDonation, DonationExpression, DonationResult> {
	private static final Logger logger = LogManager.getLogger(MDonation.class);

    private static MDonation theInstance;
    private DataSource dataSource;

    /**
     * The private constructor means instances come only from instance().
     */
    private MDonation() {
    	// Each create_donation and modify_donation call starts with a `?=` return slot, which
    	// takes parameter index 1. That is why create and modify register an out parameter before
    	// binding any inputs. The `{0}` in the search string is a column-list slot that is filled
    	// outside this class.
    	super("{?=call create_donation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
  			   "{?=call modify_donation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
  			   "{call delete_donation(?)}",
  			   "SELECT * FROM v_my_donations WHERE id = ?",
  			   " SELECT {0} FROM f_search_donation(?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    // =================================================
	// Get instance of singleton object
	// =================================================
    public static MDonation instance() {
    	// The instance is created on the first call, and every later call returns that same
    	// object.
    	if (theInstance == null)
    		theInstance = new MDonation();

    	return theInstance;
    }

    @Override
    public void setDataSource(DataSource ds) {
    	dataSource = ds;
    }

	/**
	 * With a null personId, the WHERE clause is left out and every row of the view is returned.
	 * Rows come newest first, and listMyDonationsSumByYear relies on that order to group years.
	 */
	public static List<DomDonationWithTypeName> listMyDonations(Integer personId) throws SQLException {
		List<DomDonationWithTypeName> lst = new ArrayList<DomDonationWithTypeName>();
		String sql = "SELECT * FROM v_donations_and_types";

		if (personId != null)
			sql += " WHERE person_id = ?";

		sql += " ORDER BY donation_date DESC";

		try ( 	Connection connection = Session.sconnection( new DefaultServiceSessionProvider() );
		        PreparedStatement ps = Session.prepareStatement(connection, sql);
		) {
			// If no statement is prepared, the method skips the query and returns the empty list.
			if (ps != null) {
				int id = 0;

				if (personId != null) {
					// The counter starts at 0 and is pre-incremented, so the person filter binds
					// to placeholder 1. It is the only placeholder, and it exists only when
					// personId is non-null.
					ps.setObject(++id, personId, Types.INTEGER);
				}

				try ( ResultSet rs = ps.executeQuery(); ) {
					while (rs.next()) {
						lst.add(new DomDonationWithTypeName(rs));
					}
				}
			}
		}
		catch( SQLException e ) {
			logger.error("Failed to list donations", e);
			throw e;
		}

		return lst;
	}

	/**
	 * Each donation gets its own row, and a year total is inserted ahead of that year's rows.
	 * Example with A and B in 2023, then C in 2022: A starts the 2023 sum and appends [A]. B adds
	 * to the sum and appends [A,B]. C changes the year, so the 2023 sum is inserted at 2 -
	 * getSumOf() before C is appended. If getSumOf() is 2, that gives [S2023,A,B,C]. An empty
	 * input gives an empty result.
	 */
	public static List<DomDonationsSum> listMyDonationsSumByYear(Integer personId) throws SQLException {
		List<DomDonationWithTypeName> lst = listMyDonations(personId);
		List<DomDonationsSum> sumList = new ArrayList<DomDonationsSum>();
		DomDonationsSum sumYear = null;

		for (DomDonationWithTypeName donation : lst) {
			// A new Calendar in the JVM default time zone is used to extract each donation's year.
			Calendar cal = Calendar.getInstance();
			cal.setTime(donation.getDonationDate());

			if (sumYear != null && cal.get(Calendar.YEAR) == sumYear.getYear())
				sumYear.add(donation);
			else {
				// The previous year's total is inserted before the current donation is appended.
				// This keeps sumList.size() limited to rows already written, so the index counts
				// back over that year's rows only.
				if (sumYear != null && sumYear.isSum()) {
					sumList.add(sumList.size() - sumYear.getSumOf(), sumYear);
				}

				sumYear = new DomDonationsSum(donation);
			}

			sumList.add( new DomDonationsSum(donation) );
		}

		// The final year never meets a year change inside the loop, so its total is inserted here.
		if (sumYear != null && sumYear.isSum()) {
			sumList.add(sumList.size() - sumYear.getSumOf(), sumYear);
		}

		return sumList;
	}

	/**
	 * The column names passed to find must match the selected columns, because fromResultSet
	 * builds each DomDonation from only those fields. congId binds to the single placeholder.
	 */
	public List<DomDonation> listINF4ReportDonations(int congId) throws SQLException {
		String sql = "SELECT person_firstname,          person_lastname,          person_code,          amount,          congregation_id,          donation_from,          is_tax_returned     FROM v_inf4_donations    WHERE congregation_id = ? ORDER BY person_lastname ASC,          person_firstname ASC";

		return find(congId, sql, "person_firstname", "person_lastname", "person_code", "amount",
				"congregation_id", "donation_from", "is_tax_returned");
	}

	/**
	 * The database computes the year from its own current_date and returns it as a string. It
	 * returns null when no statement is prepared or no row comes back, and the loop keeps the last
	 * row's value.
	 */
	public static String getLastYear1() throws SQLException {
		String result = null;
		String sql = "SELECT date_part('year',current_date)-1 as current_year";

		try (
				Connection connection = Session.sconnection( new DefaultServiceSessionProvider() );
				PreparedStatement ps = Session.prepareStatement(connection, sql);
		) {
			if (ps != null) {
				try ( ResultSet rs =  ps.executeQuery(); ) {
					while (rs.next()) {
						result = rs.getString("current_year");
					}
				}
			}
		}
		catch( SQLException e ) {
			logger.error("Failed to load last year", e);
			throw e;
		}

		return result;
	}

	/**
	 * This uses the JVM clock and default time zone, not the database date used by getLastYear1.
	 * The result is an int.
	 */
	public static int getLastYear() {
		Calendar prevYear = Calendar.getInstance();
		prevYear.add(Calendar.YEAR, -1);
		return prevYear.get(Calendar.YEAR);
	}

	/**
	 * The method returns true only when the stored row's modified_on is strictly later than this
	 * copy's, meaning the row changed after this copy was loaded. A null donation, a missing row
	 * or equal timestamps all return false.
	 */
	public static boolean isDirty(DomDonation donation) throws SQLException {
		if (donation == null)
			return false;

		DomDonation d = null;

		try {
			// get throws ObjectNotFound when no row has this id, and that case is caught below.
			d = MDonation.instance().get(donation.getId());
		}
		catch (ObjectNotFound e) {
			return false;
		}

		return donation.getModified_on().before(d.getModified_on());
	}

	/**
	 * The caller owns the connection, and it is not closed here, so this can run inside the
	 * caller's transaction. A null connection or no prepared call returns null.
	 */
	public static String getNextDocNr(Connection connection, Integer congregation) throws SQLException {
		String result = null;
		String sql = "{?=call get_next_donation_doc_nr(?)}";

		if (connection != null) {
			try ( CallableStatement cs = Session.prepareCall(connection, sql) ) {
				if (cs != null) {
					int id = 0;

					// Index 1 is the function's return value, read back as a string after execute.
					// The congregation binds to index 2, and a null congregation is sent as SQL
					// NULL.
					cs.registerOutParameter(++id, Types.VARCHAR);
					cs.setObject(++id, congregation, Types.INTEGER);
					cs.execute();

					result = cs.getString(1);
				}
			}
			catch( SQLException e ) {
				logger.error("Failed to get next donation document number", e);
				throw e;
			}
		}

		return result;
	}

	/**
	 * This overload opens its own connection and closes it after delegating to the
	 * connection-taking version.
	 */
	public static String getNextDocNr(Integer congregation) throws SQLException {
		String result = null;
		String sql = "{?=call get_next_donation_doc_nr(?)}";

		try ( Connection connection = Session.sconnection( new DefaultServiceSessionProvider() ); ) {
			result = getNextDocNr(connection, congregation);
		}
		catch( SQLException e ) {
			logger.error("Failed to get next donation document number", e);
			throw e;
		}

		return result;
	}

	/**
	 * The query has no ORDER BY, so rows come back in whatever order the database returns them.
	 */
	public static List<DomDonationHistory> getDonationHistory(int donationId) throws SQLException {
		List<DomDonationHistory> result = new ArrayList<DomDonationHistory>();
		String sql = " SELECT * FROM v_my_donations_history WHERE donation_id = ? ";

		try( Connection connection = Session.sconnection( new DefaultServiceSessionProvider() );
  			  PreparedStatement ps = Session.prepareStatement(connection, sql);
		) {
			if (ps != null) {
				int id = 0;

				ps.setObject(++id, donationId, Types.INTEGER);

				// This set tells DomDonationHistory which columns to read from each row. A column
				// added to the view is not picked up unless it is listed here.
				Set<String> cols = Util.createStringSet(
                                      "id",
                                      "donation_id",
                                      "doc_nr",
                                      "type_id",
                                      "is_mbs_donation",
                                      "intended_use_id",
                                      "donation_from",
                                      "person_id",
                                      "person_firstname",
                                      "person_lastname",
                                      "person_birthdate",
                                      "person_code",
                                      "group_id",
                                      "group_name",
                                      "congregation_id",
                                      "donation_date",
                                      "donation_object",
                                      "amount",
                                      "is_approx_amount",
                                      "is_tax_returned",
                                      "payment_method",
                                      "book",
                                      "page",
                                      "comment",
                                      "modified_comment",
                                      "modified_on", "modified_by");

				try ( ResultSet rs = ps.executeQuery(); ) {
					while (rs.next()) {
                        result.add(new DomDonationHistory(rs, cols));
                    }
				}
			}
		}
		catch( SQLException e ) {
			logger.error("Failed to load donation history", e);
			throw e;
		}

		return result;
	}

	// =================================================
	// Create donation
	// =================================================
	@Override
	public int create(Connection connection, PreparedStatement s, DomDonation donation) throws SQLException {
		// Returns the new id from the function's return slot. It returns 0 when no statement is
		// given, and also 0 if the function itself returns 0.
		int result = 0;

		if (s != null) {
			int id = 0;
			// The cast assumes the base class prepared the create string as a callable statement,
			// because only that type can register the return slot.
			CallableStatement cs = (CallableStatement) s;
			cs.registerOutParameter(++id, Types.INTEGER);

			//p_congregation_id                      IN      integer
			if (donation.getCongregationId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getCongregationId());
			//p_doc_nr                               IN      character varying
			cs.setString(++id, donation.getDocNr());
			//p_donation_type_id                     IN      integer
			if (donation.getTypeId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getTypeId());
			//p_intended_use_id                      IN      integer
			if (donation.getIntendedUseId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getIntendedUseId());
			//p_donation_from                        IN      integer
			if (donation.getDonationFrom() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getDonationFrom());
			//p_person_id                            IN      integer
			if (donation.getPersonId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getPersonId());
			//p_group_id                             IN      integer
			if (donation.getGroupId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getGroupId());
			//p_group_name                           IN      character varying
			cs.setString(++id, donation.getGroupName());
			//p_donation_date                        IN      date
			cs.setDate(++id, donation.getDonationDate());
			//p_donation_object                      IN      character varying
			cs.setString(++id, donation.getDonationObject());
			//p_amount                               IN      numeric
			if (donation.getAmount() == null) cs.setNull(++id, Types.REAL); else cs.setBigDecimal(++id, donation.getAmount());
			//p_is_approx_amount                     IN      boolean
			if (donation.getIsApproxAmount() == null) cs.setNull(++id, Types.BOOLEAN); else cs.setBoolean(++id, donation.getIsApproxAmount());
			//p_is_tax_returned                      IN      boolean
			if (donation.getIsTaxReturned() == null) cs.setNull(++id, Types.BOOLEAN); else cs.setBoolean(++id, donation.getIsTaxReturned());
			//p_pay_method                           IN      integer
			if (donation.getPaymentMethod() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getPaymentMethod());
			//p_comment                              IN      text
			cs.setString(++id, donation.getComment());
			//p_book                                 IN      character varying
			cs.setString(++id, donation.getBook());
			//p_page                                 IN      character varying
			cs.setString(++id, donation.getPage());

			// These lines bind 17 inputs after the return slot, in the same order as
			// create_donation's parameters. Reordering them would put values into the wrong
			// columns.
			cs.execute();
			result = cs.getInt(1);

			// The id is written back to the caller's object only when the function returned a
			// non-zero value.
			if (result != 0) {
				donation.setId(result);
			}
		}

		return result;
	}

	// =================================================
	// Modify donation
	// =================================================
	@Override
	public DomDonation modify(Connection connection, PreparedStatement cs, DomDonation donation) throws SQLException {
		// modify_donation takes the id first and a modified comment last, and sends no document
		// number. That gives 18 inputs after the return slot.
		if (cs != null) {
			int id = 0;
			((CallableStatement)cs).registerOutParameter(++id, Types.INTEGER);

			//p_id                                   IN      integer
			cs.setInt(++id, donation.getId());
			//p_congregation_id                      IN      integer
			if (donation.getCongregationId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getCongregationId());
			//p_donation_type_id                     IN      integer
			if (donation.getTypeId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getTypeId());
			//p_intended_use_id                      IN      integer
			if (donation.getIntendedUseId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getIntendedUseId());
			//p_donation_from                        IN      integer
			if (donation.getDonationFrom() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getDonationFrom());
			//p_person_id                            IN      integer
			if (donation.getPersonId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getPersonId());
			//p_group_id                             IN      integer
			if (donation.getGroupId() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getGroupId());
			//p_group_name                           IN      character varying
			cs.setString(++id, donation.getGroupName());
			//p_donation_date                        IN      date
			cs.setDate(++id, donation.getDonationDate());
			//p_donation_object                      IN      character varying
			cs.setString(++id, donation.getDonationObject());
			//p_amount                               IN      numeric
			if (donation.getAmount() == null) cs.setNull(++id, Types.REAL); else cs.setBigDecimal(++id, donation.getAmount());
			//p_is_approx_amount                     IN      boolean
			if (donation.getIsApproxAmount() == null) cs.setNull(++id, Types.BOOLEAN); else cs.setBoolean(++id, donation.getIsApproxAmount());
			//p_is_tax_returned                      IN      boolean
			if (donation.getIsTaxReturned() == null) cs.setNull(++id, Types.BOOLEAN); else cs.setBoolean(++id, donation.getIsTaxReturned());
			//p_pay_method                           IN      integer
			if (donation.getPaymentMethod() == null) cs.setNull(++id, Types.INTEGER); else cs.setInt(++id, donation.getPaymentMethod());
			//p_comment                              IN      text
			cs.setString(++id, donation.getComment());
			//p_book                                 IN      character varying
			cs.setString(++id, donation.getBook());
			//p_page                                 IN      character varying
			cs.setString(++id, donation.getPage());
			//p_modified_comment                     IN      character varying
			cs.setString(++id, donation.getModifiedComment());

			// The return slot is registered but never read. The method returns the same donation
			// object it was given, unchanged by this call.
			cs.execute();
		}

		return donation;
	}

	// =================================================
	// Get donation
	// =================================================
	@Override
	public DomDonation get(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		DomDonation result = null;

		// get binds the id to the single placeholder of the get-by-id query. It returns the first
		// matching row, or null when there is no row or no statement.
		if (ps != null) {
			int id = 0;

			ps.setObject(++id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery(); ) {
				if (rs.next()) {
					result = new DomDonation(rs);
				}
			}
		}

		return result;
	}

	/**
	 * This consumes every remaining row of rs and builds each DomDonation from only the named
	 * columns. It does not close rs, so the caller must close it.
	 */
	public List<DomDonation> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomDonation> result = new ArrayList<DomDonation>();

        while (rs.next()) {
        	result.add(new DomDonation(rs,fields));
        }

		return result;
	}

	// =================================================
	// Find donations by given key
	// =================================================
	@Override
	public List<DomDonation> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		// find returns null when no statement is given, and a possibly empty list otherwise.
		// Callers have to tell these two cases apart.
		List<DomDonation> result = null;

		if (ps != null) {
			int id = 0;

			ps.setObject(++id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery(); ) {
				result = fromResultSet(rs, Util.createStringSet(fields));
			}
		}

		return result;
	}

	// =================================================
	// Delete donation
	// =================================================
	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException {
		if (cs != null) {
			int id = 0;
			// Either a DomDonation or an Integer id is accepted. A null object fails on unboxing,
			// and any other type throws ClassCastException.
			int objectID = object instanceof DomDonation ? ((DomDonation)object).getId() : (Integer)object;

			cs.setObject(++id, objectID, Types.INTEGER);
			cs.execute();


			// On success the deleted id is returned, and -1 means no statement was given.
			return objectID;
		}

		return -1;
	}

	// =================================================
	// Find donations by given expression
	// =================================================
	@Override
	public List<DonationResult> search(Connection connection, PreparedStatement ps, DonationExpression e, String... fields) throws SQLException {
		// A Boolean that is null counts as false. When the flag is true, the statement passed in
		// is ignored, and searchHistory opens its own connection and runs a different function.
		if (e.searchHistory.getValue() != null && e.searchHistory.getValue()) {
			return searchHistory(e);
		}

		List<DonationResult> list = null;

		if (ps != null) {
			int id = 0;

			// These nine binds follow f_search_donation's parameter order. Null criteria values
			// are sent as SQL NULL.
			ps.setObject(++id, e.donationFrom.getValue(), Types.INTEGER);
			ps.setString(++id, Util.metaToDb(e.lastName.getValue()));
			ps.setString(++id, Util.metaToDb(e.firstName.getValue()));
			ps.setObject(++id, e.group.getValue(), Types.INTEGER);
			ps.setDate(++id, e.dateFrom.getValue());
			ps.setDate(++id, e.dateTo.getValue());
			ps.setObject(++id, e.congregation.getValue(), Types.INTEGER);
			// Amount bounds are bound as REAL, so decimal amounts are sent with floating-point
			// precision.
			ps.setObject(++id, e.amountFrom.getValue(), Types.REAL);
			ps.setObject(++id, e.amountTo.getValue(), Types.REAL);

			try ( ResultSet rs = ps.executeQuery() ) {
	        	list = DonationResult.fromResultSet(rs);
	        }
		}

		return list;
	}

	/**
	 * This takes the same nine criteria as search, plus the historyFrom and historyTo dates as
	 * parameters 10 and 11. That makes 11 placeholders in total.
	 */
	public List<DonationResult> searchHistory(DonationExpression e) throws SQLException {
		List<DonationResult> list = null;
		// The column list comes from DonationResult.fieldList(), and it must be columns that
		// f_search_donation_history returns.
		String sql = " SELECT " + DonationResult.fieldList() +
		             " FROM f_search_donation_history(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

 		try (Connection connection = Session.sconnection( new DefaultServiceSessionProvider() );
  			  PreparedStatement ps = Session.prepareStatement(connection, sql);
 		) {
 			// When no statement is prepared, the method returns null instead of an empty list.
 			if (ps != null) {
				int id = 0;

				ps.setObject(++id, e.donationFrom.getValue(), Types.INTEGER);
				ps.setString(++id, Util.metaToDb(e.lastName.getValue()));
				ps.setString(++id, Util.metaToDb(e.firstName.getValue()));
				ps.setObject(++id, e.group.getValue(), Types.INTEGER);
				ps.setDate(++id, e.dateFrom.getValue());
				ps.setDate(++id, e.dateTo.getValue());
				ps.setObject(++id, e.congregation.getValue(), Types.INTEGER);
				ps.setObject(++id, e.amountFrom.getValue(), Types.REAL);
				ps.setObject(++id, e.amountTo.getValue(), Types.REAL);
				ps.setDate(++id, e.historyFrom.getValue());
				ps.setDate(++id, e.historyTo.getValue());

				// Rows are mapped by DonationHistoryResult.historyFromResultSet, and the result is
				// returned as a list of DonationResult.
				try ( ResultSet rs = ps.executeQuery() ) {
					list = DonationHistoryResult.historyFromResultSet(rs);
		        }
 			}
 		}
 		catch (SQLException ex) {
 			logger.error("Failed to load donation search history", ex);
 			throw ex;
 		}
 		return list;
	}


}
