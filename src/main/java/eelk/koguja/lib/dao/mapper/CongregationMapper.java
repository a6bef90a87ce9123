/*
 * Fills a DomCongregation from the current row of a ResultSet, after the shared base columns,
 * through a lazily created single instance. The columns read come from the given set, or from
 * DomCongregation.fields when the set is null or empty.
 */
package eelk.koguja.lib.dao.mapper;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class CongregationMapper extends BaseMapper<DomCongregation> {
    private static CongregationMapper instance;

    /**
     * Creates the mapper on first use and returns that same instance afterwards.
     */
    public static CongregationMapper instance() {
        if (instance == null)
            instance = new CongregationMapper();
        return instance;
    }
    private CongregationMapper() {}

    @Override
    public DomCongregation mapData(DomCongregation d, ResultSet rs, Set<String> cols) throws SQLException {
        if (d == null)
            d = new DomCongregation();

        if (rs != null) {
            mapBaseData(d, rs, cols);
            if (cols == null || cols.size() == 0)
                cols = Util.createStringSet(DomCongregation.fields);

            if (cols.contains("name")) d.setName(rs.getString("name"));
            // A NULL column is tested with getObject because JDBC getInt returns 0 for SQL NULL.
            // That would turn a missing deanery into id 0.
            if (cols.contains("deanery_id")) d.setDeaneryId(rs.getObject("deanery_id") == null ? null : rs.getInt("deanery_id"));
            if (cols.contains("location")) d.setLocation(rs.getString("location"));
            if (cols.contains("email")) d.setEMail(rs.getString("email"));
            // Uses the same NULL check, so an absent address stays null instead of 0.
            if (cols.contains("address_id")) d.setAddressId(rs.getObject("address_id") == null ? null : rs.getInt("address_id"));
            // When automailer_enabled is not among the requested columns, the flag is reset to
            // false, even on an object passed in for refilling.
            if (cols.contains("automailer_enabled")) d.setAutomailerEnabled(rs.getBoolean("automailer_enabled"));
            else d.setAutomailerEnabled(false);
        }
        return d;
    }
}
