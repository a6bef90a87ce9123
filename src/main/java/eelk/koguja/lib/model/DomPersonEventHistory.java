/*
 * Describes one dated event in a person's history: joining or leaving a group, a congregation or a
 * relationship, together with the target's name. Rows are loaded from JDBC. Two static helpers
 * turn the event and time codes into display text through resource keys, falling back to <unknown>
 * for null or unrecognised codes.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomPersonEventHistory extends BusinessObject {
    /**
     * Codes stored in eventType.
     */
    public static final int GROUP_EVENT = 1;
    public static final int CONGREGATION_EVENT = 2;
    public static final int RELATIONSHIP_EVENT = 3;
    
    /**
     * Codes stored in timeType, which nameOfTime pairs with an event type.
     */
    public static final int INITALIZE = 1;
    public static final int TERMINATE = 2;
    
    /**
     * A plain int, so an SQL NULL read by getInt becomes 0, which matches no event code.
     */
    @Getter
    @Setter
    private int eventType;
    @Getter
    @Setter
    private int timeType;   // 1 means initialize  and 2 means terminate event
    @Getter
    @Setter
    private Date eventDate;
    @Getter
    @Setter
    private String targetName; // group, congregation or relationship name
    
    public DomPersonEventHistory () {
        // do nothing
    }
    
    /**
     * Reads all four event columns. event_type and time_type go through getInt without a NULL
     * check, so a NULL arrives as 0.
     */
    public DomPersonEventHistory (ResultSet result) throws SQLException {
        super(result);
        setEventType(result.getInt("event_type"));
        setTimeType(result.getInt("time_type"));
        setEventDate(result.getDate("event_date"));
        setTargetName(result.getString("target_name"));
    }
    
    /**
     * Reads only the columns listed in cols; absent int fields keep 0 and the others stay null.
     */
    public DomPersonEventHistory (ResultSet result, Set<String> cols) throws SQLException {
        super(result, cols);
        if (cols.contains("event_type")) setEventType(result.getInt("event_type"));
        if (cols.contains("time_type")) setTimeType(result.getInt("time_type"));
        if (cols.contains("event_date")) setEventDate(result.getDate("event_date"));
        if (cols.contains("target_name")) setTargetName(result.getString("target_name"));
    }
    
    /**
     * Maps an event code to its resource text; null and any code other than 1 to 3 give <unknown>.
     */
    public static String nameOfEvent (Integer eventType) {
        if (eventType == null)
            return "<unknown>";
        switch (eventType) {
            case GROUP_EVENT          :
                return Resources.getString("Event.EventType.Group");
            case CONGREGATION_EVENT   :
                return Resources.getString("Event.EventType.Congregation");
            case RELATIONSHIP_EVENT   :
                return Resources.getString("Event.EventType.Relationship");
            default:
                return "<unknown>";
        }
    }

    public static String nameOfTime (Integer timeType, Integer eventType, String targetName) {
        if (timeType == null)
            return "<unknown>";
        if (eventType == null)
            return "<unknown>";
        String str = "<unknown>";
        // A space is put in front of the target name so it can be joined onto the label; a null
        // name becomes the text null through string concatenation.
        targetName = " " + targetName;
        // For example, eventType 2 with timeType 1 gives the Event.JoinCongregation text, a space
        // and the target name. An unknown event code matches no case and leaves <unknown>, and a
        // time code other than 1 or 2 does the same inside each case.
        switch (eventType) {
            case GROUP_EVENT : {
                if (timeType == INITALIZE) {
                    str = Resources.getString("Event.JoinGroup") + targetName;
                } else if (timeType == TERMINATE) {
                    str = Resources.getString("Event.LeaveGroup") + targetName;
                } else {
                    str = "<unknown>";
                }
                break;
            }
            case CONGREGATION_EVENT   : {
                if (timeType == INITALIZE) {
                    str = Resources.getString("Event.JoinCongregation") + targetName;
                } else if (timeType == TERMINATE) {
                    str = Resources.getString("Event.LeaveCongregation") + targetName;
                } else {
                    str = "<unknown>";
                }
                break;
            }
            case RELATIONSHIP_EVENT   : {
                if (timeType == INITALIZE) {
                    str = Resources.getString("Event.JoinRelationship") + targetName;
                } else if (timeType == TERMINATE) {
                    str = Resources.getString("Event.LeaveRelationship") + targetName;
                } else {
                    str = "<unknown>";
                }
                break;
            }
        }
        return str;
    }
}
