/*
 * Loads religions from the v_religions view, either one by id or as a list of id and name pairs,
 * and maps the rows to DomReligion objects. The single-row query is handed to the base class in
 * the constructor. listNamesOfReligions passes its own query to the inherited find, which reaches
 * the find override here and maps rows through fromResultSet. Create, modify, delete and search
 * have no SQL and return 0 or null.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomReligion;
import eelk.koguja.lib.search.ReligionExpression;
import eelk.koguja.lib.search.ReligionResult;
import eelk.koguja.lib.util.Util;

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

public class MReligion extends MBaseDao<DomReligion, ReligionExpression, ReligionResult>{
	private static final Logger logger = LogManager.getLogger(MReligion.class);
	
	private static MReligion theInstance;
	private DataSource dataSource; 

	private MReligion() {
		// The fourth constructor slot holds the query with one id placeholder, which get binds.
		super(null, null, null, "SELECT * FROM v_religions WHERE id = ?", null);
	}
	
	public static MReligion instance(){

		if(theInstance==null)theInstance = new MReligion();
	
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds; 
	}
	
	
	public List<DomReligion> listNamesOfReligions()throws SQLException{
		String sql = "SELECT id, name FROM v_religions";
		// The column names passed here become the field set, so each DomReligion is filled only
		// from id and name.
		return find(0, sql, "id", "name");
	}
	
	/**
	 * Consumes the result set from its current position to the end; an empty result gives an empty
	 * list, not null.
	 */
	public static List<DomReligion> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomReligion> result = new ArrayList<DomReligion>();
		while(rs.next()){
			result.add(new DomReligion(rs, fields));
		}
		return result;
	}
	
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomReligion object) throws SQLException {

		return 0;
	}

	@Override
	public DomReligion modify(Connection connection, PreparedStatement s, DomReligion object) throws SQLException {
		
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {

		return 0;
	}	

	@Override
	public DomReligion get(Connection connection, PreparedStatement ps, Object object, String ...fields) throws SQLException {
		if(ps!=null){
			int id = 0;
			// The object is bound as the single id parameter, so 7 gives WHERE id = 7. Only the
			// first matching row is used, and query failures are logged and turn into null.
			ps.setObject(++id, object, Types.INTEGER);
			try(ResultSet rs = ps.executeQuery()){
				if(rs.next()){
					return fields.length==0 ? 
							   new DomReligion(rs): 
								new DomReligion(rs, Util.createStringSet(fields));
				}else{
					return null;
				}
			}  catch (SQLException e) {  
				logger.error("Failed to load religion", e);			
			}
		}
		return null;
	}

	@Override
	public List<DomReligion> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if(ps!=null){
			try(ResultSet rs = ps.executeQuery();){
				return fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {  
				logger.error("Failed to load religions", e);				
			}
		}
		return null;
	}

	@Override
	public List<ReligionResult> search(Connection connection, PreparedStatement s, ReligionExpression object, String... fields) throws SQLException {
		return null;
	}

}
