/*
 * Reads relationship types from the v_relationship_types view as DomRelationshipType objects. No
 * SQL is given here for writing, single lookup or search. Callers get the shared object through
 * instance(). listRelationshipTypes() then hands its own query to the inherited find overload,
 * which reaches the find override below, where each result row becomes one object.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomRelationshipType;
import eelk.koguja.lib.search.RelationshipTypeExpression;
import eelk.koguja.lib.search.RelationshipTypeResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MRelationshipType extends MBaseDao<DomRelationshipType, RelationshipTypeExpression, RelationshipTypeResult>{
	private static final Logger logger = LogManager.getLogger(MRelationshipType.class);
	
	@SuppressWarnings("unused")
	private static MRelationshipType theInstance;
	@SuppressWarnings("unused")
	private DataSource dataSource; 

	/**
	 * Every SQL slot given to the base class is null, so the only query this class runs is the one
	 * listRelationshipTypes supplies itself.
	 */
	private MRelationshipType() {
		super(null, null, null, null, null);
	}
	
	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static MRelationshipType instance(){

		if(theInstance==null)theInstance = new MRelationshipType();
	
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds; 		
	}
	
	/**
	 * Selects every column because the find override builds each object from the whole row and
	 * ignores any field list.
	 */
	public List<DomRelationshipType> listRelationshipTypes()throws SQLException{
		String sql = "SELECT * FROM v_relationship_types";
		return find(0, sql);
	}
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomRelationshipType object) throws SQLException {

		return 0;
	}

	@Override
	public DomRelationshipType modify(Connection connection, PreparedStatement s, DomRelationshipType object) throws SQLException {

		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {

		return 0;
	}

	@Override
	public DomRelationshipType get(Connection connection, PreparedStatement s, Object object, String ...fields) throws SQLException {

		return null;
	}

	/**
	 * With no statement this returns null, and a query failure is logged and also yields null
	 * instead of an exception, so callers must treat null as meaning either case.
	 */
	@Override
	public List<DomRelationshipType> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		if(ps!=null){
			try(ResultSet rs = ps.executeQuery();){
				List<DomRelationshipType> result = new ArrayList<DomRelationshipType>();
				while(rs.next()){
					result.add(new DomRelationshipType(rs));
				}
				return result;
			} catch (SQLException e) {  
				logger.error("Failed to list relationship types", e);								
			}
		}
		
		return null;
	}

	@Override
	public List<RelationshipTypeResult> search(Connection connection, PreparedStatement s, RelationshipTypeExpression object, String... fields) throws SQLException {
		return null;
	}

	
}
