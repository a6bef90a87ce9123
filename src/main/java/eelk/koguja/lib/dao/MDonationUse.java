/*
 * Data access for intended uses of donations, each tied to a congregation. They are read from the
 * v_donation_intended_uses view and written through stored database functions. A lazily created
 * singleton registers the create, modify and delete calls with the MBaseDao superclass. Its
 * overrides bind arguments onto CallableStatements prepared from those strings, with the
 * function's return value always at position 1. listDonationUses is static and opens its own
 * connection and statement. find instead runs a statement supplied by the caller and binds a
 * congregation id only when a nonzero one is given.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.search.DonationUseExpression;
import eelk.koguja.lib.search.DonationUseResult;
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

public class MDonationUse extends MBaseDao<DomDonationUse, DonationUseExpression, DonationUseResult>{
	private static final Logger logger = LogManager.getLogger(MDonationUse.class);
	private static MDonationUse theInstance;
	private DataSource dataSource;
	
	/**
	 * The modify call takes only id and name, so it passes no congregation. Null fills the two
	 * remaining superclass slots.
	 */
	private MDonationUse() {
		super("{?=call create_donation_intended_use(?,?)}",
			  "{?=call modify_donation_intended_use(?,?)}",
			  "{?=call delete_donation_intended_use(?)}",
			  null,
			  null
			);
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static MDonationUse instance() {
		if (theInstance == null) {
			theInstance = new MDonationUse();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	@Override
	public DomDonationUse get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		return null;
	}
	
	/**
	 * The id is always bound here, so 0 selects only rows whose congregation_id is 0. This differs
	 * from find, which skips binding for 0.
	 */
	public static List<DomDonationUse> listDonationUses(int congregationId) throws SQLException {
		List<DomDonationUse> lst = null;
		String sql = "SELECT id, name, congregation_id FROM v_donation_intended_uses WHERE congregation_id = ?";
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
				PreparedStatement ps = Session.prepareStatement(connection, sql);
				){
			// When Session gives no statement, the method returns null rather than an empty list.
			if (ps != null) {
				int paramIndex = 0;
				ps.setObject(++paramIndex, congregationId, Types.INTEGER);
				try (ResultSet rs = ps.executeQuery()) {
					lst = fromResultSet(rs, Util.createStringSet("id", "name", "congregation_id"));	
				}
			}
		} catch (SQLException e) {
			// The failure is logged and rethrown. The connection and statement are closed in
			// either case.
			logger.error("Failed to list donation uses", e);
			throw e;
		}
		return lst;
	}

	/**
	 * Turns every remaining row into a DomDonationUse. No rows gives an empty list.
	 */
	public static List<DomDonationUse> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomDonationUse> result = new ArrayList<>();
		while (rs.next()) {
			result.add(new DomDonationUse(rs, fields));
		}	
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomDonationUse object) throws SQLException {
		if (s != null) {
			int result = -1;
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Out parameter 1 takes the return value, the name goes to 2 and the congregation id
			// to 3, matching create_donation_intended_use(?,?).
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setString(++paramIndex, object.getName());
			cs.setObject(++paramIndex, object.getCongregationId(), Types.INTEGER);
			cs.execute();
			// The function's return value is the result. A missing statement gives -1, whereas
			// MDonationType.create gives 0 in that case.
			result = cs.getInt(1);
			return result;
		} else {
			return -1;
		}
	}

	@Override
	public DomDonationUse modify(Connection connection, PreparedStatement s, DomDonationUse object) throws SQLException {
		if (s != null) { 
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Binds out 1, id 2, name 3. The returned object is the argument itself, not reloaded
			// from the database.
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setObject(++paramIndex, object.getId(), Types.INTEGER);
			cs.setString(++paramIndex, object.getName() );
			cs.execute();
		}
		return object;
	}

	@Override
	public List<DomDonationUse> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException {
		List<DomDonationUse> lst = null;
		if (s != null) {
			int paramIndex = 0;
			// Only a nonzero Integer is bound, at index 1. For 0, null or another type the
			// statement runs with nothing bound, so its SQL should have a placeholder only when a
			// nonzero id is passed.
			if (object instanceof Integer && (Integer)object != 0) {
				s.setObject(++paramIndex, object, Types.INTEGER);
				}
				try (ResultSet rs = s.executeQuery()) {
				lst = fromResultSet(rs, Util.createStringSet(fields));	
			}
		}
		return lst;
	}

	@Override
	public List<DonationUseResult> search(Connection connection, PreparedStatement s, DonationUseExpression object, String... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if (s != null) {
			int paramIndex = 0;
			CallableStatement cs = (CallableStatement)s;
			// Accepts the entity or an Integer id. A null fails the unboxing and any other type
			// fails the cast.
			int objectID = (object instanceof DomDonationUse ? ((DomDonationUse)object).getId() : (int)object);
			cs.registerOutParameter(++paramIndex, Types.INTEGER);
			cs.setObject(++paramIndex, objectID, Types.INTEGER);
			cs.execute();
			// Returns the given id, or -1 when there is no statement.
			return objectID;
		} else {
			return -1;
		}
	}

}
