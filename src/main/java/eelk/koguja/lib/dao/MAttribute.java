/*
 * Reads and writes attributes (id, rank, name) through stored functions and the v_attributes view,
 * and keeps an in-memory map of search attributes keyed by id. Static list methods open their own
 * connection via Session. Rows are mapped either into DomAttribute through fromResultSet or into
 * DomAttributeSearch with used_in_search and is_yes forced to false.
 * populateCashedSearchAttributes fills the map from that search list; getCashed and
 * getCashedSearchAttributes then read it, so population must come first. create, modify and delete
 * bind statements prepared elsewhere, each with the function's return value at index 1.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.search.AttributeExpression;
import eelk.koguja.lib.search.AttributeResult;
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

public class MAttribute extends MBaseDao<DomAttribute, AttributeExpression, AttributeResult> implements IAttributeDAO {
	private static final Logger logger = LogManager.getLogger(MAttribute.class);	
	private static MAttribute theInstance;
	/**
	 * Null until populateCashedSearchAttributes runs; keys are attribute ids.
	 */
	private HashMap<Integer, DomAttributeSearch> cashedSearchAttributes;
	private DataSource dataSource;
	
	private MAttribute(){
		// Argument counts must match the bindings below, each after the return value: create two
		// (rank, name), modify three (id, rank, name), delete one (id).
		super("{?=call create_attribute(?, ?)}", 
			  "{?=call modify_attribute(?, ?, ?)}",
			  "{?=call delete_attribute(?)}",
		      "",
		      "");
	}

	public static MAttribute instance(){
		if(theInstance == null){
			theInstance = new MAttribute();
		}
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds){
        this.dataSource = ds;
    }

	public static List<DomAttribute> listAttributes() throws SQLException{
		List<DomAttribute> lst = null;
		
		try(Connection connection = Session.sconnection(new DefaultServiceSessionProvider());){
			// Sorted by rank, then by name, so attributes of equal rank list alphabetically.
			String sql = "SELECT   id, rank, name FROM v_attributes ORDER BY rank ASC, name ASC";
			try(PreparedStatement ps = Session.prepareStatement(connection, sql)){
			
				// lst starts null, so a null statement makes this method return null rather than
				// an empty list.
				if(ps != null){
					try(ResultSet rs = ps.executeQuery()){
						lst = fromResultSet(rs, Util.createStringSet("id","rank","name"));
					}				
				}
			}
		}	catch(SQLException e){
			// Errors are logged and rethrown; try-with-resources has already closed the statement
			// and connection by then.
			logger.error("Failed to list attributes",e);
			throw e;
		}
			
		return lst;
	}
	
	public static List<DomAttributeSearch> listAttributesForSearch() throws SQLException{
		// Starts empty rather than null, unlike listAttributes, so a null statement yields an
		// empty list.
		List<DomAttributeSearch> lst = new ArrayList<>();
		
		try(Connection connection = Session.sconnection(new DefaultServiceSessionProvider());){
			// The two constant false columns supply initial values for used_in_search and is_yes,
			// which DomAttributeSearch reads like real columns.
			String sql = "SELECT   id, rank, name, false as used_in_search, false as is_yes FROM v_attributes ORDER BY rank ASC, name ASC";
			try(PreparedStatement ps = Session.prepareStatement(connection, sql)){
			
				if(ps != null){
					try(ResultSet rs = ps.executeQuery()){
						while(rs.next()){
							lst.add(new DomAttributeSearch(rs,Util.createStringSet("id","rank","name", 
																					"used_in_search", "is_yes")));
						}
					}				
				}
			}
		}	catch(SQLException e){
			logger.error("Failed to list attributes for search",e);
			throw e;
		}
			
		return lst;
	}

	public static List<DomAttribute> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException{
		List<DomAttribute> result = new ArrayList<DomAttribute>();
		
		while(rs.next()){
			// An empty field set chooses the one-argument DomAttribute constructor; otherwise the
			// named fields are passed on.
			result.add(fields.size() > 0 ? new DomAttribute(rs, fields) : new DomAttribute(rs));
		}
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomAttribute object) throws SQLException{
		int result = 0; 
		if(s != null){

			CallableStatement cs = (CallableStatement)s;
			
			int id = 0;
			
			id++;
			cs.registerOutParameter(id, Types.INTEGER);
	                
			id++;
			cs.setObject(id, object.getRank(), Types.INTEGER);
	                
			id++;
			cs.setString(id, object.getName());

			cs.execute();
			
			// getInt returns 0 when the function yields SQL NULL, so 0 means the call ran without
			// an id, while -1 means no statement was prepared.
			result = cs.getInt(1);	
		}
		else{
			return -1;
		}
		
		return result;
	}

	@Override
	public DomAttribute get(Connection connection, PreparedStatement cs, Object object, String... fields)
			throws SQLException {
		return null;
	}

	@Override
	public DomAttribute modify(Connection connection, PreparedStatement s, DomAttribute object) throws SQLException{
		if(s != null){

			int id = 0;

			CallableStatement cs = (CallableStatement)s;

			id++;
			cs.registerOutParameter(id, Types.INTEGER);

			// id, rank and name go to indexes 2 to 4 after the return value, which is not read;
			// the same object is returned.
			id++;
			cs.setObject(id,  object.getId(), Types.INTEGER);
	                
			id++;
			cs.setObject(id,  object.getRank(), Types.INTEGER);

			id++;
			cs.setString(id,  object.getName());
			
			cs.execute();
		}
		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException{
		if(s != null){
            
			int id = 0;
				
			CallableStatement cs = (CallableStatement)s;
                
			// Accepts a DomAttribute or an Integer id; any other type fails with
			// ClassCastException.
			int objectID = object instanceof DomAttribute ? ((DomAttribute) object).getId() : ((Integer) object).intValue();

			id++;
			// delete_attribute is called as a function, so its return value must be registered at
			// index 1 even though only objectID is returned.
			cs.registerOutParameter(id, Types.INTEGER);

			id++;
			cs.setObject(id, objectID, Types.INTEGER);

			cs.execute();
			return objectID;
		}
		return -1;
	}

	@Override
	public DomAttributeSearch getCashed(int objectId) {
		// Returns null for an id not in the map, and throws NullPointerException if the map was
		// never populated.
		return cashedSearchAttributes.get(objectId);
	}

	@Override
	public void populateCashedSearchAttributes() throws SQLException {
		// The map is created once. Later calls add or overwrite entries by id but keep ids the
		// query no longer returns.
		if(cashedSearchAttributes == null){
			cashedSearchAttributes = new HashMap<>();
		}	
		
		// The whole list is loaded before any put, so a failing query leaves the map unchanged and
		// propagates its exception.
		for(DomAttributeSearch attr : listAttributesForSearch()){
			cashedSearchAttributes.put(attr.getId(), attr);
		}
	}

	@Override
	public List<AttributeResult> search(Connection connection, PreparedStatement cs, AttributeExpression expression,
			String... fields) throws SQLException {
		return null;
	}

	@Override
	public List<DomAttribute> find(Connection connection, PreparedStatement ps, Object object,
			String... fields) throws SQLException {
		if(ps != null){
            
			int id = 0;
			
			id++;
			ps.setObject(id, object, Types.INTEGER);

			try (ResultSet rs = ps.executeQuery()){
                // Turns the fields varargs into a set for fromResultSet; query errors are logged
                // and rethrown.
                return MAttribute.fromResultSet(rs, Util.createStringSet(fields));
             }catch(SQLException e){
                 logger.error("Failed to find attributes",e);
                 throw e;
             }
        }
		return null;
	}

	@Override
	public List<DomAttributeSearch> getCashedSearchAttributes() {
		List<DomAttributeSearch> resultList = new ArrayList<DomAttributeSearch>();
		
		// Each cached entry passes through clone() into a new list, sorted by DomAttributeSearch's
		// natural ordering, so the map's own container is never handed out.
		for(Integer key : this.cashedSearchAttributes.keySet()){
			resultList.add(this.cashedSearchAttributes.get(key).clone());
		}
	
		Collections.sort(resultList);
		return resultList;
	}

}
