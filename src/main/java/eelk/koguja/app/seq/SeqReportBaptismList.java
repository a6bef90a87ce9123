/*
 * Builds the data source for the baptism list report from the search results given to the
 * constructor. getReportFields names the columns read from the view v_report_baptismlist, each
 * with a localized label. getPartReportFields names the godparent columns read from
 * v_report_baptism_godparents. doQuery fetches the main rows by the ids in the constraints map and
 * wraps every value as a ReportItem that holds both the raw value and a display form. It then
 * attaches godparent rows to the sub data set matching their baptism_id, and finally sorts the
 * main rows by the chosen order fields.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.report.report.DataSourceRowComparator;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Baptism report built on SeqReportEvent; only the two field lists, the query and the template
 * path are overridden here.
 */
public class SeqReportBaptismList extends SeqReportEvent {

    /**
     * Passes the localized title from the report.baptismlist resource to the superclass, together
     * with the parent shell and the results.
     */
    public SeqReportBaptismList(Shell parent, List<Result> results) {
        super(parent, Resources.getString("report.baptismlist"), results);
    }

    /**
     * Returns a new list on every call. doQuery passes the same list to getRowsByIds for
     * v_report_baptismlist and then reads each row map by the same column names, so every name
     * here must match a column that the query returns.
     */
    @Override
    protected List<DomReportField> getReportFields() {
        List<DomReportField> rfList = new ArrayList<DomReportField>();

        DomReportField rf = new DomReportField("id", Resources.getString("report.baptismlist.id"));
        rfList.add(rf);

        rf = new DomReportField("doc_nr", Resources.getString("report.baptismlist.baptism.docNr"));
        rfList.add(rf);
        // Grouped labels are the group label, " - " and the field label, so a person group label
        // and a firstname label give a header like "Person - First name".
        rf = new DomReportField("person_firstname", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.firstname"));
        rfList.add(rf);
        rf = new DomReportField("person_lastname", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.lastname"));
        rfList.add(rf);
        rf = new DomReportField("father_firstname", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.firstname"));
        rfList.add(rf);
        rf = new DomReportField("father_lastname", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.lastname"));
        rfList.add(rf);
        rf = new DomReportField("mother_firstname", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.firstname"));
        rfList.add(rf);
        rf = new DomReportField("mother_lastname", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.lastname"));
        rfList.add(rf);

        // Father's address block; the mother block below repeats the same six columns with the
        // mother_ prefix.
        rf = new DomReportField("father_country", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.country"));
        rfList.add(rf);
        rf = new DomReportField("father_county", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.county"));
        rfList.add(rf);
        rf = new DomReportField("father_city", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.city"));
        rfList.add(rf);
        rf = new DomReportField("father_street", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.street"));
        rfList.add(rf);
        rf = new DomReportField("father_house", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.house"));
        rfList.add(rf);
        rf = new DomReportField("father_postcode", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.postcode"));
        rfList.add(rf);

        rf = new DomReportField("mother_country", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.country"));
        rfList.add(rf);
        rf = new DomReportField("mother_county", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.county"));
        rfList.add(rf);
        rf = new DomReportField("mother_city", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.city"));
        rfList.add(rf);
        rf = new DomReportField("mother_street", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.street"));
        rfList.add(rf);
        rf = new DomReportField("mother_house", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.house"));
        rfList.add(rf);
        rf = new DomReportField("mother_postcode", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.postcode"));
        rfList.add(rf);

        // Congregation country and county for each parent, kept apart from the congregation name
        // and religion fields further down.
        rf = new DomReportField("father_cong_country", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.cong_country"));
        rfList.add(rf);
        rf = new DomReportField("father_cong_county", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.cong_county"));
        rfList.add(rf);

        rf = new DomReportField("mother_cong_country", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.cong_country"));
        rfList.add(rf);
        rf = new DomReportField("mother_cong_county", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.cong_county"));
        rfList.add(rf);

        rf = new DomReportField("father_congregation", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.congregation"));
        rfList.add(rf);
        rf = new DomReportField("father_religion", Resources.getString("report.baptismlist.father") + " - " + Resources.getString("report.baptismlist.father.religion"));
        rfList.add(rf);
        rf = new DomReportField("mother_congregation", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.congregation"));
        rfList.add(rf);
        rf = new DomReportField("mother_religion", Resources.getString("report.baptismlist.mother") + " - " + Resources.getString("report.baptismlist.mother.religion"));
        rfList.add(rf);

        // Person birth data comes first, then the event date and its start and end times.
        rf = new DomReportField("birthdate", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.birth.date"));
        rfList.add(rf);
        rf = new DomReportField("birthplace", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.birth.place"));
        rfList.add(rf);
        rf = new DomReportField("event_date", Resources.getString("report.baptismlist.eventdate"));
        rfList.add(rf);
        rf = new DomReportField("event_start", Resources.getString("report.baptismlist.eventstarttime"));
        rfList.add(rf);
        rf = new DomReportField("event_end", Resources.getString("report.baptismlist.eventendtime"));
        rfList.add(rf);
        rf = new DomReportField("location_name", Resources.getString("report.baptismlist.baptism.location"));
        rfList.add(rf);
        rf = new DomReportField("person_code", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.code"));
        rfList.add(rf);
        rf = new DomReportField("sex", Resources.getString("report.baptismlist.person") + " - " + Resources.getString("report.baptismlist.person.sex.lcase"));
        rfList.add(rf);

        rf = new DomReportField("comment", Resources.getString("report.baptismlist.baptism.details.comment"));
        rfList.add(rf);
        rf = new DomReportField("legitimation", Resources.getString("report.baptismlist.person.legitimation"));
        rfList.add(rf);

        // Officiant names close the list; this order is the order in which doQuery reads and
        // converts each row's values.
        rf = new DomReportField("officiant_firstname", Resources.getString("report.baptismlist.officiant") + " - " + Resources.getString("report.baptismlist.officiant.firstname"));
        rfList.add(rf);
        rf = new DomReportField("officiant_lastname", Resources.getString("report.baptismlist.officiant") + " - " + Resources.getString("report.baptismlist.officiant.lastname"));
        rfList.add(rf);

        return rfList;
    }

    /**
     * Returns null instead of a data source if the monitor is cancelled during the main pass, so
     * callers must treat null as cancellation. The constraints map must hold a List under "id";
     * that one list selects both the baptism rows and their godparent rows.
     */
    @Override
    protected JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor monitor)
            throws SQLException {
        // Both lists are built fresh: rfList drives the main query and the record maps, and
        // subReportFields drives the godparent query.
        List<DomReportField> rfList = this.getReportFields();
        List<DomReportField> subReportFields = this.getPartReportFields();

        MultiRSDataSource ds = new MultiRSDataSource(1);

        ReportService svc = new ReportService();
        List<Map<String, Object>> rows = svc.getRowsByIds("v_report_baptismlist", rfList, (List<?>) constraints.get("id"));
        for (Map<String, Object> row : rows) {
            // Each fetched row becomes a map from column name to ReportItem, which is added to the
            // data source as one record.
            Map<String, ReportItem> r = new HashMap<String, ReportItem>();
            for (DomReportField rf : rfList) {
                String s = rf.getColumnName();
                Object obj = row.get(s);
                Object objLs = null;
                // Display value rules: null becomes "", Float widens to double (2.5f gives 2.5),
                // Date is formatted by Util.dateToStr, Integer becomes its decimal text (42 gives
                // "42"), and any other type passes through unchanged. The untouched obj is kept as
                // the first ReportItem argument.
                if (obj == null) {
                    objLs = "";
                } else if (obj instanceof Float) {
                    float f = (Float) obj;
                    objLs = (double) f;
                } else if (obj instanceof java.util.Date) {
                    objLs = Util.dateToStr((java.util.Date) obj);
                } else if (obj instanceof Integer) {
                    objLs= ((Integer)obj).toString();
                } else {
                    objLs = obj;
                }
                r.put(s, new ReportItem(obj, objLs));
            }
            ds.add(r);
            // Progress advances by one unit per main row; the godparent pass below reports no
            // progress and never checks for cancellation.
            monitor.worked(1);
            // Cancelling here discards the partly filled data source and skips both the godparent
            // pass and the sort.
            if (monitor.isCanceled()) {
                return null;
            }
        }

        // godparents are attached to the sub data set of their baptism row
        List<Map<String, Object>> subRows = svc.getRowsByForeignKey("v_report_baptism_godparents", "baptism_id",
                subReportFields, (List<?>) constraints.get("id"));
        // Each godparent row is matched to its baptism by baptism_id; rows with a null key are
        // skipped.
        for (Map<String, Object> row : subRows) {
            Object key = row.get("baptism_id");
            if (key == null)
                continue;
            // The key is turned into text to look it up in the sub data set map, so an Integer 42
            // is looked up as "42".
            String mapKey = String.valueOf(key);
            MultiRSDataSource subDS = ds.getSubDataSets().get(mapKey);
            // A godparent whose baptism_id matches no sub data set is dropped without notice.
            if (subDS != null) {
                Map<String, ReportItem> r = new HashMap<String, ReportItem>();
                for (DomReportField rf : subReportFields) {
                    Object value = row.get(rf.getColumnName());
                    // Same conversions as the main pass, in a different order of checks; the types
                    // are exclusive, so the outcome is the same. Because value is overwritten, the
                    // raw value for ReportItem is read from the row again.
                    if (value == null) {
                        value = "";
                    } else if (value instanceof java.util.Date) {
                        value = Util.dateToStr((java.util.Date) value);
                    } else if (value instanceof Float) {
                        float f = (Float) value;
                        value = (double) f;
                    } else if (value instanceof Integer) {
                        value = value.toString();
                    }
                    r.put(rf.getColumnName(), new ReportItem(row.get(rf.getColumnName()), value));
                }
                subDS.add(r);
            }
        }

        // The sort runs only after both passes and reorders the main rows by the caller's order
        // fields.
        Collections.sort(ds.data, new DataSourceRowComparator(orderFields));

        return ds;
    }

    /**
     * Path of the compiled .jasper template that renders this data source.
     */
    @Override
    public String getReportPath() {
        return "eelk/koguja/reports/baptismlist.jasper";
    }

    /**
     * doQuery reads baptism_id from each returned godparent row to find its parent record, and
     * this list is what requests that column. Unlike getReportFields, the labels here are the
     * resource key strings themselves, not text from Resources.getString.
     */
    @Override
    protected List<DomReportField> getPartReportFields() {
        List<DomReportField> rfList = new ArrayList<DomReportField>();

        rfList.add(new DomReportField("baptism_id", "report.baptismlist.participants.baptism_id"));
        rfList.add(new DomReportField("firstname", "report.baptismlist.participants.firstname"));
        rfList.add(new DomReportField("lastname", "report.baptismlist.participants.lastname"));
        rfList.add(new DomReportField("congregation_name", "report.baptismlist.participants.congregation_name"));

        return rfList;
    }
}
