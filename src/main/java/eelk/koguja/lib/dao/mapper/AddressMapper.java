/*
 * Fills a DomAddress from the current row of a JDBC ResultSet, through one shared lazily created
 * instance. The base columns are filled first through BaseMapper.mapBaseData, then the address
 * columns. A null or empty column set means every name in DomAddress.fields is read, and each
 * listed column must exist in the result set.
 */
package eelk.koguja.lib.dao.mapper;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class AddressMapper extends BaseMapper<DomAddress> {
    private static AddressMapper instance;

    /**
     * Creates the mapper on the first call and returns that same object on every later call.
     */
    public static AddressMapper instance() {
        if (instance == null)
            instance = new AddressMapper();
        return instance;
    }
    private AddressMapper() {}

    /**
     * With no object given, a new DomAddress is filled and returned; a null ResultSet returns the
     * object untouched.
     */
    @Override
    public DomAddress mapData(DomAddress d, ResultSet rs, Set<String> cols) throws SQLException {
        if (d == null)
            d = new DomAddress();

        if (rs != null) {
            mapBaseData(d, rs, cols);
            if (cols == null || cols.size() == 0)
                cols = Util.createStringSet(DomAddress.fields);

            if (cols.contains("id")) d.setId(rs.getInt("id"));
            if (cols.contains("county")) d.setCounty(rs.getString("county"));
            if (cols.contains("country")) d.setCountry(rs.getString("country"));
            if (cols.contains("city")) d.setCity(rs.getString("city"));
            if (cols.contains("street")) d.setStreet(rs.getString("street"));
            if (cols.contains("house")) d.setHouse(rs.getString("house"));
            if (cols.contains("postcode")) d.setPostcode(rs.getString("postcode"));
            if (cols.contains("phone")) d.setPhone(rs.getString("phone"));
            if (cols.contains("comment")) d.setComment(rs.getString("comment"));
        }
        return d;
    }
}
