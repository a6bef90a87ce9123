/*
 * Reads citizenship records from the v_citizenships view and turns their rows into DomCitizenship
 * objects. listCitizenships hands a query and its column names to the inherited find, while lookup
 * by id uses the query given to the base constructor, whose one placeholder get binds. Both find
 * and get return null on a null statement or a query error.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomCitizenship;
import eelk.koguja.lib.search.CitizenshipExpression;
import eelk.koguja.lib.search.CitizenshipResult;
import eelk.koguja.lib.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class MCitizenship extends MBaseDao<DomCitizenship, CitizenshipExpression, CitizenshipResult>
{
	/**
	 * Single shared instance, created on the first call to instance().
	 */
	private static MCitizenship instance;
	
	private DataSource dataSource;
	
	private MCitizenship() 
	{
		// Only the fourth argument is set: the query by id, with one placeholder.
		super(null, null, null, "SELECT * FROM v_citizenships WHERE id = ?", null);
	}
	
	public static MCitizenship instance()
	{
		if (instance == null)
			instance = new MCitizenship();
		return instance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}
	
	public List<DomCitizenship> listCitizenships() throws SQLException
	{
		// Only id and name are selected, and the same names are passed as the fields to fill.
		return find(0, "SELECT id, name FROM v_citizenships", "id", "name");	
	}
	
	public static List<DomCitizenship> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
	{
		List<DomCitizenship> result = new ArrayList<>();
		// Reads every remaining row, so no rows give an empty list rather than null.
		while (rs.next())
			result.add(new DomCitizenship(rs, fields));
		
		return result;
	}

	
	@Override
	public int create(Connection c, PreparedStatement s, DomCitizenship object) throws SQLException {
		return -1;
	}

	@Override
	public DomCitizenship modify(Connection c, PreparedStatement s, DomCitizenship object) throws SQLException {
		return null;
	}

	@Override
	public List<DomCitizenship> find(Connection c, PreparedStatement ps, Object object, String... fields)
			throws SQLException 
	{
		if (ps == null)
			return null;
		
		try (ResultSet rs = ps.executeQuery())
		{
			// An error while running or reading is printed and becomes null, so callers must
			// handle null as well as an empty list.
			return fromResultSet(rs, Util.createStringSet(fields));
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<CitizenshipResult> search(Connection c, PreparedStatement s, CitizenshipExpression object,
			String... fields) throws SQLException {
		return null;
	}

	@Override
	public int delete(Connection c, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	@Override
	public DomCitizenship get(Connection c, PreparedStatement ps, Object object, String... fields)
			throws SQLException {
		if (ps == null)
			return null;

		int id = 0;
		// Pre-increment makes the index 1, the only placeholder, and the id is bound as an
		// INTEGER.
		ps.setObject(++id, object, java.sql.Types.INTEGER); 

		try (ResultSet rs = ps.executeQuery()) 
		{

			// No row for the id gives null, and only the first row is read.
			if (!rs.next())
				return null;
			
			// Uses the constructor without a field set, unlike find.
			return new DomCitizenship(rs);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}		

	}


	
}
