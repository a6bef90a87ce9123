/*
 * Manages application users: creates, changes and deletes them through stored functions, loads the
 * current user or one by person id, lists the users the caller administers, and reads or sets
 * per-congregation access levels. Instance methods go through the base class with the
 * constructor's call strings or the SQL each method supplies, reaching the overrides here. The
 * static congregation methods open and close their own connection from Session with a
 * DefaultServiceSessionProvider, so they do not use the shared instance.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.UserExpression;
import eelk.koguja.lib.search.UserResult;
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

public class MUser extends MBaseDao<DomUser, UserExpression, UserResult>{
	private static final Logger logger = LogManager.getLogger(MUser.class);
	
	private static MUser theInstance;
	private DataSource dataSource;
		
	
	protected MUser() {
		super(
			"{?=call create_user(?,?,?,?,?)}", // create
			"{?=call modify_user(?,?,?,?,?)}", // modify
			"{call delete_user(?)}", 
			null, // get
			null
			 // find
		);		
	}
	
	public static MUser instance(){
		if(theInstance==null)theInstance = new MUser();		
		return theInstance;
	}
	
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds; 		
	}
	

	/* User Interface */
	public List<DomUser> listMyUsers() throws SQLException{
		// Only rows where the caller has admin access are listed. The five selected columns are
		// repeated as the field set, so each DomUser is filled from just those columns.
		String sql = "SELECT " + 
						"id, username, person_id, access_level, congregation_id " + 
					 "  FROM v_my_users " + 
					" WHERE admin_access = TRUE";
		return find(0, sql, "id", "username", "person_id", "access_level", "congregation_id");
	}
	
	/* UserCongregation Interface */
	//congregationAdminAccess
	public static List<DomUserCongregation> listUserCongregations(int userId) throws SQLException{
		List<DomUserCongregation> lst = new ArrayList<DomUserCongregation>();
		// The same column set builds the SELECT list and tells DomUserCongregation which fields to
		// read, so a column added here changes both.
		Set<String> cols = Util.createStringSet("congregation_id","congregation_name","user_id","read_access","write_access","admin_access");
		String sql = " SELECT " + Util.setToStr(cols) +
				 	 " FROM v_user_cong_admin_access " +
				 	 " WHERE user_id = ?";
		try(Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql);) {
			if(ps!=null){
				int id = 0;
				ps.setObject(++id, userId, Types.INTEGER);
				try(ResultSet rs = ps.executeQuery()){
					while(rs.next()){
						lst.add(new DomUserCongregation(rs, cols));
					}
					
				} 
			}
		} catch (SQLException e) {  
			logger.error("Failed to list user congregations", e);	
			// The exception is rethrown after logging; a user with no rows yields an empty list.
			throw e;		
		} 
		return lst;
	}
	
	public static List<DomPerson> congregationUsers(Integer cong_id, String firstName, String lastName) throws SQLException{
		List<DomPerson> lst = null;	
		// The congregation clause is added only when cong_id is given. That changes the number of
		// placeholders and so the binding order below: with an id it is id, first name, last name;
		// without one it is just the two name patterns.
		String sql = "SELECT id, firstname, lastname, birthdate FROM v_cong_users_persons WHERE ";
		if(cong_id != null){
			sql += "congregation_id = ? AND ";			
		}
		sql += "LOWER(firstname) LIKE LOWER(?) AND LOWER(lastname) LIKE LOWER(?)";
		try(Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
			PreparedStatement ps = Session.prepareStatement(connection, sql);){
			if(ps!=null){
				int id = 0;
				if(cong_id != null){					
					ps.setInt(++id, cong_id);
					// Each name is wrapped in % on both sides, giving a case-insensitive substring
					// match against the lowered columns.
					ps.setString(++id, "%" + Util.d(firstName) + "%");
					ps.setString(++id, "%" + Util.d(lastName) + "%");
				}else{					
					ps.setString(++id, "%" + Util.d(firstName) + "%");
					ps.setString(++id, "%" + Util.d(lastName) + "%");
				}				
				try(ResultSet rs = ps.executeQuery()){
					lst = MPerson.fromResultSet(rs, Util.createStringSet("id","firstname","lastname","birthdate"));
				}
			}
		}catch (SQLException e) { 
			logger.error("Failed to load congregation users", e);	
			throw e;	
		} 
		return lst;
	}
	
	public static int setUserCong(List<DomUserCongregation> list) throws SQLException{
		
		// A null or empty list does nothing, and the method returns 0 in every case that does not
		// throw.
		if(list!=null && !list.isEmpty()) {
		
			String sql = "{call set_user_cong(?,?,?)}";
			Integer permission=null;
			try(Connection connection = Session.sconnection(new DefaultServiceSessionProvider())){
				if(connection!=null){
					
					try(CallableStatement cs = Session.prepareCall(connection, sql)){		
						if(cs!=null){
							for(DomUserCongregation object:list ){
								int id = 0;
								cs.setObject(++id, object.getUserId(), Types.INTEGER);
								cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
								
								// Later flags override earlier ones, so the highest level granted
								// wins. Read alone gives 0, read plus write gives 1, and any
								// combination that includes admin gives 2. With no flag set, null
								// is sent.
								permission=null;
								if(object.isReadAccess())
									permission=0;
								if(object.isWriteAccess())
									permission=1;
								if(object.isAdminAccess())
									permission=2;
																
								cs.setObject(++id, permission, Types.INTEGER);
								cs.execute();
							}
							// The commit is issued once, after the last row has been executed. A
							// failure in the handler below rolls back the connection before
							// logging and rethrowing.
							connection.commit();
						}
					 }catch (SQLException e) { 							
						connection.rollback();
						logger.error("Failed to update user congregation access", e);	
						throw e;
					 }	
				}
			} catch (SQLException e) { 							
				logger.error("Failed to update user congregation access", e);	
				throw e;
			}	
		}	
		return 0;
	}
				
	public static List<DomUser> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException {
		List<DomUser> result = new ArrayList<DomUser>();
		while(rs.next()){
			result.add(new DomUser(rs, fields));
		}
		return result;
	}

	/*  provided  username, password, AdminAccess, congregationId, personId*/
	
	@Override
	public int create(Connection connection, PreparedStatement s, DomUser object) throws SQLException {
		if(s!=null){
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			// Binding order follows create_user: result, congregation, person, username, admin
			// flag, password. The new user's id comes back in parameter 1.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
			cs.setObject(++id, object.getPersonId(), Types.INTEGER);
			cs.setString(++id, object.getUsername());
			
			// Access level 1 is sent as an admin flag of true; every other level, including 0, is
			// sent as false.
			if(object.getAccessLevel()==1) {
				cs.setObject(++id, true, Types.BOOLEAN);
			}else{
				cs.setObject(++id, false, Types.BOOLEAN);
			}		
			cs.setString(++id, object.getPassword());
			
			cs.execute();
			return cs.getInt(1);		
		}
		return -1;
	}
 
	@Override
	public DomUser modify(Connection connection, PreparedStatement s, DomUser object) throws SQLException {
		if(s!=null){
			int id = 0;
			CallableStatement cs = (CallableStatement)s;
			// modify_user takes its arguments in a different order from create_user: id, password,
			// congregation, person, admin flag. The function's result is never read, and the input
			// object is returned.
			cs.registerOutParameter(++id, Types.INTEGER);
			cs.setObject(++id, object.getId(), Types.INTEGER);
			//TODO don't send empty password back to db
			cs.setString(++id, Util.c(object.getPassword()));
			cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
			cs.setObject(++id, object.getPersonId(), Types.INTEGER);
			
			if(object.getAccessLevel()==1) {
				cs.setObject(++id, true, Types.BOOLEAN);
			}else{
				cs.setObject(++id, false, Types.BOOLEAN);
			}
			cs.execute();
		}
		return object;
	}	
	
	private Set<String> fields = null; 
	
	public DomUser getCurrent() throws SQLException {		
		String sql = "select * from v_current_user";
		try{
			// ObjectNotFound from the inherited get is logged and reported as null.
			return get(0, sql);
		} catch (ObjectNotFound e) {
			logger.error("Failed to load current user", e);	
		}
		return null;
	}
	
	@Override
	public int delete(Connection connection, PreparedStatement cs, Object object) throws SQLException{
		if(cs!=null){
			int id = 0;
			// Accepts either a DomUser or an Integer id. Any other type fails with
			// ClassCastException, and a null Integer fails with NullPointerException on unboxing.
			int objectID = (object instanceof DomUser)?((DomUser)object).getId():(Integer)object;		
			cs.setObject(++id, objectID, Types.INTEGER);
			cs.execute();
			return objectID;
		}
		return -1;
	}
		
	@Override
	public DomUser get(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException{
		if(ps!=null){
			int id = 0;
			// The id is bound only for a positive Integer. getCurrent passes 0 with a query that
			// has no placeholder, so its statement runs with nothing bound.
			if(object instanceof Integer && (Integer)object>0){
				ps.setObject(++id, object, Types.INTEGER);
			}
			try(ResultSet rs = ps.executeQuery()){
				if(rs.next()){
					// Only the first row is mapped, always with every column, whatever the fields
					// argument holds.
					return new DomUser(rs);
				}else{
					return null;
				}
			}  catch (SQLException e) {  
				logger.error("Failed to load user", e);	
				throw e;
			} 
		}
		return null;
	}
	
	@Override
	public List<DomUser> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException{
		if(ps!=null){
			try(ResultSet rs = ps.executeQuery();){
				// Unlike the role and religion finders, this one rethrows failures after logging
				// them.
				return fromResultSet(rs, Util.createStringSet(fields));
			} catch (SQLException e) {  
				logger.error("Failed to list users", e);
				throw e;
			}
		}
		return null;
	}

	@Override
	
	public List<UserResult> search(Connection connection, PreparedStatement s, UserExpression object, String... fields) throws SQLException{
		return null;
	}

	public DomUser getByPersonId(int personId){
		String sql = "SELECT * FROM v_my_users WHERE person_id=?";
		try {
			// A missing user is logged and reported as null, as in getCurrent.
			return get(personId, sql);
		} catch (ObjectNotFound e) {
			logger.error("Failed to load user by person id", e);	
		}
		return null;
	}

}
