/*
 * Holds report rows in memory for JasperReports. Each row maps a column name to a ReportItem that
 * keeps both the raw and the formatted value. A cursor starting before the first row is moved
 * forward by next(). When sub-data sets are enabled, each added row also gets an empty child data
 * source, keyed by the formatted value of its "id" column.
 */
package eelk.koguja.app.report.report;

import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class MultiRSDataSource implements JRDataSource
{
    public final List<Map<String, ReportItem>> data;
    private int current;
    /**
     * Stays null unless the sized constructor is used; hasSubDataSets() tests exactly this.
     */
    private Map<String, MultiRSDataSource> mapSubReportData = null;

    public MultiRSDataSource()
    {
        data = new ArrayList<Map<String, ReportItem>>();
        // Minus one puts the cursor before the first row, so the first next() moves it to index 0.
        current = -1;
    }

    public MultiRSDataSource(int datasources)
    {
        this();
        mapSubReportData = new HashMap<String, MultiRSDataSource>(datasources);
    }

    public Map<String, ReportItem> add(ResultSet rs, List<DomReportField> fields) throws SQLException
    {
        Map<String, ReportItem> m = new HashMap<String, ReportItem>();

        if (fields != null)
        {
            for (DomReportField field : fields)
            {
                String col = field.getColumnName();
                // Formatting is chosen by runtime type: null becomes "", Float is widened to
                // double, Date becomes a string through Util.dateToStr, Integer becomes its
                // decimal string, and any other value is kept as is.
                Object o = rs.getObject(col);
                Object fo;
                if (o == null)
                {
                    fo = "";
                }
                else if (o instanceof Float)
                {
                    fo = (double) ((Float) o).floatValue();
                }
                else if (o instanceof Date)
                {
                    fo = Util.dateToStr((Date) o);
                }
                else if (o instanceof Integer)
                {
                    fo = o.toString();
                }
                else
                {
                    fo = o;
                }

                // An Integer column whose name ends in "state" is shown as its DomEventState name
                // instead of the number.
                if (col.endsWith("state") && o != null && o instanceof Integer)
                    fo = DomEventState.nameOf((Integer) o);

                m.put(col, new ReportItem(o, fo));
            }
        }
        add(m);
        return m;
    }

    public void add(Map<String, ReportItem> map)
    {
        data.add(map);
        if (hasSubDataSets())
        {
            // The child is keyed by the formatted id, so an Integer id of 7 is stored under "7".
            mapSubReportData.put((String) map.get("id").getFormattedValue(), new MultiRSDataSource());
        }
    }

    public MultiRSDataSource getDataSource(int datasource)
    {
        // The int is turned into its string form, matching how add() keys children from formatted
        // ids.
        return mapSubReportData.get(String.valueOf(datasource));
    }

    public MultiRSDataSource getDataSource(String keyField, String keyValue)
    {
        // A linear scan finds the first row whose formatted keyField value equals keyValue, then
        // returns that row's child data source; if no row matches, it returns null.
        for (int id = 0; id < data.size(); id++)
        {
            if (keyValue.equals(data.get(id).get(keyField).getFormattedValue()))
                return mapSubReportData.get(data.get(id).get("id").getFormattedValue());
        }
        return null;
    }

    public boolean next() throws JRException
    {
        // Advances the cursor and reports whether it still points to a row; once it passes the end
        // it stays past it.
        return ++current < data.size();
    }

    public Object getFieldValue(JRField field) throws JRException
    {
        // The field name must be a key in the current row, and JasperReports receives the
        // formatted value.
        return data.get(current).get(field.getName()).getFormattedValue();
    }

    public ReportItem getField(String field)
    {
        return data.get(current).get(field);
    }

    public boolean hasSubDataSets()
    {
        return mapSubReportData != null;
    }

    public Map<String, MultiRSDataSource> getSubDataSets()
    {
        return mapSubReportData;
    }
}
