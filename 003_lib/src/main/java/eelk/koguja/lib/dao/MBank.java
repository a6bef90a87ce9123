/*
 * Data access for bank records. A lazily created singleton sends inserts, updates and removals
 * through the create_bank, modify_bank and remove_bank database functions, and lists non-deleted
 * banks from the banks table in id order. A second path loads the same rows as search entries into
 * a cache keyed by id. populateCashedSearchAttributes fills that cache and getCashed and
 * getCashedSearchAttributes read it, so the populate call must come before either reader.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.DomBankSearch;
import eelk.koguja.lib.search.BankExpression;
import eelk.koguja.lib.search.BankResult;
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

public class MBank extends MBaseDao<DomBank, BankExpression, BankResult>
{
  private static MBank theInstance;
  /**
   * Keyed by bank id; it stays null until populateCashedSearchAttributes first runs.
   */
  private HashMap<Integer, DomBankSearch> cashedSearchAttributes;
  private DataSource dataSource;
  private MBank()
  {
    // The two empty strings sit in the places where MBaptism passes its select-by-id query and its
    // search query.
    super(
      "{?=call create_bank(?, ?, ?, ?)}",
      "{?=call modify_bank(?, ?, ?, ?, ?)}",
      "{?=call remove_bank(?)}",
      "",
      ""
      );
  }

  static public MBank instance()
  {
    if( null == theInstance )
      theInstance = new MBank();
    return theInstance;
  }

  @Override
  public void setDataSource(DataSource ds)
  {
    this.dataSource = ds;
  }



  public List<DomBank> listBanks()
  {
    List<DomBank> lst = null;
    
    // Only rows with deleted=false are listed, and the column names here match the field names
    // passed to find below.
    String sql = "SELECT   id, name, swift, iban, fullname FROM banks WHERE deleted=false ORDER BY id ASC";
    // The find override in this class never reads its object argument; the field names decide
    // which columns each DomBank fills.
    lst = this.find(
      Integer.valueOf(0)
    , sql
    , "id", "name", "swift", "iban", "fullname");
    return lst;
  }

  public static List<DomBankSearch> listBanksForSearch() throws SQLException
  {

    List<DomBankSearch> lst = new ArrayList<DomBankSearch>();
    
    try(Connection connection = Session.sconnection())
    {
      // used_in_search and is_yes are constant false columns, so every loaded entry starts
      // unselected for a search.
      String sql = "SELECT   id, name, swift, iban, fullname, false as used_in_search, false as is_yes FROM banks WHERE deleted=false ORDER BY id ASC";
      try(PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        // When prepareStatement yields null, the method returns an empty list instead of failing.
        if( null != ps )
        {
          try (ResultSet rs = ps.executeQuery()) 
          {
            while (rs.next()) 
              lst.add(new DomBankSearch(rs, Util.createStringSet("id", "name", "swift", "iban", "fullname", "used_in_search", "is_yes")));
          }
        }
      }
    }
    catch (SQLException e)
    {
      // The error is printed and then rethrown, so the caller still sees the failure.
      e.printStackTrace();
      throw e;
    }
    return lst;
  }
  
  public static List<DomBank> fromResultSet(ResultSet rs, Set<String> fields) throws SQLException
  {
    List<DomBank> result = new ArrayList<DomBank>();
    // Reads the result set to its end; an empty set gives an empty list, never null.
    while( rs.next() )
      result.add(new DomBank(rs, fields));
    return result;
  }

  @Override
  public int create(Connection connection, PreparedStatement statement, DomBank object) throws SQLException
  {
    if( null != statement )
    {
      int id = 0;
      int result = 0;
      // Position 1 holds the function result, the new id; positions 2 to 5 follow create_bank's
      // argument order: name, swift, iban, full name.
      CallableStatement cs = (CallableStatement) statement;
      id++; cs.registerOutParameter(id, Types.INTEGER);
      id++; cs.setString(id, object.getName());
      id++; cs.setString(id, object.getSwift());
      id++; cs.setString(id, object.getIban());
      id++; cs.setString(id, object.getFullName());
      cs.execute();
      // getInt returns 0 when the function yields SQL NULL; a null statement gives -1 instead.
      result = cs.getInt(1);
      return result;
    }
    else
      return -1;
  }

  @Override
  public DomBank modify(Connection connection, PreparedStatement statement, DomBank object) throws SQLException
  {
    if( null != statement )
    {
      // Binds the id at position 2 and then the same four fields as create; the integer result
      // registered at position 1 is not copied back, and the passed object is returned as is.
      int id = 0;
      CallableStatement cs = (CallableStatement) statement;
      id++;
      cs.registerOutParameter(id, Types.INTEGER);
      id++;
      cs.setObject(id, object.getId(), Types.INTEGER);
      id++;
      cs.setString(id, object.getName());
      id++;
      cs.setString(id, object.getSwift());
      id++;
      cs.setString(id, object.getIban());
      id++;
      cs.setString(id, object.getFullName());
      cs.execute();
    }
    return object;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<DomBank> find(Connection connection, PreparedStatement statement, Object object, String... fields) throws SQLException
  {
    if( null != statement )
    {
      // An SQLException from the query or the mapping is printed and turned into null, the same
      // result as a missing statement.
      try (ResultSet rs = statement.executeQuery())
      {
        return fromResultSet(rs, Util.createStringSet(fields));
      }
      catch (SQLException e)
      {
        e.printStackTrace();
        return null;
      }
    }
    else
      return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<BankResult> search(Connection connection, PreparedStatement statement, BankExpression object, String... fields) throws SQLException
  {
    return null;
  }

  @Override
  public DomBank get(Connection connection, PreparedStatement statement, Object object, String... fields) throws SQLException
  {
    return null;
  }

  @Override
  public List<BankResult> search(BankExpression expression)
  {
    return null;
  }

  @Override
  public int delete(Connection connection, PreparedStatement statement, Object object) throws SQLException
  {
    if( null != statement )
    {
      int id = 0;
      CallableStatement cs = (CallableStatement) statement;
      // Accepts either a DomBank or a bare Integer id; any other type fails with
      // ClassCastException at the cast.
      int objectID = (object instanceof DomBank) ? ((DomBank)object).getId() : (Integer)object;
      id++;
      // remove_bank's result is registered as a boolean, but the method returns the removed id,
      // not that boolean.
      cs.registerOutParameter(id, Types.BOOLEAN);
      id++;
      cs.setObject(id, objectID, Types.INTEGER);
      cs.execute();
      return objectID;
    }
    else
      return -1;
  }

  public DomBankSearch getCashed(int objectId)
  {
    // Precondition: populateCashedSearchAttributes must have run, because the map is null until
    // then; an unknown id gives null.
    DomBankSearch result = this.cashedSearchAttributes.get(objectId);
    return result;
  }

  public void populateCashedSearchAttributes() throws SQLException
  {
    if( this.cashedSearchAttributes == null )
      this.cashedSearchAttributes = new HashMap<Integer, DomBankSearch>();
    
    // Later calls overwrite entries with the same id and add new ones, but never drop ids of banks
    // deleted in the meantime.
    for( DomBankSearch attr : listBanksForSearch() )
      this.cashedSearchAttributes.put(attr.getId(), attr);
  }
  
  public List<DomBankSearch> getCashedSearchAttributes()
  {
    List<DomBankSearch> resultList = new ArrayList<>();
    Set<Integer> indices = this.cashedSearchAttributes.keySet();
    for( Integer key : indices )
      resultList.add(this.cashedSearchAttributes.get(key).clone());
    Collections.sort(resultList);
    return resultList;
  }
}
