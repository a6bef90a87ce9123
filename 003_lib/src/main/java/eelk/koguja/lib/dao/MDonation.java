/*
 * Provides data access for donations through one lazily created instance on top of MBaseDao. Its
 * constructor receives the create_donation, modify_donation and delete_donation calls, a lookup by
 * id from v_my_donations and a search over f_search_donation. The instance overrides bind each
 * donation field by position on a statement they are given, so the order of setters must match the
 * parameter order of the database functions. The static helpers open their own connection through
 * Session, run a query and close everything via try-with-resources, printing and rethrowing any
 * SQLException. Search switches to a separate history query when the expression asks for history.
 * Per-person listings can also be interleaved with yearly sum rows.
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

public class MDonation
extends MBaseDao<DomDonation, DonationExpression, DonationResult> {
    private static MDonation theInstance = null;

    private javax.sql.DataSource dataSource;

    private MDonation() {
        // Create binds 17 values after the returned id. Modify binds 18: it puts the id first and
        // the modified comment last, and sends no document number. The search text keeps a {0}
        // slot for the selected columns.
        super(
                "{?=call create_donation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}", 

                "{?=call modify_donation(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}", 
                
                "{call delete_donation(?)}", "SELECT * FROM v_my_donations WHERE id = ?", 
                " SELECT {0} FROM f_search_donation(?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /**
     * The object is created on the first call and the same one is returned afterwards.
     */
    public static MDonation instance() {
        if (theInstance == null) {
            theInstance = new MDonation();
        }
        return theInstance;
    }

    @Override
    public void setDataSource(final javax.sql.DataSource ds) {
        this.dataSource = ds;
    }

    /**
     * 
     * @param personId
     * @return donations and types
     * @throws SQLException
     */
    public static List<DomDonationWithTypeName> listMyDonations(final Integer personId) 
    throws SQLException {
        List<DomDonationWithTypeName> lst = 
                new ArrayList<DomDonationWithTypeName>();

        // Without a person id the query covers every person's rows. With one, a WHERE clause and
        // its single placeholder are added. In both cases the rows come newest first.
        String sql = "SELECT * FROM v_donations_and_types";
        if (personId != null)
            sql += " WHERE person_id = ?";
        sql += " ORDER BY donation_date DESC";

        try (java.sql.Connection connection = Session.sconnection();
                PreparedStatement ps = Session.prepareStatement(connection, sql); ) {
            if (ps != null) {
                int id = 0;
                // The value is bound only when the placeholder was appended, which keeps the
                // parameter index and the SQL in step.
                if (personId != null)
                    ps.setObject(++id, personId, Types.INTEGER);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    lst.add(
                            new DomDonationWithTypeName(rs));
                }
                rs.close();
            }
        } catch (java.sql.SQLException e) {
            // The stack trace is printed and the exception still reaches the caller.
            e.printStackTrace();
            throw e;
        }

        return lst;
    }

    /**
     * 
     * @param personId
     * @return donations and types and sums by year
     * @throws SQLException
     */
    public static List<DomDonationsSum> listMyDonationsSumByYear(
            final Integer personId) 
    throws SQLException {
        // Relies on listMyDonations returning rows newest first, so the donations of one year
        // arrive one after another.
        List<DomDonationWithTypeName> lst = 
                listMyDonations(personId);
        List<DomDonationsSum> sumList = 
                new ArrayList<DomDonationsSum>();
        DomDonationsSum sumYear = null;
        // Every donation yields its own row, while a DomDonationsSum for the current year
        // accumulates alongside. When the year changes, the previous sum, if isSum reports it, is
        // inserted at size minus getSumOf, just before the rows it covers. Example: with A and B
        // in 2024 and then C in 2023, the list is [A, B] when C arrives. If getSumOf is 2, the sum
        // goes to index 0, giving [sum, A, B] before C is appended.
        for (DomDonationWithTypeName donation : lst) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(donation.getDonationDate());
            if (sumYear == null || cal.get(Calendar.YEAR) != sumYear.getYear()) {
                if (sumYear != null && sumYear.isSum()) {
                    sumList.add(sumList.size() - sumYear.getSumOf(), sumYear);
                }
                sumYear = new DomDonationsSum(donation);
            }
            else {
                sumYear.add(donation);
            }
            sumList.add(new DomDonationsSum(donation));
        }
        // The last year's group is closed the same way after the loop. An empty input leaves
        // sumYear null and returns an empty list.
        if (sumYear != null && sumYear.isSum())
            sumList.add(sumList.size() - sumYear.getSumOf(), sumYear);
        return sumList;
    }

    public List<DomDonation> listINF4ReportDonations(
            final int congId)
    throws SQLException {
        final String sql = 
                "SELECT person_firstname,          person_lastname,          person_code,"
              + "          amount,          congregation_id,          donation_from,"
              + "          is_tax_returned"
              + "     FROM v_inf4_donations"
              + "    WHERE congregation_id = ?"
              + " ORDER BY person_lastname ASC,"
              + "          person_firstname ASC";
        // find binds the congregation id to the single INTEGER placeholder, and the names listed
        // are the columns read into each DomDonation.
        return find(
                congId, sql, 
                "person_firstname", "person_lastname", "person_code",
                "amount", "congregation_id", "donation_from", 
                "is_tax_returned");
    }

    public static String getLastYear1() throws SQLException {
        String result = null;
        // The database clock supplies the year, the arithmetic is done in SQL and the number is
        // returned as text; the result is null if no row comes back.
        String sql = "SELECT date_part('year',current_date)-1 as current_year";
        
        try (java.sql.Connection connection = Session.sconnection();
                PreparedStatement ps = Session.prepareStatement(connection, sql); ) {
            if (ps != null) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    result = rs.getString("current_year");
                }
                rs.close();
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public static int getLastYear() {
        // Uses the JVM's default time zone and calendar, unlike getLastYear1, which takes the year
        // from the database.
        Calendar prevYear = Calendar.getInstance();  
        prevYear.add(Calendar.YEAR, -1);
        
        return prevYear.get(Calendar.YEAR);
    }

    /**
     * 
     * @param donation persistent donation
     * @return true, if a newer version from database exists
     * @throws SQLException
     */
    public static boolean isDirty(final DomDonation donation) throws SQLException {
        // A null donation, or one whose row the lookup no longer finds, counts as not dirty.
        if (donation == null)
            return false;
        DomDonation d = null;
        try {
            d = instance().get(donation.getId());
        } catch (ObjectNotFound e) {
            return false;
        }
        // Dirty means the stored modified_on is strictly later than the in-memory one, so equal
        // timestamps count as current.
        return donation.getModified_on().before(d.getModified_on());
    }
    
    /**
     * 
     * @return document nr
     * @throws SQLException
     */
    public static String getNextDocNr(
            final Connection connection, final Integer congregation) 
    throws SQLException {
        String result = null;
        String sql = "{?=call get_next_donation_doc_nr(?)}";
        
        // With a null connection nothing is called and null is returned.
        if (connection != null) {
            try (CallableStatement cs = Session.prepareCall(connection, sql); ) {
                if (cs != null) {
                    int id = 0;
                    // The document number comes back as the VARCHAR function result in parameter
                    // 1. A null congregation is passed through setObject as INTEGER.
                    cs.registerOutParameter(++id, Types.VARCHAR);
                    cs.setObject(++id, congregation, Types.INTEGER);
                    cs.execute();
                    result = cs.getString(1);
                }
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
                
                throw e;
            }
        }
        return result;
    }
    
    /**
     * 
     * @param congregation
     * @return created new donation document nr
     * @throws SQLException
     */
    public static String getNextDocNr(
            final Integer congregation) 
    throws SQLException {
        String result = null;
        String sql = "{?=call get_next_donation_doc_nr(?)}";
        
        // The connection opened here is closed after the delegating call returns, whether or not
        // that call throws.
        try (java.sql.Connection connection = Session.sconnection();) {
            result = getNextDocNr(connection, congregation);        
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            
            throw e;
        }
        return result;
    }

    /**
     * 
     * @param donationId
     * @return donation history list
     * @throws SQLException
     */
    public static List<DomDonationHistory> getDonationHistory(
            final int donationId)
    throws SQLException {
        List<DomDonationHistory> result = new ArrayList<DomDonationHistory>();

        String sql = 
                " SELECT * FROM v_my_donations_history" +
                " WHERE donation_id = ? ";
        try (java.sql.Connection connection = Session.sconnection();
                PreparedStatement ps = Session.prepareStatement(connection, sql); ) {
            if (ps != null) {
                int id = 0;
                ps.setObject(++id, donationId, Types.INTEGER);
                ResultSet rs = ps.executeQuery();
                
                // These names are the columns DomDonationHistory reads from each history row.
                Set<String> cols = Util.createStringSet(
                        "id", "donation_id", "doc_nr",
                        "type_id", "is_mbs_donation",
                        "intended_use_id", "donation_from",
                        "person_id", "person_firstname",
                        "person_lastname", "person_birthdate",
                        "person_code", "group_id",
                        "group_name", "congregation_id",
                        "donation_date", "donation_object",
                        "amount", "is_approx_amount",
                        "is_tax_returned", "payment_method",
                        "book", "page",
                        "comment", "modified_comment", 
                        "modified_on", "modified_by");
                
                while (rs.next()) {
                    result.add(new DomDonationHistory(rs, cols));
                }
                rs.close();
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }
    
    @Override
    public int create(
            final Connection connection, final PreparedStatement s, final DomDonation donation) 
                    throws SQLException {
        // Each nullable wrapper is sent as an explicit typed NULL, because unboxing a null Integer
        // or Boolean into setInt or setBoolean would throw. With no statement, 0 is returned.
        int result = 0;
        if (s != null) {
            int id = 0;
            CallableStatement cs = (CallableStatement)s;
            cs.registerOutParameter(++id, Types.INTEGER);
            if (donation.getCongregationId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getCongregationId());
            cs.setString(++id, donation.getDocNr());
            if (donation.getTypeId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getTypeId());
            if (donation.getIntendedUseId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getIntendedUseId());
            if (donation.getDonationFrom() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getDonationFrom());
            if (donation.getPersonId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getPersonId());
            if (donation.getGroupId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getGroupId());
            cs.setString(++id, donation.getGroupName());
            cs.setDate(++id, donation.getDonationDate());
            cs.setString(++id, donation.getDonationObject());
            // A missing amount is sent as a REAL NULL, and a present one is sent as a BigDecimal.
            if (donation.getAmount() == null)
                cs.setNull(++id, Types.REAL);
            else
                cs.setBigDecimal(++id, donation.getAmount());
            if (donation.getIsApproxAmount() == null)
            	cs.setNull(++id, Types.BOOLEAN);
            else
            	cs.setBoolean(++id, donation.getIsApproxAmount());
            if (donation.getIsTaxReturned() == null)
            	cs.setNull(++id, Types.BOOLEAN);
            else
            	cs.setBoolean(++id, donation.getIsTaxReturned());
            if (donation.getPaymentMethod() == null)
            	cs.setNull(++id, Types.INTEGER);
            else
            	cs.setInt(++id, donation.getPaymentMethod());
            cs.setString(++id, donation.getComment());
            cs.setString(++id, donation.getBook());
            cs.setString(++id, donation.getPage());

            cs.execute();
            // The returned id is copied onto the donation only when it is non-zero.
            result = cs.getInt(1);
            if (result != 0)
                donation.setId(result);
        }
        return result;
	}

	@Override
	public DomDonation modify(
	        final Connection connection, final PreparedStatement cs, final DomDonation donation) 
	                throws SQLException {
        if (cs != null) {
            int id = 0;
            // cs and cs1 are the same statement. The cast is needed for the out parameter and
            // execute, and the setters go through the PreparedStatement view.
            CallableStatement cs1 = (CallableStatement)cs;
            cs1.registerOutParameter(++id, Types.INTEGER);
            // Unlike create, the donation's id leads the inputs and no document number is sent.
            cs.setInt(++id, donation.getId());
            if (donation.getCongregationId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getCongregationId());
            if (donation.getTypeId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getTypeId());
            if (donation.getIntendedUseId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getIntendedUseId());
            if (donation.getDonationFrom() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getDonationFrom());
            if (donation.getPersonId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getPersonId());
            if (donation.getGroupId() == null)
                cs.setNull(++id, Types.INTEGER);
            else
                cs.setInt(++id, donation.getGroupId());
            cs.setString(++id, donation.getGroupName());
            cs.setDate(++id, donation.getDonationDate());
            cs.setString(++id, donation.getDonationObject());
            if (donation.getAmount() == null)
                cs.setNull(++id, Types.REAL);
            else
                cs.setBigDecimal(++id, donation.getAmount());
            if (donation.getIsApproxAmount() == null)
            	cs.setNull(++id, Types.BOOLEAN);
            else
            	cs.setBoolean(++id, donation.getIsApproxAmount());
            if (donation.getIsTaxReturned() == null)
            	cs.setNull(++id, Types.BOOLEAN);
            else
            	cs.setBoolean(++id, donation.getIsTaxReturned());
            if (donation.getPaymentMethod() == null)
            	cs.setNull(++id, Types.INTEGER);
            else
            	cs.setInt(++id, donation.getPaymentMethod());
            cs.setString(++id, donation.getComment());
            cs.setString(++id, donation.getBook());
            cs.setString(++id, donation.getPage());
            // The modified comment is the eighteenth input and fills the last placeholder.
            cs.setString(++id, donation.getModifiedComment());

            // The function's result is not read, and the donation object is returned as given.
            cs1.execute();
        }
        return donation;
	}

	@Override
	public DomDonation get(
	        final Connection connection, final PreparedStatement ps, final Object object, String... fields) 
	                throws SQLException {
		DomDonation result = null;
		if (ps != null) {
	        int id = 0;
            // The lookup key is bound as INTEGER. Only the first matching row is used, and no
            // match gives null.
            ps.setObject(++id, object, Types.INTEGER);
    		ResultSet rs = ps.executeQuery();
    		if (rs.next())
    			result = new DomDonation(rs);
    		rs.close();
            
		}
		return result;
    }

    public List<DomDonation> fromResultSet(
            final ResultSet rs, final Set<String> fields
            )
    throws SQLException {
		List<DomDonation> result = new ArrayList<DomDonation>();

		// Each row becomes one DomDonation read with the named fields, so no rows give an empty
		// list.
		while (rs.next()) {
			result.add(new DomDonation(rs, fields));
		}
		return result;
    }

	@Override
	public List<DomDonation> find(
	        final Connection connection, final PreparedStatement ps, final Object object, String... fields) 
                throws SQLException {
		List<DomDonation> result = null;

		if (ps != null) {
			int id = 0;
            // The single placeholder receives object, as with the congregation id passed in by
            // listINF4ReportDonations.
            ps.setObject(++id, object, Types.INTEGER);
    		ResultSet rs = ps.executeQuery();
    		result = fromResultSet(rs, Util.createStringSet(fields));
    		rs.close();
		}
		return result;
    }

    @Override
	public int delete(
	        final Connection connection, final PreparedStatement cs, final Object object) throws SQLException {
        if (cs != null) {
            int id = 0;
            // Accepts a DomDonation or a bare Integer id. delete_donation has no returned value,
            // so the id goes to parameter 1 and is echoed back. No commit is issued here.
            int objectID = object instanceof DomDonation ? 
                    ((DomDonation)object).getId() : (Integer)object;
            
            cs.setObject(++id, objectID, Types.INTEGER);
            cs.execute();
            
            return objectID;
        }
        else
            return -1;
    }


	@Override
    public List<DonationResult> search(
            final Connection connection, final PreparedStatement ps, final DonationExpression e, String... fields)
                throws SQLException {
	    // A true searchHistory flag bypasses the supplied statement and runs searchHistory on a
	    // fresh connection. A null or false flag uses the normal search.
	    if (e.searchHistory.getValue() != null && e.searchHistory.getValue()) {
	        return searchHistory(e);
	    }

	    List<DonationResult> list = null;
		if (ps != null) {
		    int id = 0;
			// Binds nine values in the order f_search_donation takes them: donationFrom, last and
			// first name (each passed through Util.metaToDb), group, the date range, congregation
			// and the amount range. Null values are passed on as they are.
			ps.setObject(++id, e.donationFrom.getValue(), Types.INTEGER);
			ps.setString(++id, Util.metaToDb(e.lastName.getValue()));
			ps.setString(++id, Util.metaToDb(e.firstName.getValue()));
			ps.setObject(++id, e.group.getValue(), Types.INTEGER);
			ps.setDate(++id, e.dateFrom.getValue());
			ps.setDate(++id, e.dateTo.getValue());
			ps.setObject(++id, e.congregation.getValue(), Types.INTEGER);
			ps.setObject(++id, e.amountFrom.getValue(), Types.REAL);
			ps.setObject(++id, e.amountTo.getValue(), Types.REAL);

			ResultSet rs = ps.executeQuery();
			list = DonationResult.fromResultSet(rs);
			rs.close();
		}
		return list;
    }

	public List<DonationResult> searchHistory(final DonationExpression e) throws SQLException {
        List<DonationResult> list = null;
        // The column list comes from DonationResult.fieldList, while
        // DonationHistoryResult.historyFromResultSet reads the rows.
        String sql = " SELECT " + DonationResult.fieldList() + 
                " FROM f_search_donation_history(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (java.sql.Connection connection = Session.sconnection();
                PreparedStatement ps = Session.prepareStatement(connection, sql); ) {
            if (ps != null) {
                int id = 0;
                // Binds the same nine filters as search, and then the history date range as the
                // tenth and eleventh placeholders.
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

                ResultSet rs = ps.executeQuery();
                list = DonationHistoryResult.historyFromResultSet(rs);
                rs.close();
            }
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return list;
    }

}
