/*
 * Data access for donation types, each with a name and an is_mbs_donation flag. Create, modify and
 * delete run stored database functions whose call strings go to the base class constructor. Each
 * write method gets the prepared statement from the caller, casts it to CallableStatement,
 * registers a return slot at index 1, binds the inputs after it and executes. listDonationTypes
 * builds the SQL for the chosen sort order over the v_donation_types view and hands it, with the
 * column names, to the inherited find helper. The overload without a connection opens one from
 * Session for the length of the call.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.search.DonationTypeExpression;
import eelk.koguja.lib.search.DonationTypeResult;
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

public class MDonationType extends MBaseDao<DomDonationType, DonationTypeExpression, DonationTypeResult> 
{
  private static MDonationType theInstance = null;
  
  private DataSource dataSource;
  
  private MDonationType()
  {
    // Placeholder counts match the bindings below: create has 1 return slot plus 2 inputs, modify
    // 1 plus 3, and delete 1 plus 1.
    super("{?=call create_donation_type(?,?)}",
          "{?=call modify_donation_type(?,?,?)}",
          "{?=call delete_donation_type(?)}", 
          "",
          ""
          );   
  }

  public static MDonationType instance()
  {
    if (theInstance == null)
    {
      theInstance = new MDonationType();
    }
    return theInstance;
  }
  
  @Override
  public void setDataSource(DataSource ds)
  {
    this.dataSource = ds;
  }
 
  public List<DomDonationType> listDonationTypes(Connection connection, boolean orderByMbs) throws SQLException
  {
    // With orderByMbs, rows with is_mbs_donation true come first, since true sorts after false and
    // DESC reverses that; each group is then sorted by name.
    String sql = orderByMbs ? "SELECT id, name, is_mbs_donation FROM v_donation_types ORDER BY is_mbs_donation DESC, name ASC" : 
                              "SELECT id, name, is_mbs_donation FROM v_donation_types ORDER BY name ASC";
    // The query has no ? placeholder; 0 fills the id argument of the helper.
    return find(0, sql, "id", "name", "is_mbs_donation");
  }
  
  public List<DomDonationType> listDonationTypes(boolean orderByMbs) throws SQLException
  {
    List<DomDonationType> lst = null;

    // The connection is closed when the block ends, after the list has been built.
    try (Connection connection = Session.sconnection())
    {
      lst = listDonationTypes(connection, orderByMbs);
    }    
    catch (SQLException e)
    {
      // An SQLException is printed and not rethrown, so callers get null instead of an exception.
      e.printStackTrace();
    }
    return lst;
  }

  public static List<DomDonationType> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
  {
    List<DomDonationType> result = new ArrayList<DomDonationType>();
    // Consumes the whole cursor; no rows gives an empty list.
    while (rs.next())
    {
      result.add(new DomDonationType(rs, fields));
    }
    return result;
  }

  @Override
  public int create(Connection connection, PreparedStatement s, DomDonationType object) throws SQLException
  {
    // Stays 0 when no statement is given, unlike the -1 that delete returns in that case.
    int result = 0;
    if (s != null)
    {
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setString (++id,  object.getName());
      cs.setBoolean(++id,  object.getIsMbsDonation());
      // execute function and read returned value
      cs.execute();
      // Reads the integer the function placed in return slot 1.
      result = cs.getInt(1);
    }
    return result;
  }

  @Override
  public DomDonationType get(Connection connection, PreparedStatement ps, Object objectID, String... fields)
  {
    return null;
  }

  @Override
  public List<DomDonationType> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException
  {
    List<DomDonationType> lst = null;
    if (ps != null)
    {
      ResultSet rs = ps.executeQuery();
      // create list of objects from the resultset
      lst = fromResultSet(rs, Util.createStringSet(fields));
      rs.close();
    }
    // null when the statement is missing.
    return lst;
  }

  @Override
  public DomDonationType modify(Connection connection, PreparedStatement s, DomDonationType object) throws SQLException
  {
    if (s != null)
    {
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setObject (++id,  object.getId(), Types.INTEGER);
      cs.setString (++id,  object.getName());
      cs.setBoolean(++id,  object.getIsMbsDonation());
      // execute function
      cs.execute();
    }
    // Returned as passed in; the function's result is not read.
    return object;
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
      int objectID = (object instanceof DomDonationType) ? ((DomDonationType)object).getId() : ((Integer)object).intValue();
      cs.setObject(++id,  objectID, Types.INTEGER);
      // execute function
      cs.execute();
      // Returns the id that was deleted; the function's result in slot 1 is registered but not
      // read.
      return objectID;
    }
    return -1;
  }

  @Override
  public List<DonationTypeResult> search(Connection connection, PreparedStatement ps, DonationTypeExpression expression, String... fields)
  {
    return null;
  }

}
