/*
 * Data access for donation methods, which are stored as bank account rows. Creating, modifying and
 * removing go through stored database functions whose call strings are handed to the base class,
 * while listing and single lookup run SELECT queries. Each write method receives a statement the
 * caller prepared, casts it to CallableStatement, binds parameters in the order its call string
 * expects and executes it. The current congregation id from Session is bound as the last argument.
 * Rows become DomDonationMethod objects, either one at a time in get or through fromResultSet,
 * which can limit the columns read to a given set.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.search.DonationMethodExpression;
import eelk.koguja.lib.search.DonationMethodResult;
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

public class MDonationMethod extends MBaseDao<DomDonationMethod, DonationMethodExpression, DonationMethodResult> 
{
  private static MDonationMethod theInstance = null;
  
  private DataSource dataSource;
  
  private MDonationMethod()
  {
    // The arguments give the create, modify and delete call strings and a SELECT by id.
    // Placeholder counts must stay in step with the bindings below: create has one return slot
    // plus six inputs, modify one plus seven, and remove two inputs with no return slot.
    super("{?=call create_bank_account(?,?,?,?,?,?)}",
          "{?=call modify_bank_account(?,?,?,?,?,?,?)}",
          "{call remove_bank_account(?, ?)}", 
          "SELECT * FROM bank_account WHERE id = ?",
          null);   
  }

  public static MDonationMethod instance()
  {
    // The instance is created on the first call, and every later call returns the same object.
    if (theInstance == null)
    {
      theInstance = new MDonationMethod();
    }
    return theInstance;
  }
  
  @Override
  public void setDataSource(DataSource ds)
  {
    this.dataSource = ds;
  }
 
  public List<DomDonationMethod> listDonationMethods(int congregationId) throws SQLException
  {
    String sql = "SELECT id, name, congregation_id, bank_id, bank_account_no, comment FROM bank_accounts " +
                  "WHERE (congregation_id is null or congregation_id = ?) AND deleted=false";
    // The congregation id fills the single ? of the query, and the column names say which fields
    // the objects are built from. Rows whose congregation_id is null match for every congregation.
    return find(congregationId, sql, "id", "name", "congregation_id", "bank_id", "bank_account_no", "comment");
  }

  public static List<DomDonationMethod> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
  {
    List<DomDonationMethod> result = new ArrayList<DomDonationMethod>();
    // Reads the cursor to its end, so the result set is spent afterwards. No rows gives an empty
    // list, never null, and a null field set is passed on to DomDonationMethod as it is.
    while (rs.next())
    {
      result.add(new DomDonationMethod(rs, fields));
    }
    return result;
  }

  @Override
  public int create(Connection connection, PreparedStatement s, DomDonationMethod object) throws SQLException
  {
    // Without a prepared statement nothing runs, and -1 is returned as the failure value.
    if (s != null)
    {    
      int result = 0;
      int id = 0;
      // id counts up from 0, so each ++id gives the next parameter index: 1 is the function's
      // return slot and 2 to 7 are the inputs.
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setObject(++id,  object.getCongregationId(), Types.INTEGER);
      cs.setObject(++id,  object.getBankId(), Types.INTEGER);
      cs.setString(++id,  object.getName());
      cs.setString(++id,  object.getBankAccountNo());
      cs.setString(++id,  object.getComment());
      // The session's congregation is passed in addition to the object's own congregation id.
      cs.setObject(++id,  Session.congregation().getId(), Types.INTEGER);
      // execute function and read returned value
      cs.execute();
      // Index 1 is the out parameter registered above; the function's integer result is returned
      // unchanged.
      result = cs.getInt(1);
      return result;
    }
    return -1;
  }

  @Override
  public DomDonationMethod modify(Connection connection, PreparedStatement s, DomDonationMethod object) throws SQLException
  {
    if (s != null)
    {
      // Same layout as create, but with the record id at index 2, giving one return slot plus
      // seven inputs.
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // returned value
      cs.registerOutParameter(++id, Types.INTEGER);
      // parameters
      cs.setObject(++id,  object.getId(), Types.INTEGER);
      cs.setObject(++id,  object.getCongregationId(), Types.INTEGER);
      cs.setObject(++id,  object.getBankId(), Types.INTEGER);
      cs.setString(++id,  object.getName());
      cs.setString(++id,  object.getBankAccountNo());
      cs.setString(++id,  object.getComment());
      cs.setInt   (++id,  Session.congregation().getId());
      // execute function
      cs.execute();
    }
    // The function's return value is not read; the passed object comes back as it was given.
    return object;
  }

  @Override
  public int delete(Connection connection, PreparedStatement s, Object object) throws SQLException
  {
    if (s != null)
    {
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // parameters
      int objectID = (object instanceof DomDonationMethod) ? ((DomDonationMethod)object).getId() : ((Integer)object).intValue();
      // The remove call has no return slot, so the id is parameter 1 and the session congregation
      // is parameter 2.
      cs.setObject(++id,  objectID, Types.INTEGER);
      cs.setInt   (++id,  Session.congregation().getId());
      // execute function
      cs.execute();
      // The id of the removed record is returned, not a row count.
      return objectID;
    }
    return -1;
  }

  @Override
  public List<DomDonationMethod> find(Connection connection, PreparedStatement ps, Object object, String... fields) throws SQLException
  {
    if (ps != null)
    {
      int id = 0;
      List<DomDonationMethod> lst = null;
      // The query's single parameter is bound as an integer from the given object.
      ps.setObject(++id,  object, Types.INTEGER);
      ResultSet rs = ps.executeQuery();
      // create list of objects from the resultset
      lst = fromResultSet(rs, fields.length > 0 ? Util.createStringSet(fields) : null);
      rs.close();
      return lst;
    }
    // null, not an empty list, signals a missing statement.
    return null;
  }
  
  @Override
  public List<DonationMethodResult> search(Connection connection, PreparedStatement s, DonationMethodExpression object, String... fields) throws SQLException
  {
    return null;
  }

  @Override
  public DomDonationMethod get(Connection connection, PreparedStatement s, Object object, String... fields) throws SQLException
  {
    if (s != null)
    {
      DomDonationMethod result = null;
      int id = 0;
      CallableStatement cs = (CallableStatement)s;
      // parameters
      cs.setObject(++id,  object, Types.INTEGER);
      // execute function
      ResultSet rs = cs.executeQuery();
      // Only the first row is read; if none matches, null is returned.
      if (rs.next())
      {
        // there should be just one element matching
        result = (fields.length > 0) ? new DomDonationMethod(rs, Util.createStringSet(fields)) : new DomDonationMethod(rs);
      }
      rs.close();    
      return result;
    }    
    return null;
  }

}
