/*
 * Data access for baptism records. The singleton hands create_baptism, modify_baptism and
 * delete_baptism calls, a v_my_baptisms lookup by id and the f_search_baptism query to MBaseDao.
 * It then binds each statement's parameters by position in the order those functions expect, so
 * any change to argument order on the database side must be mirrored here. Static helpers open
 * their own Session connection to find a person's baptism, detect stale copies and fetch the next
 * document number. Participant, godparent and history methods read companion views, and the
 * setters sync child rows by comparing the stored list with the new one.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomBaptismHistory;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.BaptismResult;
import eelk.koguja.lib.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class MBaptism extends MBaseDao<DomBaptism, BaptismExpression, BaptismResult>
{
  private static MBaptism theInstance;
  private DataSource dataSource;
  private MBaptism()
  {
    // In the create call the second placeholder sits inside a subselect, so
    // get_next_baptism_doc_nr gets its own bound value and its result becomes create_baptism's
    // second argument.
    super(
      "{?=call create_baptism(?, (select get_next_baptism_doc_nr(?)),?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
      "{?=call modify_baptism(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}",
      "{call delete_baptism(?, ?)}",
      "SELECT * FROM v_my_baptisms WHERE id = ?",
      "SELECT {0} FROM f_search_baptism(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
      );
  }

  static public MBaptism instance()
  {
    if( null == theInstance )
      theInstance = new MBaptism();
    return theInstance;
  }

  /**
   * @return Returns the first matching baptism event for given person where
   *         * person_id is null * event_date is same * person_lastname is the
   *         same * person_firstname is the same * person_birthdate is the same
   */
  public static DomBaptism getBaptismForPerson(Date eventDate, DomPerson person) throws SQLException
  {
    DomBaptism result = null;
    try (Connection connection = Session.sconnection())
    {
      // A null date or name binds SQL NULL, and equality with NULL is never true, so such a call
      // finds no row and returns null.
      String sql = 
              "SELECT * FROM v_my_baptisms "
            + "WHERE person_id IS NULL AND event_date = ? AND person_lastname = ? AND person_firstname = ? AND person_birthdate = ?";
      
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if( null != ps )
        {
          int id = 0;
          id++; ps.setDate(id, eventDate);
          id++; ps.setString(id, person.getLastName());
          id++; ps.setString(id, person.getFirstName());
          id++; ps.setDate(id, person.getBirthDate());
          
          ResultSet rs = ps.executeQuery();
          // Only the first row is used; the query has no ORDER BY, so the database decides which
          // of several matches comes first.
          result = rs.next() ? new DomBaptism(rs) : null;
          rs.close();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }

    return result;
  }

  /**
   * @return Returns first - or newest (descending sort) - baptism event for
   *         given person
   */
  public static DomBaptism getBaptismForPerson(int personId) throws SQLException
  {
    DomBaptism result = null;
    try (Connection connection = Session.sconnection())
    {
      String sql = 
              "SELECT * FROM v_my_baptisms WHERE person_id = ? ORDER BY event_date DESC";
      
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if( null != ps )
        {
          int id = 0;
          id++; ps.setInt(id, personId);
          
          ResultSet rs = ps.executeQuery();
          // No row gives null; rows after the newest are ignored.
          result = rs.next() ? new DomBaptism(rs) : null;
          rs.close();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }

    return result;
  }
  
  public static boolean isDirty(DomBaptism baptism) throws SQLException
  {
    if( null == baptism )
      return false;

    DomBaptism b = null;
    try
    {
      // Reloads the stored row by id through the base class get; a missing record counts as not
      // dirty.
      b = MBaptism.instance().get(baptism.getId());
    }
    catch (ObjectNotFound ex)
    {
      return false;
    }
    // Dirty means the stored row changed after this copy's timestamp. For example, a copy at 10:00
    // against a stored 10:05 gives true, while equal times give false.
    return baptism.getModified_on().before(b.getModified_on());
  }
  
  public static String getNextDocNr(Integer congregation) throws SQLException
  {
    String result = null;
    try (Connection connection = Session.sconnection())
    {
      String sql = 
              "{?=call get_next_baptism_doc_nr(?)}";

      try (CallableStatement cs = Session.prepareCall(connection, sql))
      {
        if( null != cs )
        {
          int id = 0;
          // The function returns the document number as text; a null congregation binds SQL NULL.
          id++; cs.registerOutParameter(id, java.sql.Types.VARCHAR);
          id++; cs.setObject(id, congregation, Types.INTEGER);
          cs.execute();
          result = cs.getString(1);
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }

    return result;
  }

  
  @Override
  public void setDataSource(DataSource ds)
  {
    this.dataSource = ds;
  }

  @Override
  public int create(Connection connection, PreparedStatement statement, DomBaptism baptism) throws SQLException
  {
    if( null != statement )
    {
      int result = -1;
      int id = 0;
      CallableStatement cs = (CallableStatement) statement;
      id++; cs.registerOutParameter(id, Types.INTEGER); 
      // Position 2 always takes the session's congregation. Positions 3 and 4 both take the
      // record's congregation id, the first feeding get_next_baptism_doc_nr and the second
      // create_baptism, and both become NULL together.
      id++; cs.setInt(id, Session.current().getCongregation().getId());
      if( baptism.getCongregationId() == null )
      {
        id++; cs.setNull(id, Types.INTEGER);
        id++; cs.setNull(id, Types.INTEGER);
      }
      else
      {
        id++; cs.setInt(id, baptism.getCongregationId());
        id++; cs.setInt(id, baptism.getCongregationId());
      }
      id++; cs.setString(id, baptism.getCongregationName());
      
      id++; cs.setDate(id, baptism.getApplicationDate());
      // Nullable Integer and Boolean fields go through setNull, because unboxing a null into
      // setInt or setBoolean would throw NullPointerException.
      if( baptism.getState() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getState()); }
      id++; cs.setDate(id, baptism.getEventDate());
      id++; cs.setDate(id, baptism.getEventFuzzyDate());
      id++; cs.setTime(id, baptism.getEventStart());
      id++; cs.setTime(id, baptism.getEventEnd());
      id++; cs.setString(id, baptism.getScripturalPassage());
      id++; cs.setString(id, baptism.getLegitimation());
      if( baptism.getOffciantId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getOffciantId()); }
      if( baptism.getLocationId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getLocationId()); }
      id++; cs.setString(id, baptism.getComment());
      if( baptism.getPersonId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getPersonId()); }
      if( baptism.getIsGodFather() == null )
        { id++; cs.setNull(id, java.sql.Types.BOOLEAN); }
      else
        { id++; cs.setBoolean(id, baptism.getIsGodFather()); }

      id++; cs.setString(id, baptism.getBook());
      id++; cs.setString(id, baptism.getPage());
      cs.execute();
      // getInt gives 0 when the function returns NULL, so getObject checks for a real value before
      // the id is written to the baptism; in the NULL case the method still returns 0.
      result =  cs.getInt(1);
      if( cs.getObject(1) != null )
        baptism.setId(result);
      return result;
    }
    else
      return -1;
  }

  @Override
  public DomBaptism modify(Connection connection, PreparedStatement statement, DomBaptism baptism) throws SQLException
  {
    if( null != statement )
    {
      int id = 0;
      CallableStatement cs = (CallableStatement) statement;
      id++; cs.registerOutParameter(id, Types.INTEGER);
      // Position 2 is the baptism id and position 3 the session congregation. Unlike create, the
      // record's congregation id is bound once, so from the name onward the positions match
      // create's, and position 21 adds the modification comment.
      id++; cs.setInt(id, baptism.getId());
      id++; cs.setInt(id, Session.current().getCongregation().getId());
      if( baptism.getCongregationId() == null )
      { id++; cs.setNull(id, Types.INTEGER); }
      else
      { id++; cs.setInt(id, baptism.getCongregationId()); }
      id++; cs.setString(id, baptism.getCongregationName());
      
      id++; cs.setDate(id, baptism.getApplicationDate());
      if( baptism.getState() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getState()); }
      id++; cs.setDate(id, baptism.getEventDate());
      id++; cs.setDate(id, baptism.getEventFuzzyDate());
      id++; cs.setTime(id, baptism.getEventStart());
      id++; cs.setTime(id, baptism.getEventEnd());
      id++; cs.setString(id, baptism.getScripturalPassage());
      id++; cs.setString(id, baptism.getLegitimation());
      if( baptism.getOffciantId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getOffciantId()); }
      if( baptism.getLocationId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getLocationId()); }
      id++; cs.setString(id, baptism.getComment());
      if( baptism.getPersonId() == null )
        { id++; cs.setNull(id, java.sql.Types.INTEGER); }
      else
        { id++; cs.setInt(id, baptism.getPersonId()); }
      if( baptism.getIsGodFather() == null )
        { id++; cs.setNull(id, java.sql.Types.BOOLEAN); }
      else
        { id++; cs.setBoolean(id, baptism.getIsGodFather()); }

      id++; cs.setString(id, baptism.getBook());
      id++; cs.setString(id, baptism.getPage());

      id++; cs.setString(id, baptism.getModifiedComment());
      
      // The function's integer result is not read; the passed baptism is returned unchanged.
      cs.execute();
    }
    return baptism;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<DomBaptism> find(Connection connection, PreparedStatement statement, Object object, String... fields) throws SQLException
  {
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<BaptismResult> search(
    Connection connection
  , PreparedStatement ps
  , BaptismExpression e
  , String... fields) throws SQLException
  {
    if( null != ps )
    {
      List<BaptismResult> list = null;
      int id = 0;
      // Binds the 20 criteria in f_search_baptism's argument order; the text criteria pass through
      // Util.c and Util.metaToDb before binding.
      id++; ps.setString(id, Util.c(e.documentNumberFrom.getValue()));
      id++; ps.setString(id, Util.c(e.documentNumberTo.getValue()));
      id++; ps.setObject(id, e.congregation.getValue(), Types.INTEGER);
      id++; ps.setObject(id, e.state.getValue(), Types.INTEGER);
      id++; ps.setObject(id, e.stateExcept.getValue(), Types.INTEGER);
      id++; ps.setDate(id, e.eventDateStart.getValue());
      id++; ps.setDate(id, e.eventDateEnd.getValue());
      id++; ps.setDate(id, e.appDateStart.getValue());
      id++; ps.setDate(id, e.appDateEnd.getValue());
      id++; ps.setTime(id, e.eventTimeStart.getValue());
      id++; ps.setTime(id, e.eventTimeEnd.getValue());
      id++; ps.setObject(id, e.place.getValue(), Types.INTEGER);
      id++; ps.setString(id, Util.metaToDb(e.lastName.getValue()));
      id++; ps.setString(id, Util.metaToDb(e.firstName.getValue()));
      id++; ps.setDate(id, e.birthDate.getValue());
      id++; ps.setObject(id, e.ageFrom.getValue(), Types.INTEGER);
      id++; ps.setObject(id, e.ageTo.getValue(), Types.INTEGER);
      id++; ps.setObject(id, e.sex.getValue(), Types.INTEGER );
      id++; ps.setString(id, Util.metaToDb(Util.c(e.participantFirstName.getValue())));
      id++; ps.setString(id, Util.metaToDb(Util.c(e.participantLastName.getValue())));

      // A query error is printed and returned as null instead of thrown, although the method
      // declares SQLException.
      try (ResultSet rs = ps.executeQuery())
      {
        return BaptismResult.fromResultSet(rs);
      }
      catch (SQLException ex)
      {
        ex.printStackTrace();
        return null;
      }
    }
    else
      return null;
  }
  
  @Override
  public int delete(Connection connection, PreparedStatement statement, Object object) throws SQLException
  {
    if( null != statement )
    {
      CallableStatement cs = (CallableStatement) statement;
      int id = 0;
      // Accepts a DomBaptism or an Integer id; other types fail at the cast.
      int objectID = (object instanceof DomBaptism) ? ((DomBaptism)object).getId() : (Integer)object;
      id++; cs.setObject(id, objectID, Types.INTEGER);
      id++; cs.setObject(id, Session.congregation().getId(), Types.INTEGER);
      cs.execute();
      // Commits the caller's connection here, so the deletion and any earlier work on that
      // connection are permanent before the method returns.
      connection.commit();
      return objectID;
    }
    else
      return -1;
  }

  @Override
  public DomBaptism get(Connection connection, PreparedStatement statement, Object object, String... fields) throws SQLException
  {
    if( null != statement )
    {
      DomBaptism result = null;
      int id = 0;
      // The lookup key is bound as an INTEGER to the single placeholder of the select-by-id query.
      id++; statement.setObject(id, object, Types.INTEGER);
      
      try (ResultSet rs = statement.executeQuery())
      {
        if( rs.next() )
          return (fields.length > 0) ? new DomBaptism(rs, Util.createStringSet(fields)) : new DomBaptism(rs);
        else
          return null;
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

  public List<DomParticipant> getParticipants(int baptismId) throws SQLException
  {
    List<DomParticipant> result = null;
    try (Connection connection = Session.sconnection())
    {
      String sql = "SELECT * FROM v_baptisms_participants WHERE baptism_id = ?";
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if( null != ps )
        {
          int id = 0;
          id++; ps.setInt(id, baptismId);
          ResultSet rs = ps.executeQuery();
          // The field names limit which view columns each DomParticipant reads.
          result = MParticipant.fromResultSet(rs, Util.createStringSet("id", "baptism_id", "person_id", "role_id", "person_firstname", "person_lastname", "person_deathdate"));
          rs.close();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
    
    return result;
  }

  public void setParticipants(int baptismId, List<DomParticipant> lstParts) throws SQLException
  {
    // Syncs the stored participants with lstParts. equals decides whether two entries are the same
    // participant, and hasEqualFields decides whether that participant's content is unchanged.
    List<DomParticipant> lst = this.getParticipants(baptismId);

    String insSql = "{?=call create_baptism_participant(?, ?, ?, ?)}";
    String modSql = "{call modify_baptism_participant(?, ?, ?, ?, ?)}";
    String delSql = "{call delete_baptism_participant(?, ?)}";

    //1st delete no longer existing participants
    for( DomParticipant initPart : lst )
    {
      // Stored participants missing from the new list are deleted before any creates or modifies
      // run.
      if( !lstParts.contains(initPart) )
        MParticipant.instance().deleteParticipant(initPart, delSql, baptismId);
    }
    
    
    for( DomParticipant part : lstParts )
    {
      // A participant absent from the stored list is created; one already present goes through the
      // scan below to decide between no change and modify.
      if( !lst.contains(part) )
      {
        //new participant
        MParticipant.instance().createParticipant(baptismId, part, insSql);
      }
      else
      {
        for( DomParticipant initPart : lst )
        {
          // The scan stops at the first stored entry that either has equal fields or is equal. For
          // example, a stored A and a new A that are equal but differ in some field skip the first
          // branch, match the second, and are modified once.
          if( initPart.hasEqualFields(part) )
          {
            //no change for this participant
            break;
          }
          else if( initPart.equals(part) )
          {
            //changed participant
            MParticipant.instance().modifyParticipant(baptismId, part, modSql);
            break;
          }        
        }
      }      
    }
  }

  public List<DomPerson> getGodParents(int baptismId) throws SQLException
  {
    List<DomPerson> result = null;
    try (Connection connection = Session.sconnection())
    {
      String sql = "SELECT * FROM v_baptisms_godparents WHERE baptism_id = ?";
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if( null != ps )
        {
          int id = 0;
          id++; ps.setInt(id, baptismId);
          ResultSet rs = ps.executeQuery();
          // Only id, first name and last name are read into each DomPerson.
          result = MPerson.fromResultSet(rs, Util.createStringSet("id", "firstname", "lastname"));
          rs.close();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
    return result;
  }
  
  public List<DomBaptismHistory> getBaptismHistory(int baptismId) throws SQLException
  {
    // Starts as an empty list, so a null statement yields an empty history, whereas
    // getParticipants and getGodParents return null in that case.
    List<DomBaptismHistory> result = new ArrayList<>();
    try (Connection connection = Session.sconnection())
    {
      String sql = " SELECT * FROM v_my_baptisms_history WHERE baptism_id = ? ";
      try (PreparedStatement ps = Session.prepareStatement(connection, sql))
      {
        if( null != ps )
        {
          int id = 0;
          id++; ps.setObject(id, baptismId, Types.INTEGER);
          ResultSet rs = ps.executeQuery();
          Set<String> cols = Util.createStringSet(
                  "id"
                , "baptism_id"
                , "congregation_id"
                , "congregation_name"
                , "application_date"
                , "state"
                , "event_date"
                , "event_date_fuzzy_end"
                , "event_start"
                , "event_end"
                , "donation_id"
                , "scriptural_passage"
                , "legitimation"
                , "officiant_id"
                , "location_id"
                , "comment"
                , "person_id"
                , "person_firstname"
                , "person_lastname"
                , "person_birthdate"
                , "person_code"
                , "is_godfather"
                , "modified_comment"
                , "modified_on"
                , "modified_by"
                , "deleted");
          // Builds one DomBaptismHistory per history row, in the order the view returns them.
          while( rs.next() )
            result.add(new DomBaptismHistory(rs, cols));

          rs.close();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
    return result;
  }
  
  public void setGodParents(int baptismId, List<DomPerson> lstGodParents) throws SQLException
  {
    // Compares stored godparents with the new list using DomPerson.equals: those only in the
    // stored list are removed, and those only in the new list are added.
    List<DomPerson> lst = this.getGodParents(baptismId);
    try (Connection connection = Session.sconnection())
    {
      String sql = "{call remove_baptism_godparent(?, ?, ?)}";
      try (CallableStatement cs = Session.prepareCall(connection, sql))
      {
        if( null != cs )
        {
          int id = 0;
          // Parameter 3, the session congregation, is bound once and kept across executions, while
          // positions 1 and 2 are rebound for each person.
          id++;id++;cs.setInt(3, Session.congregation().getId());
          for( DomPerson prsnOld : lst )
          {
            if(!lstGodParents.contains(prsnOld) )
            { id = 0; id++; cs.setInt(1, baptismId); id++; cs.setInt(2, prsnOld.getId()); cs.execute(); }
          }
          // Removals are committed before any addition starts, so a failure while adding leaves
          // the removals in place.
          connection.commit();
        }
      }
      
      sql = "{call add_baptism_godparent(?, ?, ?)}";
      try (CallableStatement cs = Session.prepareCall(connection, sql))
      {
        if( null != cs )
        {
          int id = 0;
          id++;id++;cs.setInt(3, Session.congregation().getId());
          for( DomPerson prsnNew : lstGodParents )
          {
            if(!lst.contains(prsnNew) )
            { id = 0; id++; cs.setInt(1, baptismId); id++; cs.setInt(2, prsnNew.getId()); cs.execute(); }
          }
          // Additions are committed as a separate second step on the same connection.
          connection.commit();
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
  }

}
