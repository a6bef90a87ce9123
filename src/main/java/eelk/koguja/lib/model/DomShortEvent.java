/*
 * Holds a condensed event read from a database row: type code, state, a date with an end for fuzzy
 * dates, and a congregation name. Only the column-set constructor reads congregation_name; the
 * full one does not. nameOf turns a type code into a localized label through Resources.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomShortEvent extends BusinessObject
{
    private int type;
    private Integer state;
    private Date eventDate;
    private Date eventDateFuzzyEnd;
    private String congregationName;
    
    public DomShortEvent(){
    }

    public DomShortEvent(ResultSet rs) throws SQLException
    {
        super(rs);
        
        // getInt gives 0 for SQL NULL, so state and type are never null after this constructor.
        setState(rs.getInt("state"));
        setType(rs.getInt("type"));
        setEventDate(rs.getDate("event_date"));
        setEventDateFuzzyEnd(rs.getDate("event_date_fuzzy_end"));

    }

    public DomShortEvent(ResultSet rs, Set<String> cols) throws SQLException
    {
        super(rs, cols);
        
        if(cols.contains("state"))
            setState(rs.getInt("state"));
        if(cols.contains("event_date"))
            setEventDate(rs.getDate("event_date"));
        if(cols.contains("event_date_fuzzy_end"))
            setEventDateFuzzyEnd(rs.getDate("event_date_fuzzy_end"));
        if(cols.contains("type"))
            setType(rs.getInt("type"));
        if(cols.contains("congregation_name"))
            setCongregationName(rs.getString("congregation_name"));
    }
    
    /**
     * The null check must come before the switch, because switching on a null Integer throws
     * NullPointerException; codes other than the four DomEvent constants also give "<unknown>".
     */
    public static String nameOf(Integer type){
        if(type == null)
            return "<unknown>";
        
        switch (type) {
                case DomEvent.BAPTISM: 
                    return Resources.getString("Event.Baptism");
                case DomEvent.CONFIRMATION:
                    return Resources.getString("Event.Confirmation");
                case DomEvent.FUNERAL:
                    return Resources.getString("Event.Funeral");
                case DomEvent.WEDDING:
                    return Resources.getString("Event.Wedding");
        }
        
        return "<unknown>";
    }
}
