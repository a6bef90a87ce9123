/*
 * Maintains roles through the stored functions create_role, modify_role and delete_role, and lists
 * them from the v_roles view as DomRole objects. The constructor gives the base class the three
 * call strings. create, modify and delete cast the statement they receive to CallableStatement, so
 * they rely on being handed those calls. listRoles passes its query to the inherited find, which
 * reaches the find override here and maps rows through fromResultSet.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.search.RoleExpression;
import eelk.koguja.lib.search.RoleResult;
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

public class MRole extends MBaseDao<DomRole, RoleExpression, RoleResult>{
	private static final Logger logger = LogManager.getLogger(MRole.class);
	
	private static MRole theInstance;
	private DataSource dataSource; 

	private MRole() {
		super(
			"{?=call create_role(?)}", // create
			"{?=call modify_role(?,?)}", // modify
			"{?=call delete_role(?)}",
			null, // get
			null
			 // find
		);
	}
	
	public static MRole instance(){
		if(theInstance==null)theInstance = new MRole();
	
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds; 
	}

	public List<DomRole> listRoles()throws SQLException{
		String sql = "SELECT id, name FROM v_roles";
		return find(0, sql, "id", "name");
	}
	
	public static List<DomRole> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomRole> result = new ArrayList<DomRole>();
		while(rs.next()){
			result.add(new DomRole(rs, fields));
		}
		return result;
	}

	@Override
	public int create(Connection connection, PreparedStatement s, DomRole object) throws SQLException {
		if(s!=null){
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			// Parameter 1 is the function's integer result and parameter 2 is the role name. The
			// id produced by create_role is read back from parameter 1.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.execute();
			return cs.getInt(1);
		}
		return 0;
	}

	@Override
	public DomRole modify(Connection connection, PreparedStatement s, DomRole object) throws SQLException {
		if(s!=null){
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			// Binding order must follow the call string: result, then role id, then new name. The
			// function's result is never read, so the object passed in is returned unchanged.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getId(), Types.INTEGER);
			cs.setString(++id, object.getName());
			cs.execute();
		}
		return object;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		if(s!=null){
			int id = 0;
			// The returned value is the id that was passed in, cast from the object, not the
			// function's result. When there is no statement this returns -1, where create returns
			// 0.
			CallableStatement cs = (CallableStatement)s;
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object, Types.INTEGER);
			cs.execute();
			return (Integer)object;
		}
		return -1;
	}

	@Override
	public DomRole get(Connection connection, PreparedStatement s, Object object, String ...fields) throws SQLException {		
		return null;
	}

	@Override
	public List<DomRole> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException {
		// Query failures are logged and turn into null, the same result as having no statement.
		if(ps!=null){
			try(ResultSet rs = ps.executeQuery();){
				return fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {
				logger.error("Failed to list roles", e);				
			}
		}
		return null;
	}

	@Override
	public List<RoleResult> search(Connection connection, PreparedStatement s, RoleExpression object, String... fields) throws SQLException{
		return null;
	}

}
