/*
 * Data access for intended uses of donations. Create, modify and delete run stored database
 * functions, and listDonationUses reads the v_donation_intended_uses view for one congregation.
 * Write methods take a statement prepared by the caller, cast it to CallableStatement, register
 * the return slot at index 1 and bind the inputs after it. listDonationUses manages its own
 * connection and statement from Session, closing both with try-with-resources, and builds objects
 * through fromResultSet with a fixed column set.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.search.DonationUseExpression;
import eelk.koguja.lib.search.DonationUseResult;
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

public class MDonationUse extends MBaseDao<DomDonationUse, DonationUseExpression, DonationUseResult> 
{
  private static MDonationUse theInstance = null;
  
  private DataSource dataSource;
  
  private MDonationUse()
  {
    // The create call binds a return slot plus the name and congregation id; the delete call binds
    // a return slot plus the id.
    super("{?=call create_donation_intended_use(?,?)}",
          "{?=call modify_donation_intended_use(?,?)}",
          "{?=call delete_donation_intended_use(?)}", 
          null,
          null
          );   
  }

  public static MDonationUse instance()
  {
    // The instance is created on first use, and the same object is returned afterwards.
    if (theInstance == null)
    {
      theInstance = new MDonationUse();
    }
    return theInstance;
  }
  
  @Override
  public void setDataSource(DataSource ds)
  {
    this.dataSource = ds;
  }
 
  /**
   * Static, so it can be called without going through instance().
   */
  public static List<DomDonationUse> listDonationUses(int congregationId) throws SQLException
  {
    List<DomDonationUse> lst = null;
    String sql = "SELECT id, name, congregation_id FROM v_donation_intended_uses WHERE congregation_id = ?";

    try (Connection connection = Session.sconnection())
    {
      // If no statement is produced, lst stays null and the method returns null.
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if (ps != null)
        {
          int id = 0;
          // Binds the congregation id to the single ? in the WHERE clause. Only exact matches are
          // returned, because a NULL congregation_id never equals the parameter.
          ps.setObject(++id,  congregationId, Types.INTEGER);
          ResultSet rs = ps.executeQuery();
          // create list of objects from the resultset
          lst = fromResultSet(rs, Util.createStringSet("id", "name", "congregation_id"));
          rs.close();
        }
      }
    }    
    catch (SQLException e)
    {
      // The exception is printed and then rethrown, so callers still see the failure.
      e.printStackTrace();
      throw e;
    }
    return lst;
  }

  public static List<DomDonationUse> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
  {
    List<DomDonationUse> result = new ArrayList<DomDonationUse>();
    while (rs.next())
    {
      result.add(new DomDonationUse(rs, fields));
    }
    return result;
  }

  @Override
  public int create(Connection connection, PreparedStatement s, DomDonationUse object) throws SQLException
  {
    if (s != null)
    {
      // Starts at -1 and is overwritten by the function's result once the call has executed.
      int result = -1;
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setString (++id,  object.getName());
      cs.setObject (++id,  object.getCongregationId(), Types.INTEGER);
      // execute function and read returned value
      cs.execute();
      // The function's result from slot 1 is returned to the caller.
      result = cs.getInt(1);
      return result;
    }
    return -1;
  }

  @Override
  public DomDonationUse modify(Connection connection, PreparedStatement s, DomDonationUse object) throws SQLException
  {
    if (s != null)
    {
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setObject(++id,  object.getId(), Types.INTEGER);
      cs.setString (++id,  object.getName());
      // execute function
      cs.execute();
    }
    // Returned unchanged; the function's result is not read.
    return object;
  }

  @Override
  public List<DomDonationUse> find(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException
  {
    return null;
  }

  @Override
  public List<DonationUseResult> search(Connection connection, PreparedStatement s, DonationUseExpression object, String... fields) throws SQLException
  {
    return null;
  }

  @Override
  public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException
  {
    if (s != null)
    {
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      int objectID = (object instanceof DomDonationUse) ? ((DomDonationUse)object).getId() : ((Integer)object).intValue();
      cs.setObject(++id,  objectID, Types.INTEGER);
      // execute function
      cs.execute();
      // The deleted id is returned rather than the function's result in slot 1.
      return objectID;
    }
    return -1;
  }

  @Override
  public DomDonationUse get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException
  {
    return null;
  }

}
