/*
 * Contract for turning the current ResultSet row into a T: fill a given object, or create one from
 * the chosen or the default columns.
 */
package eelk.koguja.lib.dao.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public interface IMapper<T> {
    T mapData(T d, ResultSet rs, Set<String> fields) throws SQLException;

    T mapData(ResultSet rs, Set<String> fields) throws SQLException;

    T mapData(ResultSet rs) throws SQLException;
}
