/*
 * Orders report rows, which are maps from column name to ReportItem. It compares the rows' values
 * key by key in the order of the given DomReportField list, honouring each field's ascending flag.
 */
package eelk.koguja.app.report.report;

import eelk.koguja.lib.model.DomReportField;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSourceRowComparator implements Comparator<Map<String, ReportItem>>
{
    private final List<DomReportField> orderFields;

    public DataSourceRowComparator(List<DomReportField> orderFields)
    {
        this.orderFields = orderFields;
    }

    public int compare(Map<String, ReportItem> m1, Map<String, ReportItem> m2)
    {
        // A null row sorts after every non-null row, whatever the field directions.
        if (m1 == null && m2 == null)
        {
            return 0;
        }
        if (m1 == null)
        {
            return 1;
        }
        if (m2 == null)
        {
            return -1;
        }

        Object o1 = null, o2 = null;

        // The first field whose values differ decides the result; equal or both-null values move
        // on to the next field.
        for (DomReportField field : orderFields)
        {
            o1 = m1.get(field.getColumnName()).getValue();
            o2 = m2.get(field.getColumnName()).getValue();

            if (o1 == null && o2 == null)
            {
                continue;
            }

            // A null value counts as smaller: with ascending order it comes first, and with
            // descending order it comes last.
            if (o1 == null)
            {
                return field.isAsc() ? -1 : 1;
            }

            if (o2 == null)
            {
                return field.isAsc() ? 1 : -1;
            }

            if (o1.equals(o2))
            {
                continue;
            }

            if (o1 instanceof Comparable && o2 instanceof Comparable)
            {
                return field.isAsc() ? ((Comparable) o1).compareTo(o2) : -1 * ((Comparable) o1).compareTo(o2);
            }
            // Unequal values that are not both Comparable end the comparison as equal, and later
            // fields are not consulted.
            return 0;
        }

        return 0;
    }
}
