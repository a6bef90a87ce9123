/*
 * Holds one relationship between two persons as read from a database row: the two person ids, a
 * relationship type id, start and end dates and a comment. One constructor reads every column. The
 * other reads only the columns named in the given set, so a query that selects a subset can still
 * build the object and leave the rest null.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomRelationship extends BusinessObject
{
    public static final String PERSON1_ID = "person1_id";
    public static final String PERSON2_ID = "person2_id";
    public static final String TYPE_ID = "type_id";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String COMMENT = "comment";

    
    public static final int P_LEVEL_1 = 1;
    public static final int P_LEVEL_2 = 2;
    public static final int P_LEVEL_3 = 3;
    
    private Integer person1Id;
    private Integer person2Id;
    
    private Integer typeId; 
    private Date startDate;
    private Date endDate;
    private String comment;
    
    public DomRelationship(){
    }
    
    public DomRelationship(ResultSet rs) throws SQLException
    {
        super(rs);
        
        // getInt returns 0 for SQL NULL, so getObject is checked first to keep a missing id null
        // rather than 0.
        setPerson1Id(rs.getObject(PERSON1_ID) == null ? null : rs.getInt(PERSON1_ID));
        setPerson2Id(rs.getObject(PERSON2_ID) == null ? null : rs.getInt(PERSON2_ID));
        setTypeId(rs.getObject(TYPE_ID) == null ? null : rs.getInt(TYPE_ID));
        setStartDate(rs.getDate(START_DATE));
        setEndDate(rs.getDate(END_DATE));
        setComment(rs.getString(COMMENT));
    }
    
    /**
     * Columns not in cols are never read, so their fields stay null; asking the result set for an
     * absent column would raise SQLException.
     */
    public DomRelationship(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains(PERSON1_ID))
            setPerson1Id(rs.getObject(PERSON1_ID) == null ? null : rs.getInt(PERSON1_ID));
        if(cols.contains(PERSON2_ID))
            setPerson2Id(rs.getObject(PERSON2_ID) == null ? null : rs.getInt(PERSON2_ID));
        if(cols.contains(TYPE_ID))
            setTypeId(rs.getObject(TYPE_ID) == null ? null : rs.getInt(TYPE_ID));
        if(cols.contains(START_DATE))
            setStartDate(rs.getDate(START_DATE));
        if(cols.contains(END_DATE))
            setEndDate(rs.getDate(END_DATE));
        if(cols.contains(COMMENT))
            setComment(rs.getString(COMMENT));
    }
}
