/*
 * Runs the update_fully_qualified stored procedure, which takes no arguments and returns nothing
 * that is read here. The constructor puts the call in the modify slot. UpdateIsFullyQualified goes
 * through the inherited modify overload, and the modify override then executes the statement it is
 * given. Every other operation returns 0 or null.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class MUpdateIsFullyQualified extends MBaseDao<Object, Expression, Result> {
	
	private static MUpdateIsFullyQualified theInstance;
	@SuppressWarnings("unused")
	private DataSource dataSource; 
	
	private MUpdateIsFullyQualified() {
		super(null, "{call update_fully_qualified()}", null, null, null);
	}
	
	public static MUpdateIsFullyQualified instance(){
		if (theInstance == null) 
			theInstance = new MUpdateIsFullyQualified();			
		return theInstance;
	}

	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds; 		
	}
	
	public void UpdateIsFullyQualified()throws SQLException{
		// The null and true are passed unchanged to the inherited modify overload; the override
		// below never reads the object.
		modify(null, true);
	}
	
	@Override
	public int create(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	@Override
	public Object modify(Connection connection, PreparedStatement s, Object object) throws SQLException  {
		// Nothing is bound because the call string has no placeholders.
		if(s!=null){
			s.execute();
		}
		return null;
	}

	@Override
	public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException {
		return 0;
	}

	@Override
	public Object get(Connection connection, PreparedStatement s, Object object, String ...fields) throws SQLException{
		return null;		
	}

	@Override
	public List<Object> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException{
		return null;
	}

	@Override
	public List<Result> search(Connection connection, PreparedStatement s, Expression object, String... fields) throws SQLException{
		return null;
	}

}
