/*
 * Describes one report column by its database column name and the name shown to users, with
 * helpers to join column names and to find a field by column.
 */
package eelk.koguja.lib.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomReportField extends BusinessObject {
    private String columnName;
    private String userName;
    private boolean asc;
    
    public DomReportField(String columnName, String userName){
        setColumnName(columnName);
        setUserName(userName);
        
        // The id is the hash of the column name, so fields for the same column share an id; a null
        // column name throws NullPointerException here.
        setId(columnName.hashCode());
    }

    public static String toColumnNames(List<DomReportField> fields, String sep){
        StringBuilder sb = new StringBuilder();
        if(fields == null || fields.isEmpty())
            return sb.toString();
        
        if(sep == null)
            sep = "";
        
        for(DomReportField field : fields){
            sb.append(field.getColumnName());
            sb.append(sep);
        }
        // Drops the separator after the last name: fields a and b joined with ", " build "a, b, "
        // and end as "a, b".
        sb.setLength(sb.length() - sep.length());
        return sb.toString();
    }
    
    /**
     * Returns the first field whose column name matches, or null when an argument is null or
     * nothing matches.
     */
    public static DomReportField find(List<DomReportField> fields, String columnName){
        if(fields == null || columnName == null)
            return null;
        
        for(DomReportField f : fields)
            if(columnName.equals(f.getColumnName()))
                return f;
        
        return null;
    }
    
    @Override
    public String toString(){
        return userName;
    }
    
}
