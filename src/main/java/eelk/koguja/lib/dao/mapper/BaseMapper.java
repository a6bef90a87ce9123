/*
 * Generic base for row mappers: mapBaseData copies the id, modified_on and modified_by columns
 * into any target that is a BusinessObject. The two shorter mapData overloads pass a null target,
 * so a subclass that overrides the three-argument form can create the object.
 */
package eelk.koguja.lib.dao.mapper;

import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class BaseMapper<T> extends BusinessObject  implements IMapper<T> {
    /**
     * Targets that are not BusinessObject come back unchanged; modified_on is read as a timestamp
     * and converted by Util.timeStampToSqlDate.
     */
    T mapBaseData(T o, ResultSet rs, Set<String> cols) throws SQLException {
        if (rs != null && (o instanceof BusinessObject)) {
            BusinessObject bo = (BusinessObject)o;
            if (cols == null || cols.size() == 0)
                cols = Util.createStringSet(BusinessObject.fields);
            if (cols.contains("id")) bo.setId(rs.getInt("id"));
            if (cols.contains("modified_on")) bo.setModified_on(Util.timeStampToSqlDate(rs.getTimestamp("modified_on")));
            if (cols.contains("modified_by")) bo.setModified_by(rs.getString("modified_by"));
        }
        return o;
    }

    @Override
    public T mapData(T d, ResultSet rs, Set<String> cols) throws SQLException {
        if (d != null) mapBaseData(d, rs, cols);
        return d;
    }

    @Override
    public T mapData(ResultSet rs, Set<String> fields) throws SQLException {
        return mapData(null, rs, fields);
    }

    @Override
    public T mapData(ResultSet rs) throws SQLException {
        return mapData(null, rs, null);
    }

}
